package com.norvivia.app.brassheritage.Object;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One wallet transaction. Keys: username (the other party), amount, type ("DEBIT" or "CREDIT"),
 * date_posted, purpose and beneficiary_type ("SCHOOL" or "USER").
 */
public class Transaction {
    public static final String DEBIT = "DEBIT";

    private String userName = "", amount = "", type = "", datePosted = "", purpose = "", beneficiaryType = "";

    /**
     * Each key is read in its own try, so a missing key leaves only that field empty.
     */
    public Transaction(JSONObject object) {
        try {
            userName = object.getString("username");
        } catch (Exception e) {
        }
        try {
            amount = object.getString("amount");
        } catch (Exception e) {
        }
        try {
            type = object.getString("type");
        } catch (Exception e) {
        }
        try {
            datePosted = object.getString("date_posted");
        } catch (Exception e) {
        }
        try {
            purpose = object.getString("purpose");
        } catch (Exception e) {
        }
        try {
            beneficiaryType = object.getString("beneficiary_type");
        } catch (Exception e) {
        }
    }

    /**
     * Text that is not a JSON array gives an empty list; elements that are not objects are skipped.
     */
    public static ArrayList<Transaction> parse(String json) {
        ArrayList<Transaction> transactions = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    transactions.add(new Transaction(jsonArray.getJSONObject(i)));
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        return transactions;
    }

    public String getUserName() {
        return userName;
    }

    public String getAmount() {
        return amount;
    }

    public boolean isDebit() {
        return type.equalsIgnoreCase(DEBIT);
    }

    public String getDatePosted() {
        return datePosted;
    }

    public String getPurpose() {
        return purpose;
    }

    public String getBeneficiaryType() {
        return beneficiaryType;
    }
}
