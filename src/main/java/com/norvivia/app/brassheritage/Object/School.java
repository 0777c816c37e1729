package com.norvivia.app.brassheritage.Object;

import com.norvivia.app.brassheritage.ManagedActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A school from the school list. The JSON it was built from is kept, so toString gives back every
 * key the server sent and the saved "current_school" record rebuilds the same school.
 */
public class School {
    /**
     * The school id that accounts outside any school are filed under.
     */
    public static final String DEFAULT_SCHOOL_ID = "5";

    String id = "", name = "";
    private String portalPassword = "", resultManagerID = "";
    private boolean selected = false;
    JSONObject jsonObject = new JSONObject();

    /**
     * A school known only by its id. new School("") stands for no school.
     */
    public School(String id) {
        this.id = id;
        try {
            jsonObject.put("id", id);
        } catch (JSONException e) {
        }
    }

    /**
     * Each key is read in its own try, so a missing key leaves only that field empty.
     */
    public School(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
        try {
            id = jsonObject.getString("id");
        } catch (Exception e) {
        }
        try {
            name = jsonObject.getString("name");
        } catch (Exception e) {
        }
        try {
            portalPassword = jsonObject.getString("portal_password");
        } catch (Exception e) {
        }
        try {
            resultManagerID = jsonObject.getString("result_manager_id");
        } catch (Exception e) {
        }
    }

    /**
     * Elements that are not JSON objects are skipped.
     */
    public static ArrayList<School> parse(JSONArray jsonArray) {
        ArrayList<School> schools = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                schools.add(new School(jsonArray.getJSONObject(i)));
            } catch (JSONException e) {
            }
        }
        return schools;
    }

    /**
     * The password a new account of this school signs up with: the school's portal password.
     */
    public static String getPassword(String id, String portalPassword) {
        return portalPassword;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPortalPassword() {
        return portalPassword;
    }

    public String getResultManagerID() {
        return resultManagerID;
    }

    /**
     * The school id sent with staff and payment requests. Outside a school login the default school
     * id is used, e.g. "5"; inside one, this school's id.
     */
    public String getFixedId(ManagedActivity activity) {
        return activity.isSchoolLogin() ? getId() : DEFAULT_SCHOOL_ID;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return jsonObject.toString();
    }
}
