package com.norvivia.app.brassheritage.Assessment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One candidate's CBT result. Keys: firstname, lastname, score and date.
 */
public class ExamScore {
    private String firstName = "", lastName = "", score = "", date = "";

    /**
     * Each key is read in its own try, so a missing key leaves only that field empty.
     */
    public ExamScore(JSONObject object) {
        try {
            firstName = object.getString("firstname");
        } catch (Exception e) {
        }
        try {
            lastName = object.getString("lastname");
        } catch (Exception e) {
        }
        try {
            score = object.getString("score");
        } catch (Exception e) {
        }
        try {
            date = object.getString("date");
        } catch (Exception e) {
        }
    }

    /**
     * Elements that are not JSON objects are skipped.
     */
    public static ArrayList<ExamScore> parse(JSONArray jsonArray) {
        ArrayList<ExamScore> examScores = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                examScores.add(new ExamScore(jsonArray.getJSONObject(i)));
            } catch (JSONException e) {
            }
        }
        return examScores;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getScore() {
        return score;
    }

    public String getDate() {
        return date;
    }
}
