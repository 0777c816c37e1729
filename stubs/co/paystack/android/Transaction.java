// Stand-in for the Paystack Android SDK's Transaction (co.paystack.android): the reference of a charge.
package co.paystack.android;

public class Transaction {
    private final String reference;

    Transaction(String reference) {
        this.reference = reference;
    }

    public String getReference() {
        return reference;
    }
}
