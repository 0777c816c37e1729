/*
 * Records one take at a time into a file in the app's files folder and hands its path back on
 * SAVE. The single record button toggles by isRecording, which is set true only when Record
 * reports the RECORDING state through the listener, so a start that fails leaves it false. Every
 * take builds a new Record on the same recordFile path, and SAVE is disabled while a take runs and
 * enabled again when it stops.
 */
package com.norvivia.app.brassheritage.VoiceRecorder.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.Record;
import com.norvivia.app.brassheritage.Utils.RecordConfig;
import com.norvivia.app.brassheritage.Utils.RecordState;
import com.norvivia.app.brassheritage.Utils.RecordStateListener;

import java.io.File;

/**
 * Records one voice note for ManagedActivity.openAudioRecorder. The extra "title" names the
 * recording; SAVE returns RESULT_OK with the recorded file's path in the extra "result".
 */
public class ActivityVoiceRecorder extends ManagedActivity {
    /**
     * Replaced by a new Record on each start; stopRecording uses the latest one.
     */
    Record record;
    /**
     * Chosen once in onCreate, so every take and the saved result use this one path.
     */
    File recordFile;
    /**
     * Becomes true only from the RECORDING state callback and false in stopRecording; it decides
     * the button's action and whether onDestroy stops a take.
     */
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

        // One button for both actions: while a take runs it stops, otherwise it starts a new take
        // on the same file.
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
        record = new Record(new RecordConfig.Builder().setFilePath(recordFile.getAbsolutePath()).build());
        record.setRecordStateListener(new RecordStateListener() {
            @Override
            public void onStateChange(RecordState state) {
                if (state == RecordState.RECORDING) {
                    isRecording = true;
                    save.setEnabled(false);
                    record_btn.setText("STOP");
                    status.setText("Recording...");
                }
            }

            @Override
            public void onError(Exception error) {
                Log.d("ActivityVoiceRecorder", "could not record " + error);
                // Only a failure before RECORDING was reported gets a toast; errors during a
                // running take are just logged.
                if (!isRecording) {
                    toast("Could not start recording");
                }
            }

            @Override
            public void onRecording(short[] shorts, double fftPower) {
            }
        });
        record.start();
    }

    /**
     * Reached only while isRecording is true, so record holds the Record of the running take.
     */
    private void stopRecording() {
        record.stop();
        isRecording = false;
        save.setEnabled(true);
        record_btn.setText("RECORD AGAIN");
        status.setText("Recorded: " + recordFile.getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a take still running when the screen goes, so it is not left recording.
        if (isRecording) {
            stopRecording();
        }
    }
}
