/*
 * Wraps one computer-based-test exam record received as JSON and uses it to open the exam's
 * screens. The constructor copies known keys into string fields. It also keeps the whole object,
 * so toString hands the exact received text to each screen it opens as the "data" extra. These
 * screens are the question editor, preview, scores and settings. parse turns a JSON array into a
 * list of these wrappers. The file helpers build paths under the app's private files directory
 * from the exam id and a cleaned-up title.
 */
package com.norvivia.app.brassheritage.Assessment.CBT;

import android.content.Intent;

import com.norvivia.app.brassheritage.Assessment.CBTScoresActivity;
import com.norvivia.app.brassheritage.Assessment.NewQuestionManagerActivity;
import com.norvivia.app.brassheritage.Global;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Utils.MyBase64;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CBTExam {

    private String userID = "";
    private String examCount;
    private String examTime;
    private boolean isRandom;
    private String classID;
    /**
     * Kept whole so that keys never copied into fields, such as exam_type, still reach the screens
     * that receive toString.
     */
    JSONObject jsonObject;
    String id = "", title = "";
    private String date = "", name = "";
    private String userName;

    /**
     * Each key is read in its own try, so a missing or unreadable key leaves only that field at
     * its default. That default is "" for id, title, date and name, and null for userName,
     * examCount, examTime and classID.
     */
    public CBTExam(JSONObject jsonObject) {
        try {
            this.jsonObject = jsonObject;
            try {
                this.setId(jsonObject.getString("id"));
            } catch (Exception ignored) {
            }
            try {
                this.setTitle(jsonObject.getString("title"));
            } catch (Exception ignored) {
            }
            try {
                this.setDate(jsonObject.getString("date_added"));
            } catch (Exception ignored) {
            }
            try {
                this.setName(jsonObject.getString("name"));
            } catch (Exception ignored) {
            }
            try {
                this.setUserName(jsonObject.getString("username"));
            } catch (Exception ignored) {
            }
            try {
                this.setUserID(jsonObject.getString("user_id"));
            } catch (Exception ignored) {
            }
            try {
                this.setExamCount(jsonObject.getString("exam_count"));
            } catch (Exception ignored) {
            }
            try {
                this.setExamTime(jsonObject.getString("exam_time"));
            } catch (Exception ignored) {
            }
            try {
                this.setClassID(jsonObject.getString("class_id"));
            } catch (Exception ignored) {
            }
            // Unlike the other keys, is_random is read outside an inner try. If it is missing, the
            // outer catch swallows the exception and isRandom stays false.
            this.setIsRandom(Global.toBoolean(jsonObject.getString("is_random")));
        } catch (Exception ignored) {
        }
    }

    @Override
    public String toString() {
        return this.jsonObject.toString();
    }

    /**
     * An entry that is not a JSON object throws JSONException and is skipped, so the list can be
     * shorter than the array.
     */
    public static ArrayList<CBTExam> parse(JSONArray jsonArray) {
        ArrayList<CBTExam> exams = new ArrayList<>();
        for (int x = 0; x < jsonArray.length(); x++) {
            try {
                exams.add(new CBTExam(jsonArray.getJSONObject(x)));
            } catch (JSONException ignored) {
            }
        }
        return exams;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Carries only the exam id, under the key "subject"; no other field is included.
     */
    public JSONObject toJSONObject() {
        JSONObject o = new JSONObject();
        try {
            o.put("subject", this.getId());
        } catch (JSONException ignored) {
        }
        return o;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setUserName(String user_name) {
        this.userName = user_name;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * The editor receives the full exam JSON plus the caller's list position, so it can report
     * which row changed.
     */
    public void editQuestion(ManagedActivity cxt, int position) {
        Intent intent = new Intent(cxt, NewQuestionManagerActivity.class);
        intent.putExtra("data", this.toString());
        intent.putExtra("position", position);
        cxt.startActivity(intent);
    }

    /**
     * The current time in milliseconds is appended after the id, so two calls give different
     * encoded strings for the same exam.
     */
    public String getQRCode() {
        return MyBase64.encode("https://school.example?online_cbt&uuid=" +
                this.getId() +
                "/" +
                System.currentTimeMillis());
    }

    public void showCBTPreview(ManagedActivity cxt) {
        Intent intent = new Intent(cxt, CBTPreviewActivity.class);
        intent.putExtra("data", this.toString());
        cxt.startActivity(intent);
    }

    /**
     * For example, id "7", title "Term 1/Maths" and data "a" give the folder Lesson_7 and the file
     * name Term_1Maths_a.kfy.
     */
    public File getRevisionDataFile(ManagedActivity cxt, String data) {
        return new File(getSlideFolder(cxt),
                getFormattedTitle() + "_" + data + ".kfy");
    }

    public File getSlideFolder(ManagedActivity cxt) {
        return new File(cxt.getFilesDir(), "Lesson_" + getId());
    }

    /**
     * Spaces become underscores and slashes are removed, so the title cannot add path separators
     * to the file name.
     */
    String getFormattedTitle() {
        return this.getTitle().replace(" ", "_").replace("/", "");
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setExamCount(String examCount) {
        this.examCount = examCount;
    }

    public String getExamCount() {
        return examCount;
    }

    public void setExamTime(String examTime) {
        this.examTime = examTime;
    }

    public String getExamTime() {
        return examTime;
    }

    public void setIsRandom(boolean isRandom) {
        this.isRandom = isRandom;
    }

    public boolean getIsRandom() {
        return isRandom;
    }

    public String getClassID() {
        return classID;
    }

    public void setClassID(String classID) {
        this.classID = classID;
    }

    public void viewScores(ManagedActivity cxt) {
        Intent i = new Intent(cxt, CBTScoresActivity.class);
        i.putExtra("data", this.toString());
        cxt.startActivity(i);
    }

    public void editSettings(ManagedActivity cxt) {
        Intent i = new Intent(cxt, NewCBTActivity.class);
        i.putExtra("data", this.toString());
        i.putExtra("edit", true);
        // optString returns "" for a missing key, so exam_mode is true only when exam_type is
        // exactly "1".
        i.putExtra("exam_mode", jsonObject.optString("exam_type").equals("1"));
        cxt.startActivity(i);
    }
}
