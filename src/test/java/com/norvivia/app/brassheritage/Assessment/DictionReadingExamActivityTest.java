/*
 * Tests the timed reading exam for one student, run on the teacher's device. Starting the reading
 * launches RecordingService, which the test builds and runs itself. When the exam ends, the screen
 * asks for the service to stop, and the test destroys it. The screen then uploads the recording,
 * and the result row is read from the server. One test ends the exam with the button and checks
 * the result and that the countdown stops. The other sets the counter close to two minutes so time
 * runs out, and also checks that back needs two presses.
 */
package com.norvivia.app.brassheritage.Assessment;

import static androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.MyBase64;
import com.norvivia.app.brassheritage.VoiceRecorder.RecordingService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

public class DictionReadingExamActivityTest extends AppTestCase {

    /** The reading as AssessmentLauncherActivity starts it for a student, on the operator's (teacher's) device. */
    private DictionReadingExamActivity open(String userId, String name) throws Exception {
        signInAsTeacher("teacher@greenfield.example");
        grantPermissions();
        // Assessment 701 supplies the passage. The student id and name go in as extras and come
        // back in the stored result.
        Intent intent = new Intent().putExtra("data", server.find("assessments", "id", "701").toString())
                .putExtra("userid", userId).putExtra("name", name).putExtra("is_exam", false);
        return start(DictionReadingExamActivity.class, intent);
    }

    /** Start reading: the screen starts RecordingService, which Robolectric leaves to the test to run. */
    private ServiceController<RecordingService> startReading(DictionReadingExamActivity exam) {
        exam.findViewById(R.id.bottomerb).performClick();
        Intent service = shadowOf(exam.getApplication()).getNextStartedService();
        assertEquals(RecordingService.class.getName(), service.getComponent().getClassName());
        // The service is created and given the intent the screen sent, with no flags and start id
        // 1.
        return Robolectric.buildService(RecordingService.class, service).create().startCommand(0, 1);
    }

    /** The screen stops the service: run its end (it saves the recording, which the screen then uploads). */
    private JSONObject stopAndUpload(DictionReadingExamActivity exam, ServiceController<RecordingService> recorder,
                                     String userId) throws Exception {
        // The screen must have asked for the service to stop before the test destroys it.
        assertEquals(RecordingService.class.getName(),
                shadowOf(exam.getApplication()).getNextStoppedService().getComponent().getClassName());
        recorder.destroy();
        waitFor(() -> alert() != null);
        // The success alert is answered before the result row is looked up, and the screen must
        // have closed by then.
        assertTrue(answerAlert(BUTTON_POSITIVE).contains("Assessment submitted successfully for marking"));
        assertTrue(exam.isFinishing());
        return server.find("assessment_results", "user_id", userId);
    }

    @Test
    public void readingIsRecordedAndStoredAsTheStudentsResult() throws Exception {
        // Adds an AUDIO attachment to assessment 701 whose title is stored Base64-encoded. The
        // screen must show it decoded as "Short vowels".
        server.list("assessment_attachments").put(new JSONObject().put("id", "1201").put("examid", "701")
                .put("postid", "301").put("groupid", "101").put("type", "AUDIO").put("title", MyBase64.encode("Short vowels")));
        DictionReadingExamActivity exam = open("13", "Ben Ade");
        waitFor(() -> exam.findViewById(R.id.attachment_box).getVisibility() == View.VISIBLE);
        assertTrue(texts(exam.findViewById(R.id.msg_box)).startsWith("The lagoon was calm at dawn"));
        assertEquals("Short vowels\n", texts(exam.findViewById(R.id.recycler)));

        ServiceController<RecordingService> recorder = startReading(exam);
        // The attachment box hides once the reading starts.
        assertEquals(View.GONE, exam.findViewById(R.id.attachment_box).getVisibility());
        // One second into the recording, the counter reads 00:01 and the countdown 01:59, out of
        // two minutes.
        waitFor(() -> exam.counterR.getText().toString().equals("Recording Voice - 00:01"));
        assertEquals("Time Left - 01:59", exam.timerTxt.getText().toString());

        exam.findViewById(R.id.bottomer).performClick();
        assertTrue(answerAlert(BUTTON_POSITIVE).contains("Sure to end exams?"));
        JSONObject result = stopAndUpload(exam, recorder, "13");
        assertEquals("701", result.getString("examid"));
        assertEquals("Ben Ade", result.getString("name"));
        assertEquals("1", result.getString("school_id"));
        // The uploaded file is stored as a URL under the server's uploads path. The actual value
        // is the message shown if the assertion fails.
        assertTrue(result.getString("file"), result.getString("file").startsWith(server.url() + "/uploads/"));

        // the countdown ended with the reading
        String left = exam.timerTxt.getText().toString();
        // The test sleeps past at least one tick and then runs the main looper. An unchanged text
        // shows the countdown stopped when the reading was submitted.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(left, exam.timerTxt.getText().toString());
    }

    @Test
    public void timeUpSubmitsTheReadingAndBackNeedsTwoPresses() throws Exception {
        DictionReadingExamActivity exam = open("12", "Ada Obi");
        // The first back press only warns, and the screen stays open.
        exam.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(exam.isFinishing());

        ServiceController<RecordingService> recorder = startReading(exam);
        // With 119 seconds counted, the next tick reaches 120, so the timer shows 00:00 and the
        // time-up alert opens.
        exam.recordCounter = 2 * 60 - 1; // the two minutes have all but run
        waitFor(() -> alert() != null);
        assertEquals("Time Left - 00:00", exam.timerTxt.getText().toString());
        assertTrue(answerAlert(BUTTON_POSITIVE).contains("Time up!!! Your assessment will be submitted now"));
        assertEquals("Ada Obi", stopAndUpload(exam, recorder, "12").getString("name"));
    }
}
