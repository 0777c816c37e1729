// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2), not served: a player over android.media.MediaPlayer with the members the app calls.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each prepare makes a new MediaPlayer for the source (a URI without scheme is a file path).
 * Events come on the main thread: onPlayerStateChanged on every state or playWhenReady change,
 * onLoadCompleted when prepared, onRenderedFirstFrame when playback first starts after a prepare,
 * onPlayerError when MediaPlayer fails.
 */
public class SimpleExoPlayer implements Player {
    private final Context context;
    private final CopyOnWriteArrayList<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<AnalyticsListener> analyticsListeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady = false;
    private boolean isFirstFrameRendered = false;
    private float volume = 1;

    SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void addAnalyticsListener(AnalyticsListener listener) {
        analyticsListeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        releaseMediaPlayer();
        isFirstFrameRendered = false;
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(mp -> {
            mp.setVolume(volume, volume);
            // This stub reports a single load per prepare, when MediaPlayer is ready, where
            // ExoPlayer reports every load it completes.
            for (AnalyticsListener listener : analyticsListeners) {
                listener.onLoadCompleted(eventTime(), new MediaSourceEventListener.LoadEventInfo(), new MediaSourceEventListener.MediaLoadData());
            }
            setPlaybackState(STATE_READY);
            if (playWhenReady && mediaPlayer == mp) {
                startPlayback();
            }
        });
        player.setOnCompletionListener(mp -> setPlaybackState(STATE_ENDED));
        player.setOnErrorListener((mp, what, extra) -> {
            fail(new IOException("MediaPlayer error " + what + ", " + extra));
            return true;
        });
        if (surfaceHolder != null) {
            player.setDisplay(surfaceHolder);
        }
        try {
            Uri uri = mediaSource.getUri();
            if (uri.getScheme() == null) {
                player.setDataSource(uri.getPath());
            } else {
                player.setDataSource(context, uri);
            }
            setPlaybackState(STATE_BUFFERING);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail(e);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (playbackState == STATE_READY) {
            if (playWhenReady && !mediaPlayer.isPlaying()) {
                startPlayback();
            } else if (!playWhenReady && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    /**
     * A seek after the end brings the player back to READY, playing again if playWhenReady.
     */
    public void seekTo(long positionMs) {
        // This stub ignores a seek until the media is prepared; ExoPlayer keeps the position of a
        // seek made before or during preparation and starts playback from it.
        if (playbackState != STATE_READY && playbackState != STATE_ENDED) {
            return;
        }
        mediaPlayer.seekTo((int) positionMs);
        if (playbackState == STATE_ENDED) {
            setPlaybackState(STATE_READY);
            if (playWhenReady) {
                startPlayback();
            }
        }
    }

    public void stop() {
        releaseMediaPlayer();
        setPlaybackState(STATE_IDLE);
    }

    /**
     * The player is not used again: its MediaPlayer is freed and no listener is called any more.
     */
    public void release() {
        releaseMediaPlayer();
        playbackState = STATE_IDLE;
        listeners.clear();
        analyticsListeners.clear();
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (playbackState == STATE_READY || playbackState == STATE_ENDED) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * 0 until prepared.
     */
    public long getDuration() {
        // This stub gives 0 while the duration is unknown, where ExoPlayer gives C.TIME_UNSET.
        if (playbackState != STATE_READY && playbackState != STATE_ENDED) {
            return 0;
        }
        return mediaPlayer.getDuration();
    }

    public long getCurrentPosition() {
        if (playbackState != STATE_READY && playbackState != STATE_ENDED) {
            return 0;
        }
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * Where the video is shown (PlayerView hands over its surface); null shows it nowhere.
     */
    public void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
    }

    /**
     * Clears the surface only if it is the one in use.
     */
    public void clearVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
        if (this.surfaceHolder == surfaceHolder) {
            setVideoSurfaceHolder(null);
        }
    }

    private void startPlayback() {
        mediaPlayer.start();
        // This stub reports the first frame when playback first starts after a prepare, whether or
        // not a surface is attached, where ExoPlayer reports it when the first video frame is
        // actually rendered to the surface.
        if (!isFirstFrameRendered) {
            isFirstFrameRendered = true;
            for (AnalyticsListener listener : analyticsListeners) {
                listener.onRenderedFirstFrame(eventTime(), surfaceHolder == null ? null : surfaceHolder.getSurface());
            }
        }
    }

    private void setPlaybackState(int playbackState) {
        this.playbackState = playbackState;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    private void fail(Exception cause) {
        releaseMediaPlayer();
        setPlaybackState(STATE_IDLE);
        ExoPlaybackException error = new ExoPlaybackException("Could not play: " + cause.getMessage(), cause);
        for (Player.EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private AnalyticsListener.EventTime eventTime() {
        return new AnalyticsListener.EventTime(SystemClock.elapsedRealtime());
    }
}
