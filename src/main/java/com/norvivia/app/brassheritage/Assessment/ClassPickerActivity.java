/*
 * Lets the user choose a class from the school settings and opens StudentAssessmentActivity for
 * it. refreshUI fetches the settings through ActionUtil, replaces schoolClassArrayList with their
 * class list and then updates the empty view. Swipe-to-refresh, a tap on the empty view and a
 * SettingsRefreshEvent all rerun it. Teacher and other logins differ only in the title, the
 * empty-state text and the add menu, which leads to ClassManagerActivity.
 */
package com.norvivia.app.brassheritage.Assessment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.app.brassheritage.Events.SettingsRefreshEvent;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Object.SchoolClass;
import com.norvivia.app.brassheritage.Object.SchoolSettings;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.DynamicListAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClassPickerActivity extends ManagedActivity {
    /**
     * Shared with the adapter; loadList refills this same instance, so the adapter sees the
     * changes.
     */
    final ArrayList<SchoolClass> schoolClassArrayList = new ArrayList<>();
    DynamicListAdapter dynamicListAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    public SchoolSettings schoolSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_picker);
        ListView listView = findViewById(R.id.listView);
        setTitle("Select Class");
        // Teachers see "Select Class" and other users "Select Your Class".
        if(!isTeacherLogin())
            setTitle("Select Your Class");
        swipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        listView.setAdapter(dynamicListAdapter = new DynamicListAdapter(schoolClassArrayList, this) {
            @Override
            public View setUpView(View view, Object o, int position) {
                final SchoolClass schoolClass = (SchoolClass) o;
                TextView nametext = view.findViewById(R.id.text1);
                nametext.setText(schoolClass.getName());

                // Each row captures its own class and position, which openAssessment saves before
                // starting the next screen.
                view.setOnClickListener((click) -> {
                    openAssessment(schoolClass, position);
                });

                return view;
            }

            @Override
            public boolean isFiltered(Object model, String query) {
                SchoolClass schoolClass = (SchoolClass) model;
                // Matches on the subject name and ignores case, so the query "MATH" keeps a class
                // whose subject is "Mathematics".
                return schoolClass.getSubjectName().toLowerCase().contains(query.toLowerCase());
            }

            @Override
            public int getView(int position, Object model) {
                return R.layout.class_picker_item;
            }
        });

        swipeRefreshLayout.setOnRefreshListener(() -> refreshUI());
        refreshUI();
    }

    private void openAssessment(SchoolClass schoolClass, int index) {
        Intent intent = new Intent(this, StudentAssessmentActivity.class);
        // Only is_exam travels as an extra; the chosen class reaches the next screen through the
        // saved records below.
        intent.putExtra("is_exam", getIntent().getBooleanExtra("is_exam", false));
        // The row position is stored as text, so the third row saves "2".
        global.saverec("lastclassselection", index + "");
        global.saverec("lastclassselectionName", schoolClass.getName());
        startActivity(intent);
    }

    private void loadList() {
        schoolClassArrayList.clear();
        // Needs schoolSettings to be set already; it is called only from the settings callback in
        // refreshUI.
        schoolClassArrayList.addAll(schoolSettings.getSchoolClassArrayList());
        dynamicListAdapter.notifyDataSetChanged();
    }

    @Override
    public void refreshUI() {
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            new ActionUtil(this).getSchoolSettings((schoolSettingsString -> {
                // The callback hands over an Object, which is cast to the String that
                // SchoolSettings takes.
                schoolSettings = new SchoolSettings((String) schoolSettingsString);
                loadList();
                swipeRefreshLayout.setRefreshing(false);
                loadEmptyView();
            }), true, true, (error) -> {
            });
        });
    }

    public void loadEmptyView() {
        findViewById(R.id.signup).setVisibility(schoolClassArrayList.size() > 0 ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.empty_top)).setText("No classes added yet");
        // Non-teacher logins get a homework wording instead, which overwrites the text just set.
        if(!isTeacherLogin())
            ((TextView) findViewById(R.id.empty_top)).setText("No home work available yet");
        ((TextView) findViewById(R.id.empty_bottom)).setText("Tap to refresh");
        findViewById(R.id.signup).setOnClickListener((v) -> refreshUI());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only teachers get the add menu; other users get no items, though the method still
        // returns true.
        if(!isTeacherLogin())
            return true;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.class_picker, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_add) {
            startActivity(ClassManagerActivity.class);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SettingsRefreshEvent event) {
        // Removing the sticky copy stops EventBus from delivering the same refresh again to a
        // subscriber that registers later.
        SettingsRefreshEvent stickyEvent = EventBus.getDefault().getStickyEvent(SettingsRefreshEvent.class);
        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
        refreshUI();
    }
}
