/*
 * Opens a downloaded lesson with the subscription expired and follows the alert to
 * SubscriptionActivityPage. There it checks that an empty and a refused activation pin are
 * rejected, and checks the support chat link. The activation address comes from a system property
 * that points at the test server.
 */
package com.norvivia.app.brassheritage.Dashboard;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.LessonCreator.SmartLessonPlayerActivity;
import com.norvivia.app.brassheritage.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SubscriptionActivityPageTest extends AppTestCase {

    @Test
    public void expiredSubscriptionLeadsToAnActivationPinThatIsRefusedAndToSupport() throws Exception {
        signIn("ada@students.example", "3");
        installWhatsApp();
        // The property is set before any activity starts and cleared in finally, so later tests do
        // not see the address even when an assertion fails.
        System.setProperty("brassheritage.activation", server.url());
        try {
            // a lesson opened from the downloads runs the expiry check: the server gives 0 days left
            Intent lesson = new Intent().putExtra("openfile", true).putExtra("lessonid", "301").putExtra("path", "/none/301.mp4");
            SmartLessonPlayerActivity player = start(SmartLessonPlayerActivity.class, lesson);
            awaitAlert("Your subscription to " + player.getString(R.string.app_name) + " has expired");
            press(BUTTON_POSITIVE);
            Intent next;
            // Other activities may be started first, so intents are taken in turn until the one
            // for SubscriptionActivityPage.
            do {
                next = nextStarted(player);
            } while (!next.getComponent().getClassName().equals(SubscriptionActivityPage.class.getName()));
            SubscriptionActivityPage page = start(SubscriptionActivityPage.class, next);

            page.findViewById(R.id.bottom).performClick();
            assertEquals("Please enter a valid activation pin", ShadowToast.getTextOfLatestToast());
            ((EditText) page.findViewById(R.id.activation_pin)).setText("1234-5678");
            page.findViewById(R.id.bottom).performClick();
            awaitAlert("Invalid pin");

            page.findViewById(R.id.whatsapp).performClick();
            // A one-element array carries the intent out of the lambda, which can only read
            // effectively final locals; the wait also requires a data Uri.
            Intent[] whatsApp = new Intent[1];
            waitFor(() -> (whatsApp[0] = nextStarted(page)) != null && whatsApp[0].getData() != null);
            Uri link = whatsApp[0].getData();
            assertEquals("2340000000000", link.getQueryParameter("phone"));
            assertEquals("I would like to make an enquiry. My support id is 12", link.getQueryParameter("text"));
        } finally {
            System.clearProperty("brassheritage.activation");
        }
    }
}
