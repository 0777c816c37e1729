/*
 * Form for creating or editing a CBT question bank, made up of a title and a class taken from the
 * school settings. The "edit" extra switches to edit mode with the exam parsed from "data", and
 * "exam_mode" selects exam or homework, sent as exam_type 1 or 0. School settings load
 * asynchronously, and the class picker refuses with a toast until they arrive. On submit the title
 * and class are validated and sent to the server. For a new bank, the question editor opens at
 * question 0 for the returned id and a sticky CBTRefreshEvent is posted before closing; in edit
 * mode an alert is shown and the event is posted.
 */
package com.norvivia.app.brassheritage.Assessment.CBT;

import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import com.norvivia.app.brassheritage.Assessment.ClassManagerActivity;
import com.norvivia.app.brassheritage.Events.CBTRefreshEvent;
import com.norvivia.app.brassheritage.Events.SettingsRefreshEvent;
import com.norvivia.app.brassheritage.Global;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Object.SchoolClass;
import com.norvivia.app.brassheritage.Object.SchoolSettings;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.DynamicMenuButton;
import com.norvivia.app.brassheritage.Utils.InternetReader;
import com.norvivia.app.brassheritage.Utils.OnActionCompleteListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class NewCBTActivity extends ManagedActivity {
    SchoolSettings schoolSettings;
    CBTExam cbtExam;
    boolean isEdit = false;
    SchoolClass currentClass;
    boolean isExamMode = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_cbtactivity);
        findViewById(R.id.bottomer).setOnClickListener(e->{
            createExam();
        });
        // Title order: "New CBT Exam", replaced by "New CBT Home Work" outside exam mode, and by
        // the exam's own title in edit mode.
        setTitle("New CBT Exam");

        isEdit = getIntent().getBooleanExtra("edit", false);
        isExamMode = getIntent().getBooleanExtra("exam_mode", false);
        if(!isExamMode) {
            setTitle("New CBT Home Work");
        }
        if( isEdit) {
            try {
                cbtExam = new CBTExam(new JSONObject(getIntent().getStringExtra("data")));
            } catch (JSONException e) {

            }
            setTitle(cbtExam.getTitle());
        }

        ActionUtil actionUtil = new ActionUtil(this);

        // When settings arrive, the last remembered class name and index are restored from global
        // records, then in edit mode loadData runs again so the exam's own class replaces the
        // remembered one.
        actionUtil.getSchoolSettings((data)->{
            schoolSettings = new SchoolSettings((String) data);
            TextView selectedClassTxt = findViewById(R.id.selected_class_text);
            selectedClassTxt.setText(global.readrec("lastclassselectionName"));
            try {
                // An unparsable or out-of-range stored index throws and is ignored, leaving
                // currentClass unset.
                int selected = Global.getIntegerValue(global.readrec("lastclassselection", ""));
                currentClass = schoolSettings.getSchoolClassArrayList().get(selected);
            } catch (Exception ignored) {}
            if (isEdit) {
                loadData();
            }
        }, true, false, (e)->{});

        findViewById(R.id.class_pickr).setOnClickListener(e->showClassPicker());

        // If settings have not arrived yet, this call only fills the title; the settings callback
        // calls loadData again to set the class.
        if (isEdit) {
            loadData();
        }

    }

    void loadData() {
        EditText cbtTitle = findViewById(R.id.cbt_title);
        cbtTitle.setText(cbtExam.getTitle());

        TextView selectedClassTxt = findViewById(R.id.selected_class_text);

        if( schoolSettings != null){
            // The class is looked up by the exam's class id, overriding any remembered selection.
            currentClass = schoolSettings.findClass(cbtExam.getClassID());
            selectedClassTxt.setText(currentClass.getName());
        }
    }

    private void showClassPicker() {
        // Without loaded settings there are no classes to list, so the picker does not open.
        if (schoolSettings == null) {
            toast("Could not connect");
            return;
        }
        TextView selectedClassTxt = findViewById(R.id.selected_class_text);

        ArrayList<DynamicMenuButton> dynamicMenuButtons = new ArrayList<>();
        int i = 0;
        for (SchoolClass sc : schoolSettings.getSchoolClassArrayList()) {
            // A final copy of the loop index for the lambda; it is saved as the index that
            // onCreate later reads back.
            final int location = i;
            dynamicMenuButtons.add(new DynamicMenuButton(sc.getName(), ()->{
                global.saverec("lastclassselection", String.valueOf(location));
                global.saverec("lastclassselectionName", sc.getName());
                currentClass = sc;
                selectedClassTxt.setText(sc.getName());
            }));
            i++;
        }

        // Always the last button; classes added there reach this screen when a
        // SettingsRefreshEvent reloads schoolSettings.
        dynamicMenuButtons.add(new DynamicMenuButton("Add New Class", ()->{
            startActivity(ClassManagerActivity.class);
        }));

        showBottomSheet("Select Class", dynamicMenuButtons, R.drawable.def_logo);
    }

    private void createExam(){
        EditText cbtTitle = findViewById(R.id.cbt_title);
        // Only an empty title is rejected; whitespace-only titles pass.
        if(cbtTitle.getText().toString().length()<1){
            toast("Enter a valid title for this exam");
            return;
        }

        if( currentClass == null) {
            toast("Please select a class");
            return;
        }

        uploadNewQuestionBank(cbtTitle.getText().toString(), (data)->{
            JSONObject object = new JSONObject();
            try {
                // A minimal exam object (id, title, date_added) is built, enough to open the
                // editor for the new bank.
                object.put("id", data);
                object.put("title", cbtTitle.getText().toString());
                object.put("date_added", Global.getDate());
            } catch (JSONException e) {

            }
            new CBTExam(object).editQuestion(NewCBTActivity.this, 0);
            EventBus.getDefault().postSticky(new CBTRefreshEvent(currentClass));
            finish();
        });
    }


    public void uploadNewQuestionBank(String testName,OnActionCompleteListener onActionCompleteListener) {
        InternetReader reader = new InternetReader(NewCBTActivity.this);
        // The same form posts to the edit or the create endpoint depending on isEdit; bankid is
        // added only when editing.
        reader.setSchoolFunctionURL(isEdit?"editquestionbank=true":"createnewquestionbank=true");
        reader.addParams("myid",getMyAccountSingleton().getId());
        reader.addParams("title",testName);
        if (isExamMode) {
            reader.addParams("exam_type", "1");
        }
        else {
            reader.addParams("exam_type", "0");
        }
        reader.addParams("schoolid", getMyKlacifyAccountSingleton().getResultManagerID());
        // Time is sent empty here; minutes are set later by the settings screen through
        // updatecbtsettings.
        reader.addParams("time","");
        if( isEdit) {
            reader.addParams("bankid", cbtExam.getId());
        }
        reader.addParams("class_id", currentClass.getId());
        reader.setShowProgress(true);
        reader.setProgressMessage(isEdit?"Updating question bank": "Creating question bank");
        Log.d("alskdjflaskdjfasdfas", "org id is "+ getMyKlacifyAccountSingleton().getOrganizationID());
        reader.setOnInternetCompleteListener((data)->{
            Log.d("alskdjflaskdjfasdfas", "org response is "+ data);
            // Success is any reply containing "OK", matched case-sensitively anywhere in the text.
            if( data.contains("OK")) {
                // In edit mode the listener is not called and the activity stays open.
                if( isEdit) {
                    showAlert("CBT exam edited successfully");
                    EventBus.getDefault().postSticky(new CBTRefreshEvent(currentClass));
                }
                else {
                    // The second "|"-separated field of the reply is passed on as the new bank id.
                    onActionCompleteListener.onComplete(Global.split(data, "|")[1]);
                }
            } else {
                showAlert(data);
            }

        });
        reader.setOnErrorListener((err)->{
            showAlert(err);
        });
        reader.start();


    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SettingsRefreshEvent event) {
        // Consumes the sticky event so it is not delivered again.
        SettingsRefreshEvent stickyEvent = EventBus.getDefault().getStickyEvent(SettingsRefreshEvent.class);
        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
        new ActionUtil(NewCBTActivity.this).getSchoolSettings((data)->{
            // Only schoolSettings is replaced; the class label and currentClass keep their current
            // values.
            schoolSettings = new SchoolSettings((String) data);
        }, true, true, (e)->{});
    }



}
