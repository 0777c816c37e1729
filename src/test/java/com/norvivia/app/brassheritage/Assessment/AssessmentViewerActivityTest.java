/*
 * Drives the teacher's flow for marking reading submissions. Results are seeded on the server for
 * assessment 701 and listed in the viewer. A row opens the marker, where the student's recording
 * can be played. Setting a score reveals the comment section, and a saved comment and a voice note
 * recorded through the voice recorder are written back to the server. After the note arrives, the
 * marker reopens itself so the new comment and the instructor recording are shown. An assessment
 * with no submissions must show the viewer's empty-state message.
 */
package com.norvivia.app.brassheritage.Assessment;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.VoiceRecorder.activities.ActivityVoiceRecorder;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;

public class AssessmentViewerActivityTest extends AppTestCase {

    /**
     * Adds a result copied from assessment 701 with the given id, user and score; its recording
     * points at server media, and its teacher comment and audio start empty.
     */
    private void submission(String id, String userId, String name, String score) throws Exception {
        server.list("assessment_results").put(new JSONObject(server.find("assessments", "id", "701").toString())
                .put("id", id).put("examid", "701").put("user_id", userId).put("name", name).put("score", score)
                .put("file", server.url() + "/media/vowel_a.mp3").put("teacher_comment", "").put("teacher_audio", ""));
    }

    /**
     * The viewer receives the assessment JSON with is_exam false, as a homework listing.
     */
    private AssessmentViewerActivity open() throws Exception {
        signInAsTeacher("teacher@greenfield.example");
        grantPermissions();
        Intent intent = new Intent().putExtra("data", server.find("assessments", "id", "701").toString()).putExtra("is_exam", false);
        return start(AssessmentViewerActivity.class, intent);
    }

    @Test
    public void teacherMarksASubmissionWithScoreCommentAndVoiceNote() throws Exception {
        // The first submission is unmarked with score 0 and the second already has 60; the rows
        // keep this order.
        submission("1101", "12", "Ada Obi", "0");
        submission("1102", "13", "Ben Ade", "60");
        AssessmentViewerActivity viewer = open();
        ListView list = viewer.findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 2);
        assertEquals("Ben Ade\n60\n", texts(row(list, 1)));
        row(list, 0).performClick();
        AssessmentMarkerActivity marker = start(AssessmentMarkerActivity.class, awaitStarted(viewer));
        assertEquals("Ada Obi", marker.getTitle().toString());
        // While the score is still 0 the instructor section stays hidden.
        assertEquals(View.GONE, marker.findViewById(R.id.instructor_part).getVisibility());
        File recording = new File(marker.getFilesDir(), "Files/1101.mp3");
        knowMedia(recording.getPath());
        marker.findViewById(R.id.student_voice).performClick();
        waitFor(() -> "Your recording".equals(playing()));

        // The main button asks for a score; entering 80 must show a success alert, update the
        // label to 80% and reveal the comment section.
        marker.findViewById(R.id.bottomer).performClick();
        answer("80");
        waitFor(() -> alertText().equals("Score updated successfully"));
        assertEquals("80%", ((TextView) marker.findViewById(R.id.score_txt)).getText().toString());
        assertEquals(View.VISIBLE, marker.findViewById(R.id.instructor_part).getVisibility());
        ((EditText) marker.findViewById(R.id.instructor_txt)).setText("Good pace, mind the vowels.");
        marker.findViewById(R.id.save_comment).performClick();
        // The record found here is polled until the saved comment appears, after which the score
        // on it must also read 80.
        JSONObject marked = server.find("assessment_results", "id", "1101");
        waitFor(() -> marked.optString("teacher_comment").equals("Good pace, mind the vowels."));
        assertEquals("80", marked.getString("score"));

        marker.findViewById(R.id.addvoice).performClick();
        Intent record = nextStarted(marker);
        ActivityVoiceRecorder recorder = start(ActivityVoiceRecorder.class, record);
        // The first click starts recording and the second stops it, before the note is saved.
        recorder.findViewById(R.id.record_btn).performClick();
        recorder.findViewById(R.id.record_btn).performClick();
        recorder.findViewById(R.id.save).performClick();
        // Delivers the recorder's result back to the marker, as if returned from the recorder
        // screen it launched.
        shadowOf(marker).receiveResult(record, RESULT_OK, shadowOf(recorder).getResultIntent());
        // Once the note is uploaded, the marker starts a fresh copy of itself and finishes, so the
        // test continues on the reopened screen.
        AssessmentMarkerActivity reopened = start(AssessmentMarkerActivity.class, awaitStarted(marker));
        assertTrue(marker.isFinishing());
        String note = marked.getString("teacher_audio");
        // The stored teacher_audio becomes a server upload address ending in .mp3.
        assertTrue(note, note.startsWith(server.url() + "/uploads/") && note.endsWith(".mp3"));
        assertEquals("Good pace, mind the vowels.", ((EditText) reopened.findViewById(R.id.instructor_txt)).getText().toString());
        // The instructor note is downloaded under the result id with an _instructor suffix, and
        // the reopened marker offers to play it.
        knowMedia(new File(marker.getFilesDir(), "Files/1101_instructor.mp3").getPath());
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.instructor_voice).getVisibility());
        reopened.findViewById(R.id.instructor_voice).performClick();
        waitFor(() -> "Instructor's recording".equals(playing()));
    }

    @Test
    public void noSubmissionsYetShowsTheEmptyView() throws Exception {
        // With no results seeded, the list stays empty and the empty view must become visible with
        // its two-line message.
        AssessmentViewerActivity viewer = open();
        waitFor(() -> viewer.findViewById(R.id.signup).getVisibility() == View.VISIBLE);
        assertEquals("No submitted assignments found\nPlease check back later\n", texts(viewer.findViewById(R.id.signup)));
    }
}
