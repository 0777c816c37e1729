/*
 * Manages a school's list of classes by calling the school server and keeping the activity's
 * shared schoolSettings in step with it. getAllClasses fetches every class, reloads the settings,
 * marks each class checked when the settings say the school has it, and shows a checker dialog.
 * Ticking a class calls addNewClass and unticking it calls removeClass. After a successful change,
 * each of these reloads the settings, refreshes the adapter and page, and posts a sticky
 * SettingsRefreshEvent. A separate text dialog can create a brand-new class through createClass.
 */
package com.norvivia.app.brassheritage.Assessment;

import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.norvivia.app.brassheritage.Events.SettingsRefreshEvent;
import com.norvivia.app.brassheritage.Object.SchoolClass;
import com.norvivia.app.brassheritage.Object.SchoolSettings;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.InternetReader;
import com.norvivia.app.brassheritage.Utils.OnActionCompleteListener;
import com.norvivia.app.brassheritage.Utils.StringSelectionListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolClassFragment extends AbstractSchoolSettingsFragment {
    /**
     * Read from the "auto_open" argument; stays false when no arguments bundle was supplied.
     */
    boolean isAutoOpen;


    @Override
    public ArrayList<?> getArray() {
        // Rebuilds the same list instance from the current activity.schoolSettings, so each call
        // reflects the most recent settings reload.
        schoolClasses.clear();
        schoolClasses.addAll(activity.schoolSettings.getSchoolClassArrayList());

        return schoolClasses;
    }

    final ArrayList<SchoolClass> schoolClasses = new ArrayList<>();

    @Override
    public void loadMoreViews() {
        try {
            // A missing arguments bundle throws here and is swallowed, leaving auto-open off.
            isAutoOpen = getArguments().getBoolean("auto_open");
        } catch (Exception ignored) {

        }

        // Open the class picker straight away when requested by the caller
        if (isAutoOpen) {
            getAllClasses();
        }
    }

    @Override
    public View setUpView(View view, Object o) {
        // Assumes every list item is a SchoolClass, as supplied by getArray.
        SchoolClass sc = (SchoolClass) o;

        TextView name = (TextView) view.findViewById(R.id.text1);

        name.setText(sc.getName());

        return view;
    }

    @Override
    public void saveSettings() {

    }

    void addNewClass(String className) {
        InternetReader reader = new InternetReader(activity);
        // Sends the class value together with the current user's result-manager id as school_id.
        reader.setSchoolFunctionURL("createclass=true");
        reader.addParams("class", className);
        reader.addParams("school_id", activity.getCurrentKlacifyUser().getResultManagerID());

        reader.setShowProgress(true);
        reader.setProgressMessage("Creating new class");

        reader.setOnInternetCompleteListener(response -> {
            // On success, reloads the full school settings before touching the UI so that
            // activity.schoolSettings matches the server. The settings error callback does
            // nothing.
            new ActionUtil(activity).getSchoolSettings(schoolSettingsString -> {

                activity.schoolSettings = new SchoolSettings((String) schoolSettingsString);
                activity.showAlert("New Class Created");
                // The locally added entry has an empty id, which removeItem treats as a local-only
                // item.
                objects.add(new SchoolClass("", className));
                listAdapter.notifyDataSetChanged();

                refreshPage();
                // Sticky, so subscribers that register after this point still receive the latest
                // refresh.
                EventBus.getDefault().postSticky(new SettingsRefreshEvent());

            }, true, true, error -> {

            });

        });

        reader.setOnErrorListener(result -> {
            activity.showAlert(result);
        });

        reader.start();
    }

    void getAllClasses() {
        InternetReader reader = new InternetReader(activity);
        reader.setSchoolFunctionURL("getallclasses=true");

        reader.setShowProgress(true);
        reader.setProgressMessage("Loading class list");

        // The class list response is parsed only after the settings reload, so the isInClass
        // checks use fresh settings.
        reader.setOnInternetCompleteListener(response -> new ActionUtil(activity).getSchoolSettings(schoolSettingsString -> {
            activity.schoolSettings = new SchoolSettings((String) schoolSettingsString);

            try {
                // Cleared first so that reopening the picker does not duplicate entries.
                schoolClassArrayList.clear();
                JSONArray ja = new JSONArray(response);

                // For example, a response [{"id":"3","class":"Music"}] yields one SchoolClass with
                // id "3" and name "Music", checked only if isInClass("3") is true.
                for (int q = 0; q < ja.length(); q++) {

                    // A missing key or bad JSON jumps to the empty catch, so the dialog is not
                    // shown and the list may be left partly filled.
                    JSONObject jo = ja.getJSONObject(q);
                    SchoolClass sc = new SchoolClass(jo.getString("id"), jo.getString("class"));
                    sc.setChecked(activity.schoolSettings.isInClass(sc.getId()));
                    schoolClassArrayList.add(sc);
                }

                loadList();

            } catch (Exception ignored) {

            }
        }, true, true, error -> {

        }));

        reader.setOnErrorListener(result -> {
            activity.showAlert(result);
        });

        reader.start();
    }

    private void loadList() {

        // The two trailing strings name the SchoolClass getters for the label and the checked
        // state.
        new ActionUtil(activity).showObjectCheckerDialog(schoolClassArrayList, "All Classes", (object, selected) -> {
            SchoolClass sc = (SchoolClass) object;

            if (selected) {
                // Ticking passes the class id, not its name, as the value sent to addNewClass.
                addNewClass(sc.getId());
            } else {
                // Unticking removes the class with a completion callback that does nothing.
                removeClass(sc, classId -> {

                });
            }
        }, "getName", "getChecked");
    }

    final ArrayList<SchoolClass> schoolClassArrayList = new ArrayList<>();

    @Override
    protected void addNewItem(ArrayList<Object> listOfItems) {

        // Adding opens the server class picker instead of inserting an item directly.
        getAllClasses();

    }

    @Override
    protected void removeItem(ArrayList<Object> listOfItems, Object item) {
        SchoolClass sc = (SchoolClass) item;

        // Items without an id were never saved on the server
        if (sc.getId().length() < 1) {
            listOfItems.remove(item);
            listAdapter.notifyDataSetChanged();
            return;
        }
        // The item leaves listOfItems only once the server replies OK and the settings have been
        // reloaded.
        removeClass(sc, response -> {
            listOfItems.remove(item);
        });
    }

    void removeClass(SchoolClass sc, OnActionCompleteListener onActionCompleteListener) {
        InternetReader reader = new InternetReader(activity);
        reader.setSchoolFunctionURL("removeclass=true");
        reader.addParams("class", sc.getId());
        reader.addParams("school_id", activity.getCurrentKlacifyUser().getResultManagerID());

        reader.setShowProgress(true);
        reader.setProgressMessage("Deleting class");
        reader.setOnInternetCompleteListener(response -> {

            // Only a case-insensitive "OK" counts as success; any other reply text is shown to the
            // user as an alert.
            if (response.equalsIgnoreCase("OK")) {

                new ActionUtil(activity).getSchoolSettings(schoolSettingsString -> {

                    activity.schoolSettings = new SchoolSettings((String) schoolSettingsString);
                    activity.showAlert("Class deleted");

                    EventBus.getDefault().postSticky(new SettingsRefreshEvent());
                    listAdapter.notifyDataSetChanged();

                    refreshPage();

                    // Called last, after the settings, adapter and page have been refreshed.
                    onActionCompleteListener.onComplete(response);

                }, true, true, error -> {

                });
            } else {
                activity.showAlert(response);
            }
        });

        reader.setOnErrorListener(result -> {
            activity.showAlert(result);
        });

        reader.start();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_school_settings_class, menu);
        // Both the save and add_new entries are hidden whenever this menu is created.
        menu.findItem(R.id.save).setVisible(false);
        menu.findItem(R.id.add_new).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // add_new opens the name dialog that leads to createClass.
        if (item.getItemId() == R.id.add_new) {
            createNewClass();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void createNewClass() {
        // Input capitalises each word; cancelling creates nothing.
        activity.showTextProviderDialog("New Class Name", "", InputType.TYPE_TEXT_FLAG_CAP_WORDS, new StringSelectionListener() {

            @Override
            public void onSelection(String string) {
                createClass(string);
            }

            @Override
            public void onCancel() {

            }
        }, "CREATE", "CANCEL");
    }

    void createClass(String className) {
        InternetReader reader = new InternetReader(activity);
        // Uses a different endpoint from addNewClass. It does not reload the settings or the list,
        // and only posts the refresh event when the reply is "OK".
        reader.setSchoolFunctionURL("addappclass=true");
        reader.addParams("class", className);
        reader.addParams("school_id", activity.getCurrentKlacifyUser().getResultManagerID());

        reader.setShowProgress(true);
        reader.setProgressMessage("Creating new class");

        reader.setOnInternetCompleteListener(response -> {
            if (response.equalsIgnoreCase("OK")) {
                activity.showAlert("New class created successfully");
                EventBus.getDefault().postSticky(new SettingsRefreshEvent());
            } else {
                activity.showAlert(response);
            }
        });

        reader.setOnErrorListener(result -> activity.showAlert(result));

        reader.start();
    }

    @Override
    protected String getEmptyText() {
        // Shown by the base fragment when getArray returns no classes.
        return "No classes found";
    }

}
