/*
 * Tests adding money to a wallet. The request goes from the wallet menu to the payment screen,
 * which shows the amount in naira and offers the bank account number to copy. The screen also
 * sends proof of payment to WhatsApp with a picked picture and charges a card through PaystackSdk.
 * PaystackSdk declines unless approveChargesInTests is set, so the tests check that no card
 * payment changes the wallet balance. They also check that an approved charge that fails
 * verification leaves its reference saved as pendingtransaction.
 */
package com.norvivia.app.brassheritage.UserAccount;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import co.paystack.android.PaystackSdk;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.Events.ProfileRefreshEvent;
import com.norvivia.app.brassheritage.R;

import net.yazeed44.imagepicker.model.ImageEntry;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class SubscriptionPaymentActivityTest extends AppTestCase {

    /** Fills the card dialog (opened once a reference is had) and presses Pay Now. */
    private void payByCard(String number) {
        // The card form is the latest dialog, so this must run right after showPaymentDialog.
        Dialog card = ShadowDialog.getLatestDialog();
        ((EditText) card.findViewById(R.id.cardnumber)).setText(number);
        ((EditText) card.findViewById(R.id.expmonth)).setText("12");
        ((EditText) card.findViewById(R.id.expyear)).setText("2099");
        ((EditText) card.findViewById(R.id.cvv)).setText("408");
        // Expiry 12/2099 keeps Card.validExpiryDate true and CVV 408 passes validCVC, so only the
        // card number decides the outcome.
        press(BUTTON_POSITIVE);
    }

    @Test
    public void fundingTheWalletShowsBankAndProofStepsAndNoCardPaymentGoesThrough() throws Exception {
        signIn("ada@students.example", "3");
        installWhatsApp();
        YouCampusWalletActivity wallet = start(YouCampusWalletActivity.class, new Intent());
        wallet.findViewById(R.id.start_btn).performClick();
        pick("Add Money to Wallet");
        answer("");
        assertEquals("an empty amount asks again", "", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString());
        answer("5000");
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(wallet)) != null);
        // With no bank account listed, the wallet passes an empty JSON array as the account extra.
        assertEquals("[]", next[0].getStringExtra("account"));
        SubscriptionPaymentActivity pay = start(SubscriptionPaymentActivity.class, next[0]);
        // 5000 is shown with the naira sign, thousands grouping and two decimals: ₦5,000.00.
        assertEquals("\u20A65,000.00", ((TextView) pay.findViewById(R.id.amount)).getText().toString());
        assertEquals("Ada Obi", ((TextView) pay.findViewById(R.id.client_name)).getText().toString());

        // step 1: no bank account is listed, so the tap copies an empty number
        String step1 = ((TextView) pay.findViewById(R.id.step1)).getText().toString();
        assertTrue(step1, step1.startsWith("Step 1: Make the payment of \u20A65,000.00 as selected to the account below"));
        pay.findViewById(R.id.step1).performClick();
        assertEquals("Account No. copied to clipboard", ShadowToast.getTextOfLatestToast());
        // An empty clip shows that the copy used the empty account list.
        assertEquals("", ((ClipboardManager) pay.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

        // step 2: proof of payment on WhatsApp to the customer-care line
        pay.findViewById(R.id.message).performClick();
        // The WhatsApp intent is not started at once by the tap, so the test polls for it.
        waitFor(() -> (next[0] = nextStarted(pay)) != null);
        // The message is a URI whose phone and text query parameters carry the line number and a
        // payment summary with the wallet address.
        Uri whatsApp = next[0].getData();
        assertEquals("2340000000000", whatsApp.getQueryParameter("phone"));
        assertEquals("I just made a payment of \u20A65,000.00 for my wallet (Ada Obi). The wallet address is ada@students.example",
                whatsApp.getQueryParameter("text"));
        File proof = new File(Environment.getExternalStorageDirectory(), "Pictures/proof.jpg");   // a picture of the gallery
        proof.getParentFile().mkdirs();
        Files.write(proof.toPath(), new byte[]{1, 2, 3});
        // Called directly in place of the image picker's callback, with a three-byte file under
        // external storage.
        pay.onPickedSuccessfully(new ArrayList<>(List.of(new ImageEntry(proof.getPath()))));
        press(BUTTON_POSITIVE);
        // Accepting the dialog starts a share intent. Reading its EXTRA_STREAM URI back through
        // the content resolver must give the file's bytes.
        Uri attached = nextStarted(pay).getParcelableExtra(Intent.EXTRA_STREAM);
        assertArrayEquals("WhatsApp can read the picture", new byte[]{1, 2, 3}, pay.getContentResolver().openInputStream(attached).readAllBytes());

        // card: no transaction reference is given, and a card the stand-in sees is declined
        pay.findViewById(R.id.recharge).performClick();
        // Without a transaction reference the card payment does not start and reports a connection
        // failure.
        awaitAlert("Could not connect.");
        press(BUTTON_NEGATIVE);
        // Setting the reference by hand and calling showPaymentDialog skips fetching one.
        pay.transactionReference = "T-1";
        pay.showPaymentDialog();
        // "1234" has fewer than the 12 to 19 digits Card.validNumber needs, so no charge is made.
        payByCard("1234");
        assertEquals("Card Numbers seems invalid", ShadowToast.getTextOfLatestToast());
        // This number passes the Luhn sum, so the charge reaches PaystackSdk, which declines it
        // because approveChargesInTests is false.
        payByCard("4084084084084081");
        awaitAlert("Transaction declined");
        // The declined charge leaves the wallet balance at 0.
        assertEquals("0", server.find("users", "email", "ada@students.example").getString("wallet_balance"));
    }

    @Test
    public void aPaidCardSendsThePurchaseAndShowsItsRefusal() throws Exception {
        signIn("ben@students.example", "3");
        Intent intent = new Intent().putExtra("total", "2000").putExtra("account", "[]").putExtra("wallet_funds", true)
                .putExtra("recharge", true).putExtra("product", "lesson").putExtra("description", "Wallet recharge");
        SubscriptionPaymentActivity pay = start(SubscriptionPaymentActivity.class, intent);
        pay.transactionReference = "T-2";
        // The flag is static, so finally resets it even when an assertion fails, keeping later
        // tests from having charges approved.
        PaystackSdk.approveChargesInTests = true;
        try {
            pay.showPaymentDialog();
            payByCard("4084084084084081");
            // The charge is approved with reference T-2, but the check of that reference
            // afterwards fails.
            awaitAlert("Payment could not be verified");
        } finally {
            PaystackSdk.approveChargesInTests = false;
        }
        // The unverified reference is kept as pendingtransaction.
        assertEquals("T-2", global().readrec("pendingtransaction"));
        press(BUTTON_POSITIVE);
        waitFor(pay::isFinishing);
        // Clears the sticky ProfileRefreshEvent left when the screen finishes, so it does not
        // reach other tests.
        EventBus.getDefault().removeStickyEvent(ProfileRefreshEvent.class);
        assertEquals("0", server.find("users", "email", "ben@students.example").getString("wallet_balance"));
    }
}
