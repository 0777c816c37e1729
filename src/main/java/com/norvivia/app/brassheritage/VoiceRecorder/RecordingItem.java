package com.norvivia.app.brassheritage.VoiceRecorder;

/**
 * One saved recording: its row id, file name, file path, length in milliseconds and the time it
 * was added (milliseconds since the epoch).
 */
public class RecordingItem {
    private int id;
    private String name = "";
    private String filePath = "";
    private long length;
    private long time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
