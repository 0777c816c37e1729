// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2), not served: the error handed to Player.EventListener.onPlayerError.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
