/*
 * Plays the bundled instructions video in a VideoView. A MediaController gives the standard
 * controls, and a separate button toggles play and pause and swaps its own icon. Playback starts
 * by itself once the video is prepared.
 */
package com.norvivia.app.brassheritage.Explore;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvivia.app.brassheritage.R;

public class OrientationActivity extends AppCompatActivity {

    VideoView videoView;
    ImageView playBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orientation);

        setTitle("Welcome to Diction Masters");

        setUpVideo();
    }


    //Setup the video
    private void setUpVideo(){
        videoView = findViewById(R.id.video_view);
        // Builds an android.resource URI from the package name and the raw resource id, so the
        // video is read from the app package itself.
        String videoPath = "android.resource://" + getPackageName() + "/" + R.raw.instructions;
        Uri uri = Uri.parse(videoPath);
        videoView.setVideoURI(uri);

        //create media controller
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        playBtn = findViewById(R.id.playBtn);
        playBtn.setOnClickListener(view -> {
            // The choice depends on the view's current playing state, so the same button pauses a
            // running video and starts a paused one.
            if(videoView.isPlaying()){
                videoView.pause();
                playBtn.setImageResource(R.drawable.mviewer_videoplay);
            }else {
                videoView.start();
                playBtn.setImageResource(R.drawable.ic_pause_white);
            }
        });

        // Starting in the prepared callback begins playback without a tap, as soon as the URI has
        // loaded.
        videoView.setOnPreparedListener(mediaPlayer -> videoView.start());
    }

}
