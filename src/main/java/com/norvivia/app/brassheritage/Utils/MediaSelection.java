package com.norvivia.app.brassheritage.Utils;

/**
 * A recorded or picked media file handed to ManagedActivity.showPostSheet. The path may be null
 * when the recording could not be saved.
 */
public class MediaSelection {
    private String filePath;

    public MediaSelection(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
