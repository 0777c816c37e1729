// Stand-in for the Paystack Android SDK (co.paystack.android): billing; every charge is declined. Only test code may set approveChargesInTests.
package co.paystack.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import co.paystack.android.model.Charge;

public class PaystackSdk {
    /**
     * Set only by tests: when true a charge succeeds with its reference. No setting, intent or property sets it.
     */
    public static boolean approveChargesInTests = false;

    public static void chargeCard(Activity activity, Charge charge, Paystack.TransactionCallback transactionCallback) {
        Transaction transaction = new Transaction(charge.getReference());
        boolean approve = approveChargesInTests;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (approve) {
                transactionCallback.onSuccess(transaction);
            } else {
                transactionCallback.onError(new Exception("Transaction declined"), transaction);
            }
        });
    }
}
