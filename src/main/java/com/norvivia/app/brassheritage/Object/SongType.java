package com.norvivia.app.brassheritage.Object;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A kind of song (keys id, name) that the repertoire is filtered by.
 */
public class SongType {
    String id = "", name = "";
    private boolean selected = false;

    /**
     * A blank type, used when no type matches the saved selection.
     */
    public SongType() {
    }

    public SongType(JSONObject object) {
        try {
            id = object.getString("id");
        } catch (Exception e) {
        }
        try {
            name = object.getString("name");
        } catch (Exception e) {
        }
    }

    /**
     * Text that is not a JSON array gives an empty list; elements that are not objects are skipped.
     */
    public static ArrayList<SongType> parse(String json) {
        ArrayList<SongType> songTypes = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    songTypes.add(new SongType(jsonArray.getJSONObject(i)));
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        return songTypes;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
