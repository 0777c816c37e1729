/*
 * Lists every student's submission for one assessment with name and score. The list reloads from
 * the server on each resume, on pull-to-refresh and from the empty view. loadPage posts the
 * assessment id, the exam flag, the school id when available and the account id, then refills the
 * shared assessmentArrayList from the response and notifies the adapter. Tapping a row asks
 * ActionUtil for that submission's report. The class also holds a score editor that updates a row
 * and uploads the new score, and a player that downloads and plays a submission's recording.
 */
package com.norvivia.app.brassheritage.Assessment;

import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.jean.jcplayer.JcPlayerView;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Object.Assessment;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.DynamicListAdapter;
import com.norvivia.app.brassheritage.Utils.InternetReader;
import com.norvivia.app.brassheritage.Utils.OnActionCompleteListener;
import com.norvivia.app.brassheritage.Utils.PermissionRequestListener;
import com.norvivia.app.brassheritage.Utils.StringSelectionListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssessmentViewerActivity extends ManagedActivity {
    Assessment currentAssessment;
    ListView listView;

    /**
     * Final list handed to the adapter. It is cleared and refilled in place, so the adapter built
     * over it sees each reload after notifyDataSetChanged.
     */
    public final ArrayList<Assessment> assessmentArrayList = new ArrayList<>();

    public DynamicListAdapter dynamicListAdapter;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Read from the "is_exam" extra, defaulting to false, and sent with each report request.
     */
    boolean isExamMode = false;
    JcPlayerView jcPlayerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment_viewer);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        // Pull-to-refresh goes through refreshUI, the same path as resume and the empty-view
        // retry.
        swipeRefreshLayout.setOnRefreshListener(() -> refreshUI());
        jcPlayerView = (JcPlayerView) findViewById(R.id.jcplayer);

        isExamMode = getIntent().getBooleanExtra("is_exam", false);

        try {
            currentAssessment = new Assessment(new JSONObject(getIntent().getStringExtra("data")));
        } catch (JSONException e) {
        }
        setTitle("Assessment Report");

        listView = (ListView) findViewById(R.id.listView);
        // The empty view stays hidden until the first load finishes and loadEmptyView decides.
        findViewById(R.id.signup).setVisibility(View.GONE);

        dynamicListAdapter = new DynamicListAdapter(assessmentArrayList, AssessmentViewerActivity.this) {
            @Override
            public View setUpView(View view, Object object, int position) {
                TextView name = (TextView) view.findViewById(R.id.name);
                TextView score_txt = (TextView) view.findViewById(R.id.score_txt);

                Assessment assessment = (Assessment) object;

                name.setText(assessment.getStudentName());
                // The score is shown as the raw string, without the percent sign used on the
                // single-result screens.
                score_txt.setText(assessment.getScore());
                view.setOnClickListener(v -> {
                    ActionUtil actionUtil = new ActionUtil(AssessmentViewerActivity.this);
                    // Requests this student's report against the current assessment; the
                    // completion callback does nothing here.
                    actionUtil.getAssessmentReport(currentAssessment, assessment, new OnActionCompleteListener() {
                        @Override
                        public void onComplete(Object obj) {

                        }
                    });
                });
                return view;
            }

            @Override
            public boolean isFiltered(Object object, String k) {
                // The search filter matches the title case-insensitively, e.g. key "Read" matches
                // "reading test".
                Assessment d = (Assessment) object;
                return d.getTitle().toLowerCase().contains(k.toLowerCase());
            }

            @Override
            public int getView(int position, Object object) {
                // Every row uses the assessment_score_item layout.
                return R.layout.assessment_score_item;
            }
        };

        listView.setAdapter(dynamicListAdapter);
    }

    /**
     * Numeric dialog prefilled with the stored score. On confirm, the row updates before the
     * upload runs, so a failed upload only toasts and the list shows the new value until the next
     * reload.
     */
    private void addScore(Assessment assessment) {
        showTextProviderDialog("Edit Score", assessment.getScore(), InputType.TYPE_CLASS_NUMBER, new StringSelectionListener() {
            @Override
            public void onSelection(String score) {

                assessment.setScore(score);
                dynamicListAdapter.notifyDataSetChanged();
                uploadScore(assessment, score);


            }

            @Override
            public void onCancel() {

            }
        }, "UPDATE SCORE", "CANCEL");

    }

    /**
     * Posts only score and id to the mark endpoint, with no comment field, unlike the marking
     * screen.
     */
    private void uploadScore(Assessment assessment, String score) {

        InternetReader internetReader = new InternetReader(AssessmentViewerActivity.this);
        internetReader.setUrl("newfunctions.php?markdictionexam=true");
        internetReader.addParams("myid", getMyAccountSingleton().getId());
        internetReader.addParams("score", score);
        internetReader.addParams("id", assessment.getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Updating score. Please wait");

        internetReader.setOnInternetCompleteListener(response -> {


            showAlert("Score updated successfully");

        });
        internetReader.setOnErrorListener(response -> {
            toast("Could not connect");

        });
        internetReader.start();
    }


    /**
     * After permission is granted, downloads the submission's audio to its own download path, then
     * plays it titled with the student's name. Playback errors are swallowed.
     */
    public void playRecording(Assessment assessment) {
        Log.d("adsflkasjdfasdfasd", "plasying forom " + assessment.getFileURL());
        getFilePickerPermission(new PermissionRequestListener() {
            @Override
            public void onGranted() {
                new DownloadFileFromURL(assessment.getDownloadPath(AssessmentViewerActivity.this), obj -> {
                    try {
                        new ActionUtil(AssessmentViewerActivity.this).playAudio(assessment.getDownloadPath(AssessmentViewerActivity.this).getAbsolutePath(), assessment.getStudentName(), jcPlayerView, true, null, false);

                    } catch (Exception e) {
                    }
                }).execute(assessment.getFileURL());

            }

            @Override
            public void onDenied() {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            jcPlayerView.stopPlayBack();
        } catch (Exception e) {

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so scores changed on other screens show on return.
        refreshUI();
    }


    @Override
    public void refreshUI() {
        // The spinner and the request both run inside post. Any exception while posting is
        // dropped, and no load happens.
        try {
            swipeRefreshLayout.post(() -> {
                swipeRefreshLayout.setRefreshing(true);
                loadPage();
            });
        } catch (Exception ignored) {
        }
    }

    public void loadPage() {
        InternetReader internetReader = new InternetReader(getInstance());
        internetReader.setUrl("newfunctions.php?getdictionexamreport=true");
        internetReader.addParams("id", currentAssessment.getId());
        // The exam flag is sent as the string "true" or "false".
        internetReader.addParams("is_exam", String.valueOf(isExamMode));
        // The school id is optional: if the lookup throws, the request goes out without it.
        try {
            internetReader.addParams("schoolid", getCurrentSchoolSingleton().getId());
        } catch (Exception e) {
        }

        internetReader.addParams("myid", getMyAccountSingleton().getId());
        // No progress dialog is shown, so the swipe spinner is the only loading indicator.
        internetReader.setShowProgress(false);
        internetReader.setProgressMessage("Loading song details");
        internetReader.setOnInternetCompleteListener(response -> {
            try {
                // A parse failure keeps the previous list. The spinner is still stopped and the
                // empty view updated after the catch.
                JSONArray jsonArray = new JSONArray(response);


                // Clearing before addAll makes a reload replace the rows rather than append
                // duplicates.
                assessmentArrayList.clear();
                assessmentArrayList.addAll(Assessment.parse(jsonArray));
                dynamicListAdapter.notifyDataSetChanged();

            } catch (Exception e) {
            }
            swipeRefreshLayout.setRefreshing(false);
            loadEmptyView();

        });
        // On a connection failure the old list stays, and the empty view reflects whatever it
        // holds.
        internetReader.setOnErrorListener(response -> {
            toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
            loadEmptyView();

        });
        internetReader.start();
    }

    /**
     * Called after every load, success or failure. It shows the empty panel only when the list has
     * no items and turns that panel into a retry button.
     */
    public void loadEmptyView() {
        (findViewById(R.id.signup)).setVisibility(assessmentArrayList.size() > 0 ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.empty_top)).setText("No submitted assignments found");
        ((TextView) findViewById(R.id.empty_bottom)).setText("Please check back later");
        findViewById(R.id.signup).setOnClickListener(v -> {
            refreshUI();
        });
    }


}
