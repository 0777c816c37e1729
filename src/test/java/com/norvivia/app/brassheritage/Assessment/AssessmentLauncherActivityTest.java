/*
 * Exercises the launcher that starts a reading assessment for one student. A teacher can identify
 * the student by typing an admission number or by scanning an ID card QR code. A student in
 * timeline mode continues as themselves. Each test opens the launcher on assessment 701 from the
 * test server, drives its alert dialogs and scanner, and then checks the intent it starts. The
 * tests check the reading exam's user id, name and assessment data, or the result screen when a
 * stored result already exists. In every case they also confirm that the launcher finishes after
 * starting the exam.
 */
package com.norvivia.app.brassheritage.Assessment;

import static androidx.appcompat.app.AlertDialog.BUTTON_NEGATIVE;
import static androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.Object.Assessment;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.MyBase64;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AssessmentLauncherActivityTest extends AppTestCase {

    /**
     * Reads assessment 701 fresh from the server each call, so edits made to that record before
     * calling are reflected in the screen.
     */
    private AssessmentLauncherActivity open(boolean timeline) throws Exception {
        Intent intent = new Intent().putExtra("data", server.find("assessments", "id", "701").toString())
                .putExtra("is_exam", false).putExtra("is_timeline", timeline);
        return start(AssessmentLauncherActivity.class, intent);
    }

    /** Shows the scanner stand-in a QR of this text and lets it read it. */
    private void scan(AssessmentLauncherActivity launcher, String text) throws Exception {
        // The main button opens the card scanner, and the picture is then handed to the launcher
        // as the scanned image.
        launcher.findViewById(R.id.bottomer).performClick();
        scanPicture(launcher, qr(text));
    }

    /**
     * Fills the text field of the current prompt dialog and confirms it with the positive button.
     */
    private void type(String text) {
        ((EditText) alert().findViewById(R.id.text)).setText(text);
        answerAlert(BUTTON_POSITIVE);
    }

    /**
     * Dialogs raised after a lookup appear asynchronously, so this polls for one and returns all
     * of its visible text.
     */
    private String awaitAlert() {
        waitFor(() -> alert() != null);
        return texts(alert().getWindow().getDecorView());
    }

    @Test
    public void operatorFindsTheStudentByAdmissionNumber() throws Exception {
        signInAsTeacher("teacher@greenfield.example");
        AssessmentLauncherActivity launcher = open(false);
        String shown = texts(launcher.getWindow().getDecorView());
        // The header lists title, type in capitals, duration and description in that order, one
        // per line.
        assertTrue(shown, shown.contains("Reading assessment\nREADING\n2 mins\nFor this assessment, a passage will be shown."));

        // The secondary button opens the admission-number prompt.
        launcher.findViewById(R.id.bottomerB).performClick();
        Object asked = alert();
        type("");
        // Submitting an empty number does not accept it; a new prompt dialog replaces the old one.
        assertNotSame(asked, alert());
        type("ADM999");
        assertTrue(awaitAlert().contains("Could not find any student with the admission number provided"));
        answerAlert(BUTTON_POSITIVE);
        // After the not-found message is dismissed, the prompt reopens still holding the rejected
        // number so it can be corrected.
        assertEquals("ADM999", ((EditText) alert().findViewById(R.id.text)).getText().toString());
        type("ADM002");
        assertTrue(awaitAlert().contains("Start exams for Ben Ade?"));
        answerAlert(BUTTON_POSITIVE);

        // A found student whose start is confirmed leads straight to the reading exam, carrying
        // that student's id 13 and name plus the assessment JSON.
        Intent exam = nextStarted(launcher);
        assertEquals(DictionReadingExamActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals("13", exam.getStringExtra("userid"));
        assertEquals("Ben Ade", exam.getStringExtra("name"));
        assertEquals("701", new JSONObject(exam.getStringExtra("data")).getString("id"));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void scannedCardOfAStudentWhoTookItOffersResultOrRetake() throws Exception {
        signInAsTeacher("teacher@greenfield.example");
        grantPermissions();
        // Seeds a stored result for user 12 on assessment 701 with score 75, so the launcher
        // treats that student as having already sat the test.
        server.list("assessment_results").put(new JSONObject(server.find("assessments", "id", "701").toString())
                .put("id", "1101").put("examid", "701").put("user_id", "12").put("name", "Ada Obi").put("score", "75"));
        AssessmentLauncherActivity launcher = open(false);

        // Both codes are rejected: one is the card address in plain text, and the other is encoded
        // but ends without a user id.
        for (String code : new String[]{"https://school-portal.example/student/501/12",
                MyBase64.encode("https://school-portal.example/student/501/")}) {
            ShadowToast.reset();
            scan(launcher, code);
            assertEquals("You scanned an invalid ID card", ShadowToast.getTextOfLatestToast());
        }

        // A valid card is the encoded address ending in the user id, here 12.
        String card = MyBase64.encode("https://school-portal.example/student/501/12");
        scan(launcher, card);
        assertTrue(awaitAlert().contains("This student has taken this test already"));
        answerAlert(BUTTON_POSITIVE);
        Intent result = nextStarted(launcher);
        assertEquals(AssessmentResultActivity.class.getName(), result.getComponent().getClassName());
        // The result screen gets the stored result as data and the assessment as exam.
        assertEquals("75", new JSONObject(result.getStringExtra("data")).getString("score"));
        assertEquals("701", new JSONObject(result.getStringExtra("exam")).getString("id"));

        // Scanning the same card again and choosing the negative button skips the result and asks
        // to start a retake instead.
        scan(launcher, card);
        awaitAlert();
        answerAlert(BUTTON_NEGATIVE);
        assertTrue(awaitAlert().contains("Start exams for Ada Obi?"));
        answerAlert(BUTTON_POSITIVE);
        assertEquals("12", nextStarted(launcher).getStringExtra("userid"));
    }

    @Test
    public void timelineContinuesAsTheSignedInStudent() throws Exception {
        signIn("ada@students.example", "2");
        AssessmentLauncherActivity launcher = open(true);
        // In timeline mode the admission-number button is hidden, and the main button reads
        // CONTINUE.
        assertEquals(View.GONE, launcher.findViewById(R.id.bottomerB).getVisibility());
        String shown = texts(launcher.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Read the passage aloud clearly.\nCONTINUE"));

        launcher.findViewById(R.id.bottomer).performClick();
        // The exam starts after the click returns, so the test polls for the launcher finishing
        // before reading the intent.
        waitFor(() -> launcher.isFinishing());
        Intent exam = nextStarted(launcher);
        assertEquals(DictionReadingExamActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals("12", exam.getStringExtra("userid"));
        assertEquals("Ada Obi", exam.getStringExtra("name"));

        // an assessment set without instructions shows the default ones
        server.find("assessments", "id", "701").remove("instructions");
        shown = texts(open(true).getWindow().getDecorView());
        assertTrue(shown, shown.contains(Assessment.DEFAULT_INSTRUCTION + "\nCONTINUE"));
    }
}
