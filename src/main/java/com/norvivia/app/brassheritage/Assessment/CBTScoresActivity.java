/*
 * Lists the scores recorded for one CBT exam, which arrives as JSON in the "data" intent extra.
 * onCreate builds the exam, binds the list adapter to examScoreArrayList, then calls refreshUI,
 * which shows the swipe spinner and calls loadData. loadData asks the school "importcbtscores"
 * function for rows matching the user, the exam id and the school. It refills the shared list from
 * the JSON array reply, then stops the spinner and toggles the empty view. Pull-to-refresh and a
 * tap on the empty view both start the same cycle.
 */
package com.norvivia.app.brassheritage.Assessment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.app.brassheritage.Assessment.CBT.CBTExam;
import com.norvivia.app.brassheritage.Global;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.DynamicListAdapter;
import com.norvivia.app.brassheritage.Utils.InternetReader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CBTScoresActivity extends ManagedActivity {

    /**
     * Backing list shared by the adapter and loadData; it is final, so the adapter keeps this one
     * instance while its contents are replaced in place.
     */
    final ArrayList<ExamScore> examScoreArrayList = new ArrayList<ExamScore>();
    public DynamicListAdapter dynamicListAdapter;
    public ListView listView;
    SwipeRefreshLayout swipeRefreshLayout;
    CBTExam cbtExam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cbtscores);
        // Hidden until the first load finishes, so the empty-state panel does not show before data
        // arrives.
        findViewById(R.id.signup).setVisibility(View.GONE);
        listView = findViewById(R.id.listView);
        swipeRefreshLayout = findViewById(R.id.swiper);
        swipeRefreshLayout.setOnRefreshListener(() -> refreshUI());
        try {
            cbtExam = new CBTExam(new JSONObject(getIntent().getStringExtra("data")));
        } catch (JSONException e) {
        }

        setTitle(cbtExam.getTitle());
        // The adapter must exist before refreshUI runs, because the load callback calls
        // notifyDataSetChanged on it.
        loadList();
        refreshUI();
    }

    void loadList() {
        listView.setAdapter(dynamicListAdapter = new DynamicListAdapter(examScoreArrayList, this) {
            @Override
            public View setUpView(View view, Object o, int position) {
                final ExamScore examScore = (ExamScore) o;
                TextView textview = view.findViewById(R.id.namer);
                TextView subtitleView = view.findViewById(R.id.subtitle);
                TextView dateView = view.findViewById(R.id.subtitle_date);
                // Rows are numbered from 1, so position 0 reads "1. First Last".
                textview.setText((position + 1) + ". " + examScore.getFirstName() + " " + examScore.getLastName());
                dateView.setText(examScore.getScore() + "");
                subtitleView.setText(Global.formatDate(examScore.getDate()));

                view.setOnClickListener((click) -> {

                });

                // Even positions get white and odd ones gray, which gives striped rows.
                view.findViewById(R.id.parent_view).setBackgroundColor(getRealColor(position % 2 == 0 ? R.color.white : R.color.gray));
                return view;
            }

            @Override
            public boolean isFiltered(Object model, String query) {
                return false;
            }

            @Override
            public int getView(int position, Object model) {
                return R.layout.cbt_score_item;
            }
        });
    }

    @Override
    public void refreshUI() {
        // Posting runs the work on the UI thread after pending layout, where setRefreshing(true)
        // shows the spinner reliably.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            loadData();
        });
    }

    public void loadEmptyView() {
        // The signup view doubles as the empty-state panel and is shown only when no scores are
        // loaded.
        findViewById(R.id.signup).setVisibility(examScoreArrayList.size() > 0 ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.empty_top)).setText("No CBT exam records found");
        ((TextView) findViewById(R.id.empty_bottom)).setText("Tap to refresh");
        findViewById(R.id.signup).setOnClickListener((v) -> refreshUI());
    }

    public void loadData() {
        InternetReader internetReader = new InternetReader(this);
        internetReader.setSchoolFunctionURL("importcbtscores=true");
        internetReader.addParams("myid", getMyAccountSingleton().getId());
        internetReader.addParams("bankid", cbtExam.getId());
        internetReader.addParams("schoolid", getMyAccountSingleton().getOrganizationID());
        internetReader.setShowProgress(false);
        internetReader.setProgressMessage("Loading question bank");
        Log.d("alskdjflaskdjfasdfas", "uuid id is " + cbtExam.getId()
        );
        internetReader.setOnInternetCompleteListener((data) -> {
            Log.d("alskdjflaskdjfasdfas", "org response is " + data
            );
            // The list is cleared before parsing, so a reply that fails to parse leaves it empty
            // instead of holding the previous scores.
            examScoreArrayList.clear();
            try {
                examScoreArrayList.addAll(ExamScore.parse(new JSONArray(data)));
            } catch (JSONException e) {
            }
            swipeRefreshLayout.setRefreshing(false);
            dynamicListAdapter.notifyDataSetChanged();
            loadEmptyView();
        });
        // On a connection error the previous list is kept; only the spinner and the empty view are
        // updated.
        internetReader.setOnErrorListener((error) -> {
            toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
            loadEmptyView();
        });
        internetReader.start();
    }

}
