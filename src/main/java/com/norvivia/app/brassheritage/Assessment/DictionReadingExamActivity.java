/*
 * Runs a timed reading exam. The assessment arrives as JSON in the "data" extra, its passage is
 * shown, and related attachments are fetched into a horizontal list. Tapping the start bar starts
 * RecordingService and a HopTimer whose hops are counted as seconds against the exam time.
 * isRecordingVoice keeps the timer counting; clearing it, either when time runs out or when the
 * user confirms ending, stops the timer on its next hop. publishRecordingOnline uploads the
 * recording and is reached directly or from onNewDatabaseEntryAdded, which reads the newest
 * DBHelper row into recordingItem.
 */
package com.norvivia.app.brassheritage.Assessment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.app.brassheritage.Blog.News;
import com.norvivia.app.brassheritage.Global;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Object.Assessment;
import com.norvivia.app.brassheritage.Object.Group;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.DynamicRecyclerAdapter;
import com.norvivia.app.brassheritage.Utils.HopTimer;
import com.norvivia.app.brassheritage.Utils.InternetReader;
import com.norvivia.app.brassheritage.Utils.OnAlertButtonClickListener;
import com.norvivia.app.brassheritage.Utils.PermissionRequestListener;
import com.norvivia.app.brassheritage.VoiceRecorder.DBHelper;
import com.norvivia.app.brassheritage.VoiceRecorder.RecordingItem;
import com.norvivia.app.brassheritage.VoiceRecorder.RecordingService;
import com.norvivia.app.brassheritage.VoiceRecorder.listeners.OnDatabaseChangedListener;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DictionReadingExamActivity extends ManagedActivity implements OnDatabaseChangedListener {
    HopTimer hopTimer;
    DynamicRecyclerAdapter dynamicRecyclerAdapter;
    Assessment currentAssessment;
    String currentUserId = "";
    /**
     * Attachment posts shown in the recycler; loadAttachments replaces the contents of this one
     * instance in place.
     */
    final ArrayList<News> postIdArrayList = new ArrayList<>();
    TextView timerTxt, counterR;
    /**
     * totalExamTime is in minutes, and recordCounter counts timer hops, which the display treats
     * as seconds.
     */
    int totalExamTime = 0, recordCounter = 0;
    boolean isRecordingVoice;
    ImageView record_btn;
    DBHelper dbHelper;
    /**
     * Stays null until a database entry arrives; stopExamsAndSubmit uses this to choose between
     * stopping the recorder and uploading directly.
     */
    RecordingItem recordingItem;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diction_reading_exam);
        try {
            currentAssessment = new Assessment(new JSONObject(getIntent().getStringExtra("data")));
        } catch (JSONException e) {
        }
        setTitle(currentAssessment.getTitle());
        currentUserId = getIntent().getStringExtra("userid");
        ((TextView) findViewById(R.id.msg_box)).setText(currentAssessment.getPassage());
        timerTxt = findViewById(R.id.timerTxt);
        record_btn = findViewById(R.id.record_btn);
        counterR = findViewById(R.id.counterR);
        totalExamTime = Global.getIntegerValue(currentAssessment.getExamTime());
        // Set before the timer starts, because the timer counts only while this stays true.
        isRecordingVoice = true;
        // Registers for database callbacks up front, before any recording can start.
        setUpDatabase();
        // The start bar swaps itself for the stop bar, shows the timer and hides the attachment
        // strip, then starts recording and the countdown together.
        findViewById(R.id.bottomerb).setOnClickListener((v) -> {
            findViewById(R.id.bottomerb).setVisibility(View.GONE);
            findViewById(R.id.bottomer).setVisibility(View.VISIBLE);
            findViewById(R.id.top_message).setVisibility(View.VISIBLE);
            findViewById(R.id.timer_box).setVisibility(View.VISIBLE);
            findViewById(R.id.attachment_box).setVisibility(View.GONE);
            onRecord(true);
            startTimer();
        });
        findViewById(R.id.bottomer).setOnClickListener((v) -> {
            stopExamsAndSubmit();
        });

        loadRecycler();
        loadAttachments();
    }

    final void loadAttachments() {
        InternetReader internetReader = new InternetReader(this);
        internetReader.setFunctionURL("getdictionattachments=true");
        internetReader.addParams("myid", getMyAccountSingleton().getId());
        internetReader.addParams("examid", currentAssessment.getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Loading resources. Please wait...");
        internetReader.setOnInternetCompleteListener((data) -> {
            postIdArrayList.clear();
            // News.parse receives the raw reply text; the list is cleared first, so a retry does
            // not duplicate items.
            postIdArrayList.addAll(News.parse(data));
            dynamicRecyclerAdapter.notifyDataSetChanged();
            loadEmptyState();
        });
        internetReader.setOnErrorListener((error -> {
            // Attachments are treated as required: retry reloads them, while close ends the
            // activity.
            showAlert("Could not connect", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    loadAttachments();
                }

                @Override
                public void onCancel() {
                    finish();
                }
            }, "RETRY", "CLOSE");
        }));
        internetReader.start();
    }

    private void loadEmptyState() {
        findViewById(R.id.attachment_box).setVisibility(postIdArrayList.size() > 0 ? View.VISIBLE : View.GONE);
    }

    private void loadRecycler() {
        RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setAdapter(dynamicRecyclerAdapter = new DynamicRecyclerAdapter(this, postIdArrayList) {
            @Override
            public void getView(int position, Object o, View view) {
                final News news = (News) o;
                // An id of "-1" marks a file attachment, which hides the post preview and title
                // and shows the attachment view instead.
                boolean isAttachment = news.getId().equalsIgnoreCase("-1");
                ((TextView) view.findViewById(R.id.title)).setText(news.getTitle());
                view.findViewById(R.id.post_view).setVisibility(isAttachment ? View.GONE : View.VISIBLE);
                view.findViewById(R.id.title).setVisibility(isAttachment ? View.GONE : View.VISIBLE);
                view.findViewById(R.id.attachment_view).setVisibility(isAttachment ? View.VISIBLE : View.GONE);
                view.setOnClickListener((cl) -> {
                    loadAttachment(news);
                });
            }

            @Override
            public boolean isFiltered(Object object, String feedname) {
                return false;
            }

            @Override
            public int getLayout() {
                return R.layout.attachment_layout;
            }
        });
        // The strip scrolls horizontally.
        recyclerView.setLayoutManager(dynamicRecyclerAdapter.getHorizontalLayoutManager());
    }

    private void loadAttachment(News news) {
        // Looks up the post's group and opens it at the alternate post id.
        new ActionUtil(this).getGroup(news.getGroupID(), (object -> {
            Group group = (Group) object;
            group.viewGroup(this, news.getAlternatePostId());
        }));
    }

    public void startTimer() {
        // Resets the count, so a restarted timer measures from zero.
        recordCounter = 0;
        hopTimer = new HopTimer(216000, new HopTimer.HopTimeListener() {
            @Override
            public void onHop() {
                Log.d("alsdjflaskjdfa", "is reocridng..." + isRecordingVoice);
                if (isRecordingVoice) {
                    recordCounter++;
                    // Example with a 5-minute exam: at hop 120 the counter reads "02:00", and
                    // timeLeft is 300 - 120 = 180, shown as "03:00".
                    int min = recordCounter / 60;
                    int sec = recordCounter % 60;
                    String txt = "Recording Voice - " + String.format("%02d", min) + ":" + String.format("%02d", sec);
                    int timeLeft = (totalExamTime * 60) - recordCounter;
                    // At hop 300 in that example timeLeft reaches 0. The flag is cleared and the
                    // time-up alert is queued on the UI thread, while this hop still shows
                    // "00:00".
                    if (timeLeft < 1) {
                        isRecordingVoice = false;
                        runOnUiThread(() -> submitExam());
                    }
                    int timeMin = timeLeft / 60;
                    int timeSec = timeLeft % 60;
                    String timerLeft = "Time Left - " + String.format("%02d", timeMin) + ":" + String.format("%02d", timeSec);
                    runOnUiThread(() -> {
                        counterR.setText(txt);
                        timerTxt.setText(timerLeft);
                        // The record icon shows on odd counts and hides on even ones, so it blinks
                        // once every two hops.
                        record_btn.setVisibility(recordCounter % 2 == 1 ? View.VISIBLE : View.GONE);
                    });
                } else {
                    // Reached on the first hop after the flag is cleared, by time-up or by the
                    // user ending the exam.
                    hopTimer.stopTimer();
                }
            }

            @Override
            public void onHopStarted() {
            }

            @Override
            public void OnTimeExceeded() {
            }
        });
        hopTimer.start();
    }

    private void submitExam() {
        showAlert("Time up!!! Your assessment will be submitted now", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                // Confirming only stops the recorder; the upload is left to
                // onNewDatabaseEntryAdded.
                onRecord(false);

            }

            @Override
            public void onCancel() {
            }
        }, "OK");
    }


    private void stopExamsAndSubmit() {
        showAlert("Sure to end exams? Your assessment will be submitted now", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                // Clearing the flag stops the countdown at its next hop.
                isRecordingVoice = false;
                // With no stored recording yet, only the recorder is stopped and the upload is
                // left to the database callback; if a recording already exists, it is uploaded
                // directly.
                if (recordingItem == null) {
                    onRecord(false);
                } else {
                    publishRecordingOnline();
                }

            }

            @Override
            public void onCancel() {

            }
        }, "OK", "CANCEL");
    }

    final void publishRecordingOnline() {
        InternetReader internetReader = new InternetReader(getInstance());
        internetReader.setFunctionURL("submitdictionexams=true");
        internetReader.addParams("userid", currentUserId);
        internetReader.addParams("examid", currentAssessment.getId());
        internetReader.addParams("schoolid", getCurrentSchoolSingleton().getId());
        internetReader.addParams("resultid", getCurrentSchoolSingleton().getResultManagerID());
        internetReader.addParams("image", "image");
        internetReader.addParams("name", getIntent().getStringExtra("name"));
        // The group id joins a prefix to the exam id, so exam 42 is filed under "dictionexam_42".
        internetReader.addParams("groupid", "dictionexam_" + currentAssessment.getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Submitting assessment to instructor");
        // Sends the file from recordingItem, so this method needs recordingItem to be set before
        // it runs.
        internetReader.addInputStreamBody(new File(recordingItem.getFilePath()));
        internetReader.setOnInternetCompleteListener((data) -> {
            showAlert("Assessment submitted successfully for marking", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    finish();
                }

                @Override
                public void onCancel() {
                }
            }, "OK");
        });
        // Retry repeats the whole upload with the same file; cancel keeps the user on the screen.
        internetReader.setOnErrorListener((error -> {
            showAlert("Could not connect", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    publishRecordingOnline();
                }

                @Override
                public void onCancel() {
                }
            }, "RETRY", "CANCEL");
        }));
        internetReader.uploadAllData();
    }

    private void onRecord(boolean start) {
        // Starting and stopping both go through the permission request; if it is denied, neither
        // the service nor the screen flag changes.
        getAudioRecordingPermission(new PermissionRequestListener() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(DictionReadingExamActivity.this, RecordingService.class);

                if (start) {
                    // Creates the SoundRecorder folder under the app's internal files directory if
                    // it is missing; mkdir creates only this one level.
                    File folder = new File(getFilesDir() + "/SoundRecorder");
                    if (!folder.exists()) {
                        folder.mkdir();
                    }
                    startService(intent);
                    // Keeps the screen on while recording; the flag is cleared when the recorder
                    // is stopped.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    stopService(intent);
                }
            }

            @Override
            public void onDenied() {
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back goes through double_press_back instead of the default handling.
        double_press_back();
    }

    private void setUpDatabase() {
        if (dbHelper == null)
            dbHelper = new DBHelper(this);
        // The listener is set through a static method on DBHelper, not on this instance.
        DBHelper.setOnDatabaseChangedListener(this);
    }

    @Override
    public void onNewDatabaseEntryAdded() {
        // The newest row is taken as the recording that just finished, and its upload starts at
        // once.
        recordingItem = dbHelper.getItemAt(dbHelper.getCount() - 1);
        publishRecordingOnline();
    }

    @Override
    public void onDatabaseEntryRenamed() {

    }
}
