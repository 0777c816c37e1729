package com.norvivia.app.brassheritage.Object;

import com.example.jean.jcplayer.JcPlayerView;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.InternetReader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A song of the repertoire with one recording per voice part. Keys: id, title, key (the musical
 * key), type (song type id) and bass, tenor, alto, soprano (audio URLs of the parts). The JSON it
 * was built from is kept, so toString hands every key on to the song editor.
 */
public class Song {
    String id = "", title = "", key = "";
    private String bass = "", tenor = "", alto = "", soprano = "";
    JSONObject jsonObject;

    /**
     * Each key is read in its own try, so a missing key leaves only that field empty.
     */
    public Song(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
        try {
            id = jsonObject.getString("id");
        } catch (Exception e) {
        }
        try {
            title = jsonObject.getString("title");
        } catch (Exception e) {
        }
        try {
            key = jsonObject.getString("key");
        } catch (Exception e) {
        }
        try {
            bass = jsonObject.getString("bass");
        } catch (Exception e) {
        }
        try {
            tenor = jsonObject.getString("tenor");
        } catch (Exception e) {
        }
        try {
            alto = jsonObject.getString("alto");
        } catch (Exception e) {
        }
        try {
            soprano = jsonObject.getString("soprano");
        } catch (Exception e) {
        }
    }

    /**
     * Text that is not a JSON array gives an empty list; elements that are not objects are skipped.
     */
    public static ArrayList<Song> parse(String json) {
        ArrayList<Song> songs = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    songs.add(new Song(jsonArray.getJSONObject(i)));
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        return songs;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    /**
     * A part without a recording has an empty URL, which playAudio turns away with a toast.
     */
    public void playBass(ManagedActivity activity, JcPlayerView jcPlayerView) {
        new ActionUtil(activity).playAudio(bass, getTitle() + " - Bass", jcPlayerView);
    }

    public void playTenor(ManagedActivity activity, JcPlayerView jcPlayerView) {
        new ActionUtil(activity).playAudio(tenor, getTitle() + " - Tenor", jcPlayerView);
    }

    public void playAlto(ManagedActivity activity, JcPlayerView jcPlayerView) {
        new ActionUtil(activity).playAudio(alto, getTitle() + " - Alto", jcPlayerView);
    }

    public void playSoprano(ManagedActivity activity, JcPlayerView jcPlayerView) {
        new ActionUtil(activity).playAudio(soprano, getTitle() + " - Soprano", jcPlayerView);
    }

    /**
     * Deletes the song on the server. The list it came from is not reloaded.
     */
    public void delete(ManagedActivity activity) {
        InternetReader reader = new InternetReader(activity);
        reader.setUrl("brassheritage.php?deletesong=true");
        reader.addParams("songid", getId());
        reader.setShowProgress(true);
        reader.setProgressMessage("Deleting song");
        reader.setOnInternetCompleteListener(response -> {
            activity.toast("Song deleted");
        });
        reader.setOnErrorListener(response -> {
            activity.toast("Could not connect");
        });
        reader.start();
    }

    @Override
    public String toString() {
        return jsonObject.toString();
    }
}
