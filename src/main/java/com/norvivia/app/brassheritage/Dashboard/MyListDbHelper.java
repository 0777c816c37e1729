/*
 * Keeps bookmarked words in a local SQLite table, one row per word, holding the word's id as
 * lesson_id and its toString() output as data. saveLesson uses wordExists to skip ids already
 * present. getSavedWords rebuilds Word objects from data in insertion order, while deleteWord and
 * getQuestionData find rows by lesson_id.
 */
package com.norvivia.app.brassheritage.Dashboard;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Object.Word;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyListDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "my_word_list_db";
    private static final int DATABASE_VERSION = 1;
    /**
     * The id column only orders rows; every lookup uses lesson_id. Since lesson_id has no unique
     * constraint, uniqueness rests on the wordExists check in saveLesson.
     */
    public static final String CREATE_DOWNLOAD_TABLE = "CREATE TABLE lessons " +
            "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "lesson_id TEXT," +
            "data TEXT" +
            ")";
    private ManagedActivity managedActivity;

    public MyListDbHelper(ManagedActivity managedActivity) {
        super(managedActivity, DATABASE_NAME, null, DATABASE_VERSION);
        this.managedActivity = managedActivity;
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_DOWNLOAD_TABLE);
    }


    /**
     * Any failure while opening the database or inserting is swallowed, so the caller gets no
     * signal that nothing was saved.
     */
    public void saveLesson(Word word) {
        try {
            String wordId = word.getId();
            SQLiteDatabase db = this.getWritableDatabase();

            if (wordExists(word)) {
                return;
            }

            ContentValues cv = new ContentValues();
            cv.put("lesson_id", wordId);
            cv.put("data", word.toString());
            db.insert("lessons", null, cv);
        } catch (Exception ignored) {
        }
    }


    public ArrayList<Word> getSavedWords() {
        ArrayList<Word> wordArrayList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT * FROM lessons order by id";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        // Rows whose data does not parse as a JSON object are skipped, so the result can be
        // shorter than the row count.
        for (int i = 0; i < cursor.getCount(); i++) {
            try {
                wordArrayList.add(new Word(new JSONObject(cursor.getString(cursor.getColumnIndex("data")))));
            } catch (JSONException ignored) {
            }
            cursor.moveToNext();
        }
        cursor.close();

        return wordArrayList;
    }

    /**
     * Returns the data of the first matching row. With no match the cursor is on no row and
     * reading column 0 throws, so callers need an existing id.
     */
    public String getQuestionData(String question_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT data FROM lessons where lesson_id = ?";
        try (Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(question_id)})) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    public boolean wordExists(Word word) {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT id FROM lessons where lesson_id = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(word.getId())});
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, with all saved words, before recreating it.
        db.execSQL("DROP TABLE IF EXISTS lessons");
        onCreate(db);
    }

    public void deleteWord(Word word) {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "delete from lessons where lesson_id = ?";
        // Removes every row that has this id.
        db.execSQL(sql, new Object[]{String.valueOf(word.getId())});
    }
}
