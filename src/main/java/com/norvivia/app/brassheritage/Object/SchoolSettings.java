package com.norvivia.app.brassheritage.Object;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The settings of a school as sent by getschoolsettings:
 * {"classes":[{"id":"1","class":"JSS 1"}, ...]}. A body that cannot be read gives no classes.
 */
public class SchoolSettings {
    private final ArrayList<SchoolClass> schoolClassArrayList = new ArrayList<>();

    /**
     * A class missing "id" or "class" is skipped; the classes keep the order of the reply.
     */
    public SchoolSettings(String json) {
        try {
            JSONArray classes = new JSONObject(json).getJSONArray("classes");
            for (int i = 0; i < classes.length(); i++) {
                try {
                    JSONObject schoolClass = classes.getJSONObject(i);
                    schoolClassArrayList.add(new SchoolClass(schoolClass.getString("id"), schoolClass.getString("class")));
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
    }

    public ArrayList<SchoolClass> getSchoolClassArrayList() {
        return schoolClassArrayList;
    }

    /**
     * True when the school has a class with this id, ignoring case.
     */
    public boolean isInClass(String classId) {
        for (SchoolClass schoolClass : schoolClassArrayList) {
            if (schoolClass.getId().equalsIgnoreCase(classId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Never null: a class id the school does not have gives a blank SchoolClass.
     */
    public SchoolClass findClass(String classId) {
        for (SchoolClass schoolClass : schoolClassArrayList) {
            if (schoolClass.getId().equalsIgnoreCase(classId)) {
                return schoolClass;
            }
        }
        return new SchoolClass();
    }
}
