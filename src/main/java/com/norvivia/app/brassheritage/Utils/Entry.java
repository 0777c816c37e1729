/*
 * Instances are built either in code through the constructors, which chain from the two-argument
 * one, or from server JSON through parse. subtitle and imageURL default to empty strings, while
 * category stays null unless it is given.
 */
package com.norvivia.app.brassheritage.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A menu or tile row: a text, an optional subtitle, a drawable (0 = none) or a web image, and the
 * action run when it is tapped. Campus deals from the server are read with the keys title,
 * subtitle, image (url) and category.
 */
public class Entry {
    public interface OnSideClickListener {
        void onSideClick();
    }

    private String text;
    /**
     * An empty default, so callers get "" rather than null when no subtitle is given.
     */
    private String subtitle = "";
    private int image;
    private String imageURL = "";
    /**
     * Null unless parse found a category key.
     */
    private String category;
    private OnSideClickListener onSideClickListener;

    public Entry(String text, int imageRes) {
        this.text = text;
        this.image = imageRes;
    }

    public Entry(String text, String subtitle, int imageRes) {
        this(text, imageRes);
        this.subtitle = subtitle;
    }

    public Entry(String text, String subtitle, int imageRes, OnSideClickListener onSideClickListener) {
        this(text, subtitle, imageRes);
        this.onSideClickListener = onSideClickListener;
    }

    /**
     * Returns this, so a listener can be chained onto a constructor call.
     */
    public Entry setOnSideClickListener(OnSideClickListener onSideClickListener) {
        this.onSideClickListener = onSideClickListener;
        return this;
    }

    /**
     * A listener must have been set first; without one this call throws a NullPointerException.
     */
    public void onSideClick() {
        onSideClickListener.onSideClick();
    }

    public String getText() {
        return text;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getImage() {
        return image;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Elements that are not JSON objects are skipped. For example, [{"title":"A"}, 5,
     * {"title":"B","category":"x"}] gives two entries, A with a null category and B with "x".
     */
    public static ArrayList<Entry> parse(JSONArray array) {
        ArrayList<Entry> entries = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object == null) {
                continue;
            }
            // Parsed entries always have drawable 0 and show their image through imageURL instead;
            // a missing title or subtitle becomes "".
            Entry entry = new Entry(object.optString("title", ""), object.optString("subtitle", ""), 0);
            entry.imageURL = object.optString("image", "");
            if (object.has("category")) {
                entry.category = object.optString("category");
            }
            entries.add(entry);
        }
        return entries;
    }
}
