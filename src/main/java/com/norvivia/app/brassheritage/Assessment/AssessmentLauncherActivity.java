/*
 * Previews an assessment and chooses whose attempt to start. In timeline mode the signed-in user
 * starts their own attempt directly. Otherwise the operator scans a student ID card or types an
 * admission number, which is resolved to a student id. Every path goes through
 * checkAssessmentStatus, which asks the server for an existing result and, if one exists, offers
 * to view it or retake. Only on retake or no result does the flow continue: loading the student's
 * profile, confirming, and opening DictionReadingExamActivity. An AssignmentEditedEvent replaces
 * the previewed assessment and redraws the page.
 */
package com.norvivia.app.brassheritage.Assessment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.norvivia.app.brassheritage.Events.AssignmentEditedEvent;
import com.norvivia.app.brassheritage.Global;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Object.Assessment;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.InternetReader;
import com.norvivia.app.brassheritage.Utils.MyBase64;
import com.norvivia.app.brassheritage.Utils.OnActionCompleteListener;
import com.norvivia.app.brassheritage.Utils.OnAlertButtonClickListener;
import com.norvivia.app.brassheritage.Utils.StringSelectionListener;
import com.norvivia.app.brassheritage.Utils.User;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssessmentLauncherActivity extends ManagedActivity {
    boolean isExamMode;
    boolean isTimeline;
    Assessment currentAssessment;
    /**
     * When true, a scanned card whose school segment differs case-insensitively from
     * currentSchoolID is rejected. It starts false, so by default the school segment is not
     * compared.
     */
    boolean forceSchoolMatch = false;
    String currentSchoolID="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment_preview);
        isExamMode = getIntent().getBooleanExtra("is_exam", false);
        isTimeline = getIntent().getBooleanExtra("is_timeline", false);
        try{
            currentAssessment = new Assessment(new JSONObject(getIntent().getStringExtra("data")));
        }catch (JSONException e){

        }
        setTitle("Start Assessment");
        setTitle(currentAssessment.getTitle());
        // Sent as school_id with both server requests below, and compared against scanned cards
        // when forceSchoolMatch is set.
        currentSchoolID = getMyKlacifyAccountSingleton().getResultManagerID();
        loadPage();
        findViewById(R.id.bottomerB).setOnClickListener((view)->{
             addNewStudentManually("");
        });
        findViewById(R.id.bottomer).setOnClickListener((view)->{
            // In timeline mode the user is taking the assessment themselves, so scanning is
            // skipped.
            if(isTimeline){
                startAssessmentCasually();
                return;
            }
            scanBarCode((o -> {
                // The scanned text is Base64-decoded and must contain the student-card prefix. The
                // part after it is split on "/" into a school segment and a student id. For
                // example, "S12/987" gives school "S12" and id "987".
                String value  = MyBase64.decodeToString((String) o);

                if(value.contains("https://school-portal.example/student/")){
                    String after = Global.split(value,"https://school-portal.example/student/")[1];
                    String[] array = Global.split(after,"/");
                    String schoolID = array[0];
                    String id = array.length > 1 ? array[1] : "";
                    if(forceSchoolMatch && !schoolID.equalsIgnoreCase(currentSchoolID)){
                        playErrorSound();
                        showAlert("You're currently logged into a different school from the one scanned");
                        return;
                    }
                    // A card with no id segment, such as "S12" or "S12/", yields an empty id and
                    // is treated as invalid.
                    if(id.length() > 0){
                        playValidSound();
                        loadExams(id);
                    }else{
                        playErrorSound();
                        toast("You scanned an invalid ID card");
                    }
                }else {
                    playErrorSound();
                    toast("You scanned an invalid ID card");
                }

            }), false, "Scan student's ID card");

        });
        // Manual admission-number entry makes no sense when the user is the participant, so it is
        // hidden in timeline mode.
        findViewById(R.id.bottomerB).setVisibility(isTimeline?View.GONE:View.VISIBLE);
        findViewById(R.id.guideline).setVisibility(isTimeline?View.GONE:View.VISIBLE);
        TextView scanText = findViewById(R.id.scan_text);
        if(isTimeline){
            scanText.setText("CONTINUE");
        }
    }

    private void loadPage(){
        TextView instructions = findViewById(R.id.instructions);
        TextView assessmentType = findViewById(R.id.assessment_type);
        TextView examType = findViewById(R.id.exam_type);
        TextView examTime = findViewById(R.id.exam_time);
        examTime.setText(currentAssessment.getExamTime()+" mins");
        examType.setText(currentAssessment.getType());
        findViewById(R.id.warning).setOnClickListener((view)->{
            currentAssessment.editAssessment(this);
        });
        // A logged-in student sees the assessment's own instructions. Any other login sees a fixed
        // explanation meant for the person running the read-back.
        String instructionsStr = isStudentLogin()? currentAssessment.getInstructions() :"For this assessment, a passage will be shown. The student is expected to read back the passage in line with the diction lessons provided. \nAs the student reads back, it will be automatically recorded and sent to the diction instructor for review. \n\nPlease note that the read-back can only be attempted once";
        assessmentType.setText("Reading assessment");
        instructions.setText(instructionsStr);
    }

    private void startHomeWork(){
        // Passes no name, unlike the other launch paths; AssessmentDataActivity asks for it.
        Intent intent = new Intent(AssessmentLauncherActivity.this, AssessmentDataActivity.class);
        intent.putExtra("userid", getMyAccountSingleton().getId());
        intent.putExtra("is_exam", isExamMode);
        intent.putExtra("data", currentAssessment.toString());
        startActivity(intent);
        finish();
    }

    /**
     * Uses the signed-in account as both participant and display name, after the same prior-result
     * check that scanned students get.
     */
    void startAssessmentCasually(){
        checkAssessmentStatus(getMyAccountSingleton().getId(), o -> {
            Intent intent = new Intent(AssessmentLauncherActivity.this, DictionReadingExamActivity.class);
            intent.putExtra("userid", getMyAccountSingleton().getId());
            intent.putExtra("is_exam", isExamMode);
            intent.putExtra("name", getMyAccountSingleton().getFullName());
            intent.putExtra("data", currentAssessment.toString());
            startActivity(intent);
            finish();
        });

    }

    /**
     * Posts the exam id, school id and participant id to the server, with a progress message. The
     * callback is invoked only when there is no prior result, or when the user picks RETAKE.
     * Choosing VIEW RESULT opens the result screen and does not continue the flow.
     */
    void checkAssessmentStatus(String stdid, OnActionCompleteListener listener){
        InternetReader reader = new InternetReader(this);
        reader.setFunctionURL("getdictionreadingresult=true");
        reader.addParams("examid", currentAssessment.getId());
        reader.addParams("school_id", currentSchoolID);
        reader.addParams("userid", stdid);
        reader.setShowProgress(true);
        reader.setProgressMessage("Preparing assessment. Please wait...");
        reader.setOnInternetCompleteListener(statusResponse->{
           // Any trimmed response longer than two characters counts as an existing result. For
           // example, "[]" has length 2 and lets the attempt proceed, while a non-empty JSON array
           // triggers the prompt.
           if( statusResponse.trim().length()>2){
               showAlert( isTimeline?"You have taken this test already":"This student has taken this test already", new OnAlertButtonClickListener() {
                   @Override
                   public void onSelect() {
                       Intent intent = new Intent(AssessmentLauncherActivity.this, AssessmentResultActivity.class);
                       try {
                           // The result screen receives only the first parsed result. If the
                           // response is not a valid JSON array, the data extra is simply not set.
                           intent.putExtra("data", Assessment.parse(new JSONArray(statusResponse)).get(0).toString());
                       }catch (JSONException e){}
                       intent.putExtra("exam", currentAssessment.toString());
                       startActivity(intent);
                   }

                   @Override
                   public void onCancel() {
                     listener.onComplete("");
                   }
               }, "VIEW RESULT", "RETAKE");
           } else{
               listener.onComplete("");
           }
        });
        // On a connection error only a toast is shown and the callback is not invoked, so the
        // assessment does not start.
        reader.setOnErrorListener((s -> {
            toast("Could not connect");
        }));
        reader.start();
    }

    /**
     * Order matters: the prior-result check runs first, then the student profile is fetched, so a
     * student who already has a result is offered view or retake before any profile request is
     * made.
     */
    private void loadExams(String studentID) {
        checkAssessmentStatus(studentID, o -> {
            ActionUtil actionUtil = new ActionUtil(this);
            actionUtil.getUser(studentID,"Loading student profile", (data)->{
                User user = (User) data;

                showAlert("Start exams for " + user.getFullName() + "?", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        Intent intent = new Intent(AssessmentLauncherActivity.this, DictionReadingExamActivity.class);
                        intent.putExtra("userid", studentID);
                        intent.putExtra("is_exam", isExamMode);
                        intent.putExtra("name", user.getFullName());
                        intent.putExtra("data", currentAssessment.toString());
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                }, "START ASSESSMENT", "CANCEL");

            },false);
        });

    }

    @Subscribe(
            sticky = true,
            threadMode = ThreadMode.MAIN
    )
    public void onMessageEvent(AssignmentEditedEvent event) {
        // The sticky copy is removed so the same edit is not redelivered the next time this
        // subscriber registers. The event passed in is then applied to the preview.
        AssignmentEditedEvent stickyEvent = EventBus.getDefault()
                .getStickyEvent(AssignmentEditedEvent.class);
// Better check that an event was actually posted before
        if(stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);

        }
        currentAssessment = event.getAssessment();
        loadPage();
    }

    /**
     * The default value lets the retry path reopen the dialog with the admission number that
     * failed.
     */
    final void addNewStudentManually(String defaultAdmission){
        showTextProviderDialog("Student Admission No.", defaultAdmission, InputType.TYPE_CLASS_TEXT, new StringSelectionListener() {
            @Override
            public void onSelection(String s) {
                findStudentIDByAdmissionNumber(s,(o->{
                    String studentID = (String) o;
                    loadExams(studentID);
                }));
            }

            @Override
            public void onCancel() {

            }
        },"CONNECT", "DISMISS");
    }

    /**
     * Resolves an admission number to a student id within currentSchoolID. A response of "-1"
     * means no match and offers RETRY, which reopens the entry dialog. Any other response is
     * passed on as the student id.
     */
    private void findStudentIDByAdmissionNumber(String admNo, OnActionCompleteListener listener){
        InternetReader reader = new InternetReader(this);
        reader.setSchoolFunctionURL("getstudentbyadmnumber=true");
        reader.addParams("id", admNo);
        reader.addParams("school_id", currentSchoolID);
        reader.addParams("static_school_id", currentSchoolID);
        reader.setShowProgress(true);
        reader.setProgressMessage("Loading account details");
        reader.setOnInternetCompleteListener(r->{
            if( r.equalsIgnoreCase("-1")){
                showAlert("Could not find any student with the admission number provided", "RETRY", "CANCEL", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        addNewStudentManually(admNo);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                return;
            }
            listener.onComplete(r);
        });
        reader.setOnErrorListener(s -> {
            toast("Could not connect");
        });
        reader.start();
    }
}
