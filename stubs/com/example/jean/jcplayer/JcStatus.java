// Stand-in for the JcPlayer library (com.example.jean.jcplayer): the state handed to status listeners.
package com.example.jean.jcplayer;

public class JcStatus {

    public enum PlayState {
        PREPARING, PLAYING, PAUSED, CONTINUED, COMPLETED, STOPPED
    }

    private final PlayState playState;
    private final long currentPosition;
    private final long duration;

    JcStatus(PlayState playState, long currentPosition, long duration) {
        this.playState = playState;
        this.currentPosition = currentPosition;
        this.duration = duration;
    }

    public PlayState getPlayState() {
        return playState;
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    public long getDuration() {
        return duration;
    }
}
