/*
 * Lets an instructor mark one student's submission for an assessment. It builds the exam
 * definition and the student's result from JSON intent extras, shows the passage, score and
 * teacher comment, and plays either the student's or the instructor's recording. Every change goes
 * through uploadScore, which posts the shared currentScore and the comment box text to the server;
 * the changes are a new score from the edit dialog, a saved comment, or a recorded voice note. A
 * successful upload refreshes the score label and reveals the instructor section. When a voice
 * note was attached, it also requests the assessment report and closes the screen once that
 * completes.
 */
package com.norvivia.app.brassheritage.Assessment;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.jean.jcplayer.JcPlayerView;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Object.Assessment;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.Attachment;
import com.norvivia.app.brassheritage.Utils.InternetReader;
import com.norvivia.app.brassheritage.Utils.OnActionCompleteListener;
import com.norvivia.app.brassheritage.Utils.PermissionRequestListener;
import com.norvivia.app.brassheritage.Utils.StringSelectionListener;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AssessmentMarkerActivity extends ManagedActivity {
    /**
     * The exam definition comes from the "exam" extra and this student's submission from the
     * "data" extra. Both are parsed once in onCreate and read by every handler below.
     */
    Assessment currentAssessment, assessmentResult;
    JcPlayerView jcPlayerView;
    /**
     * Score sent by uploadScore. It is seeded from the submission in onCreate and replaced when
     * the edit dialog returns a value, so a comment-only save resends the last known score.
     */
    String currentScore = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment_marker);

        try {
            currentAssessment = new Assessment(new JSONObject(getIntent().getStringExtra("exam")));
        } catch (JSONException e) {
        }

        try {
            assessmentResult = new Assessment(new JSONObject(getIntent().getStringExtra("data")));
        } catch (JSONException e) {
        }

        // The screen title is the student's name from the submission.
        setTitle(assessmentResult.getStudentName());

        // Tapping the bottom bar opens the score editor, and confirming it saves straight away.
        findViewById(R.id.bottomer).setOnClickListener(v -> {
            addScore(assessmentResult);
        });
        findViewById(R.id.student_voice).setOnClickListener(v -> {
            // Each recording button downloads its audio to a local path computed by the
            // Assessment, then plays that file in the shared player under its own title.
            playRecording(assessmentResult.getFileURL(), assessmentResult.getDownloadPath(AssessmentMarkerActivity.this).getAbsolutePath(), "Your recording");
        });

        findViewById(R.id.instructor_voice).setOnClickListener(v -> {
            playRecording(assessmentResult.getTeacherAudioURL(), assessmentResult.getInstructorDownloadPath(AssessmentMarkerActivity.this).getAbsolutePath(), "Instructor's recording");
        });

        TextView passage = (TextView) findViewById(R.id.passage);
        TextView score_txt = (TextView) findViewById(R.id.score_txt);
        EditText instructor_txt = (EditText) findViewById(R.id.instructor_txt);
        currentScore = assessmentResult.getScore();
        jcPlayerView = (JcPlayerView) findViewById(R.id.jcplayer);
        passage.setText(currentAssessment.getPassage());
        instructor_txt.setText(assessmentResult.getTeacherComment());
        score_txt.setText(assessmentResult.getScore() + "%");
        findViewById(R.id.save_comment).setOnClickListener(v -> {
            uploadScore(null);
        });

        // A score string equal to "0" hides the instructor section until a successful upload shows
        // it again.
        if (assessmentResult.getScore().equalsIgnoreCase("0"))
            findViewById(R.id.instructor_part).setVisibility(View.GONE);
        // The instructor playback button stays visible only when the teacher audio URL ends in
        // ".mp3"; any other ending hides it.
        if (!assessmentResult.getTeacherAudioURL().endsWith(".mp3")) {
            findViewById(R.id.instructor_voice).setVisibility(View.GONE);
        }

        // A finished voice note hands the attachment's file to uploadScore, which sends it as
        // audio together with the current score and comment.
        findViewById(R.id.addvoice).setOnClickListener(v -> {
            openAudioRecorder("Instructor Voice Note", obj -> {

                Attachment attachment = ((Attachment) obj);
                uploadScore(new File(attachment.getFilePath()));

            });

        });
    }

    /**
     * Shows a numeric dialog prefilled with the stored score. On confirm it updates both the
     * Assessment and currentScore before uploading, so the label refresh after success shows the
     * new value. Cancel does nothing.
     */
    private void addScore(Assessment assessment) {
        showTextProviderDialog("Edit Score", assessment.getScore(), InputType.TYPE_CLASS_NUMBER, new StringSelectionListener() {
            @Override
            public void onSelection(String score) {

                assessment.setScore(score);
                currentScore = score;
                uploadScore(null);


            }

            @Override
            public void onCancel() {

            }
        }, "UPDATE SCORE", "CANCEL");

    }

    /**
     * Posts a mark to the server. Score, comment text and submission id are always sent. A
     * non-null file also sets the audio flag, attaches the file and adds a group id built from the
     * exam id, e.g. exam id 12 gives "dictionexam_12". Passing null saves only the score and
     * comment.
     */
    private void uploadScore(final File file) {
        EditText instructor_txt = (EditText) findViewById(R.id.instructor_txt);

        InternetReader internetReader = new InternetReader(AssessmentMarkerActivity.this);
        internetReader.setUrl("newfunctions.php?markdictionexam=true");
        internetReader.addParams("myid", getMyAccountSingleton().getId());
        internetReader.addParams("score", currentScore);
        internetReader.addParams("comment", instructor_txt.getText().toString());
        internetReader.addParams("id", assessmentResult.getId());

        if (file != null) {
            internetReader.addParams("audio", "true");
            internetReader.addInputStreamBody(file);
            internetReader.addParams("groupid", "dictionexam_" + currentAssessment.getId());
        }
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Updating score. Please wait");

        // On success the label shows currentScore with a percent sign, e.g. "85" becomes "85%".
        // The instructor section is shown even if the zero-score rule hid it.
        internetReader.setOnInternetCompleteListener(response -> {
            showAlert("Score updated successfully");
            TextView score_txt = (TextView) findViewById(R.id.score_txt);
            score_txt.setText(currentScore + "%");
            findViewById(R.id.instructor_part).setVisibility(View.VISIBLE);
            // Only a voice-note upload fetches the report and then finishes the activity; plain
            // score or comment saves keep the screen open.
            if (file != null) {
                new ActionUtil(AssessmentMarkerActivity.this).getAssessmentReport(currentAssessment, assessmentResult, new OnActionCompleteListener() {
                    @Override
                    public void onComplete(Object obj) {
                        finish();
                    }
                });
            }
        });
        // A failed request only shows a toast; nothing on screen is rolled back.
        internetReader.setOnErrorListener(response -> {
            toast("Could not connect");

        });
        internetReader.start();
    }


    /**
     * Asks for file permission, then downloads URL into downloadPath and plays that local file in
     * jcPlayerView under the given title. Playback errors are swallowed, and a denial does
     * nothing.
     */
    public void playRecording(String URL, String downloadPath, String title) {
        getFilePickerPermission(new PermissionRequestListener() {
            @Override
            public void onGranted() {
                new DownloadFileFromURL(new File(downloadPath), obj -> {
                    try {
                        new ActionUtil(AssessmentMarkerActivity.this).playAudio(downloadPath, title, jcPlayerView, true, null, false);

                    } catch (Exception e) {

                    }
                }).execute(URL);

            }

            @Override
            public void onDenied() {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any playback when the screen is destroyed; exceptions are ignored so teardown
        // carries on.
        try {
            jcPlayerView.stopPlayBack();
        } catch (Exception e) {

        }

    }
}
