package com.norvivia.app.brassheritage.Object;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One slide of a smart lesson, read from the lesson's data.json: a JSON array of
 * {"type": ..., "content": ...}. The type is "image" (content: the image file), "text" (content:
 * the text), "question" (content: a revision question as Question JSON) or "empty".
 */
public class Slide {
    public static final String IMAGE = "image";
    public static final String TEXT = "text";
    public static final String QUESTION = "question";
    public static final String EMPTY = "empty";

    String type = EMPTY, content = "";
    private boolean selected = false;

    /**
     * A blank slide, shown before any slide of the lesson is selected.
     */
    public Slide() {
    }

    /**
     * A question given as a JSON object is kept as its JSON text.
     */
    public Slide(JSONObject object) {
        try {
            type = object.getString("type");
        } catch (Exception e) {
        }
        try {
            content = object.getString("content");
        } catch (Exception e) {
        }
    }

    /**
     * Text that is not a JSON array gives an empty list; elements that are not objects are skipped.
     */
    public static ArrayList<Slide> parse(String json) {
        ArrayList<Slide> slides = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    slides.add(new Slide(jsonArray.getJSONObject(i)));
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        return slides;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isImage() {
        return type.equalsIgnoreCase(IMAGE);
    }

    public boolean isText() {
        return type.equalsIgnoreCase(TEXT);
    }

    public boolean isEmpty() {
        return type.equalsIgnoreCase(EMPTY);
    }

    public boolean isRevisionQuestion() {
        return type.equalsIgnoreCase(QUESTION);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
