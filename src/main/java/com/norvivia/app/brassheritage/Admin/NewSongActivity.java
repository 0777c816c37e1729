/*
 * Loads a song from the "data" extra into editable fields, lets the admin attach audio to each of
 * four voice parts, and saves the text fields. Each part row reads its audio URL from the song
 * JSON under the lowercased part name. Recording or picking a file sends the audio at once through
 * uploadPart, which writes the returned URL back under the same key and refreshes the row.
 * getSongTypes fills the type spinner and preselects the song's current type. saveSong sends
 * title, key and the chosen type id, and falls back to the stored type when no list item is
 * selected.
 */
package com.norvivia.app.brassheritage.Admin;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Object.SongType;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.Attachment;
import com.norvivia.app.brassheritage.Utils.DynamicMenuButton;
import com.norvivia.app.brassheritage.Utils.InternetReader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits a song (admin): title, key, type and the audio of its four voice parts. The "data" extra is
 * the song JSON, either just created by MainActivity or passed from a song list with "edit". A part's
 * audio is uploaded as soon as it is recorded or picked; SAVE sends the text fields.
 */
public class NewSongActivity extends ManagedActivity {

    /**
     * Starts as an empty object, so optString lookups give empty text when the extra is missing or
     * is not valid JSON; uploads then send an empty songid.
     */
    JSONObject song = new JSONObject();
    /**
     * Index-aligned with the spinner's names array, so a spinner position maps straight to a type
     * id.
     */
    final ArrayList<SongType> songTypeArrayList = new ArrayList<>();
    EditText titleView, keyView;
    Spinner typeSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_song);

        // A missing or malformed extra keeps the empty song, so the fields start blank.
        try {
            song = new JSONObject(getIntent().getStringExtra("data"));
        } catch (Exception e) {
        }

        setTitle(getIntent().getBooleanExtra("edit", false) ? "Edit Song" : "New Song");

        titleView = findViewById(R.id.song_title);
        keyView = findViewById(R.id.song_key);
        typeSpinner = findViewById(R.id.song_type);

        titleView.setText(song.optString("title"));
        keyView.setText(song.optString("key"));

        // The part names double as JSON keys once lowercased: "Bass" reads and writes
        // song["bass"].
        setUpPart(R.id.song_bass, "Bass");
        setUpPart(R.id.song_tenor, "Tenor");
        setUpPart(R.id.song_alto, "Alto");
        setUpPart(R.id.song_soprano, "Soprano");

        findViewById(R.id.song_save).setOnClickListener(v -> saveSong());

        getSongTypes();
    }

    /**
     * The row shows whether the part has audio; a tap offers to record it or pick a file.
     */
    private void setUpPart(int viewId, String part) {
        TextView partView = findViewById(viewId);
        showPartStatus(partView, part);
        partView.setOnClickListener(v -> {
            ArrayList<DynamicMenuButton> dynamicMenuButtons = new ArrayList<>();
            dynamicMenuButtons.add(new DynamicMenuButton("Record Audio", () -> {
                // The recorder's result is cast to Attachment so uploadPart can read its file
                // path.
                openAudioRecorder(part, result -> uploadPart(partView, part, (Attachment) result));
            }));
            dynamicMenuButtons.add(new DynamicMenuButton("Select From Files", () -> {
                // The file picker is limited to audio MIME types.
                selectFileFromPhone(attachment -> uploadPart(partView, part, attachment), "audio/*", false);
            }));
            showBottomSheet(part, dynamicMenuButtons, R.drawable.def_logo);
        });
    }

    private void showPartStatus(TextView partView, String part) {
        // A part counts as having audio when its key holds any non-empty text, such as the URL
        // stored by uploadPart.
        String url = song.optString(part.toLowerCase());
        partView.setText(part + ": " + (url.length() > 0 ? "audio added" : "no audio"));
    }

    /**
     * The reply is the URL of the uploaded audio, kept in the song so the row shows it; any other
     * reply is the server's refusal.
     */
    private void uploadPart(TextView partView, String part, Attachment attachment) {
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("brassheritage.php?uploadsongpart=true");
        Map<String, String> params = new HashMap<>();
        params.put("songid", song.optString("id"));
        params.put("part", part.toLowerCase());
        try {
            internetReader.addInputStreamBody(new File(attachment.getFilePath()));
        } catch (Exception e) {
        }
        internetReader.setParams(params);
        internetReader.setOnInternetCompleteListener(response -> {
            // On such a reply the song JSON is left unchanged, so the row keeps its previous
            // status.
            if (!response.startsWith("http")) {
                showAlert(response);
                return;
            }
            try {
                // Only the local JSON changes here; saveSong sends no part URLs, so this value
                // serves the row display.
                song.put(part.toLowerCase(), response);
            } catch (JSONException e) {
            }
            showPartStatus(partView, part);
            toast(part + " uploaded");
        });
        internetReader.setShowProgress(true);
        internetReader.setOnErrorListener(response -> toast("Could not connect"));
        internetReader.setProgressMessage("Uploading " + part);
        internetReader.uploadAllData();
    }

    private void getSongTypes() {
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("brassheritage.php?getsongtypes=true");
        internetReader.setOnInternetCompleteListener(response -> {
            songTypeArrayList.clear();
            songTypeArrayList.addAll(SongType.parse(response));
            String[] names = new String[songTypeArrayList.size()];
            // Stays 0 when no type id matches, case ignored, so the first type is preselected.
            int selection = 0;
            for (int i = 0; i < songTypeArrayList.size(); i++) {
                names[i] = songTypeArrayList.get(i).getName();
                if (songTypeArrayList.get(i).getId().equalsIgnoreCase(song.optString("type"))) {
                    selection = i;
                }
            }
            addItemsOnSpinner(typeSpinner, names, selection);
        });
        internetReader.setShowProgress(false);
        internetReader.setOnErrorListener(response -> toast("Could not connect"));
        // The listener clears the list before refilling it, so a second delivery of the response
        // does not duplicate the spinner entries.
        internetReader.loadFromCache("songtypes");
    }

    private void saveSong() {
        String title = titleView.getText().toString().trim();
        if (title.length() < 1) {
            toast("Enter the song title");
            return;
        }
        // Without loaded types the song keeps the type it has.
        String type = song.optString("type");
        // The bounds check covers an empty type list and a spinner with no selection, which
        // reports -1 (AdapterView.INVALID_POSITION).
        if (typeSpinner.getSelectedItemPosition() >= 0 && typeSpinner.getSelectedItemPosition() < songTypeArrayList.size()) {
            type = songTypeArrayList.get(typeSpinner.getSelectedItemPosition()).getId();
        }

        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("brassheritage.php?editsong=true");
        internetReader.addParams("songid", song.optString("id"));
        internetReader.addParams("title", title);
        internetReader.addParams("key", keyView.getText().toString().trim());
        internetReader.addParams("type", type);
        internetReader.setOnInternetCompleteListener(response -> {
            // Only the reply OK, in any letter case, counts as saved; any other text is shown in
            // an alert and the screen stays open for another try.
            if (response.equalsIgnoreCase("OK")) {
                toast("Song saved");
                finish();
            } else {
                showAlert(response);
            }
        });
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Saving song");
        internetReader.setOnErrorListener(response -> toast("Could not connect"));
        internetReader.start();
    }
}
