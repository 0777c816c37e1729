/*
 * Drives the web-portal login from start to finish. A teacher opens the portal entry on the About
 * screen, and WebLoginActivity connects and shows the greeting it gets back. Scanned QR codes are
 * then checked: a code without the scanclient path only raises a toast, while a valid one shows a
 * confirmation and sends a login message to PortalRelay. The test reads that relay's recorded
 * messages by the uuid taken from the code.
 */
package com.norvivia.app.brassheritage.Dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.UserAccount.AboutActivity;
import com.norvivia.app.brassheritage.Utils.MyBase64;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import replacement.PortalRelay;

/**
 * Native graphics mode lets Robolectric draw and read real bitmaps, which the QR images built by
 * qr and handed to scanPicture rely on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebLoginActivityTest extends AppTestCase {

    /** Scans a QR code of this text with the screen's scanner (the scanner stand-in reads barcode.image). */
    private void scan(WebLoginActivity web, String text) throws Exception {
        web.findViewById(R.id.scanner).performClick();
        // The scanner click must come first so that the scanner is open when the picture is handed
        // to it.
        scanPicture(web, qr(text));
    }

    @Test
    public void scanningThePortalCodeLogsThePortalIn() throws Exception {
        // the portal's relay (stubs/replacement/PortalRelay) runs beside the replacement server
        signInAsTeacher("teacher@greenfield.example");
        AboutActivity about = start(AboutActivity.class, new Intent());
        about.findViewById(R.id.portal_box).performClick();
        WebLoginActivity web = start(WebLoginActivity.class, nextStarted(about));
        // The camera and storage permissions are granted on the running application before any
        // scan, since scanning goes through the camera.
        shadowOf(web.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TextView texter = web.findViewById(R.id.texter);
        // waitFor polls until the greeting shows, so the scans below do not run before the
        // screen's connection is up.
        waitFor(() -> texter.getText().toString().contains("app_message"));   // the screen's hello came back
        scan(web, "https://portal.example/login");
        // This URL lacks the scanclient path and its uuid, so it is refused with a toast and
        // nothing is sent.
        assertEquals("You scanned an invalid qrcode", ShadowToast.getTextOfLatestToast());

        // The uuid is the segment between scanclient/ and the ampersand, here 5f3a-77; the relay
        // message is matched on it below.
        scan(web, "https://portal.example/scanclient/5f3a-77&school=1");
        awaitAlert("You will be logged in now");

        // get() throws if no relay message carries this uuid, which fails the test.
        JSONObject login = PortalRelay.received().stream().filter(m -> "5f3a-77".equals(m.optString("uuid"))).findFirst().get();
        assertEquals("Tunde", login.getString("name"));
        assertEquals("Greenfield College", login.getString("school"));
        // The data field is Base64 text, and decoded it must include the expected admin address.
        assertTrue(MyBase64.decodeToString(login.getString("data")).contains("admin@company.example"));
        // The relay's acknowledgement ends up in the same text view that showed the greeting.
        assertTrue(texter.getText().toString().contains("ack"));
    }
}
