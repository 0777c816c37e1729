/*
 * Wraps one assessment record parsed from a JSON object: the constructor copies known keys into
 * string fields and keeps the object itself. toString returns that object's JSON text, and each
 * navigation method puts it in an Intent's "data" extra to open the launcher, preview, viewer or
 * edit screen. Local paths for downloaded audio are derived from the id under a "Files" folder in
 * the app's private storage. parse turns a JSONArray into a list of these objects.
 */
package com.norvivia.app.brassheritage.Object;

import android.content.Intent;

import com.norvivia.app.brassheritage.Assessment.AssessmentLauncherActivity;
import com.norvivia.app.brassheritage.Assessment.AssessmentPreviewActivity;
import com.norvivia.app.brassheritage.Assessment.AssessmentViewerActivity;
import com.norvivia.app.brassheritage.Assessment.NewAssessmentActivity;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Utils.MyBase64;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Assessment {
    /**
     * These start as empty strings, so a key missing from the JSON leaves "" rather than null.
     */
    String id = "", dateAdded = "", passage = "", type = "", title = "";
    /**
     * These fields stay null unless the matching JSON key is read; a null instructions reads as
     * DEFAULT_INSTRUCTION.
     */
    private String studentName, score, fileURL, examTime, userID, instructions;
    /**
     * Marking fields also default to "", so an unmarked assessment returns empty strings from
     * their getters.
     */
    private String teacherComment = "", teacherAudioURL = "", dateMarked="";
    /**
     * Kept so toString can hand the exact received JSON to other activities.
     */
    JSONObject jsonObject = null;
    public final static String DEFAULT_INSTRUCTION = "For this assessment, a passage will be shown. You are expected to read back the passage in line with your diction lessons. \n\n" +
            "The assessment will be automatically recorded as your read and sent to the diction instructor for review. \n\n" +
            "Please note that this assessment can only be attempted once";


    /**
     * Each key is read in its own try block, so a missing key only leaves that one field at its
     * default and the other keys are still read.
     */
    public Assessment(JSONObject jsonObject){
        this.jsonObject = jsonObject;
        try{
            setId(jsonObject.getString("id"));
        }catch (Exception e){}
        try{
            setDateAdded(jsonObject.getString("date_added"));
        }catch (Exception e){}
        try{
            setTitle(jsonObject.getString("title"));
        }catch (Exception e){}
        try{
            setType(jsonObject.getString("type"));
        }catch (Exception e){}
        try{
            setPassage(jsonObject.getString("passage"));
        }catch (Exception e){}
        try{
            setExamTime(jsonObject.getString("exam_time"));
        }catch (Exception e){}
        try{
            setUserID(jsonObject.getString("user_id"));
        }catch (Exception e){}
        try{
            setStudentName(jsonObject.getString("name"));
        }catch (Exception e){}
        try{
            setScore(jsonObject.getString("score"));
        }catch (Exception e){}
        try{
            setFileURL(jsonObject.getString("file"));
        }catch (Exception e){}
        try{
            setDateMarked(jsonObject.getString("date_marked"));
        }catch (Exception e){}
        try{
            setTeacherAudioURL(jsonObject.getString("teacher_audio"));
        }catch (Exception e){}
        try{
            setTeacherComment(jsonObject.getString("teacher_comment"));
        }catch (Exception e){}
        try{
            setInstructions(jsonObject.getString("instructions"));
        }catch (Exception e){}
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public String getPassage() {
        return passage;
    }

    public void setPassage(String passage) {
        this.passage = passage;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    /**
     * An element that getJSONObject rejects is skipped silently, so the list can be shorter than
     * the array; the order of the rest is kept, and an empty array gives an empty list.
     */
    public static ArrayList<Assessment>parse(JSONArray jsonArray){
        ArrayList<Assessment> list = new ArrayList<>();
        for (int k =0; k < jsonArray.length(); k++){
            try{
                list.add(new Assessment(jsonArray.getJSONObject(k)));
            }catch (Exception e){}
        }
        return list;
    }

    @Override
    public String toString() {
        // Returns the JSON captured at construction, so values changed later through setters are
        // not in the text sent to other activities.
        return jsonObject.toString();
    }

    /**
     * Same as the three-argument form with the timeline flag set to false.
     */
    public void startAssessment(ManagedActivity context, boolean isExam) {
        startAssessment(context, isExam, false);
    }

    public void startAssessment(ManagedActivity context, boolean isExam, boolean fromTimeline) {
        // The target activity gets the record only as JSON text under "data", plus the "is_exam"
        // and "is_timeline" flags.
        Intent intent = new Intent(context, AssessmentLauncherActivity.class);
        intent.putExtra("data", toString());
        intent.putExtra("is_exam", isExam);
        intent.putExtra("is_timeline", fromTimeline);
        context.startActivity(intent);
    }
    public void showPreview(ManagedActivity activity, boolean isExam){
        Intent intent = new Intent(activity, AssessmentPreviewActivity.class);
        intent.putExtra("data", toString());
        intent.putExtra("is_exam", isExam);
        activity.startActivity(intent);
    }

    public void setExamTime(String examTime) {
        this.examTime = examTime;
    }

    public String getExamTime() {
        return examTime;
    }

    /**
     * The account id is compared ignoring case; a null userID makes equalsIgnoreCase return false,
     * so a record without "user_id" never counts as set by this account.
     */
    public boolean isSetByMe(ManagedActivity activity) {
        return activity.getMyAccountSingleton().getId().equalsIgnoreCase(getUserID());
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void viewReport(ManagedActivity context, boolean isExam) {
        Intent intent = new Intent(context, AssessmentViewerActivity.class);
        intent.putExtra("data", toString());
        intent.putExtra("is_exam", isExam);
        context.startActivity(intent);
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setFileURL(String fileURL) {
        this.fileURL = fileURL;
    }

    public String getFileURL() {
        return fileURL;
    }

    /**
     * Builds a path without creating the file; the folder is made if absent, and mkdirs' result is
     * not checked. An id of "42" gives Files/42.mp3.
     */
    public File getDownloadPath(ManagedActivity context) {
        File root = new File(context.getFilesDir(), "Files");
        if (!root.exists()) {
            root.mkdirs();
        }
        return new File(root, getId() + ".mp3");
    }
    /**
     * Same folder as getDownloadPath but with an "_instructor" suffix, so id "42" gives
     * Files/42_instructor.mp3 and the two recordings never share a path.
     */
    public File getInstructorDownloadPath(ManagedActivity context) {
        File root = new File(context.getFilesDir(), "Files");
        if (!root.exists()) {
            root.mkdirs();
        }
        return new File(root, getId() + "_instructor.mp3");
    }

    public void editAssessment(ManagedActivity activity) {
        Intent intent = new Intent(activity, NewAssessmentActivity.class);
        intent.putExtra("data", toString());
        intent.putExtra("edit", true);
        // The exam flag is taken from the intent that started the calling activity, defaulting to
        // false when that intent lacks it.
        intent.putExtra("is_exam", activity.getIntent().getBooleanExtra("is_exam", false));
        activity.startActivity(intent);
    }

    public String getInstructions() {
        // A record without an "instructions" key falls back to the shared default text.
        return instructions != null ? instructions : DEFAULT_INSTRUCTION;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public String getQRCode() {
        // The id and the current time in milliseconds are joined into one string before encoding,
        // so calls made in different milliseconds encode different input for the same assessment.
        return MyBase64.encode("https://school.example?online_dictionexam&uuid="+ getId() + "/" + System.currentTimeMillis());
    }

    public void setTeacherComment(String teacherComment) {
        this.teacherComment = teacherComment;
    }

    public String getTeacherComment() {
        return teacherComment;
    }

    public void setTeacherAudioURL(String teacherAudioURL) {
        this.teacherAudioURL = teacherAudioURL;
    }

    public String getTeacherAudioURL() {
        return teacherAudioURL;
    }

    public void setDateMarked(String dateMarked) {
        this.dateMarked = dateMarked;
    }

    public String getDateMarked() {
        return dateMarked;
    }
}
