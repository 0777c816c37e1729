/*
 * Shows one CBT exam, parsed from the "data" intent extra as JSON, with its title, a QR code of
 * the exam's QR string and a summary of question count and minutes. Buttons open the settings
 * screen (QuestionExporterActivity in settings mode), open the question editor at index 0, or
 * start the exam through ActionUtil. The options menu offers scores, settings editing and a delete
 * that needs confirmation. A sticky CBTSettingsRefresh event makes the screen fetch the exam again
 * and rebuild the summary line. While the activity is alive, a Runnable on the shared handler
 * redraws the QR bitmap every RESET_TIME milliseconds and reposts itself until onDestroy removes
 * it.
 */
package com.norvivia.app.brassheritage.Assessment.CBT;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidmads.library.qrgenearator.QRGEncoder;

import com.norvivia.app.brassheritage.Events.CBTSettingsRefresh;
import com.norvivia.app.brassheritage.Global;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.InternetReader;
import com.norvivia.app.brassheritage.Utils.OnActionCompleteListener;
import com.norvivia.app.brassheritage.Utils.OnAlertButtonClickListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CBTPreviewActivity extends ManagedActivity {
    ImageView imageView;
    QRCodeRefresher qrCodeRefresher;
    Handler handler = new Handler();
    /**
     * 60 * 1000 = 60000 ms, so the QR image is regenerated once a minute.
     */
    final int RESET_TIME = (60*1000);
    /**
     * Replaced wholesale by reloadPage; the click listeners read this field when they fire, so
     * they act on the most recently loaded exam.
     */
    CBTExam cbtExam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cbtpreview);
        try {
            // Everything below calls cbtExam methods directly, so the rest of onCreate depends on
            // this parse producing an exam.
            cbtExam = new CBTExam(new JSONObject((getIntent().getStringExtra("data"))));
        } catch (JSONException e) {

        }
        setTitle(cbtExam.getTitle());
        imageView = findViewById(R.id.imager);
        // generateQRCode returns null when encoding throws, which leaves the ImageView without a
        // bitmap.
        imageView.setImageBitmap(generateQRCode(cbtExam.getQRCode()));
        findViewById(R.id.topper).setOnClickListener(e->{
            Intent intent = new Intent(CBTPreviewActivity.this, QuestionExporterActivity.class);
            // An empty questions extra plus settings=true; the exporter rebuilds the exam from the
            // "data" extra.
            intent.putExtra("questions", "");
            intent.putExtra("settings", true);
            intent.putExtra("data",cbtExam.toString());
            startActivity(intent);
        });

        TextView topMessage = findViewById(R.id.top_message);
        // Count and time are each passed to Global.formatText with the unit words "question" and
        // "min", joined by " - ".
        topMessage.setText("Exam settings: "+ Global.formatText(cbtExam.getExamCount(), "question") + " - " + Global.formatText(cbtExam.getExamTime(), "min"));

        findViewById(R.id.bottomer).setOnClickListener(e->{
            cbtExam.editQuestion(CBTPreviewActivity.this, 0);
        });

        findViewById(R.id.exporter).setOnClickListener(e->{
            startExams();
        });
    }

    /**
     * Sticky delivery means an event posted while the settings screen was in front is still
     * received once this subscriber is registered.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CBTSettingsRefresh event) {
        // Removing the sticky event consumes it, so it is not delivered again to a later
        // subscription.
        CBTSettingsRefresh stickyEvent = EventBus.getDefault().getStickyEvent(CBTSettingsRefresh.class);
        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
        reloadPage();
    }


    public void reloadPage() {
        InternetReader reader = new InternetReader(CBTPreviewActivity.this);
        reader.setSchoolFunctionURL("getthisquestionbank=true");
        reader.addParams("myid", getMyAccountSingleton().getId());
        reader.addParams("id", cbtExam.getId());
        reader.addParams("school_id", getCurrentSchoolSingleton().getId());
        reader.setShowProgress(true);
        reader.setProgressMessage("Loading CBT exam");
        reader.setOnInternetCompleteListener((data)->{
            try {
                JSONArray loadedData = new JSONArray(data);
                // Only the first exam in the returned array is kept.
                cbtExam = CBTExam.parse(loadedData).get(0);

                TextView topMessage = findViewById(R.id.top_message);
                // Only the summary line is rebuilt here; the title stays as set in onCreate and
                // the QR image picks up the new exam at the next timer tick.
                topMessage.setText("Exam settings: "+ Global.formatText(cbtExam.getExamCount(), "question") + " - " + Global.formatText(cbtExam.getExamTime(), "min"));
            } catch (JSONException e) {

            }
        });
        reader.setOnErrorListener((e)->toast("Could not connect"));
        reader.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // One refresher instance is created and reused, so removeCallbacks in onDestroy targets
        // the same Runnable that was posted.
        if (qrCodeRefresher == null) {
            qrCodeRefresher = new QRCodeRefresher();
        }
        // The first redraw comes RESET_TIME after resuming, since onCreate has already drawn the
        // initial code.
        handler.postDelayed(qrCodeRefresher, RESET_TIME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Stops the self-reposting loop; without this the Runnable would keep firing and
            // updating the views of a destroyed activity.
            handler.removeCallbacks(qrCodeRefresher);
        } catch (Exception ignored) {

        }
    }

    Bitmap generateQRCode(String message) {
        // Defaults to a 1000-pixel square image.
        return generateQRCode(message, 1000);
    }
    Bitmap generateQRCode(String message, int dimen) {
        QRGEncoder qrgEncoder = new QRGEncoder(message, 		null, "TEXT_TYPE", dimen);
        qrgEncoder.setColorBlack(Color.BLACK);
        qrgEncoder.setColorWhite(Color.WHITE);
        // Any encoding exception becomes a null bitmap.
        try {
            return qrgEncoder.getBitmap();
        } catch (Exception e) {
            return null;
        }
    }

    void startExams() {
        // Starting the exam is handed to ActionUtil with only the exam id.
        new ActionUtil(CBTPreviewActivity.this).loadExam(cbtExam.getId());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cbt_manager, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if( id == R.id.action_scores){
            viewScores();
            return true;
        }

        else if( id == R.id.action_edit){
           cbtExam.editSettings(CBTPreviewActivity.this);
            return true;
        }

        else if( id == R.id.action_delete){
            // Deletion runs only after the user picks DELETE; CANCEL does nothing.
            showAlert("Delete this question bank? This cannot be undone", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    deleteQuestionBank(cbtExam);
                }

                @Override
                public void onCancel() {

                }
            }, "DELETE", "CANCEL");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void viewScores() {
        cbtExam.viewScores(CBTPreviewActivity.this);
    }

    private void deleteQuestionBank(CBTExam cbtExam) {
        // deleteExamOnline reads the bank id from the activity's cbtExam field, not from this
        // parameter; on success the alert is shown and the activity finishes.
        deleteExamOnline((data)->{
            showAlert("CBT deleted successfully");
            finish();
        });
    }

    /**
     * The listener receives "" only when the server replies "OK", in any letter case. Any other
     * reply is shown to the user, and a connection error is reported.
     */
    void deleteExamOnline(OnActionCompleteListener l) {
        InternetReader reader = new InternetReader(CBTPreviewActivity.this);
        reader.setSchoolFunctionURL("deletequestionbank=true");
        reader.addParams("myid", getMyAccountSingleton().getId());
        reader.addParams("bankid", cbtExam.getId());
        // The school id here comes from getResultManagerID, whereas reloadPage sends
        // getCurrentSchoolSingleton().getId() under "school_id".
        reader.addParams("schoolid", getMyAccountSingleton().getResultManagerID());
        reader.setShowProgress(true);
        reader.setProgressMessage("Deleting question bank");
        reader.setOnInternetCompleteListener((data)->{
            if (data.equalsIgnoreCase("OK")) {
                l.onComplete("");
            } else {
                showAlert(data);
            }
        });
        reader.setOnErrorListener((e)->toast("Could not connect"));
        reader.start();
    }

    // Regenerates the QR code periodically and reschedules itself
    class QRCodeRefresher implements Runnable {

        @Override
        public void run() {
            // The repost happens before the redraw, so the cycle continues even when QR generation
            // fails; the handler was created on the main thread, so runOnUiThread runs the update
            // at once.
            handler.postDelayed(qrCodeRefresher, RESET_TIME);
            CBTPreviewActivity.this.runOnUiThread(()->{
                imageView.setImageBitmap(generateQRCode(cbtExam.getQRCode()));
            });
        }
    }
}
