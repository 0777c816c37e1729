package com.norvivia.app.brassheritage.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Remembers which lessons have been listed (savePost) and which have been opened
 * (updateLessonStatus), one row per post id, so lists can mark unopened lessons as new.
 */
public class PostTrackingDbase extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "post_tracking_db";
    public static final String CREATE_POSTS_TABLE = "CREATE TABLE posts ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "postid TEXT UNIQUE,"
            + "viewed INTEGER DEFAULT 0"
            + ")";
    private static final int DATABASE_VERSION = 1;

    public PostTrackingDbase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_POSTS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS posts");
        onCreate(db);
    }

    /**
     * A post already saved keeps its viewed flag.
     */
    public void savePost(String postId) {
        ContentValues values = new ContentValues();
        values.put("postid", postId);
        values.put("viewed", 0);
        this.getWritableDatabase().insertWithOnConflict("posts", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void updateLessonStatus(String postId) {
        savePost(postId);
        this.getWritableDatabase().execSQL("UPDATE posts SET viewed = 1 WHERE postid = ?", new Object[]{postId});
    }

    public boolean isViewed(String postId) {
        try (Cursor cursor = this.getReadableDatabase().rawQuery("SELECT viewed FROM posts WHERE postid = ?", new String[]{postId})) {
            return cursor.moveToFirst() && cursor.getInt(0) == 1;
        }
    }

    public int getDbaseSize() {
        try (Cursor cursor = this.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM posts", null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }
}
