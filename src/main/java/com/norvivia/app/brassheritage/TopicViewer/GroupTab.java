package com.norvivia.app.brassheritage.TopicViewer;

import com.norvivia.app.brassheritage.Blog.News;
import com.norvivia.app.brassheritage.LessonCreator.LessonTrackerDbase;
import com.norvivia.app.brassheritage.ManagedActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One tab of a channel. Keys: id, tab_name, level and posts (the tab's lessons, each a News JSON
 * object). The smart-lesson tab is made locally and lists the smart lessons saved on the device.
 */
public class GroupTab {
    public static final String SMART_LESSON_ID = "smartlessons";

    String id = "", name = "", level = "";
    private JSONArray posts = new JSONArray();
    private boolean selected = false;
    private boolean smartLesson = false;

    public GroupTab(String id, String name, String level) {
        this.id = id;
        this.name = name;
        this.level = level;
    }

    /**
     * Like Group, a tab missing "id", "tab_name" or "level" is skipped. "posts" is optional. A null
     * array (a reply without tabs) gives an empty list.
     */
    public static ArrayList<GroupTab> parse(JSONArray tabs) {
        ArrayList<GroupTab> groupTabs = new ArrayList<>();
        if (tabs == null) {
            return groupTabs;
        }
        for (int i = 0; i < tabs.length(); i++) {
            try {
                JSONObject tab = tabs.getJSONObject(i);
                GroupTab groupTab = new GroupTab(tab.getString("id"), tab.getString("tab_name"), tab.getString("level"));
                try {
                    groupTab.posts = tab.getJSONArray("posts");
                } catch (Exception e) {
                }
                groupTabs.add(groupTab);
            } catch (Exception e) {
            }
        }
        return groupTabs;
    }

    /**
     * A new tab on every call, to be appended after the channel's own tabs.
     */
    public static GroupTab getSmartLessonTab() {
        GroupTab groupTab = new GroupTab(SMART_LESSON_ID, "Smart Lessons", "");
        groupTab.smartLesson = true;
        return groupTab;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLevel() {
        return level;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSmartLesson() {
        return smartLesson;
    }

    /**
     * The tab's lessons in order, each filed under groupId. For the smart-lesson tab these are the
     * smart lessons of this channel saved on the device. A post that is not a JSON object is
     * skipped.
     */
    public ArrayList<News> getPostArrayList(String groupId) {
        if (isSmartLesson()) {
            return new LessonTrackerDbase(ManagedActivity.getInstance()).getLessonsByGroup(groupId);
        }
        ArrayList<News> newsArrayList = new ArrayList<>();
        for (int i = 0; i < posts.length(); i++) {
            try {
                News news = new News(posts.getJSONObject(i));
                news.setGroupID(groupId);
                newsArrayList.add(news);
            } catch (Exception e) {
            }
        }
        return newsArrayList;
    }
}
