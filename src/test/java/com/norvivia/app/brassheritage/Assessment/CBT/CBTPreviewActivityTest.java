/*
 * Runs the CBT preview screen against the test server, starting from bank 801. It checks the
 * settings summary, takes the QR bitmap the preview draws and feeds it to the scanner screen, then
 * checks which screen each button and menu item starts. Delete is tried first on a copy whose id
 * the server lacks, so the error path leaves that screen open. It is then tried on the real bank,
 * and afterwards the same QR bitmap no longer launches the exam.
 */
package com.norvivia.app.brassheritage.Assessment.CBT;

import static androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.Assessment.QRCodeScannerActivity;
import com.norvivia.app.brassheritage.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode gives Robolectric bitmaps real pixels, which the QR image read from the
 * preview and decoded by the scanner depends on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CBTPreviewActivityTest extends AppTestCase {

    /**
     * The scan button is pressed before the picture is handed to the base class's scanPicture. The
     * helper is reused after deletion to rescan the same bitmap.
     */
    private void scan(QRCodeScannerActivity scanner, Bitmap code) throws Exception {
        scanner.findViewById(R.id.scanner).performClick();
        scanPicture(scanner, code);
    }

    /**
     * The short class name is relative to the app package, hence the leading dot in expected
     * values such as ".Assessment.CBTScoresActivity".
     */
    private static String started(Intent intent) {
        return intent.getComponent().getShortClassName();
    }

    @Test
    public void previewOffersQrSettingsQuestionsStartScoresEditAndDelete() throws Exception {
        signInAsTeacher("teacher@greenfield.example");
        grantPermissions();
        CBTPreviewActivity preview = start(CBTPreviewActivity.class,
                new Intent().putExtra("data", server.find("question_banks", "id", "801").toString()));
        assertEquals("Exam settings: 3 questions - 5 mins", ((TextView) preview.findViewById(R.id.top_message)).getText().toString());
        Bitmap code = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.imager)).getDrawable()).getBitmap();
        QRCodeScannerActivity scanner = start(QRCodeScannerActivity.class, new Intent());
        scan(scanner, code);
        // The scanner passes the decoded bank to the launcher as a JSON array, and its first
        // element must carry id 801.
        Intent scanned = awaitStarted(scanner);
        assertEquals(".Assessment.CBT.CBTLauncherActivity", started(scanned));
        assertEquals("801", new JSONArray(scanned.getStringExtra("data")).getJSONObject(0).getString("id"));

        preview.findViewById(R.id.topper).performClick();
        assertEquals(".Assessment.CBT.QuestionExporterActivity", started(nextStarted(preview)));
        preview.findViewById(R.id.bottomer).performClick();
        assertEquals(".Assessment.NewQuestionManagerActivity", started(nextStarted(preview)));
        preview.findViewById(R.id.exporter).performClick();
        // Unlike the other buttons, the exporter's start is awaited rather than read at once, as
        // the scanner's was.
        assertEquals(".Assessment.CBT.CBTLauncherActivity", started(awaitStarted(preview)));
        shadowOf(preview).clickMenuItem(R.id.action_scores);
        assertEquals(".Assessment.CBTScoresActivity", started(nextStarted(preview)));
        shadowOf(preview).clickMenuItem(R.id.action_edit);
        Intent edit = nextStarted(preview);
        assertEquals(".Assessment.CBT.NewCBTActivity", started(edit));
        // The default of true makes this assertion fail if the edit intent lacks exam_mode, so the
        // preview must both send it and send it as false.
        assertFalse(edit.getBooleanExtra("exam_mode", true));

        // a bank already deleted elsewhere: the server's answer shows and the screen stays
        CBTPreviewActivity gone = start(CBTPreviewActivity.class, new Intent().putExtra("data",
                new JSONObject(server.find("question_banks", "id", "801").toString()).put("id", "899").toString()));
        // This copy keeps bank 801's settings but has id 899, so only the delete request differs.
        shadowOf(gone).clickMenuItem(R.id.action_delete);
        answerAlert(BUTTON_POSITIVE);
        awaitAlert("Not found");
        // A failed delete must leave the screen open.
        assertFalse(gone.isFinishing());

        // The real bank is deleted only after the error path, because the preview and the captured
        // bitmap are reused below.
        shadowOf(preview).clickMenuItem(R.id.action_delete);
        assertTrue(answerAlert(BUTTON_POSITIVE).contains("Delete this question bank? This cannot be undone"));
        waitFor(preview::isFinishing);
        assertNull(server.find("question_banks", "id", "801"));
        // The bitmap taken before deletion still decodes to bank 801, so the scanner now reaches
        // the server and shows the invalid-exam alert instead of starting the launcher.
        scan(scanner, code);
        waitFor(() -> alertText().equals("The CBT exam scanned is no longer valid"));
    }
}
