// Stand-in for the JcPlayer library (com.example.jean.jcplayer): a player view (title, play/pause button, seek bar) that plays its playlist with MediaPlayer.
package com.example.jean.jcplayer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Only a title, a play/pause button and a seek bar are built here in code. The library's player
 * view also has previous and next buttons and duration labels.
 */
public class JcPlayerView extends LinearLayout {

    public interface JcPlayerViewStatusListener {
        void onPausedStatus(JcStatus jcStatus);

        void onContinueAudioStatus(JcStatus jcStatus);

        void onPlayingStatus(JcStatus jcStatus);

        void onTimeChangedStatus(JcStatus jcStatus);

        void onCompletedAudioStatus(JcStatus jcStatus);

        void onPreparedAudioStatus(JcStatus jcStatus);
    }

    /**
     * onTimeChangedStatus is sent once a second while playing.
     */
    private static final int TIME_TICK = 1000;
    private static final String CHANNEL_ID = "jcplayer";
    private static final int NOTIFICATION_ID = 1501;

    final TextView titleView;
    final ImageButton playButton;
    final SeekBar seekBar;
    private final ArrayList<JcAudio> playlist = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private JcPlayerViewStatusListener statusListener;
    private MediaPlayer mediaPlayer;
    private JcAudio currentAudio;
    private boolean isPrepared = false;
    private int notificationIcon = 0;

    private final Runnable timeTicker = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && isPrepared && mediaPlayer.isPlaying()) {
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                if (statusListener != null) {
                    statusListener.onTimeChangedStatus(getStatus(JcStatus.PlayState.PLAYING));
                }
                handler.postDelayed(this, TIME_TICK);
            }
        }
    };

    public JcPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout controls = new LinearLayout(context);
        controls.setOrientation(HORIZONTAL);
        controls.setGravity(Gravity.CENTER_VERTICAL);
        playButton = new ImageButton(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setOnClickListener(v -> togglePlayPause());
        controls.addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && mediaPlayer != null && isPrepared) {
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {

            }
        });
        controls.addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void initPlaylist(List<JcAudio> audios) {
        playlist.clear();
        playlist.addAll(audios);
    }

    public List<JcAudio> getMyPlaylist() {
        return playlist;
    }

    /**
     * One listener at a time: registering replaces the previous one (callers register again on
     * every play).
     */
    public void registerStatusListener(JcPlayerViewStatusListener listener) {
        statusListener = listener;
    }

    /**
     * The notification (this small icon, the track title) is shown while a track plays.
     */
    public void createNotification(int iconResource) {
        notificationIcon = iconResource;
    }

    public void playAudio(JcAudio audio) {
        releasePlayer();
        currentAudio = audio;
        titleView.setText(audio.getTitle());
        seekBar.setProgress(0);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            isPrepared = true;
            seekBar.setMax(mp.getDuration());
            if (statusListener != null) {
                statusListener.onPreparedAudioStatus(getStatus(JcStatus.PlayState.PREPARING));
            }
            mp.start();
            playButton.setImageResource(android.R.drawable.ic_media_pause);
            showNotification();
            if (statusListener != null) {
                statusListener.onPlayingStatus(getStatus(JcStatus.PlayState.PLAYING));
            }
            handler.postDelayed(timeTicker, TIME_TICK);
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            handler.removeCallbacks(timeTicker);
            playButton.setImageResource(android.R.drawable.ic_media_play);
            seekBar.setProgress(seekBar.getMax());
            if (statusListener != null) {
                statusListener.onCompletedAudioStatus(getStatus(JcStatus.PlayState.COMPLETED));
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            stopPlayBack();
            return true;
        });
        try {
            mediaPlayer.setDataSource(audio.getPath());
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            stopPlayBack();
        }
    }

    public void stopPlayBack() {
        releasePlayer();
        playButton.setImageResource(android.R.drawable.ic_media_play);
        seekBar.setProgress(0);
        ((NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    private void togglePlayPause() {
        if (mediaPlayer == null) {
            if (currentAudio != null) {
                playAudio(currentAudio);
            } else if (!playlist.isEmpty()) {
                playAudio(playlist.get(0));
            }
            return;
        }
        if (!isPrepared) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(timeTicker);
            playButton.setImageResource(android.R.drawable.ic_media_play);
            if (statusListener != null) {
                statusListener.onPausedStatus(getStatus(JcStatus.PlayState.PAUSED));
            }
        } else {
            mediaPlayer.start();
            playButton.setImageResource(android.R.drawable.ic_media_pause);
            if (statusListener != null) {
                statusListener.onContinueAudioStatus(getStatus(JcStatus.PlayState.CONTINUED));
            }
            handler.postDelayed(timeTicker, TIME_TICK);
        }
    }

    private void releasePlayer() {
        handler.removeCallbacks(timeTicker);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isPrepared = false;
    }

    private JcStatus getStatus(JcStatus.PlayState playState) {
        if (mediaPlayer == null || !isPrepared) {
            return new JcStatus(playState, 0, 0);
        }
        return new JcStatus(playState, mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
    }

    /**
     * Unlike the library's notification, this one carries no playback buttons. It is removed only
     * by stopPlayBack, so it stays up after a pause or after a track completes.
     */
    private void showNotification() {
        if (notificationIcon == 0) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Audio player", NotificationManager.IMPORTANCE_LOW));
        }
        notificationManager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(getContext(), CHANNEL_ID)
                .setSmallIcon(notificationIcon)
                .setContentTitle(currentAudio.getTitle())
                .build());
    }
}
