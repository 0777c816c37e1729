/*
 * Lists a class's assessments for teachers and students, in two tabs: reading assignments and
 * multiple-choice (CBT) exams. onCreate fetches the school settings, restores the last chosen
 * class into current_class, then builds both adapters in loadList. refreshUI posts loadPage to the
 * UI thread, and loadPage asks the server for the active tab's items. The reply fills either
 * assessmentArrayList or cbtExamArrayList, swaps the matching adapter onto the ListView and
 * updates the empty view. The class picker, the tab buttons, deletion, onResume and the CBT
 * refresh event all end in refreshUI, so the shared state must be set before it is called.
 */
package com.norvivia.app.brassheritage.Assessment;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.norvivia.app.brassheritage.Assessment.CBT.CBTExam;
import com.norvivia.app.brassheritage.Assessment.CBT.NewCBTActivity;
import com.norvivia.app.brassheritage.Dashboard.MainActivity;
import com.norvivia.app.brassheritage.Events.CBTRefreshEvent;
import com.norvivia.app.brassheritage.Global;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Object.Assessment;
import com.norvivia.app.brassheritage.Object.SchoolClass;
import com.norvivia.app.brassheritage.Object.SchoolSettings;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.DynamicListAdapter;
import com.norvivia.app.brassheritage.Utils.DynamicMenuButton;
import com.norvivia.app.brassheritage.Utils.Entry;
import com.norvivia.app.brassheritage.Utils.InternetReader;
import com.norvivia.app.brassheritage.Utils.OnAlertButtonClickListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

