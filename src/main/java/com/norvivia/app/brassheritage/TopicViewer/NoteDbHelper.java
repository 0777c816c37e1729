/*
 * Keeps per-lesson notes in a local SQLite table named favorites, keyed by post id. addNote first
 * calls noteExists, then either updates the stored text or inserts a new row with the post id,
 * title and note. getNote reads the text back and returns an empty string when no usable row
 * matches. Every method opens the writable database through SQLiteOpenHelper.
 */
package com.norvivia.app.brassheritage.TopicViewer;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvivia.app.brassheritage.Blog.News;
import com.norvivia.app.brassheritage.ManagedActivity;

public class NoteDbHelper extends SQLiteOpenHelper {
    // Database version.
    private static final int DATABASE_VERSION = 1;
    // Database name.
    public static final String DATABASE_NAME = "my_notes_db";
    /**
     * The id column auto-increments as the row key, while every query matches on postid, and
     * addNote keeps one row per postid by updating when a row already exists.
     */
    public final String CREATE_FAVORITE_TABLE
            = "CREATE TABLE favorites ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "postid TEXT,"
            + "title TEXT,"
            + "data TEXT)";

    ManagedActivity managedActivity;
    public NoteDbHelper(ManagedActivity managedActivity) {
        super(managedActivity, DATABASE_NAME, null, DATABASE_VERSION);
        this.managedActivity = managedActivity;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_FAVORITE_TABLE);
    }

    /**
     * Any version increase discards all stored notes, because the table is dropped and then
     * recreated empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        // Drop tables
        db.execSQL("DROP TABLE IF EXISTS favorites");

        // Create tables again
        onCreate(db);
    }

    public boolean noteExists(String noteid){
        String mquery = "SELECT id FROM favorites where postid = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        try (Cursor cur = db.rawQuery(mquery, new String[]{String.valueOf(noteid)})) {
            // This returns true only when a matching row exists and its id text is non-empty, and
            // with several matching rows only the first one is checked.
            return cur.moveToFirst() && cur.getString(0).length() > 0;
        }
    }

    public String getNote(String noteid){
        String mquery = "SELECT data FROM favorites where postid = ?";

        SQLiteDatabase db = this.getWritableDatabase();
        try (Cursor cur = db.rawQuery(mquery, new String[]{String.valueOf(noteid)})) {
            // Only the first matching row is read, and an empty data value, no row, or a failed
            // column lookup all return an empty string.
            if (cur.moveToFirst() && cur.getString(0).length() > 0){
                try {
                    return cur.getString(cur.getColumnIndex("data"));

                }catch (Exception e){
                    return "";
                }
            }
            return "";
        }
    }

    /**
     * news supplies the postid key and the title stored on insert, while an update changes only
     * the data column and leaves the stored title as it was.
     */
    public void addNote(News news, String note) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (noteExists(news.getId())){
            db.execSQL("update favorites set data = ? where postid = ?",
                    new Object[]{String.valueOf(note), String.valueOf(news.getId())});
        }else {
            ContentValues values = new ContentValues();

            values.put("postid", news.getId());
            values.put("title", news.getTitle());
            values.put("data", note);
            db.insert("favorites", null, values);
        }
    }
}
