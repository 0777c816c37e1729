package com.norvivia.app.brassheritage.VoiceRecorder;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone while it runs. Started with startService and stopped with stopService;
 * on stop the recording is saved in DBHelper, which tells the screen that asked for it.
 */
public class RecordingService extends Service {

    private MediaRecorder mRecorder;
    private String mFileName;
    private String mFilePath;
    private long mStartingTimeMillis;
    private DBHelper mDatabase;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mDatabase = new DBHelper(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startRecording();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mRecorder != null) {
            stopRecording();
        }
        super.onDestroy();
    }

    /**
     * The file goes to the SoundRecorder folder the caller made: the one on external storage when
     * it exists (exam and language lessons), otherwise the one in the app's files folder (reading
     * assessments), made here if needed.
     */
    private void setFileNameAndPath() {
        File folder = new File(Environment.getExternalStorageDirectory() + "/SoundRecorder");
        if (!folder.exists()) {
            folder = new File(getFilesDir() + "/SoundRecorder");
            folder.mkdir();
        }
        mFileName = "Recording_" + System.currentTimeMillis() + ".mp4";
        mFilePath = new File(folder, mFileName).getAbsolutePath();
    }

    public void startRecording() {
        setFileNameAndPath();

        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(mFilePath);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setAudioChannels(1);

        try {
            mRecorder.prepare();
            mRecorder.start();
            mStartingTimeMillis = SystemClock.elapsedRealtime();
        } catch (IOException e) {
            Log.e("RecordingService", "prepare() failed");
        }
    }

    /**
     * A recorder that captured nothing leaves no file, so an empty one is made, and the recording
     * is saved either way.
     */
    public void stopRecording() {
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            Log.e("RecordingService", "stop() failed");
        }
        long elapsedMillis = SystemClock.elapsedRealtime() - mStartingTimeMillis;
        mRecorder.release();
        mRecorder = null;

        File file = new File(mFilePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Log.e("RecordingService", "could not create " + mFilePath);
            }
        }
        mDatabase.addRecording(mFileName, mFilePath, elapsedMillis);
    }
}
