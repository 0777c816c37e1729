package com.norvivia.app.brassheritage.Object;

import android.content.Intent;

import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.TopicViewer.ChannelViewerActivity;
import com.norvivia.app.brassheritage.TopicViewer.TopicViewerActivity;
import com.norvivia.app.brassheritage.Utils.InternetReader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A topic of the home menu. Topics are built locally with a fixed id; on the way to their screen
 * they travel as JSON (keys id, title and sections, the sections being language tabs).
 */
public class Topic {
    /**
     * The "Nigerian Languages" topic. Its screen shows the language tabs (sections) instead of a
     * grid of courses.
     */
    public static final String LANGUAGE_TOPIC_ID = "27";

    String id = "", title = "";
    private int imageResource;
    private final ArrayList<Section> sectionArrayList = new ArrayList<>();

    public Topic() {
    }

    /**
     * Each key is read in its own try, so a missing key leaves only that field at its default.
     */
    public Topic(JSONObject object) {
        try {
            setId(object.getString("id"));
        } catch (Exception e) {
        }
        try {
            setTitle(object.getString("title"));
        } catch (Exception e) {
        }
        try {
            sectionArrayList.addAll(Section.parse(object.getJSONArray("sections").toString()));
        } catch (Exception e) {
        }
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
     * A drawable of this build, so it is shown locally and never put in the JSON.
     */
    public int getImageResource() {
        return imageResource;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public ArrayList<Section> getSectionArrayList() {
        return sectionArrayList;
    }

    private boolean isLanguageTopic() {
        return getId().equals(LANGUAGE_TOPIC_ID);
    }

    /**
     * The language topic first loads its tabs, so that they travel with it, and opens the tabbed
     * topic viewer. Every other topic opens the grid of its courses.
     */
    public void viewTopic(ManagedActivity activity) {
        if (!isLanguageTopic()) {
            Intent intent = new Intent(activity, ChannelViewerActivity.class);
            intent.putExtra("data", toString());
            activity.startActivity(intent);
            return;
        }
        InternetReader internetReader = new InternetReader(activity);
        internetReader.setUrl("functions.php?getlanguagetabs=true");
        internetReader.addParams("topicid", getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Loading lessons");
        internetReader.setOnInternetCompleteListener(response -> {
            sectionArrayList.clear();
            sectionArrayList.addAll(Section.parse(response));
            Intent intent = new Intent(activity, TopicViewerActivity.class);
            intent.putExtra("data", toString());
            activity.startActivity(intent);
        });
        internetReader.setOnErrorListener(error -> {
            activity.toast("Could not connect");
        });
        internetReader.start();
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", getId());
            object.put("title", getTitle());
            JSONArray sections = new JSONArray();
            for (Section section : sectionArrayList) {
                sections.put(section.toJSONObject());
            }
            object.put("sections", sections);
        } catch (JSONException e) {
        }
        return object.toString();
    }
}
