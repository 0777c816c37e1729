/*
 * Covers the teacher's preview of one assessment. It checks the header text and the QR code that
 * the preview draws. That code is fed through the exam scanner, which must reject an unrelated
 * code and open the launcher for assessment 701 when it reads the preview's code. The test also
 * checks the buttons and menu items that open the editor, the launcher and the scores viewer, each
 * with the exam flag. It then checks the two-step delete, which removes the record from the server
 * and closes the preview.
 */
package com.norvivia.app.brassheritage.Assessment;

import static androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AssessmentPreviewActivityTest extends AppTestCase {

    /**
     * Clicks the scanner view to begin a scan, then supplies the given bitmap as the captured
     * picture.
     */
    private void scan(QRCodeScannerActivity scanner, Bitmap code) throws Exception {
        scanner.findViewById(R.id.scanner).performClick();
        scanPicture(scanner, code);
    }

    /**
     * Packs the target's short class name and the exam flag into one string, so one assertion
     * checks both, e.g. ".Assessment.NewAssessmentActivity true".
     */
    private static String started(Intent intent) {
        return intent.getComponent().getShortClassName() + " " + intent.getBooleanExtra("is_exam", false);
    }

    @Test
    public void previewOffersQrEditStartScoresAndDelete() throws Exception {
        signInAsTeacher("teacher@greenfield.example");
        grantPermissions();
        Intent intent = new Intent().putExtra("is_exam", true).putExtra("data", server.find("assessments", "id", "701").toString());
        AssessmentPreviewActivity preview = start(AssessmentPreviewActivity.class, intent);
        // The header combines the assessment type with its duration in minutes.
        assertEquals("Exam settings: Reading type (2 mins)", ((TextView) preview.findViewById(R.id.top_message)).getText().toString());

        QRCodeScannerActivity scanner = start(QRCodeScannerActivity.class, new Intent());
        scan(scanner, qr("https://school.example/not-an-exam"));
        assertEquals("You scanned an invalid exam code", ShadowToast.getTextOfLatestToast());
        // The bitmap shown in the preview's image view is scanned back in, so whatever code the
        // preview renders must decode to assessment 701.
        scan(scanner, ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.imager)).getDrawable()).getBitmap());
        Intent scanned = awaitStarted(scanner);
        assertEquals(".Assessment.AssessmentLauncherActivity true", started(scanned));
        assertEquals("701", new JSONObject(scanned.getStringExtra("data")).getString("id"));

        preview.findViewById(R.id.bottomer).performClick();
        Intent edit = nextStarted(preview);
        assertEquals(".Assessment.NewAssessmentActivity true", started(edit));
        // The editor is opened in edit mode for the existing assessment rather than creating a new
        // one.
        assertTrue(edit.getBooleanExtra("edit", false));
        preview.findViewById(R.id.exporter).performClick();
        assertEquals(".Assessment.AssessmentLauncherActivity true", started(nextStarted(preview)));
        shadowOf(preview).clickMenuItem(R.id.action_scores);
        assertEquals(".Assessment.AssessmentViewerActivity true", started(nextStarted(preview)));

        // Delete asks for confirmation first; only after a second success alert does the preview
        // finish, and the server must no longer hold the record.
        shadowOf(preview).clickMenuItem(R.id.action_delete);
        assertTrue(answerAlert(BUTTON_POSITIVE).contains("Delete this assessment? This cannot be undone"));
        waitFor(() -> alert() != null);
        assertTrue(answerAlert(BUTTON_POSITIVE).contains("Assessment deleted successfully"));
        assertTrue(preview.isFinishing());
        assertNull(server.find("assessments", "id", "701"));
    }
}
