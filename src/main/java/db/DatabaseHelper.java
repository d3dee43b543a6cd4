package db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database: saved devices, colour profiles and recently played songs.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "ledshoes.db";
    private static final int DB_VERSION = 1;

    private static DatabaseHelper instance;

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table devicelist (mac text, mesh integer, name text, open integer, close integer,"
                + " profile integer, xy text, bright text, rgb text)");
        db.execSQL("create table profilelist (name text, rgb text)");
        // _id is the song's media id, not the row id, so rows stay in the order they were played.
        db.execSQL("create table recently (_id integer, title text, artist text, playUrl text,"
                + " albumId integer, duration integer, playlist integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
