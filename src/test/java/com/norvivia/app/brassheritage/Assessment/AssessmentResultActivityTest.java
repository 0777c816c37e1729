/*
 * Checks the screen a student sees for one assessment result. It shows the passage, the score, and
 * the teacher's comment, and plays the student's and the instructor's recordings after downloading
 * them into app storage. A result with no teacher marking must hide the instructor section and
 * show a not-yet-marked warning.
 */
package com.norvivia.app.brassheritage.Assessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.R;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;

public class AssessmentResultActivityTest extends AppTestCase {

    /** As AssessmentLauncherActivity's "VIEW RESULT" opens it: data = the stored result, exam = the assessment. */
    private AssessmentResultActivity open(String comment, String teacherAudio) throws Exception {
        // Signing in as the student and granting permissions lets the screen download and play the
        // recordings.
        signIn("ada@students.example", "2");
        grantPermissions();
        // The result copies the assessment so it carries the passage text; the score is "0" when
        // the comment is empty and "80" otherwise, which ties "unmarked" to both fields.
        JSONObject result = new JSONObject(server.find("assessments", "id", "701").toString()).put("id", "1101")
                .put("examid", "701").put("user_id", "12").put("score", comment.isEmpty() ? "0" : "80")
                .put("file", server.url() + "/media/vowel_a.mp3").put("teacher_comment", comment).put("teacher_audio", teacherAudio);
        Intent intent = new Intent().putExtra("data", result.toString())
                .putExtra("exam", server.find("assessments", "id", "701").toString());
        return start(AssessmentResultActivity.class, intent);
    }

    @Test
    public void showsTheMarkedResultAndPlaysBothRecordings() throws Exception {
        AssessmentResultActivity result = open("Clear and steady.", server.url() + "/media/teacher_note.mp3");
        String shown = texts(result.getWindow().getDecorView());
        assertTrue(shown, shown.contains("The lagoon was calm at dawn"));
        assertTrue(shown, shown.contains("Score:\n80%") && shown.contains("Clear and steady.\nPlay instructor's recording"));

        // The student's recording is saved under Files with the result id as its name, here
        // 1101.mp3.
        File own = new File(result.getFilesDir(), "Files/1101.mp3");
        knowMedia(own.getPath());
        result.findViewById(R.id.student_voice).performClick();
        waitFor(() -> "Your recording".equals(playing()));
        assertEquals(3336, own.length());

        // The instructor's recording uses the same result id with an _instructor suffix.
        File instructor = new File(result.getFilesDir(), "Files/1101_instructor.mp3");
        knowMedia(instructor.getPath());
        result.findViewById(R.id.instructor_voice).performClick();
        waitFor(() -> "Instructor's recording".equals(playing()));
        assertEquals(3336, instructor.length());
    }

    @Test
    public void anUnmarkedResultSaysSo() throws Exception {
        // An empty comment and no teacher audio produce a 0% score, a hidden instructor section
        // and a visible warning.
        AssessmentResultActivity result = open("", "");
        assertEquals(View.GONE, result.findViewById(R.id.instructor_part).getVisibility());
        assertEquals(View.VISIBLE, result.findViewById(R.id.warning).getVisibility());
        assertTrue(texts(result.getWindow().getDecorView()).contains("0%\nPlay your recording\nYour recording has not been marked yet"));
    }
}