public class StudentAssessmentActivity extends ManagedActivity {
    ListView listView;
    /**
     * isExamMode comes from the "is_exam" extra and fixes the title and the exam_type request
     * parameter. isAssignment selects the tab and starts false, so the CBT tab is the one loaded
     * first.
     */
    boolean isExamMode = false, isAssignment = false;
    public DynamicListAdapter dynamicListAdapter;
    public DynamicListAdapter dynamicCBTListAdapter;
    public final ArrayList<Assessment> assessmentArrayList = new ArrayList<>();
    public final ArrayList<CBTExam> cbtExamArrayList = new ArrayList<>();
    public SwipeRefreshLayout swipeRefreshLayout;
    public SchoolSettings schoolSettings;
    /**
     * Server id of the selected class, sent as classid/class_id. It stays null until the school
     * settings callback or the class picker sets it.
     */
    String current_class;
    BottomSheetLayout bottomSheet;
    /**
     * Kept by onCreateOptionsMenu so setUpSearch can find the search item; students never set it.
     */
    Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_assesment);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(
                R.id.activity_main_swipe_refresh_layout);
        // This listener is attached again once settings arrive, so pulling to refresh works before
        // and after the class is known.
        swipeRefreshLayout.setOnRefreshListener(() -> refreshUI());
        isExamMode = getIntent().getBooleanExtra("is_exam", false);
        setTitle("All Assessments");
        TextView topmessage = (TextView) findViewById(R.id.top_message);
        // Students get the diction homework title and message. Teachers get the exam or homework
        // wording depending on isExamMode.
        if (!isTeacherLogin()) {
            setTitle("Diction Home Work");
            topmessage.setText("All diction assignments set for you will appear here");
        } else {
            if (isExamMode) {
                topmessage.setText("Exams are not visible to students using this App");
            } else
                topmessage.setText("Home works are automatically visible to students using this App");
            setTitle(isExamMode ? "All Exams" : "Home Work");
        }
        listView = (ListView) findViewById(R.id.listView);
        findViewById(R.id.signup).setVisibility(View.GONE);
        setUpTabs();
        // Settings arrive asynchronously, so current_class and both adapters exist only after this
        // callback runs. Until then, refreshes triggered by onResume run without them.
        new ActionUtil(this).getSchoolSettings(s -> {
            schoolSettings = new SchoolSettings((String) s);
            TextView textfield = (TextView) findViewById(R.id.date_text);

            String lastName = global.readrec("lastclassselectionName");
            textfield.setText(lastName);
            // The saved value is the class's position in the settings class list, stored by
            // showClassPicker, not its id. The id is read back from that position, so the list
            // order must stay the same between runs.
            int lastClass = Global.getIntegerValue(global.readrec("lastclassselection", ""));
            current_class = schoolSettings.getSchoolClassArrayList().get(lastClass).getId();
            loadList();
            getSupportActionBar().setSubtitle(lastName);

            swipeRefreshLayout.setOnRefreshListener(() -> refreshUI());

        }, true, false, e -> {
        });

        bottomSheet = (BottomSheetLayout) findViewById(R.id.bottomsheet);
        findViewById(R.id.calendar_picker).setOnClickListener(view -> {
            showClassPicker();
        });
        findViewById(R.id.add_new_student).setOnClickListener(view -> {
            showNewExamDialog();
        });

    }

    private void showNewExamDialog() {
        bottomSheet.showWithSheetView(pickExamType());
    }

    /**
     * Builds the bottom-sheet view with one row per assessment type. Each Entry carries the action
     * that opens its creation screen.
     */
    private View pickExamType() {
        View view = LayoutInflater.from(this).inflate(R.layout.my_examlist_sheet_layout, bottomSheet, false);
        final ArrayList<Object> list = new ArrayList<>();
        ListView listView = (ListView) view.findViewById(R.id.listView);
        TextView title = ((TextView) view.findViewById(R.id.title_txt));
        title.setText("Select Assessment Type");
        list.add(new Entry("Reading Type Assessment", "Create reading assignment tests for your students", R.drawable.add).setOnSideClickListener(() -> {
            Intent intent = new Intent(this, NewAssessmentActivity.class);
            // The reading editor reads the flag from "is_exam", while the CBT editor below gets it
            // under "exam_mode"; each key must match what its target activity reads.
            intent.putExtra("is_exam", isExamMode);
            startActivity(intent);

        }));
        list.add(new Entry("Multiple Choice Type Assessment", "Create CBT exams. Scores are automatically added to your portal on Klacify", R.drawable.add).setOnSideClickListener(() -> {
            Intent intent = new Intent(this, NewCBTActivity.class);
            intent.putExtra("exam_mode", isExamMode);
            startActivity(intent);
        }));
        listView.setAdapter(new DynamicListAdapter(list, this) {
            @Override
            public View setUpView(View convertView, Object object, int position) {
                final Entry mObject = (Entry) object;
                TextView txt1 = (TextView) convertView.findViewById(R.id.name);
                TextView txt2 = (TextView) convertView.findViewById(R.id.subtitle);
                ImageView imager = (ImageView) convertView.findViewById(R.id.imager);
                imager.setImageResource(mObject.getImage());
                txt1.setText(mObject.getText());
                txt2.setText(mObject.getSubtitle());

                // Tapping a row closes the sheet first, then runs the entry's side-click action to
                // start the chosen editor.
                convertView.setOnClickListener(view -> {
                    bottomSheet.dismissSheet();
                    mObject.onSideClick();
                });
                return convertView;
            }

            @Override
            public int getView(int pos, Object object) {
                return R.layout.report_list_item_small;
            }

            @Override
            public boolean isFiltered(Object object, String s) {
                // Filtering is disabled for this fixed two-row list.
                return false;
            }
        });

        return view;

    }

    /**
     * Shows one button per class in settings order. The captured index cc is what gets saved.
     * Example: picking the third class saves "2", and onCreate later restores it with get(2).
     */
    private void showClassPicker() {
        TextView textfield = (TextView) findViewById(R.id.date_text);
        ArrayList<DynamicMenuButton> list = new ArrayList<>();
        int count = 0;
        for (SchoolClass n : schoolSettings.getSchoolClassArrayList()) {
            final int cc = count;
            list.add(new DynamicMenuButton(n.getName(), () -> {
                // Both the index and the display name are saved so the next launch can restore the
                // class and the subtitle text without another pick.
                global.saverec("lastclassselection", String.valueOf(cc));
                global.saverec("lastclassselectionName", n.getName());
                current_class = n.getId();
                textfield.setText(n.getName());
                // Refreshing reloads the active tab for the new current_class.
                refreshUI();

            }));
            count++;
        }
        showBottomSheet("Select Class", list, R.drawable.def_logo);

    }

    /**
     * Creates the adapters for both tabs over the shared lists. loadPage later fills those lists
     * and picks which adapter the ListView shows.
     */
    private void loadList() {
        dynamicListAdapter = new DynamicListAdapter(assessmentArrayList, this) {
            @Override
            public View setUpView(View view, Object object, final int position) {
                TextView text_name = (TextView) view.findViewById(R.id.name);
                TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
                final Assessment mModel = (Assessment) object;
                text_name.setText(mModel.getTitle());
                // Only assessments the current user set show the overflow menu; all others show
                // the arrow instead. The two views are never both visible.
                view.findViewById(R.id.more_button).setVisibility(mModel.isSetByMe(StudentAssessmentActivity.this) ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.arrow_btn).setVisibility(!mModel.isSetByMe(StudentAssessmentActivity.this) ? View.VISIBLE : View.GONE);
                // Only teachers outside exam mode get the "Tap to open" hint; otherwise the
                // layout's default subtitle text stays.
                if (isTeacherLogin() && !isExamMode)
                    subtitle.setText("Tap to open");
                view.findViewById(R.id.more_button).setOnClickListener(view1 -> {
                    showMenuOptions(mModel);
                });
                view.setOnClickListener(view1 -> {
                    // The list item may hold only summary data, so the full assessment is fetched
                    // by id before use. Students then take it, and teachers preview it with the
                    // exam flag.
                    new ActionUtil(StudentAssessmentActivity.this).getAssessment(mModel.getId(), response -> {
                        Assessment mAssessment = (Assessment) response;
                        if (!isTeacherLogin())
                            mAssessment.startAssessment(StudentAssessmentActivity.this, false);
                        else {
                            if (isTeacherLogin())
                                mAssessment.showPreview(StudentAssessmentActivity.this, isExamMode);
                        }
                    });
                });
                return view;
            }

            @Override
            public boolean isFiltered(Object object, String s) {
                // Case-insensitive substring match on the title. Example: the query "read" matches
                // "Reading Test 1".
                return ((Assessment) object).getTitle().toLowerCase().contains(s.toLowerCase());
            }

            @Override
            public int getView(int position, Object object) {
                return R.layout.assessment_item;
            }

        };

        dynamicCBTListAdapter = new DynamicListAdapter(cbtExamArrayList, this) {
            @Override
            public View setUpView(View view, Object object, int i) {
                TextView view_exam_name = (TextView) view.findViewById(R.id.text_name);
                TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
                CBTExam cbtExam = (CBTExam) object;
                view_exam_name.setText(cbtExam.getTitle());
                // The CBT subtitle shows the exam date formatted by Global.
                subtitle.setText(Global.formatDate(cbtExam.getDate()));
                view.setOnClickListener(v -> {
                    // Students load the exam by id through ActionUtil; teachers get a preview
                    // instead.
                    if (!isTeacherLogin())
                        new ActionUtil(StudentAssessmentActivity.this).loadExam(cbtExam.getId());
                    else
                        cbtExam.showCBTPreview(StudentAssessmentActivity.this);
                });
                return view;
            }

            @Override
            public int getView(int position, Object object) {
                return R.layout.cbt_item;
            }

            @Override
            public boolean isFiltered(Object o, String s) {
                // CBT rows are never filtered.
                return false;
            }
        };
        // The assessment adapter is attached first; loadPage switches to the CBT adapter when that
        // tab is active.
        listView.setAdapter(dynamicListAdapter);


    }

    /**
     * Each tab highlights itself, clears the other's highlight, sets isAssignment and reloads. The
     * flag must be set before refreshUI so loadPage reads the new tab.
     */
    private void setUpTabs() {
        findViewById(R.id.assignment_box).setOnClickListener(view -> {
            ((View) findViewById(R.id.assignment_box)).setBackgroundColor(getRealColor(R.color.blue_200));
            ((View) findViewById(R.id.cbt_box)).setBackgroundColor(getRealColor(R.color.white));
            isAssignment = true;
            refreshUI();
        });
        findViewById(R.id.cbt_box).setOnClickListener(view -> {
            ((View) findViewById(R.id.assignment_box)).setBackgroundColor(getRealColor(R.color.white));
            ((View) findViewById(R.id.cbt_box)).setBackgroundColor(getRealColor(R.color.blue_200));
            isAssignment = false;
            refreshUI();
        });
    }

    /**
     * The only option is Delete, and it asks for confirmation before calling deleteAssessment.
     */
    private void showMenuOptions(Assessment assessment) {
        ArrayList<DynamicMenuButton> options = new ArrayList<>();
        options.add(new DynamicMenuButton("Delete", () -> {
            showAlert("Sure to delete this assessment? This cannot be undone", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    deleteAssessment(assessment);
                }

                @Override
                public void onCancel() {

                }
            }, "DELETE", "CANCEL");
        }));

        showBottomSheet("Assessment Options", options, R.drawable.def_logo);
    }

    /**
     * Sends the assessment id and the user's id to the delete endpoint with a progress message.
     * The list is reloaded only after the user acknowledges the success alert.
     */
    final void deleteAssessment(final Assessment mModel) {
        InternetReader reader = new InternetReader(StudentAssessmentActivity.this.getInstance());
        reader.setUrl("newfunctions.php?deletedictionexam=true");
        reader.addParams("id", mModel.getId());
        reader.addParams("myid", getMyAccountSingleton().getId());
        reader.setShowProgress(true);
        reader.setProgressMessage("Deleting assessment. Please wait");
        reader.setOnInternetCompleteListener(s -> {
            showAlert("Assessment deleted successfully", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    refreshUI();
                }

                @Override
                public void onCancel() {

                }
            }, "OK");

        });
        // On a connection failure only a toast appears, and the list stays as it was.
        reader.setOnErrorListener(s -> {
            toast("Could not connect");
        });
        reader.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the activity comes to the front, so items created in the editors show
        // up on return.
        refreshUI();
    }

    @Override
    public void refreshUI() {
        try {
            // Posting runs the spinner and the request through the view's message queue, on the UI
            // thread, once the layout is attached. Any exception from post is swallowed.
            swipeRefreshLayout.post(() -> {
                swipeRefreshLayout.setRefreshing(true);
                loadPage();
            });
        } catch (Exception e) {

        }
    }

    /**
     * The request starts from the diction-exam function. For the CBT tab (isAssignment false) it
     * also sets the school question-bank function and the school id and user id, which the reading
     * tab does not send.
     */
    public void loadPage() {
        InternetReader internetReader = new InternetReader(getInstance());
        internetReader.setFunctionURL("getdictionexams=true");
        if (!isAssignment) {
            internetReader.setSchoolFunctionURL("getclassquestionbank=true");
            internetReader.addParams("school_id", getCurrentKlacifyUser().getResultManagerID());
            internetReader.addParams("schoolid", getCurrentKlacifyUser().getResultManagerID());
            internetReader.addParams("myid", getMyAccountSingleton().getId());
        }
        // The class id is sent under both key spellings.
        internetReader.addParams("classid", current_class);
        internetReader.addParams("class_id", current_class);
        internetReader.addParams("fullurl", "true");
        internetReader.addParams("is_exam", String.valueOf(isExamMode));
        // exam_type is "1" in exam mode and "0" otherwise, alongside the textual is_exam flag.
        if (isExamMode) internetReader.addParams("exam_type", "1");
        else internetReader.addParams("exam_type", "0");
        // Role flags are added independently, so each login type the user matches is sent as its
        // own parameter.
        if (isStudentLogin()) internetReader.addParams("is_student", "true");
        if (isTeacherLogin()) internetReader.addParams("is_teacher", "true");
        if (isIndividualLogin()) internetReader.addParams("is_individual", "true");
        // If the current school cannot be read, the exception is ignored and the request goes
        // without this value.
        try {
            internetReader.addParams("schoolid", getCurrentSchoolSingleton().getId());
        } catch (Exception e) {
            //ignore
        }
        internetReader.addParams("myid", getMyAccountSingleton().getId());
        internetReader.setShowProgress(false);
        internetReader.setProgressMessage("Loading song details");
        // The tab is captured when the request is made so the reply can be compared with the tab
        // that is active when it arrives.
        final boolean forAssignment = isAssignment;
        internetReader.setOnInternetCompleteListener(result -> {
            try {

                // The same response is parsed as assessments or CBT exams depending on the tab, so
                // a reply for a tab that is no longer active is dropped.
                if (forAssignment != isAssignment) return;
                if (isAssignment) {
                    assessmentArrayList.clear();
                    // A JSON error in the assessment reply skips to the outer catch. The list has
                    // already been cleared at that point, so the empty view shows.
                    assessmentArrayList.addAll(Assessment.parse(new JSONArray(result)));
                } else {
                    cbtExamArrayList.clear();
                    // A malformed CBT reply is ignored here, which leaves the CBT list empty but
                    // still refreshes the adapter and the view.
                    try {
                        cbtExamArrayList.addAll(CBTExam.parse(new JSONArray(result)));
                    } catch (JSONException e) {

                    }
                    dynamicCBTListAdapter.notifyDataSetChanged();
                }
                // The adapter is reattached on every reply, since tab switches only change the
                // flag and never the ListView.
                listView.setAdapter(isAssignment ? dynamicListAdapter : dynamicCBTListAdapter);
                dynamicListAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
                loadEmptyView();
            } catch (Exception e) {
                swipeRefreshLayout.setRefreshing(false);
                loadEmptyView();
            }

        });
        // On a network error the old list contents stay in place. Only the spinner and the empty
        // view are updated.
        internetReader.setOnErrorListener(error -> {
            toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
            loadEmptyView();

        });
        internetReader.start();
    }

    public void loadEmptyView() {
        // The placeholder view is shown only when the active tab's list is empty. Its message
        // names the tab, and tapping it refreshes.
        findViewById(R.id.signup).setVisibility(isAssignment ? (assessmentArrayList.size() > 0 ? View.GONE : View.VISIBLE) : (cbtExamArrayList.size() > 0 ? View.GONE : View.VISIBLE));
        ((TextView) findViewById(R.id.empty_top)).setText((isAssignment ? "No reading assessments for this class yet" : "No MCQ assessments for this class yet"));
        ((TextView) findViewById(R.id.empty_bottom)).setText("Tap to refresh");
        findViewById(R.id.signup).setOnClickListener(view -> refreshUI());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Students return without clearing or keeping the menu, so menu stays null for them.
        if (isStudentLogin()) return true;
        menu.clear();
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The add item is consumed here without any other action.
        if (item.getItemId() == R.id.action_add)
            return true;
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the search box on the stored menu's search item and filters only the
     * reading-assessment adapter as the text changes. Search results are looked up against
     * MainActivity's searchable configuration.
     */
    private void setUpSearch() {
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(this.menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String str) {
                return true;
            }

            public boolean onQueryTextChange(String str) {
                dynamicListAdapter.getFilter().filter(str);
                return true;
            }
        });
        searchView.setSearchableInfo(((SearchManager) getSystemService(Context.SEARCH_SERVICE)).getSearchableInfo(new ComponentName(this, MainActivity.class)));
        searchView.setIconifiedByDefault(false);
    }

    /**
     * As a sticky subscriber this also receives a CBTRefreshEvent posted before the subscription.
     * Removing the sticky copy stops it from being delivered again, and the list is then reloaded.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CBTRefreshEvent event) {
        CBTRefreshEvent stickyEvent = EventBus.getDefault().getStickyEvent(CBTRefreshEvent.class);
        // Better check that an event was actually posted before
        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
        refreshUI();
    }

}
