package com.norvivia.app.brassheritage.Explore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One card of the explore grid. Key: title.
 */
public class Explore {
    String title = "";

    public Explore(JSONObject object) {
        try {
            title = object.getString("title");
        } catch (Exception e) {
        }
    }

    /**
     * Text that is not a JSON array gives an empty list; elements that are not objects are skipped.
     */
    public static ArrayList<Explore> parse(String json) {
        ArrayList<Explore> explores = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    explores.add(new Explore(jsonArray.getJSONObject(i)));
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        return explores;
    }

    public String getTitle() {
        return title;
    }
}
