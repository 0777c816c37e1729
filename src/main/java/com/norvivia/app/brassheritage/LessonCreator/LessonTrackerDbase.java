/*
 * Keeps lessons saved on the device in one SQLite table named lessons. saveLesson checks
 * lessonExists first, then either updates the stored path or inserts a full row; the read methods
 * map each row to a News object. The schema is at version 3, and onUpgrade drops and recreates the
 * table, so an upgrade discards every saved lesson.
 */
package com.norvivia.app.brassheritage.LessonCreator;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvivia.app.brassheritage.Blog.News;
import com.norvivia.app.brassheritage.Global;
import com.norvivia.app.brassheritage.ManagedActivity;

import java.util.ArrayList;

import org.json.JSONObject;

// Stores lessons saved on the device
public class LessonTrackerDbase extends SQLiteOpenHelper {
    //creating the database
    private static final String DATABASE_NAME = "lesson_db";
    /**
     * Raising this value makes onUpgrade run on existing installs, and onUpgrade deletes all saved
     * rows.
     */
    private static final int DATABASE_VERSION = 3;
    private ManagedActivity managedActivity;

    public LessonTrackerDbase(ManagedActivity managedActivity) {
        super(managedActivity,
                DATABASE_NAME,
                null,
                DATABASE_VERSION);

        this.managedActivity = managedActivity;
    }

    //creating the lessons table
    public static final String CREATE_DOWNLOAD_TABLE = "CREATE TABLE lessons (id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "lesson_id TEXT," +
            "group_id TEXT," +
            "group_name TEXT," +
            "title TEXT," +
            "subtitle TEXT," +
            "lessonpath TEXT," +
            "snapshot TEXT," +
            "last_access TEXT)";

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_DOWNLOAD_TABLE);
    }

    /**
     * For a lesson_id that already exists, only lessonpath is updated, so the title, snapshot and
     * last_access keep the values from the first save. A new lesson takes id, group_id,
     * group_name, title and subtitle from the JSON and its last_access from Global.getDate(). Any
     * failure is rethrown as a RuntimeException.
     */
    public void saveLesson(JSONObject lesson, String snapshot, String lessonPath) {
        try {
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            // lesson_id stays unique only because of this check; the table has no unique
            // constraint on that column.
            if (lessonExists(lesson.getString("id"))) {

                String sql = "update lessons set lessonpath = ? where lesson_id = ?";
                sqLiteDatabase.execSQL(sql, new Object[]{lessonPath, lesson.getString("id")});

                return;
            }

            ContentValues contentValues = new ContentValues();
            // If any of these keys is missing, getString throws and the catch below hands the
            // failure on to the caller.
            contentValues.put("lesson_id", lesson.getString("id"));
            contentValues.put("group_id", lesson.getString("group_id"));
            contentValues.put("group_name", lesson.getString("group_name"));
            contentValues.put("title", lesson.getString("title"));
            contentValues.put("subtitle", lesson.getString("subtitle"));
            contentValues.put("snapshot", snapshot);
            contentValues.put("lessonpath", lessonPath);
            contentValues.put("last_access", Global.getDate());

            sqLiteDatabase.insertOrThrow("lessons", null, contentValues);

        } catch (Exception e) {
            throw new RuntimeException("Could not save the lesson", e);
        }
    }


    /**
     * Returns every row of the group, in no set order, with subtitle mapped to excerpt, snapshot
     * to image and lessonpath to attachmentPath. The loop runs getCount times and advances the
     * cursor each pass, so an empty result gives an empty list.
     */
    public ArrayList<News> getLessonsByGroup(String id) {
        ArrayList<News> list = new ArrayList<>();

        String sql = "SELECT * FROM lessons where group_id = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{id});
        cursor.moveToFirst();

        for (int i = 0; i < cursor.getCount(); i++) {

            News news = new News();
            news.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            news.setExcerpt(cursor.getString(cursor.getColumnIndex("subtitle")));
            news.setImage(cursor.getString(cursor.getColumnIndex("snapshot")));
            news.setId(cursor.getString(cursor.getColumnIndex("lesson_id")));
            news.setGroupName(cursor.getString(cursor.getColumnIndex("group_name")));
            news.setGroupID(cursor.getString(cursor.getColumnIndex("group_id")));
            news.setAttachmentPath(cursor.getString(cursor.getColumnIndex("lessonpath")));
            news.setDate(cursor.getString(cursor.getColumnIndex("last_access")));

            list.add(news);

            cursor.moveToNext();
        }

        return list;
    }

    /**
     * Pages of 20 rows, newest last_access first; startIndex is the row offset, so "20" returns
     * rows 21 to 40. last_access is TEXT, so rows are ordered by string comparison of whatever
     * Global.getDate returns.
     */
    public ArrayList<News> getRecentLessons(String startIndex) {
        ArrayList<News> list = new ArrayList<>();

        String sql = "SELECT * FROM lessons order by last_access desc limit ?, 20";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{startIndex});
        cursor.moveToFirst();

        for (int i = 0; i < cursor.getCount(); i++) {

            News news = new News();
            news.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            news.setExcerpt(cursor.getString(cursor.getColumnIndex("subtitle")));
            news.setImage(cursor.getString(cursor.getColumnIndex("snapshot")));
            news.setId(cursor.getString(cursor.getColumnIndex("lesson_id")));
            news.setGroupName(cursor.getString(cursor.getColumnIndex("group_name")));
            news.setGroupID(cursor.getString(cursor.getColumnIndex("group_id")));
            news.setAttachmentPath(cursor.getString(cursor.getColumnIndex("lessonpath")));
            news.setDate(cursor.getString(cursor.getColumnIndex("last_access")));

            list.add(news);

            cursor.moveToNext();
        }

        return list;
    }


    /**
     * Reads the first column of the first row whose lesson_id matches.
     */
    public String getQuestionData(String id) {
        String sql = "SELECT data FROM lessons where lesson_id = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{id});
        cursor.moveToFirst();

        return cursor.getString(0);
    }

    /**
     * The count is the number of rows the query returns, one per saved lesson.
     */
    public int getLessonCount() {
        String sql = "SELECT id FROM lessons";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        return cursor.getCount();
    }

    /**
     * moveToFirst returns false on an empty cursor, so this is true only when at least one row has
     * this lesson_id.
     */
    public boolean lessonExists(String lessonID) {
        String sql = "SELECT id FROM lessons where lesson_id = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{lessonID});
        return cursor.moveToFirst();

    }

    /**
     * Runs for any version change and recreates the table empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS lessons");
        onCreate(db);
    }

    /**
     * Removes every row with this lesson_id; an unknown id changes nothing.
     */
    public void deleteLesson(String id) {
        String sql = "delete from lessons where lesson_id = ?";
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        sqLiteDatabase.execSQL(sql, new Object[]{id});

    }


}
