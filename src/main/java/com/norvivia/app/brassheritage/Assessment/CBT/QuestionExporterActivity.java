/*
 * Settings screen for one CBT question bank parsed from the "data" extra. It fetches the bank's
 * questions to count them and shows shuffle mode, question count ("ALL" when zero) and minutes (10
 * when zero). The three pickers change the exam object in memory. Saving sends its shuffle, count
 * and time to the server, and any reply posts a sticky CBTRefreshEvent for the exam's class and a
 * CBTSettingsRefresh so the list and preview screens reload.
 */
package com.norvivia.app.brassheritage.Assessment.CBT;

import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.widget.TextView;

import com.norvivia.app.brassheritage.Events.CBTRefreshEvent;
import com.norvivia.app.brassheritage.Events.CBTSettingsRefresh;
import com.norvivia.app.brassheritage.Exams.Question;
import com.norvivia.app.brassheritage.Global;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Object.SchoolClass;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.DynamicMenuButton;
import com.norvivia.app.brassheritage.Utils.InternetReader;
import com.norvivia.app.brassheritage.Utils.OnActionCompleteListener;
import com.norvivia.app.brassheritage.Utils.StringSelectionListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionExporterActivity extends ManagedActivity {
    CBTExam cbtExam;
    /**
     * Prefill for the time dialog; "10" matches the value displayed when the exam has no time set.
     */
    String timeAllotted = "10";
    /**
     * Replaced by the loaded question total, so the count dialog opens prefilled with all
     * questions.
     */
    String questionCount = "0";
    /**
     * Kept in step with the picker, but saving sends cbtExam.getIsRandom(), not this string.
     */
    String shuffleMode = "true";

    final ArrayList<Question> questions = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            cbtExam = new CBTExam(new JSONObject((getIntent().getStringExtra("data"))));
        } catch (JSONException e) {

        }
        setContentView(R.layout.activity_question_exporter);
        final TextView monthText = findViewById(R.id.month_text);
        final TextView yearText = findViewById(R.id.year_text);
        final TextView staffText = findViewById(R.id.staff_text);
        setTitle(cbtExam.getTitle());
        loadData((data)->{
                // The raw reply is parsed and appended; the list size becomes the prefill count.
                questions.addAll(Question.parse((String) data));
                questionCount = String.valueOf(questions.size());
                monthText.setText(cbtExam.getIsRandom()? "Shuffle Question":"Don't Shuffle Questions");
                // A count whose integer value is 0 shows "ALL"; for example "0" shows "ALL" and
                // "20" shows "20".
                yearText.setText(Global.getIntegerValue(cbtExam.getExamCount()) == 0? "ALL": cbtExam.getExamCount());
                staffText.setText(Global.getIntegerValue(cbtExam.getExamTime()) == 0? "10": cbtExam.getExamTime());
        });

        findViewById(R.id.shuffle_picker).setOnClickListener(e-> showShufflePicker());
        findViewById(R.id.question_num_picker).setOnClickListener(e-> showQuestionNumberPicker());
        findViewById(R.id.time_allotted_picker).setOnClickListener(e-> showTimePicker());
        findViewById(R.id.bottomer).setOnClickListener(e-> { saveExamSettings();});

    }


    void saveExamSettings() {
        InternetReader reader = new InternetReader(QuestionExporterActivity.this);
        reader.setSchoolFunctionURL("updatecbtsettings=true");
        reader.addParams("myid", getMyAccountSingleton().getId());
        reader.addParams("bankid", cbtExam.getId());
        // All three values come from the exam object, so fields the user did not touch are sent as
        // they arrived in "data".
        reader.addParams("shuffle", String.valueOf(cbtExam.getIsRandom()));
        reader.addParams("count", cbtExam.getExamCount());
        reader.addParams("time", cbtExam.getExamTime());
        reader.addParams("schoolid", getMyAccountSingleton().getOrganizationID());
        reader.setShowProgress(true);
        reader.setProgressMessage("Updating exam settings");
        // The reply is not checked; any completed response is treated as success.
        reader.setOnInternetCompleteListener((data)->{
            showAlert("Exam settings updated successfully");
            // Only the id is set, which is all this refresh event carries to identify the class.
            SchoolClass s = new SchoolClass();
            s.setId(cbtExam.getClassID());
            EventBus.getDefault().postSticky(new CBTRefreshEvent(s));
            EventBus.getDefault().postSticky(new CBTSettingsRefresh());

        });
        reader.setOnErrorListener((e)->toast("Could not connect"));
        reader.start();


    }

    void loadData(OnActionCompleteListener onActionCompleteListener) {
        InternetReader reader = new InternetReader(QuestionExporterActivity.this);
        reader.setSchoolFunctionURL("getquestions=true");
        reader.addParams("myid", getMyAccountSingleton().getId());
        reader.addParams("bankid", cbtExam.getId());
        reader.addParams("schoolid", getMyAccountSingleton().getOrganizationID());
        reader.setShowProgress(true);
        reader.setProgressMessage("Loading question bank");
        Log.d("alskdjflaskdjfasdfas", "uuid id is "+ cbtExam.getId());
        reader.setOnInternetCompleteListener((data)->{
            Log.d("alskdjflaskdjfasdfas", "org response is "+ data);
            onActionCompleteListener.onComplete(data);
        });
        reader.setOnErrorListener((e)->toast("Could not connect"));
        reader.start();


    }


    private void showQuestionNumberPicker() {
        final TextView questionTxt = findViewById(R.id.year_text);
        showTextProviderDialog("Number of questions to be answered", questionCount, InputType.TYPE_CLASS_NUMBER, new StringSelectionListener() {
            @Override
            public void onSelection(String selection) {
                questionCount = selection;
                questionTxt.setText(questionCount);
                // The typed value is stored as entered, without being checked against the number
                // of questions.
                cbtExam.setExamCount(questionCount);
            }

            @Override
            public void onCancel() {

            }
        }, "OK", "CANCEL");
    }

    private void showTimePicker() {
        final TextView cbtTimeTxt = findViewById(R.id.staff_text);
        showTextProviderDialog("How long(mins) should this CBT last", timeAllotted, InputType.TYPE_CLASS_NUMBER, new StringSelectionListener() {
            @Override
            public void onSelection(String selection) {
                timeAllotted = selection;
                cbtTimeTxt.setText(selection);
                // Only the in-memory exam changes; nothing reaches the server until the save
                // button is pressed.
                cbtExam.setExamTime(timeAllotted);
            }

            @Override
            public void onCancel() {

            }
        }, "OK", "CANCEL");
    }

    private void showShufflePicker() {
        final TextView monthText = findViewById(R.id.month_text);
        ArrayList<DynamicMenuButton> dynamicMenuButtons = new ArrayList<>();
        dynamicMenuButtons.add(new DynamicMenuButton("Shuffle Questions", ()->{
            monthText.setText("Shuffle Questions");
            shuffleMode = "true";
            // Each choice updates the label, shuffleMode and the exam flag together.
            cbtExam.setIsRandom(true);
        }));

        dynamicMenuButtons.add(new DynamicMenuButton("Don't Shuffle Questions", ()->{
            monthText.setText("Don't Shuffle Questions");
            shuffleMode = "false";
            cbtExam.setIsRandom(false);
        }));

        showBottomSheet("Select Time" , dynamicMenuButtons, R.drawable.def_logo);
    }


}
