// Stand-in for the Paystack Android SDK's Charge (co.paystack.android.model): what a charge is made of.
package co.paystack.android.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the reference can be read back in this stub. Card, amount, email and custom fields are
 * stored without getters, unlike the SDK's Charge, which exposes them.
 */
public class Charge {
    private Card card;
    private int amount;
    private String email;
    private String reference;
    private final JSONObject customFields = new JSONObject();

    public void setCard(Card card) {
        this.card = card;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getReference() {
        return reference;
    }

    public void putCustomField(String name, String value) throws JSONException {
        customFields.put(name, value);
    }
}
