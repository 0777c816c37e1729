/*
 * Lets a user pay a given total in one of two ways: by bank transfer, confirmed by sending a
 * proof-of-payment message to a customer care line, or by card through the Paystack SDK. onCreate
 * reads the amount, client and account list from the launching intent and wires the buttons. The
 * pay button first fetches a transaction reference, then opens a card dialog that is refilled from
 * the activity's fields after each rejected attempt. A successful charge is saved under a
 * pending-transaction key and passed to postTransaction. postTransaction either credits the wallet
 * through a purchase request or extends a subscription by the intent's duration.
 */
package com.norvivia.app.brassheritage.UserAccount;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import co.paystack.android.Paystack;
import co.paystack.android.PaystackSdk;
import co.paystack.android.Transaction;
import co.paystack.android.model.Card;
import co.paystack.android.model.Charge;

import com.norvivia.app.brassheritage.Events.ProfileRefreshEvent;
import com.norvivia.app.brassheritage.Global;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.InternetReader;
import com.norvivia.app.brassheritage.Utils.LoginListener;
import com.norvivia.app.brassheritage.Utils.OnActionCompleteListener;
import com.norvivia.app.brassheritage.Utils.OnAlertButtonClickListener;

import java.io.File;
import java.util.ArrayList;

import net.yazeed44.imagepicker.model.ImageEntry;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionPaymentActivity extends ManagedActivity {
    /**
     * transactionReference is set only by the recharge button callback and then serves as the
     * charge reference and the postTransaction reference; msg is the prefilled text sent to the
     * care line.
     */
    String transactionReference,msg;
    ProgressDialog pd;
    AlertDialog textProviderDialog;
    String currentPackage="",amount="";
    String clientName = "";
    String clientID = "";
    boolean isWalletFunding = false;
    /**
     * The card fields start empty and are overwritten on every makePaymentFromCard call, before
     * validation, so a rejected entry reappears when the dialog is shown again.
     */
    String cardNumber = "";
    String cvv = "";
    String expiryYear = "";
    String expiryMonth = "";
    /**
     * Set to the account email in onCreate, then replaced by whatever was typed in the dialog's
     * email field.
     */
    String email = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_payment);
        TextView shopid = findViewById(R.id.shopid);
        // In wallet-funding mode the intent's name and cid are replaced below with the signed-in
        // account's id and full name.
        clientName = getIntent().getStringExtra("name");
        isWalletFunding = getIntent().getBooleanExtra("wallet_funds", false);
        clientID = getIntent().getStringExtra("cid");
        findViewById(R.id.from_wallet).setVisibility(View.GONE);
        if (isWalletFunding) {
            findViewById(R.id.from_wallet).setVisibility(View.GONE);
            clientID = getMyAccountSingleton().getId();
            clientName = getMyAccountSingleton().getFullName();
        }
        TextView sname = findViewById(R.id.client_name);
        TextView samount = findViewById(R.id.amount);
        // The total arrives as a string; it is formatted here for display and turned into an int
        // only when the card dialog submits.
        amount = getIntent().getStringExtra("total");
        samount.setText(Global.formatCurrency(amount));
        shopid.setText(clientID);
        sname.setText(clientName);
        pd = new ProgressDialog(this);
        currentPackage=getIntent().getStringExtra("selection");
        Button recharge= findViewById(R.id.recharge);
        email=getMyAccountSingleton().getEmail();
        TextView step1 = findViewById(R.id.step1);
        TextView step2 = findViewById(R.id.step2);
        TextView step3 = findViewById(R.id.step3);
        setTitle("Select Payment Method");
        // getAccount returns HTML joined by paragraph tags, so fromHtml shows each account in its
        // own paragraph; tapping this text copies only the single number chosen by
        // getAccountNumber.
        step1.setText(fromHtml("Step 1: Make the payment of " + Global.formatCurrency(amount) + " as selected to the account below <p><p><b>" + getAccount() + "</b><p><p>Tap to copy account number"));
        step3.setText("Step 2: Click the button below to send a proof of payment to us on WhatsApp for activation");
        step2.setText("");
        Button message = findViewById(R.id.message);
        // Built once here with the school wording, unless wallet funding replaces it with the
        // wallet wording below.
        msg = "I just made a payment of " + Global.formatCurrency(amount) + " for my school (" + clientName + "). The ID of my school is " + clientID;
        if (isWalletFunding) {
            msg = "I just made a payment of " + Global.formatCurrency(amount) + " for my wallet (" + getMyAccountSingleton().getFullName() + "). The wallet address is " + getMyAccountSingleton().getEmail();
        }
        // The care-line number is looked up asynchronously, and the message is sent only from that
        // callback, so nothing opens until the lookup completes.
        message.setOnClickListener(option -> new ActionUtil(SubscriptionPaymentActivity.this).getCustomerCareLine(customerCareLine -> {
            sendWhatsAppMessage(String.valueOf(customerCareLine), msg);
        }));

        step1.setOnClickListener(option -> {
            copyToClipBoard(getAccountNumber(), "Account No. copied to clipboard");
        });
        recharge.setOnClickListener(option -> {
            // A new reference is generated on each tap before the dialog opens; validation retries
            // inside makePaymentFromCard call showPaymentDialog directly and so keep the same
            // reference.
            new ActionUtil(SubscriptionPaymentActivity.this).generatedTransactionReferenceCode(s -> {
                transactionReference = (String) s;
                showPaymentDialog();
            });
        });
    }

    /**
     * Builds display HTML from the account extra, a JSON array of objects that each have an
     * account string. For example, [{"account":"A\rB"},{"account":"C"}] gives A<br>B<p>C<p>. A
     * parse failure stops the loop and returns whatever was collected so far, possibly an empty
     * string.
     */
    private String getAccount() {
        String account = "";
        JSONArray array = null;
        try {
            array = new JSONArray(getIntent().getStringExtra("account"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                account += obj.getString("account") + "<p>";
            }
        } catch (Exception ignore) {

        }

        return account.replace("\r", "<br>");
    }

    /**
     * Returns the first line of the first account entry whose Global.getIntegerValue exceeds 1, or
     * an empty string if the extra is missing, malformed or has no such line.
     */
    private String getAccountNumber() {
        try {
            JSONArray array = new JSONArray(getIntent().getStringExtra("account"));
            String s = array.getJSONObject(0).getString("account");
            String[] split = Global.split(s, "\n");
            // Carriage-return splitting is used only when splitting on newlines yields no pieces
            // at all.
            if (split.length < 1) {
                split = Global.split(s, "\r");
            }
            Log.d("aslkjasldfkjasd", split.toString() + "");

            for (String split1 : split) {
                Log.d("aslkjasldfkjasd", split1);
                if (Global.getIntegerValue(split1) > 1) {
                    return split1;
                }
            }
        } catch (Exception ignore) {

        }

        return "";
    }

    @Override
    public void onPickedSuccessfully(ArrayList<ImageEntry> images) {
        if (images.size() == 1) {
            showAlert("Send the auto-generated message to the WhatsApp account that will show on the next screen", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    File imageFile = new File(images.get(0).path);
                    sendWhatsAppImageMessage(imageFile, "I just made a payment of " + Global.formatCurrency(amount) + " for my school. The ID of my school is " + clientID);
                }

                @Override
                public void onCancel() {

                }
            }, "OK");
        }
    }

    /**
     * Shares an image with text to the WhatsApp package through a FileProvider content URI. The
     * authority must match the app's package name plus .fileprovider as declared in the manifest,
     * or getUriForFile throws.
     */
    public void sendWhatsAppImageMessage(File imageFile, String message) {

        Uri imageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", imageFile);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setPackage("com.whatsapp");
        try {
            // The jid extra points the share at the chat for the global customer care line, with
            // separators stripped from the number.
            sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(Global.customerCareLine) + "@s.whatsapp.net");
        } catch (Exception e) {
            toast("WhatsApp is not Installed");
        }
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        sendIntent.setType("image/jpeg");
        // Without this read grant, the receiving app could not open the content URI.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            startActivity(sendIntent);
        } catch (android.content.ActivityNotFoundException ex) {
            toast("Whatsapp is not installed.");
        }
    }

    /**
     * Saves the entered values first so a rejected attempt can be refilled. It then checks field
     * lengths, then the SDK's Card checks, then the email. Each failure shows a toast and reopens
     * the dialog instead of charging.
     */
    private void makePaymentFromCard(String cardNumber, String cvv, String expiryYear, String expiryMonth, String email, int amount) {
        this.cardNumber = cardNumber;
        this.cvv = cvv;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.email = email;

        if (cardNumber.length() < 10) {
            toast("Card Numbers seems invalid");
            showPaymentDialog();
            return;
        }
        if (cvv.length() < 3) {
            toast("CVC number should be 3 digits");
            showPaymentDialog();
            return;
        }
        if (expiryMonth.length() < 2) {
            toast("Expiry month is invalid");
            showPaymentDialog();
            return;
        }
        if (expiryYear.length() < 4) {
            toast("Expiry year is invalid");
            showPaymentDialog();
            return;
        }
        int expMonth = Integer.parseInt(expiryMonth);
        int expYear = Integer.parseInt(expiryYear);
        //create a Card instance
        Card card = new Card.Builder(cardNumber, expMonth, expYear, cvv).build();

        //validate card
        if (!card.isValid()) {
            toast("The card is not valid");
            showPaymentDialog();
            return;
        }
        if (!card.validCVC()) {
            toast("The CVC is not valid");
            showPaymentDialog();
            return;
        }
        if (!card.validExpiryDate()) {
            toast("The expiration date is not valid");
            showPaymentDialog();
            return;
        }
        if (!card.validNumber()) {
            toast("The card number is not valid");
            showPaymentDialog();
            return;
        }


        //create a Charge object
        Charge charge = new Charge();
        charge.setCard(card);
        charge.setAmount(amount * 100);//your amount is in the lowest denomination i.e. kobo for Naira, thus if you want to charge N50, pass 5000

        // The email is checked after the charge object is built but before anything is sent to the
        // SDK.
        if (!Global.isValidEmailAddress(email)) {

            toast("Email is invalid");
            showPaymentDialog();
            return;
        }
        charge.setEmail(email);
        Log.d("xxxxx", transactionReference);
        // The same reference from the recharge tap is later passed to postTransaction, tying the
        // server record to this charge.
        charge.setReference(transactionReference);
        try {
            charge.putCustomField("Charged From", "Android Device - " + clientName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        pd.setMessage("Processing payment");
        pd.show();
        PaystackSdk.chargeCard(SubscriptionPaymentActivity.this, charge, new Paystack.TransactionCallback() {
            @Override
            public void onSuccess(Transaction transaction) {
                // This is called only after transaction is successful
                pd.hide();
                // The reference is stored under the pendingtransaction key before the follow-up
                // request is posted.
                global.saverec("pendingtransaction", transactionReference);
                postTransaction(amount, transactionReference, currentPackage, false);

            }

            @Override
            public void beforeValidate(Transaction transaction) {
            }

            @Override
            public void onError(Throwable error, Transaction transaction) {
                pd.hide();
                if (transaction.getReference() != null) {
                    showAlert(error.getMessage());
                } else {
                    showAlert(error.getMessage());
                }
            }

        });
    }

    /**
     * With wallet funding, posts the amount as a purchase and shows the server's response. Closing
     * that alert logs in again, posts a refresh event and finishes. Otherwise the subscription is
     * extended by the intent's duration extra.
     */
    void postTransaction(int amount, String transactionReference, String currentPackage, boolean sendReceipt) {
        if (isWalletFunding) {
            addMoneyToWallet(String.valueOf(amount), transactionReference, o -> showAlert((String) o, new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    Login(new LoginListener() {
                        @Override
                        public void onLoggedIn() {
                            // Posting sticky lets a subscriber that registers later still receive
                            // the refresh.
                            EventBus.getDefault().postSticky(new ProfileRefreshEvent());
                            finish();
                        }

                        @Override
                        public void onFail(String message) {

                        }
                    }, true);
                }

                @Override
                public void onCancel() {

                }
            }, "CLOSE"));
            return;
        }
        new ActionUtil(this).extendSubscription(getIntent().getStringExtra("duration"));
    }

    /**
     * Wraps processPayment with fixed values for the wallet case, using the signed-in account's id
     * as userid; the callback receives the raw server response.
     */
    void addMoneyToWallet(String amount, String reference, OnActionCompleteListener onActionCompleteListener) {
        processPayment("30", reference, false, "lesson", amount, "lesson", getMyAccountSingleton().getId(), "lesson", "", o -> {
            onActionCompleteListener.onComplete(o);

        }, "lesson");

    }

    /**
     * Sends a purchaseitem request built from the signed-in account's id, phone and names plus the
     * given fields. paymentType, fromWallet and image are not added as parameters, but they are
     * carried into any retry.
     */
    public void processPayment(String duration, String reference, boolean fromWallet, String paymentType, String amount, String desc, String userid, String type, String image, OnActionCompleteListener onActionCompleteListener, String product) {
        InternetReader internet = new InternetReader(this);
        internet.setFunctionURL("purchaseitem=true");
        internet.addParams("id", getMyAccountSingleton().getId());
        internet.addParams("myid", getMyAccountSingleton().getId());
        internet.addParams("amount", amount);
        internet.addParams("duration", duration);
        internet.addParams("phone", getMyAccountSingleton().getPhoneNumber());
        internet.addParams("firstname", getMyAccountSingleton().getFirstname());
        internet.addParams("lastname", getMyAccountSingleton().getLastname());
        internet.addParams("desc", desc);
        internet.addParams("ref", reference);
        internet.addParams("product", product);
        internet.addParams("school_id", "5");
        internet.addParams("userid", userid);
        internet.addParams("type", type);
        internet.setProgressMessage("Submitting request");
        internet.setShowProgress(true);
        // On a connection failure the user may retry, which rebuilds and restarts the whole
        // request with the same arguments, including the same reference. Cancel drops it, and the
        // completion listener is never called.
        internet.setOnErrorListener(o -> {
            showAlert("Could not connect", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    processPayment(duration, reference, fromWallet, paymentType, amount, desc, userid, type, image, onActionCompleteListener, product);
                }

                @Override
                public void onCancel() {

                }
            }, "Retry", "Cancel");

        });
        // The response object is handed to the caller unchanged, so any parsing or display is the
        // caller's job.
        internet.setOnInternetCompleteListener(onInternetComplete -> {
            Log.d("alskdfjalskdjfasf", "purchase item res " + onInternetComplete);
            onActionCompleteListener.onComplete(onInternetComplete);
        });
        internet.start();
    }

    /**
     * Builds a fresh dialog on each call, prefilled from the last-entered values. Pay Now charges
     * the intent total through Global.getIntegerValue, not any amount from the dialog.
     */
    public void showPaymentDialog() {

        LayoutInflater li = LayoutInflater.from(SubscriptionPaymentActivity.this);
        View promptsView = li.inflate(R.layout.payment_layout, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SubscriptionPaymentActivity.this);

        TextView cardnumber = promptsView.findViewById(R.id.cardnumber);
        TextView cvv = promptsView.findViewById(R.id.cvv);
        TextView expmonth = promptsView.findViewById(R.id.expmonth);
        TextView expyear = promptsView.findViewById(R.id.expyear);
        TextView sEmail = promptsView.findViewById(R.id.email);
        sEmail.setText(email);
        expmonth.setText(expiryMonth);
        expyear.setText(expiryYear);
        cvv.setText(this.cvv);
        cardnumber.setText(cardNumber);
        // set payment_layout to alertdialog builder
        alertDialogBuilder.setView(promptsView)
                .setPositiveButton("Pay Now",
                        (dialog, id) ->
                        {
                            makePaymentFromCard(cardnumber.getText().toString(), cvv.getText().toString(), expyear.getText().toString(), expmonth.getText().toString(), sEmail.getText().toString(), Global.getIntegerValue(amount));
                        })
                .setNegativeButton("Cancel",
                        (dialog, id) -> {
                        });

        // create alert dialog
        textProviderDialog = alertDialogBuilder.create();

        // show it
        try {
            // Any exception from showing is swallowed, which leaves no dialog on screen and no
            // payment started.
            textProviderDialog.show();
            // After this the dialog closes only through its buttons, so an outside tap or back
            // press cannot dismiss a half-filled form.
            textProviderDialog.setCanceledOnTouchOutside(false);
            textProviderDialog.setCancelable(false);
        } catch (Exception ignored) {
        }
        openKeyboard();


    }
}
