/*
 * Read-only view of one student's marked submission. It shows the passage from the "exam" extra,
 * the score and teacher comment from the "data" extra, and buttons to play the student's and the
 * instructor's recordings. Playback asks for permission, downloads the audio to a local path, then
 * plays it in the shared JcPlayerView, which is stopped when the activity is destroyed.
 */
package com.norvivia.app.brassheritage.Assessment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.jean.jcplayer.JcPlayerView;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Object.Assessment;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.PermissionRequestListener;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AssessmentResultActivity extends ManagedActivity {
    Assessment currentAssessment, assessmentResult;
    JcPlayerView jcPlayerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment_result);

        try {
            currentAssessment = new Assessment(new JSONObject(getIntent().getStringExtra("exam")));
        } catch (JSONException e) {
        }

        try {
            assessmentResult = new Assessment(new JSONObject(getIntent().getStringExtra("data")));
        } catch (JSONException e) {
        }

        // The title is the exam's title, whereas the marking screen uses the student's name.
        setTitle(currentAssessment.getTitle());

        TextView passage = (TextView) findViewById(R.id.passage);
        TextView score_txt = (TextView) findViewById(R.id.score_txt);
        TextView instructor_txt = (TextView) findViewById(R.id.instructor_txt);
        jcPlayerView = (JcPlayerView) findViewById(R.id.jcplayer);
        passage.setText(currentAssessment.getPassage());
        instructor_txt.setText(assessmentResult.getTeacherComment());
        // The score is shown as the stored string with a percent sign appended.
        score_txt.setText(assessmentResult.getScore() + "%");

        findViewById(R.id.student_voice).setOnClickListener(v -> {
            playRecording(assessmentResult.getFileURL(), assessmentResult.getDownloadPath(AssessmentResultActivity.this).getAbsolutePath(), "Your recording");
        });

        findViewById(R.id.instructor_voice).setOnClickListener(v -> {
            playRecording(assessmentResult.getTeacherAudioURL(), assessmentResult.getInstructorDownloadPath(AssessmentResultActivity.this).getAbsolutePath(), "Instructor's recording");
        });

        // With no comment text, the instructor section is hidden and the warning view is shown
        // instead.
        if (assessmentResult.getTeacherComment().length() < 1) {
            findViewById(R.id.instructor_part).setVisibility(View.GONE);
            findViewById(R.id.warning).setVisibility(View.VISIBLE);

        }
        // The instructor playback button is kept only when the teacher audio URL ends in ".mp3".
        if (!assessmentResult.getTeacherAudioURL().endsWith(".mp3")) {
            findViewById(R.id.instructor_voice).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback on teardown; any exception is ignored.
        try {
            jcPlayerView.stopPlayBack();
        } catch (Exception e) {

        }

    }


    /**
     * Requests file permission, downloads URL to downloadPath, then plays the local copy under the
     * given title. Playback errors are swallowed, and a denial does nothing.
     */
    public void playRecording(String URL, String downloadPath, String title) {
        getFilePickerPermission(new PermissionRequestListener() {
            @Override
            public void onGranted() {
                new DownloadFileFromURL(new File(downloadPath), obj -> {
                    try {
                        new ActionUtil(AssessmentResultActivity.this).playAudio(downloadPath, title, jcPlayerView, true, null, false);

                    } catch (Exception e) {
                    }
                }).execute(URL);

            }

            @Override
            public void onDenied() {

            }
        });

    }
}
