/*
 * Runs an exam from a launch screen. It reads the exam's id, title, school, timing and randomness
 * from the "data" extra, fetches the question bank, and then starts the test for a chosen student.
 * The student is found by scanning an ID card or typing an admission number. In timeline mode the
 * test runs for the signed-in account instead. Every start path first calls checkAssessmentStatus
 * and continues only if there is no earlier score or the user picks RETAKE. questionData is shared
 * state: getQuestionData fills it, shuffling optionally rewrites it, and both start paths pass it
 * to ActionUtil.loadPastQuestions. parseData must run first because the network calls send examId
 * and currentSchoolID.
 */
package com.norvivia.app.brassheritage.Assessment.CBT;

import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.app.brassheritage.Exams.Question;
import com.norvivia.app.brassheritage.Global;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.InternetReader;
import com.norvivia.app.brassheritage.Utils.MyBase64;
import com.norvivia.app.brassheritage.Utils.OnActionCompleteListener;
import com.norvivia.app.brassheritage.Utils.OnAlertButtonClickListener;
import com.norvivia.app.brassheritage.Utils.StringSelectionListener;
import com.norvivia.app.brassheritage.Utils.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CBTLauncherActivity extends ManagedActivity {

    SwipeRefreshLayout swipeRefreshLayout;
    String examId = "", examTitle = "";
    /**
     * Starts true so questions are shuffled unless parseData reads an is_random of "false".
     */
    Boolean isRandom = true;
    int examCount = 0, examTime = 0;
    boolean forceSchoolMatch = false, isTimeline = false;
    String currentSchoolID = "", questionData = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cbtlaucher);
        swipeRefreshLayout = findViewById(R.id.swiper);

        // Must come before the fetches below, which send examId and currentSchoolID as filled in
        // here.
        parseData(getIntent().getStringExtra("data"));
        isTimeline = getIntent().getBooleanExtra("is_timeline",false);
        setTitle(examTitle);

        swipeRefreshLayout.setOnRefreshListener
                (() -> swipeRefreshLayout.setRefreshing(false));
        // Posting defers the work until the layout is attached, so the refresh spinner can show
        // while the questions load. loadPage runs only after a successful fetch.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            getQuestionData(result -> loadPage());
        });

        loadCamera();

        // Timeline mode hides manual entry and checks the signed-in account's previous attempt
        // straight away, then loads the questions before starting.
        if (isTimeline){
            findViewById(R.id.bottomerB).setVisibility(View.GONE);
            TextView message = findViewById(R.id.start_msg);
            message.setText("START ASSESSMENT");
            // This path fetches questions a second time before starting, so the test uses the
            // latest bank. If is_random is set, the order is shuffled again.
            checkAssessmentStatus(getMyAccountSingleton().getId(), result -> {
                getQuestionData(questions -> startCasualAssessment());
            });
        }
    }

    /**
     * The labels and click handlers are set only after a successful fetch. On a network error they
     * stay unset.
     */
    void loadPage(){
        TextView timeallotted = findViewById(R.id.time_allotted);
        TextView questioncount = findViewById(R.id.question_count);
        TextView exam_name = findViewById(R.id.exam_name);

        exam_name.setText(examTitle);
        questioncount.setText(Global.formatText(examCount, "question"));
        timeallotted.setText("- " + Global.formatText(examTime, "min") + " allotted");

        // Opens manual entry with an empty field. A retry after a failed lookup calls the same
        // dialog with the earlier number.
        findViewById(R.id.bottomerB).setOnClickListener(v ->
                addNewStudentManually(""));

        findViewById(R.id.bottomer).setOnClickListener(v -> {
            if (isTimeline){ startCasualAssessment();} else {
                // The card code is Base64 text. After decoding, the part following the
                // student-card prefix is split on "/". For example, "12/345" gives school "12" and
                // user "345". A card without a user part, or without the prefix, is rejected with
                // an error sound.
                scanBarCode(code -> {
                    String answer = MyBase64.decodeToString((String) code);
                    Log.d("lakdjflasdfasdf", answer + "<<<<<" + getMyAccountSingleton().getOrganizationID());
                    if (answer.contains("https://school-portal.example/student/")) {
                        String body = Global.split(answer, "https://school-portal.example/student/")[1];
                        String[] studentInfo = Global.split(body,"/");
                        String schoolID = studentInfo[0];
                        String userID = studentInfo.length > 1 ? studentInfo[1] : "";
                        // The school must match only when forceSchoolMatch is set, and the
                        // comparison ignores case.
                        if (forceSchoolMatch && !schoolID.equalsIgnoreCase(currentSchoolID)) {
                            playErrorSound();
                            showAlert("You're currently logged into a different" +
                                    " school from the one scanned");
                        } else {
                            if (userID.length() > 0) {
                                playValidSound();
                                loadCBT(userID);
                            } else {
                                playErrorSound();
                                toast("You scanned an invalid ID card");
                            }
                        }
                    } else {
                        playErrorSound();
                        toast("You scanned an invalid ID card");
                    }
                }, false, "Scan student's ID card");
            }
        });
    }

    /**
     * Timeline start for the signed-in account. An exam time of 0 falls back to 10 minutes. The
     * arguments match loadCBT's call except for the progress message and the user id.
     */
    private void startCasualAssessment(){
        if (examTime == 0) {
            examTime = 10;
        }
        String progressmessage = "Conducting CBT for " + getMyAccountSingleton().getFullName();
        new ActionUtil(this).loadPastQuestions(questionData, "",
                examTitle, true,
                false, "cbt_exam", String.valueOf(examTime), examId,
                false, true, "",
                "", "", false,
                examId, true, false,
                progressmessage,
                getMyAccountSingleton().getId());
    }

    /**
     * Any non-blank reply is read as an earlier score and shown as a percentage. RETAKE continues
     * with the listener, while CLOSE does nothing, so the start is dropped. A blank reply
     * continues at once. A connection error only shows a toast and never calls the listener.
     */
    void checkAssessmentStatus(String userID, OnActionCompleteListener onActionCompleteListener){
        InternetReader reader = new InternetReader(this);
        reader.setFunctionURL("getcbtresult=true");
        reader.addParams("examid", examId);
        reader.addParams("school_id", currentSchoolID);
        reader.addParams("userid", userID);
        reader.setShowProgress(true);
        reader.setProgressMessage("Preparing assessment. Please wait...");
        reader.setOnInternetCompleteListener(result -> {
            if (result.trim().length() > 0) {
                // The wording addresses the signed-in user in timeline mode and a scanned student
                // otherwise.
                String message = "You have taken this test already." +
                        " You scored " + result + "%";
                if (!isTimeline){
                    message = "This student has taken this test already and scored " +
                            result + "%";
                }
                showAlert(message, new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        onActionCompleteListener.onComplete("");
                    }

                    @Override
                    public void onCancel() {
                    }
                }, "RETAKE", "CLOSE");
            } else {
                onActionCompleteListener.onComplete("");
            }
        });
        reader.setOnErrorListener(error -> toast("Could not connect"));
        reader.start();
    }

    @Override
    public void playValidSound() {
        playsound(R.raw.bleep);
    }

    @Override
    public void playErrorSound() {
        playsound(R.raw.buzz_cut);
    }

    /**
     * The dialog is prefilled with admissionNumber, so RETRY shows the number typed before.
     */
    final void addNewStudentManually(String admissionNumber){
        showTextProviderDialog("Student Admission No.", admissionNumber, InputType.TYPE_CLASS_TEXT, new StringSelectionListener() {
            @Override
            public void onSelection(String input) {
                // The typed text is sent as-is. The id returned by the lookup then goes through
                // the same status check and confirmation as a scanned card.
                findStudentIDByAdmissionNumber(input, result -> {
                    String studentID = (String) result;
                    loadCBT(studentID);
                });
            }

            @Override
            public void onCancel() {

            }
        }, "CONNECT", "DISMISS");
    }

    /**
     * currentSchoolID is sent under two parameter names for the same lookup.
     */
    private void findStudentIDByAdmissionNumber(String admissionNumber,
                                                OnActionCompleteListener listener){
        InternetReader reader = new InternetReader(this);
        reader.setSchoolFunctionURL("getstudentbyadmnumber=true");
        reader.addParams("id", admissionNumber);
        reader.addParams("school_id", currentSchoolID);
        reader.addParams("static_school_id", currentSchoolID);
        reader.setShowProgress(true);
        reader.setProgressMessage("Loading account details");
        reader.setOnInternetCompleteListener(result -> {
            // A reply of "-1" means no match. RETRY reopens the dialog with the number already
            // typed. Any other reply is passed on whole as the student id.
            if (result.equalsIgnoreCase("-1")) {
                showAlert("Could not find any student with the admission number provided",
                        "RETRY", "CANCEL", new OnAlertButtonClickListener() {
                            @Override
                            public void onSelect() {
                                addNewStudentManually(admissionNumber);
                            }

                            @Override
                            public void onCancel() {}
                        });
            } else {
                listener.onComplete(result);
            }
        });
        reader.setOnErrorListener(error -> toast("Could not connect"));
        reader.start();
    }

    /**
     * The steps run in order: status check, default 10-minute time for a 0 value, profile fetch,
     * confirmation, then start. Cancelling the confirmation leaves the screen unchanged.
     */
    private void loadCBT(final String userID){
        checkAssessmentStatus(userID, result -> {
            if (examTime == 0) {
                examTime = 10;
            }
            ActionUtil ac = new ActionUtil(CBTLauncherActivity.this);
            ac.getUser(userID, "Loading student profile",
                    object -> {
                        User user = (User)object;
                        showAlert("Start CBT exam for \"" +
                                user.getFullName() + "\"?", new OnAlertButtonClickListener() {
                            @Override
                            public void onSelect() {
                                String message = "Conducting CBT for " + user.getFullName();
                                ac.loadPastQuestions(questionData, "",
                                        examTitle, true,
                                        false, "cbt_exam", String.valueOf(examTime), examId,
                                        false, true, "",
                                        "", "", false,
                                        examId, true, false,
                                        message,
                                        userID);
                            }

                            @Override
                            public void onCancel() {
                                return;
                            }
                        }, "START", "CANCEL");
                    });
        });
    }

    @Override
    public void onBackPressed() {
        double_press_back();
    }

    /**
     * Each call replaces questionData with the raw reply before any shuffling, so repeated fetches
     * never shuffle already-shuffled text. The listener gets the raw reply, not the shuffled one.
     * On error the spinner stops and the listener is not called.
     */
    void getQuestionData(OnActionCompleteListener onActionCompleteListener){
        InternetReader reader = new InternetReader(this);
        reader.setSchoolFunctionURL("getquestions=true");
        reader.addParams("myid", getMyAccountSingleton().getId());
        reader.addParams("bankid", examId);
        reader.addParams("schoolid", currentSchoolID);
        reader.addParams("school_id", currentSchoolID);
        reader.setShowProgress(true);
        reader.setProgressMessage("Loading exam questions");
        Log.d("alskdjflaskdjfasdfas", "uuid id is " + examId);

        reader.setOnInternetCompleteListener(result -> {
            Log.d("alskdjflaskdjfasdfas", "org response is " + result);
            questionData = result;
            if (isRandom){
                shuffleQuestions();
            }
            onActionCompleteListener.onComplete(result);
            swipeRefreshLayout.setRefreshing(false);
        });
        reader.setOnErrorListener(error -> {
            swipeRefreshLayout.setRefreshing(false);
            toast("Could not connect");
        });
        reader.start();
    }

    /**
     * Shuffles the question order first, then passes each question a random value from 0 to 2
     * through shuffleQuestion. The result is serialized back into questionData, which becomes ""
     * if serialization fails.
     */
    private void shuffleQuestions()
    {
        ArrayList<Question> questions = Question.parse(questionData);
        Collections.shuffle(questions);

        ArrayList<Question> newquestions = new ArrayList<>();
        for(Question question : questions) {
            int min = 0;
            int max = 3;

            // Random value in [0, 3) used to shuffle each question's options
            int random = new Random().nextInt((max - min) + min);
            Log.d("alsdkfasldfkasdf", "random is " + random);
            newquestions.add(question.shuffleQuestion(random));
        }
        questionData = getQuestionsAsJsonArray(newquestions);
    }


    /**
     * Serializes the questions into a JSON array string.
     *
     * @return the JSON array as text, or an empty string on failure.
     */
    private String getQuestionsAsJsonArray(ArrayList<Question> questions) {
        try {
            JSONArray array = new JSONArray();
            for(Question q : questions) {
                array.put(q.getContentAsJsonObject(true, false, false));
            }
            return array.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Only the first element of the array is read. Any JSONException stops the reads at that key,
     * so the earlier fields keep their values and the later ones keep their defaults. For example,
     * a missing is_random leaves isRandom true and examCount and examTime at 0.
     */
    private void parseData(String data){
        try {
            JSONArray jsonArray = new JSONArray(data);
            JSONObject ia = jsonArray.getJSONObject(0);
            examId = ia.getString("id");
            examTitle = ia.getString("title");
            currentSchoolID = ia.getString("school_id");
            // Any value other than "false", in any case, counts as random. For example, "0" or ""
            // still shuffles.
            isRandom = !ia.getString("is_random").equalsIgnoreCase("false");
            examCount = Global.getIntegerValue(ia.getString("exam_count"));
            examTime = Global.getIntegerValue(ia.getString("exam_time"));
        } catch (JSONException ignored) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loadCamera(){
    }

    void setCameraQuality() {
    }
}
