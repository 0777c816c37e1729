package com.norvivia.app.brassheritage.Object;

import android.os.Handler;
import android.os.Looper;

import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Utils.DynamicRecyclerAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One lesson of a language tab: the instructor's recording (or video) and the user's own recording
 * of it. Keys: id, title, file (instructor audio or video URL), voicenote (the user's uploaded
 * recording URL, "" if none) and type ("VIDEO" for a video lesson). The remaining fields are the
 * row's playing and recording state.
 */
public class SubTopic {
    public static final String VIDEO = "VIDEO";

    String id = "", title = "", file = "", voiceNote = "", type = "";
    private boolean isBuffering, isPlaying, isPlayingUserRecording, isUserBuffering;
    private boolean recordingVoice, selected, uploading, userRecordingClicked;
    private int progress = 0;
    private String waitingMessage = "Loading", recordingMessage = "Recording 00:00";

    /**
     * Each key is read in its own try, so a missing key leaves only that field empty.
     */
    public SubTopic(JSONObject object) {
        try {
            id = object.getString("id");
        } catch (Exception e) {
        }
        try {
            title = object.getString("title");
        } catch (Exception e) {
        }
        try {
            file = object.getString("file");
        } catch (Exception e) {
        }
        try {
            voiceNote = object.getString("voicenote");
        } catch (Exception e) {
        }
        try {
            type = object.getString("type");
        } catch (Exception e) {
        }
    }

    /**
     * Text that is not a JSON array gives an empty list; elements that are not objects are skipped.
     */
    public static ArrayList<SubTopic> parse(String json) {
        ArrayList<SubTopic> subTopics = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    subTopics.add(new SubTopic(jsonArray.getJSONObject(i)));
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        return subTopics;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getFile() {
        return file;
    }

    public String getVoiceNote() {
        return voiceNote;
    }

    public boolean isVideo() {
        return type.equalsIgnoreCase(VIDEO);
    }

    /**
     * The video of a video lesson is its file.
     */
    public String findLanguageFile(ManagedActivity activity) {
        return getFile();
    }

    public boolean getIsBuffering() {
        return isBuffering;
    }

    public void setIsBuffering(boolean isBuffering) {
        this.isBuffering = isBuffering;
    }

    public boolean getIsPlaying() {
        return isPlaying;
    }

    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public boolean getIsPlayingUserRecording() {
        return isPlayingUserRecording;
    }

    public void setIsPlayingUserRecording(boolean isPlayingUserRecording) {
        this.isPlayingUserRecording = isPlayingUserRecording;
    }

    public boolean getIsUserBuffering() {
        return isUserBuffering;
    }

    public void setIsUserBuffering(boolean isUserBuffering) {
        this.isUserBuffering = isUserBuffering;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isRecordingVoice() {
        return recordingVoice;
    }

    public void setRecordingVoice(boolean recordingVoice) {
        this.recordingVoice = recordingVoice;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isUploading() {
        return uploading;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    public boolean isUserRecordingClicked() {
        return userRecordingClicked;
    }

    public void setUserRecordingClicked(boolean userRecordingClicked) {
        this.userRecordingClicked = userRecordingClicked;
    }

    public String getWaitingMessage() {
        return waitingMessage;
    }

    public String getRecordingMessage() {
        return recordingMessage;
    }

    /**
     * While either track buffers, the waiting message cycles "Loading", "Loading.", "Loading.." and
     * "Loading..." every half second. Once buffering ends it reads "Playing...".
     */
    public void showWaitAnimation(ManagedActivity activity, DynamicRecyclerAdapter adapter) {
        Handler handler = new Handler(Looper.getMainLooper());
        int[] dots = {0};
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getIsBuffering() || getIsUserBuffering()) {
                    waitingMessage = "Loading" + "...".substring(0, dots[0] % 4);
                    dots[0]++;
                    handler.postDelayed(this, 500);
                } else {
                    waitingMessage = "Playing...";
                }
                activity.runOnUiThread(adapter::notifyDataSetChanged);
            }
        });
    }

    /**
     * While the voice is being recorded, the recording message counts the seconds, e.g.
     * "Recording 01:05", once a second.
     */
    public void startTimer(ManagedActivity activity, DynamicRecyclerAdapter adapter) {
        Handler handler = new Handler(Looper.getMainLooper());
        int[] seconds = {0};
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isRecordingVoice()) {
                    return;
                }
                recordingMessage = "Recording " + String.format("%02d", seconds[0] / 60) + ":" + String.format("%02d", seconds[0] % 60);
                seconds[0]++;
                activity.runOnUiThread(adapter::notifyDataSetChanged);
                handler.postDelayed(this, 1000);
            }
        });
    }
}
