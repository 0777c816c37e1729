package com.norvivia.app.brassheritage.VoiceRecorder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.norvivia.app.brassheritage.VoiceRecorder.listeners.OnDatabaseChangedListener;

// Stores the voice recordings made by RecordingService until the screen that asked for them has
// uploaded them
public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "saved_recordings.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Shared by every instance: the screen that registered last is told about new recordings.
     */
    private static OnDatabaseChangedListener mOnDatabaseChangedListener;

    public static final String CREATE_RECORDINGS_TABLE = "CREATE TABLE saved_recordings (id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "recording_name TEXT," +
            "file_path TEXT," +
            "length INTEGER," +
            "time_added INTEGER)";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_RECORDINGS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS saved_recordings");
        onCreate(db);
    }

    public static void setOnDatabaseChangedListener(OnDatabaseChangedListener listener) {
        mOnDatabaseChangedListener = listener;
    }

    /**
     * Rows are counted in the order they were added, so the newest recording is at getCount() - 1.
     * A position with no row gives null.
     */
    public RecordingItem getItemAt(int position) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM saved_recordings ORDER BY id", null);
        RecordingItem item = null;
        if (cursor.moveToPosition(position)) {
            item = new RecordingItem();
            item.setId(cursor.getInt(cursor.getColumnIndex("id")));
            item.setName(cursor.getString(cursor.getColumnIndex("recording_name")));
            item.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
            item.setLength(cursor.getLong(cursor.getColumnIndex("length")));
            item.setTime(cursor.getLong(cursor.getColumnIndex("time_added")));
        }
        cursor.close();
        return item;
    }

    public int getCount() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT id FROM saved_recordings", null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public void removeItemWithId(int id) {
        getWritableDatabase().execSQL("DELETE FROM saved_recordings WHERE id = ?", new Object[]{id});
    }

    /**
     * Saves a finished recording and then tells the registered listener on the main thread.
     */
    public long addRecording(String recordingName, String filePath, long length) {
        ContentValues cv = new ContentValues();
        cv.put("recording_name", recordingName);
        cv.put("file_path", filePath);
        cv.put("length", length);
        cv.put("time_added", System.currentTimeMillis());
        long rowId = getWritableDatabase().insert("saved_recordings", null, cv);

        new Handler(Looper.getMainLooper()).post(() -> {
            if (mOnDatabaseChangedListener != null) {
                mOnDatabaseChangedListener.onNewDatabaseEntryAdded();
            }
        });
        return rowId;
    }
}
