package com.norvivia.app.brassheritage.VoiceRecorder;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;

import com.norvivia.app.brassheritage.Utils.Record;
import com.norvivia.app.brassheritage.Utils.RecordConfig;

import java.io.File;

/**
 * Records the microphone while it runs. Started with startService and stopped with stopService;
 * on stop the recording is saved in DBHelper, which tells the screen that asked for it.
 */
public class RecordingService extends Service {

    private Record mRecorder;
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
        mRecorder = new Record(new RecordConfig.Builder().setFilePath(mFilePath).build());
        mRecorder.start();
        mStartingTimeMillis = SystemClock.elapsedRealtime();
    }

    /**
     * The recording is saved even when nothing was captured (Record leaves an empty file then).
     */
    public void stopRecording() {
        mRecorder.stop();
        mRecorder = null;
        mDatabase.addRecording(mFileName, mFilePath, SystemClock.elapsedRealtime() - mStartingTimeMillis);
    }
}
