package com.norvivia.app.brassheritage.Utils;

import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.UserAccount.LoginIntroActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * An account as the login and user lookups return it. Keys read: id, firstname, lastname, email,
 * phone, role, status, org_id, org_name, result_manager_id, wallet_balance, support_id and
 * shop_owner ("true"/"false"); the whole object is kept for toString. A user with an empty id is
 * not logged in.
 */
public class User {
    private JSONObject object = new JSONObject();
    private String id = "";
    private String firstname = "";
    private String lastname = "";
    private String email = "";
    private String phone = "";
    private String role = "";
    private String status = "";
    private String organizationID = "";
    private String organizationName = "";
    private String resultManagerID = "";
    private String walletBalance = "0";
    private String supportID = "";
    private boolean shopOwner = false;

    public User() {

    }

    public User(JSONObject object) {
        load(object);
    }

    /**
     * Takes the saved login reply: a user object or an array whose first item is the user. Any
     * other text leaves this user not logged in.
     */
    public User fromString(String json) {
        try {
            String text = json.trim();
            if (text.startsWith("[")) {
                load(new JSONArray(text).getJSONObject(0));
            } else if (text.startsWith("{")) {
                load(new JSONObject(text));
            }
        } catch (JSONException e) {
            load(new JSONObject());
        }
        return this;
    }

    private void load(JSONObject object) {
        this.object = object;
        id = object.optString("id", "");
        firstname = object.optString("firstname", "");
        lastname = object.optString("lastname", "");
        email = object.optString("email", "");
        phone = object.optString("phone", "");
        role = object.optString("role", "");
        status = object.optString("status", "active");
        organizationID = object.optString("org_id", "");
        organizationName = object.optString("org_name", "");
        resultManagerID = object.optString("result_manager_id", "");
        walletBalance = object.optString("wallet_balance", "0");
        supportID = object.optString("support_id", id);
        shopOwner = object.optString("shop_owner", "false").equalsIgnoreCase("true");
    }

    public static ArrayList<User> parse(JSONArray array) {
        ArrayList<User> users = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                users.add(new User(object));
            }
        }
        return users;
    }

    public String getId() {
        return id;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getFullName() {
        return (firstname + " " + lastname).trim();
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoneNumber() {
        return phone;
    }

    public String getRole() {
        return role;
    }

    public String getStatus() {
        return status;
    }

    public String getOrganizationID() {
        return organizationID;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public String getResultManagerID() {
        return resultManagerID;
    }

    public String getWalletBalance() {
        return walletBalance;
    }

    public String getSupportID() {
        return supportID;
    }

    /**
     * Base64 of the wallet address "https://wallet.example/user/<id>/<email>", the form
     * YouCampusWalletActivity.scanQRCode reads back.
     */
    public String getQRCode() {
        return MyBase64.encode("https://wallet.example/user/" + id + "/" + email);
    }

    /**
     * A colour resource for the account status: green for active, red for disabled, gray for
     * deleted.
     */
    public int getBackgroundColor() {
        if (status.equalsIgnoreCase("disabled")) {
            return R.color.red;
        } else if (status.equalsIgnoreCase("deleted")) {
            return R.color.gray;
        }
        return R.color.green_700;
    }

    public boolean isAdmin() {
        return role.equalsIgnoreCase("ADMIN");
    }

    public boolean isDemoAccount() {
        return email.equalsIgnoreCase(LoginIntroActivity.email);
    }

    public boolean isDisabled() {
        return !status.equalsIgnoreCase("active");
    }

    public boolean isNotLoggedIn() {
        return id.isEmpty();
    }

    public boolean isShopOwner() {
        return shopOwner;
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
