package com.norvivia.app.brassheritage.Dashboard;

import com.norvivia.app.brassheritage.Blog.News;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One row of the home feed. Keys: type and data. A "news" post carries its news items in data,
 * each a News JSON object.
 */
public class Post {
    public static final String NEWS = "news";

    private String type = "";
    private final ArrayList<TimelineObject> dataArray = new ArrayList<>();

    /**
     * A data item that is not a JSON object is skipped.
     */
    public Post(JSONObject object) {
        try {
            type = object.getString("type");
        } catch (Exception e) {
        }
        if (getType().equalsIgnoreCase(NEWS)) {
            try {
                JSONArray data = object.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    try {
                        dataArray.add(new News(data.getJSONObject(i)));
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * A row of its own for one news item.
     */
    public Post(News news) {
        type = NEWS;
        dataArray.add(news);
    }

    public String getType() {
        return type;
    }

    public ArrayList<TimelineObject> getDataArray() {
        return dataArray;
    }
}
