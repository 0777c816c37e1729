/*
 * Keeps a local SQLite store of posts in one favorites table, where each row holds the post id,
 * the group id and the post's toString text. saveFavoriteAd replaces any row with the same post id
 * before inserting. getFavorites rebuilds News objects newest first. A schema version change drops
 * the table and discards its rows.
 */
package com.norvivia.app.brassheritage.Dashboard;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.norvivia.app.brassheritage.Blog.News;
import com.norvivia.app.brassheritage.ManagedActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentlyWatchedDbHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "recently_watched_db";
    /**
     * The autoincrement id records insertion order, which getFavorites sorts on in descending
     * order.
     */
    public static final String CREATE_FAVORITE_TABLE = "CREATE TABLE favorites ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "postid TEXT,"
            + "groupid TEXT,"
            + "data TEXT"
            + ")";

    ManagedActivity managedActivity;
    private static final int DATABASE_VERSION = 2;

    public RecentlyWatchedDbHelper(ManagedActivity context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        managedActivity = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_FAVORITE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Upgrading recreates an empty table instead of migrating the saved rows.
        db.execSQL("DROP TABLE IF EXISTS " + "favorites");

        onCreate(db);
    }

    /**
     * Returns true when some row matches postId and its id text is non-empty; since id is an
     * autoincrement integer, any matching row yields true.
     */
    public boolean isFavorite(String postId) {
        String sql = "SELECT id FROM favorites where postid = ?";
        SQLiteDatabase database = this.getWritableDatabase();

        try (Cursor cursor = database.rawQuery(sql, new String[]{postId})) {
            if (cursor.moveToFirst()) {
                return cursor.getString(0).length() > 0;
            }
            return false;
        }
    }

    /**
     * Delete followed by insert means a re-saved post moves to the newest position. For example,
     * saving post "7" twice leaves a single row for it with the larger id.
     */
    public void saveFavoriteAd(News post, String groupID) {
        SQLiteDatabase database = this.getWritableDatabase();
        if (isFavorite(post.getId())) {

            removeFavorite(post);
        }
        ContentValues values = new ContentValues();
        values.put("postid", post.getId());
        // getFavorites parses this text back as a JSON object, so a row whose stored text is not
        // valid JSON is skipped when reading.
        values.put("data", post.toString());
        values.put("groupid", groupID);

        database.insert("favorites", null, values);
    }

    public void removeFavorite(News post) {
        String sql = "delete from favorites where postid = ?";
        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL(sql, new Object[]{post.getId()});
    }

    /**
     * Rows come back in descending id order. The postid and groupid columns overwrite the values
     * parsed from data, and rows that fail JSON parsing are logged and left out.
     */
    public ArrayList<News> getFavorites() {
        String sql = "SELECT * FROM favorites order by id desc";
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(sql, null);
        ArrayList<News> posts = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                try {
                    News news = new News(new JSONObject(cursor.getString(cursor.getColumnIndex("data"))));
                    news.setId(cursor.getString(cursor.getColumnIndex("postid")));
                    news.setGroupID(cursor.getString(cursor.getColumnIndex("groupid")));
                    posts.add(news);
                } catch (JSONException e) {
                    Log.d("dddddd", e.toString());
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        Log.d("dddddd", "searching for returning >>> " + posts.size());
        return posts;
    }

}
