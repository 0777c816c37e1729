package com.norvivia.app.brassheritage.Utils;

import android.net.Uri;

/**
 * A file picked, recorded or listed with a post. type is "AUDIO", "IMAGE", "VIDEO" or "FILE".
 */
public class Attachment {
    public static final String[] AUDIO_FILTER = new String[]{"mp3", "wav", "m4a", "aac", "amr", "ogg", "3gp"};
    private static final String[] IMAGE_EXTENSIONS = new String[]{"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    private static final String[] VIDEO_EXTENSIONS = new String[]{"mp4", "3gp", "mkv", "webm", "avi", "mov"};

    private String id = "";
    private String name = "";
    private String type = "FILE";
    private String filePath = "";
    private Uri uri;
    private String url = "";
    private String imageUrl = "";
    private String directImageUrl = "";

    public Attachment() {

    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Falls back to the url when the post gave no direct image url ("d_url").
     */
    public String getDirectImageUrl() {
        return directImageUrl.isEmpty() ? url : directImageUrl;
    }

    public void setDirectImageUrl(String directImageUrl) {
        this.directImageUrl = directImageUrl;
    }

    /**
     * The last path segment of the direct image url, without its query, used as the local page
     * file name.
     */
    public String getExtractedFileName() {
        String link = getDirectImageUrl();
        int query = link.indexOf('?');
        if (query >= 0) {
            link = link.substring(0, query);
        }
        return link.substring(link.lastIndexOf('/') + 1);
    }

    /**
     * The text after the last dot of the name, in lower case.
     */
    public static String extensionOf(String fileName) {
        return fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
    }

    public void guessFileTypeFromName(String fileName) {
        String extension = extensionOf(fileName);
        if (contains(IMAGE_EXTENSIONS, extension)) {
            type = "IMAGE";
        } else if (contains(AUDIO_FILTER, extension)) {
            type = "AUDIO";
        } else if (contains(VIDEO_EXTENSIONS, extension)) {
            type = "VIDEO";
        } else {
            type = "FILE";
        }
    }

    private static boolean contains(String[] extensions, String extension) {
        for (String e : extensions) {
            if (e.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    public boolean isImage() {
        return type.equalsIgnoreCase("IMAGE");
    }
}
