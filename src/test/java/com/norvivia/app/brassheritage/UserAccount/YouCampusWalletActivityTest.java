/*
 * Tests the wallet screen for two signed-in students. The first wallet shows its e-mail, a zero
 * balance, no transactions and a QR code, and the second wallet scanning that code offers a
 * transfer to the first student. A transfer goes through a chain of menus and dialogs. The server
 * refuses it, so neither balance moves. An unknown address, an empty amount and a QR code that is
 * not a wallet address are each turned away.
 */
package com.norvivia.app.brassheritage.UserAccount;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics give real pixels, so the QR bitmap the wallet draws can be decoded again when
 * scanned.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YouCampusWalletActivityTest extends AppTestCase {

    private YouCampusWalletActivity openWallet(String email) throws Exception {
        signIn(email, "3");
        YouCampusWalletActivity wallet = start(YouCampusWalletActivity.class, new Intent());
        // Ready once the empty-state view is visible and the balance has replaced its "-" with a
        // loaded value.
        waitFor(() -> wallet.findViewById(R.id.signup).getVisibility() == View.VISIBLE
                && !((TextView) wallet.findViewById(R.id.balance)).getText().toString().equals("-"));
        return wallet;
    }

    /** Scans the image through the wallet's own scanner (the scanner stand-in reads barcode.image). */
    private void scan(YouCampusWalletActivity wallet, Bitmap code) throws Exception {
        // Camera and storage permissions are granted first, so the scan does not stop at a
        // permission request.
        shadowOf(wallet.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        wallet.findViewById(R.id.start_btn).performClick();
        pick("Transfer to User");
        pick("Scan QRCode");
        scanPicture(wallet, code);
    }

    /** Starts a transfer to the wallet of this e-mail address, typed in. */
    private void enterAddress(YouCampusWalletActivity wallet, String email) {
        wallet.findViewById(R.id.start_btn).performClick();
        pick("Transfer to User");
        pick("Enter wallet address");
        answer(email);
    }

    private Bitmap qrOf(YouCampusWalletActivity wallet) {
        // Reads the bitmap drawn into the QR view; the cast fails if the view holds another kind
        // of drawable.
        return ((BitmapDrawable) ((ImageView) wallet.findViewById(R.id.qrcoder)).getDrawable()).getBitmap();
    }

    @Test
    public void walletShowsBalanceNoTransactionsAndAQrThatAnotherWalletScans() throws Exception {
        YouCampusWalletActivity ada = openWallet("ada@students.example");
        assertEquals("ada@students.example", ((TextView) ada.findViewById(R.id.email_txt)).getText().toString());
        assertEquals("\u20A60.00", ((TextView) ada.findViewById(R.id.balance)).getText().toString());
        assertEquals(0, ((ListView) ada.findViewById(R.id.listView)).getCount());
        assertTrue(texts(ada.findViewById(R.id.signup)).contains("No wallet transactions found"));
        Bitmap adasQr = qrOf(ada);

        YouCampusWalletActivity ben = openWallet("ben@students.example");
        // The second student's scan of the first student's code resolves to the first student's
        // account.
        scan(ben, adasQr);
        awaitAlert("Initiate a transfer to Ada Obi?");
    }

    @Test
    public void transferByEmailIsRefusedAndNothingMoves() throws Exception {
        YouCampusWalletActivity ben = openWallet("ben@students.example");
        enterAddress(ben, "ada@students.example");
        awaitAlert("Initiate a transfer to Ada Obi?");
        press(BUTTON_POSITIVE);
        answer("500");
        // The typed 500 is shown as ₦500.00 in the confirmation.
        assertEquals("Transfer \u20A6500.00 to Ada Obi?", alertText());
        press(BUTTON_POSITIVE);
        awaitAlert("Transfers are not available");
        press(BUTTON_POSITIVE);
        TextView balance = ben.findViewById(R.id.balance);
        // After the refusal the balance stays ₦0.00, and both server rows still hold 0.
        waitFor(() -> balance.getText().toString().equals("\u20A60.00"));
        assertEquals("0", server.find("users", "email", "ada@students.example").getString("wallet_balance"));
        assertEquals("0", server.find("users", "email", "ben@students.example").getString("wallet_balance"));
    }

    @Test
    public void unknownEmailEmptyAmountAndForeignQrAreTurnedAway() throws Exception {
        YouCampusWalletActivity ben = openWallet("ben@students.example");
        enterAddress(ben, "nobody@students.example");
        awaitAlert("Could not find any account with that email address");
        press(BUTTON_POSITIVE);

        enterAddress(ben, "ada@students.example");
        awaitAlert("Initiate a transfer to Ada Obi?");
        press(BUTTON_POSITIVE);
        answer("");
        assertNotNull("an empty amount asks again", ShadowDialog.getLatestDialog().findViewById(R.id.text));
        // Cancelling the amount prompt ends this transfer before the scan is tried.
        press(BUTTON_NEGATIVE);

        // A QR code of a plain URL, made with the wallet's own generator, is read but not taken as
        // a wallet address.
        scan(ben, ben.generateQRCode("https://school.example/not-a-wallet"));
        assertEquals("You scanned an invalid ID card", ShadowToast.getTextOfLatestToast());
    }
}
