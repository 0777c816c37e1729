package com.norvivia.app.brassheritage.Utils;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone into the config's file with MediaRecorder (AAC in MPEG-4, whatever the
 * file's extension). start and stop report RECORDING and STOP to the state listener; a failure
 * goes to its onError. onRecording is not called. After stop the file is there, empty when no
 * sound reached the recorder (no microphone).
 */
public class Record {
    private final RecordConfig config;
    private RecordStateListener recordStateListener;
    private MediaRecorder mediaRecorder;

    public Record(RecordConfig config) {
        this.config = config;
    }

    public void setRecordStateListener(RecordStateListener recordStateListener) {
        this.recordStateListener = recordStateListener;
    }

    public String getFilePath() {
        return config.getFilePath();
    }

    public void start() {
        File file = new File(config.getFilePath());
        file.getParentFile().mkdirs();
        mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioSamplingRate(config.getSamplingRate());
            mediaRecorder.setAudioChannels(config.getChannelCount());
            mediaRecorder.setAudioEncodingBitRate(config.getBitrate());
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
            changeState(RecordState.RECORDING);
        } catch (IOException | RuntimeException e) {
            mediaRecorder.release();
            mediaRecorder = null;
            if (recordStateListener != null) {
                recordStateListener.onError(e);
            }
        }
    }

    public void stop() {
        if (mediaRecorder == null) {
            return;
        }
        try {
            mediaRecorder.stop();
            changeState(RecordState.STOP);
        } catch (RuntimeException e) {
            // stop() fails when no audio was captured yet.
            if (recordStateListener != null) {
                recordStateListener.onError(e);
            }
        } finally {
            mediaRecorder.release();
            mediaRecorder = null;
            try {
                new File(config.getFilePath()).createNewFile();
            } catch (IOException ignored) {
            }
        }
    }

    private void changeState(RecordState state) {
        if (recordStateListener != null) {
            recordStateListener.onStateChange(state);
        }
    }
}
