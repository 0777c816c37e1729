/*
 * Shows an assessment's QR code and exam settings, and lets the user edit, start, report on or
 * delete it. The assessment comes from the "data" JSON extra, and its QR string is encoded into a
 * bitmap when the screen is created. The "is_exam" extra is only passed on to the report view.
 * Deleting posts to the server; after the user acknowledges success, it posts a sticky refresh
 * event on the default EventBus and closes the screen.
 */
package com.norvivia.app.brassheritage.Assessment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;

import com.norvivia.app.brassheritage.Events.CBTRefreshEvent;
import com.norvivia.app.brassheritage.Global;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Object.Assessment;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.InternetReader;
import com.norvivia.app.brassheritage.Utils.OnAlertButtonClickListener;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AssessmentPreviewActivity extends ManagedActivity {
    Assessment currentAssessment;

    ImageView imageView;
    /**
     * Read from the "is_exam" extra, defaulting to false, and used only when opening the scores
     * report.
     */
    boolean isExamMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment_preview2);

        isExamMode = getIntent().getBooleanExtra("is_exam", false);

        try {
            currentAssessment = new Assessment(new JSONObject(getIntent().getStringExtra("data")));
        } catch (JSONException e) {
        }

        imageView = (ImageView) findViewById(R.id.imager);
        Bitmap bitmap = generateQRCode(currentAssessment.getQRCode());
        imageView.setImageBitmap(bitmap);
        TextView top_message = (TextView) findViewById(R.id.top_message);
        setTitle(currentAssessment.getTitle());

        // The exam time is formatted with a "min" unit by Global.formatText.
        top_message.setText("Exam settings: Reading type (" + Global.formatText(currentAssessment.getExamTime(), "min") + ")");
        // The bottom bar and the top area both open the same editor.
        findViewById(R.id.bottomer).setOnClickListener(v -> {
            currentAssessment.editAssessment(AssessmentPreviewActivity.this);
        });

        findViewById(R.id.exporter).setOnClickListener(v -> {
            startExams();
        });

        findViewById(R.id.topper).setOnClickListener(v -> {
            currentAssessment.editAssessment(AssessmentPreviewActivity.this);
        });

    }

    private void startExams() {
        currentAssessment.startAssessment(AssessmentPreviewActivity.this, true);

    }

    /**
     * Uses a size of 1000, which the encoder receives as the bitmap dimension.
     */
    Bitmap generateQRCode(String data) {
        return generateQRCode(data, 1000);
    }

    /**
     * Encodes data as plain text, in black on white. If rendering throws, it returns null, which
     * leaves the ImageView without an image.
     */
    Bitmap generateQRCode(String data, int size) {
        QRGEncoder qrgEncoder = new QRGEncoder(
                data, null,
                QRGContents.Type.TEXT,
                size);
        // Getting QR-Code as Bitmap
        qrgEncoder.setColorBlack(Color.BLACK);
        qrgEncoder.setColorWhite(Color.WHITE);
        Bitmap qrBits = null;
        try {
            qrBits = qrgEncoder.getBitmap();

        } catch (Exception e) {
        }
        return qrBits;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_assessment_manager, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Scores opens the report with the exam flag. Delete asks for confirmation first, and only
        // the DELETE choice removes the assessment.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_scores) {
            currentAssessment.viewReport(AssessmentPreviewActivity.this,isExamMode);
            return true;
        } else if (id == R.id.action_delete) {
            showAlert("Delete this assessment? This cannot be undone", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {


                    deleteAssessment(currentAssessment);
                }

                @Override
                public void onCancel() {

                }
            }, "DELETE", "CANCEL");

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the assessment id and account id to the delete endpoint while showing a progress
     * dialog. A failure only shows a toast and leaves the screen open.
     */
    private void deleteAssessment(Assessment currentAssessment) {
        InternetReader internetReader = new InternetReader(getInstance());
        internetReader.setUrl("newfunctions.php?deletedictionexam=true");
        internetReader.addParams("id", currentAssessment.getId());
        internetReader.addParams("myid", getMyAccountSingleton().getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Deleting assessment. Please wait");
        internetReader.setOnInternetCompleteListener(response -> {
            showAlert("Assessment deleted successfully", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    // Posted as sticky so subscribers that register after this activity finishes
                    // still receive the refresh.
                    EventBus.getDefault().postSticky(new CBTRefreshEvent(null));
                    finish();
                }

                @Override
                public void onCancel() {

                }
            }, "OK");
        });
        internetReader.setOnErrorListener(response -> {
            toast("Could not connect");

        });
        internetReader.start();


    }

}
