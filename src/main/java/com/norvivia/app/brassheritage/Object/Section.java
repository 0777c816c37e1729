package com.norvivia.app.brassheritage.Object;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One tab of a language topic. It has the keys of a channel tab: id, tab_name and level. The JSON
 * it was built from is kept for Topic.toString.
 */
public class Section {
    String id = "", title = "", level = "";
    JSONObject jsonObject;

    /**
     * Each key is read in its own try, so a missing key leaves only that field empty.
     */
    public Section(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
        try {
            id = jsonObject.getString("id");
        } catch (Exception e) {
        }
        try {
            title = jsonObject.getString("tab_name");
        } catch (Exception e) {
        }
        try {
            level = jsonObject.getString("level");
        } catch (Exception e) {
        }
    }

    /**
     * Reads a JSON array of tabs. Text that is not an array gives an empty list, and elements that
     * are not objects are skipped.
     */
    public static ArrayList<Section> parse(String json) {
        ArrayList<Section> sections = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    sections.add(new Section(jsonArray.getJSONObject(i)));
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        return sections;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The tab's place in the order, as text.
     */
    public String getLevel() {
        return level;
    }

    public JSONObject toJSONObject() {
        return jsonObject;
    }
}
