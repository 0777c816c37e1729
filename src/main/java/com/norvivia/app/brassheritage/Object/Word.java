package com.norvivia.app.brassheritage.Object;

import android.content.Intent;

import com.norvivia.app.brassheritage.Dashboard.WordViewerActivity;
import com.norvivia.app.brassheritage.ManagedActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A word of the word list. Keys: id, word, meaning and file (the pronunciation audio URL). The JSON
 * it was built from is kept, so a bookmarked word is stored and rebuilt with every key.
 */
public class Word {
    String id = "", word = "", meaning = "", fileURL = "";
    JSONObject jsonObject;

    /**
     * Each key is read in its own try, so a missing key leaves only that field empty.
     */
    public Word(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
        try {
            id = jsonObject.getString("id");
        } catch (Exception e) {
        }
        try {
            word = jsonObject.getString("word");
        } catch (Exception e) {
        }
        try {
            meaning = jsonObject.getString("meaning");
        } catch (Exception e) {
        }
        try {
            fileURL = jsonObject.getString("file");
        } catch (Exception e) {
        }
    }

    /**
     * Text that is not a JSON array gives an empty list; elements that are not objects are skipped.
     */
    public static ArrayList<Word> parse(String json) {
        ArrayList<Word> words = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    words.add(new Word(jsonArray.getJSONObject(i)));
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        return words;
    }

    public String getId() {
        return id;
    }

    public String getWord() {
        return word;
    }

    public String getMeaning() {
        return meaning;
    }

    public boolean hasMeaning() {
        return getMeaning().trim().length() > 0;
    }

    public String getFileURL() {
        return fileURL;
    }

    /**
     * The pronunciation is kept in the app-private "Words" folder, which is created on first use,
     * e.g. Words/12.mp3 for word 12.
     */
    public File getDownloadPath(ManagedActivity activity) {
        File root = new File(activity.getFilesDir(), "Words");
        if (!root.exists()) {
            root.mkdirs();
        }
        return new File(root, getId() + ".mp3");
    }

    public void viewWord(ManagedActivity activity) {
        Intent intent = new Intent(activity, WordViewerActivity.class);
        intent.putExtra("data", toString());
        activity.startActivity(intent);
    }

    @Override
    public String toString() {
        return jsonObject.toString();
    }
}
