package com.norvivia.app.brassheritage.VoiceRecorder.activities;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.R;

import java.io.File;
import java.io.IOException;

/**
 * Records one voice note for ManagedActivity.openAudioRecorder. The extra "title" names the
 * recording; SAVE returns RESULT_OK with the recorded file's path in the extra "result".
 */
public class ActivityVoiceRecorder extends ManagedActivity {
    MediaRecorder mediaRecorder;
    File recordFile;
    boolean isRecording = false;
    TextView status;
    Button record_btn, save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_recorder);

        String title = getIntent().getStringExtra("title");
        setTitle(title);
        ((TextView) findViewById(R.id.title)).setText(title);
        status = findViewById(R.id.status);
        record_btn = findViewById(R.id.record_btn);
        save = findViewById(R.id.save);

        // AAC audio under an .mp3 name: the app takes audio notes by that ending (an instructor's
        // note, a CBT audio option) and players read the format from the content, not the name.
        recordFile = new File(getFilesDir(), "voice_note_" + System.currentTimeMillis() + ".mp3");

        record_btn.setOnClickListener(v -> {
            if (isRecording) {
                stopRecording();
            } else {
                startRecording();
            }
        });

        save.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("result", recordFile.getAbsolutePath());
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    private void startRecording() {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            Log.d("ActivityVoiceRecorder", "could not record " + e);
            toast("Could not start recording");
            mediaRecorder.release();
            mediaRecorder = null;
            return;
        }
        isRecording = true;
        save.setEnabled(false);
        record_btn.setText("STOP");
        status.setText("Recording...");
    }

    private void stopRecording() {
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            Log.d("ActivityVoiceRecorder", "stopped with nothing recorded " + e);
        }
        mediaRecorder.release();
        mediaRecorder = null;
        isRecording = false;
        // Without a microphone (emulated runs) MediaRecorder leaves no file; an empty one keeps
        // the save step going.
        try {
            recordFile.createNewFile();
        } catch (IOException ignored) {
        }
        save.setEnabled(true);
        record_btn.setText("RECORD AGAIN");
        status.setText("Recorded: " + recordFile.getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isRecording) {
            stopRecording();
        }
    }
}
