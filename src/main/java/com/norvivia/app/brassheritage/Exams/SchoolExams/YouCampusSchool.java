/*
 * Holds one school as an id, a name and a student count, set either directly or read from a JSON
 * object whose full text is also kept. parse turns a JSON array of such objects into a list.
 * toString returns the kept JSON text, or, for a school built without JSON, a fresh object holding
 * only its id and name.
 */
package com.norvivia.app.brassheritage.Exams.SchoolExams;

import com.norvivia.app.brassheritage.ManagedActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouCampusSchool {
    private String id = "";
    private String name = "";
    String rawData = "";
    private String studentCount = "0";

    public YouCampusSchool() {
    }

    public YouCampusSchool(String name, String id) {
        setName(name);
        setId(id);
    }

    /**
     * The JSON text is saved first and the keys are read one by one after it, so a missing key
     * stops the reads there and leaves later fields at their defaults. For example, the "Other"
     * entry from parse has only id and name, so both are set and the student count stays "0".
     */
    public YouCampusSchool(JSONObject jsonObject) {
        try {
            rawData = jsonObject.toString();
            setId(jsonObject.getString("id"));
            setName(jsonObject.getString("name"));
            setStudentCount(jsonObject.getString("total_students"));
        } catch (Exception ignored) {

        }
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    /**
     * One try covers the whole loop, so an element that is not an object ends parsing there: the
     * schools read so far are returned and the "Other" entry, id "0", is not added.
     */
    public static ArrayList<YouCampusSchool> parse(JSONArray jsonArray, boolean shouldAddOther) {
        ArrayList<YouCampusSchool> objects = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                objects.add(new YouCampusSchool(jsonObject));
            }
            if (shouldAddOther) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", "0");
                jsonObject.put("name", "Other");
                objects.add(new YouCampusSchool(jsonObject));
            }
        } catch (Exception e) {
            //do nothing
        }
        return objects;
    }


    @Override
    public String toString() {
        // A school built from JSON returns its saved text, so later setId or setName calls do not
        // show in the result.
        if (rawData.equalsIgnoreCase("")) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", getId());
                jsonObject.put("name", getName());
                return jsonObject.toString();
            } catch (JSONException e) {
            }
        }
        return rawData;
    }

    public void setStudentCount(String studentCount) {
        this.studentCount = studentCount;
    }

    public String getStudentCount() {
        return studentCount;
    }

    public static void viewAllCourses(ManagedActivity activity, String courseID, String postType, String title) {
    }

    public String getSubTitle() {
        return "Tap to select";
    }

    public void viewAllCourses(ManagedActivity activity) {
    }

    public void viewFaculties(ManagedActivity activity) {

    }
}
