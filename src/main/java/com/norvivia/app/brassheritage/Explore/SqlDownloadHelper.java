/*
 * Stores offline copies of News items in a local SQLite table called downloads. Each row holds the
 * news id, a group id and the News object's toString text, which getAllDownloads parses back as
 * JSON. saveData relies on downloadExists to update or insert, deleteLesson removes rows by news
 * id, and onUpgrade rebuilds the table, dropping all stored downloads.
 */
package com.norvivia.app.brassheritage.Explore;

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

public class SqlDownloadHelper extends SQLiteOpenHelper {

    private ManagedActivity managedActivity;
    // Database Version
    private final static int DATABASE_VERSION = 2;

    // Database Name
    private final static String DATABASE_NAME = "offline_download_db";

    // table name
    private final static String TABLE_DOWNLOAD = "downloads";

    // table column names

    private final static String COLUMN_NEWS_ID = "news_id";
    private final static String COLUMN_GROUP_ID = "group_id";

    private final static String COLUMN_DATA = "data";

    /**
     * news_id has no unique constraint; saveData's existence check is the only thing that keeps it
     * to one row per news item.
     */
    public final static String CREATE_DOWNLOAD_TABLE = "CREATE TABLE " + TABLE_DOWNLOAD + " (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            COLUMN_NEWS_ID + " TEXT," +
            COLUMN_GROUP_ID + " TEXT," +
            COLUMN_DATA + " TEXT" +
            ")";

    public SqlDownloadHelper(ManagedActivity inst) {
        super(inst,DATABASE_NAME , null, DATABASE_VERSION);
        managedActivity = inst;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_DOWNLOAD_TABLE);
    }

    /**
     * Works as an upsert keyed on news_id. The update branch rewrites only the data column, so a
     * row keeps the group id from its first save; the id argument is used only when a new row is
     * inserted.
     */
    public void saveData(News news, String id){
        SQLiteDatabase db = this.getWritableDatabase();


        if(downloadExists(news)){
            String ups = "update downloads set data = ? where news_id = ?";
            db.execSQL(ups, new Object[]{String.valueOf(news), String.valueOf(news.getId())});
        }else{
            ContentValues values = new ContentValues();
            values.put(COLUMN_NEWS_ID, news.getId()); //  NewsID
            values.put(COLUMN_GROUP_ID, id); //  GroupID
            values.put(COLUMN_DATA, news.toString());

            // Inserting Row
            db.insert(TABLE_DOWNLOAD, null, values);
        }

    }

    public String getQuestionData(String level,String phase){

        // The lookup key joins level and phase with an underscore; level "B" and phase "2" give
        // "B_2", which is bound as the query parameter.
        String res = level+"_"+phase;

        String q = "SELECT data FROM "+TABLE_DOWNLOAD+" where year = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cur = db.rawQuery(q, new String[]{res});
        cur.moveToFirst();
        return cur.getString(0);
    }

    public ArrayList<News> getAllDownloads(){
        // Reads every row's data and group_id. The group id comes from its own column, not from
        // the stored text.
        String q = "SELECT "+COLUMN_DATA+","+COLUMN_GROUP_ID+" FROM "+TABLE_DOWNLOAD ;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cur = db.rawQuery(q, null);
        cur.moveToFirst();

        ArrayList<News> newsArrayList = new ArrayList<>();
        Log.d("asflaskjdfasdfas",   "alsdf"+cur.getCount());
        // The cursor is moved to the first row before the loop and advanced once per pass, so the
        // loop visits each of getCount rows once.
        for (int i = 0 ; i < cur.getCount();i++){
            try {
                News news = new News(new JSONObject(cur.getString(cur.getColumnIndex(COLUMN_DATA))));
                news.setGroupID(cur.getString(cur.getColumnIndex(COLUMN_GROUP_ID)));
                newsArrayList.add(news);

            } catch (JSONException e) {
                // A row whose text is not valid JSON is logged and skipped, so the returned list
                // can be shorter than the row count.
                Log.d("asflaskjdfasdfas",   "alsdf"+e.toString());
            }
            cur.moveToNext();
        }
        cur.close();
        return  newsArrayList;
    }

    /**
     * True when at least one row has this news id; the cursor is closed before the result is
     * returned.
     */
    public boolean downloadExists(News news){
        String q = "SELECT  * FROM "+TABLE_DOWNLOAD +" where news_id = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(q, new String[]{String.valueOf(news.getId())});
        boolean exists = (cursor.moveToFirst());
        cursor.close();
        return  exists;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Dropping the table on any version change deletes every saved download before the schema
        // is created again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOAD);
        // Create tables again

        onCreate(db);
    }

    public void deleteLesson(News news) {
        // Deletes every row with this news id, including any duplicates.
        String q = "delete from "+TABLE_DOWNLOAD+" where news_id = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(q, new Object[]{String.valueOf(news.getId())});
    }

}
