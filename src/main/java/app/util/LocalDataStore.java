/*
 * Reads and writes saved device settings in the devicelist table, profile colours in profilelist
 * and recent songs in recently, each through DatabaseHelper.getInstance; it also lists audio files
 * from the device media store. Each device method runs one query or write keyed by MAC address and
 * closes any cursor it opened before returning. Lookups loop over every matching row, so when
 * several rows share a MAC the last one read wins, and each getter has its own fallback when
 * nothing matches. Setters only update existing rows, so a device must be added with insertDevice
 * before its settings can be saved.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore.Audio.Media;

import db.DatabaseHelper;

import com.quavidex.btsmart.ledshoes.CorApp;
import com.quavidex.btsmart.ledshoes.entity.DeviceInfo;
import com.quavidex.btsmart.ledshoes.entity.MusicInfo;

import java.util.ArrayList;
import java.util.List;

public class LocalDataStore {
    /**
     * Adds a row only when no row with this MAC exists yet; for a known MAC nothing is written, so
     * changed fields of a saved device must go through the setDevice methods instead. The rgb
     * column is filled from getBgr.
     */
    public static void insertDevice(DeviceInfo deviceInfo){
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(CorApp.getApp().getApplicationContext());
        Cursor cursor=databaseHelper.getWritableDatabase().rawQuery("select * from devicelist where mac=?", new String[]{deviceInfo.getMac()});
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // moveToFirst is false only when no row has this MAC, which is the one case that inserts.
        boolean result=cursor.moveToFirst();
        if(result==false){
            ContentValues values = new ContentValues();
            values.put("mac", deviceInfo.getMac());
            values.put("mesh", deviceInfo.getMesh());
            values.put("name", deviceInfo.getName());
            values.put("open", deviceInfo.getOpen());
            values.put("close", deviceInfo.getClose());
            values.put("profile", deviceInfo.getProfile());
            values.put("xy", deviceInfo.getXy());
            values.put("bright", deviceInfo.getBright());
            values.put("rgb", deviceInfo.getBgr());
            db.insert("devicelist",null,values);
        }
        cursor.close();
    }

    /**
     * Empties the caller's list, fills it with one DeviceInfo per devicelist row in the order the
     * query returns them, and returns that same list; an empty table leaves it empty, and a null
     * list would fail at clear.
     */
    public static ArrayList<DeviceInfo> loadDevices(final ArrayList<DeviceInfo> devices){
        devices.clear();
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(CorApp.getApp().getApplicationContext());
        Cursor cursor=databaseHelper.getWritableDatabase().rawQuery("select * from devicelist", null);
        boolean result=cursor.moveToFirst();
        while(result){
                    String mac = cursor.getString(cursor.getColumnIndex("mac"));
                    int mesh = cursor.getInt(cursor.getColumnIndex("mesh"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    int open = cursor.getInt(cursor.getColumnIndex("open"));
                    int close = cursor.getInt(cursor.getColumnIndex("close"));
                    int profile = cursor.getInt(cursor.getColumnIndex("profile"));
                    String xy = cursor.getString(cursor.getColumnIndex("xy"));
                    String bright = cursor.getString(cursor.getColumnIndex("bright"));
                    String rgb = cursor.getString(cursor.getColumnIndex("rgb"));
                    // xy, bright and rgb are read as strings here and passed to the constructor as
                    // stored.
                    devices.add(new DeviceInfo(mac, mesh, name, open, close, profile, xy, bright, rgb));
                    result=cursor.moveToNext();

        }
        cursor.close();
        return devices;
    }

    /**
     * True when at least one devicelist row has this MAC; the cursor is closed right away because
     * only presence matters.
     */
    public static boolean hasDevice(String mac){
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(CorApp.getApp().getApplicationContext());
        Cursor cursor=databaseHelper.getWritableDatabase().rawQuery("select * from devicelist where mac=?", new String[]{mac});
        boolean result=cursor.moveToFirst();
        cursor.close();
        return result;
    }

    /**
     * Returns profile from the last matching row, or 0 when the MAC has no row.
     */
    public static int getDeviceProfile(String mac){
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(CorApp.getApp().getApplicationContext());
        Cursor cursor=databaseHelper.getWritableDatabase().rawQuery("select * from devicelist where mac=?", new String[]{mac});
        boolean result=cursor.moveToFirst();
        int profile=0;
        while(result){
                    profile = cursor.getInt(cursor.getColumnIndex("profile"));
                    result=cursor.moveToNext();

        }
        cursor.close();
        return profile;
    }

    /**
     * Returns bright from the last matching row read as an int, or 255 when the MAC has no row.
     */
    public static int getDeviceBright(String mac){
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(CorApp.getApp().getApplicationContext());
        Cursor cursor=databaseHelper.getWritableDatabase().rawQuery("select * from devicelist where mac=?", new String[]{mac});
        boolean result=cursor.moveToFirst();
        int bright=255;
        while(result){
                    bright = cursor.getInt(cursor.getColumnIndex("bright"));
                    result=cursor.moveToNext();

        }
        cursor.close();
        return bright;
    }

    /**
     * Builds a DeviceInfo from the matching row, reusing the argument as its MAC; returns null
     * when no row matches, and if several match only the last one is kept.
     */
    public static DeviceInfo getDevice(String mac){
        DeviceInfo myDev=null;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(CorApp.getApp().getApplicationContext());
        Cursor cursor=databaseHelper.getWritableDatabase().rawQuery("select * from devicelist where mac=?", new String[]{mac});
        boolean result=cursor.moveToFirst();
        while(result){
            int mesh = cursor.getInt(cursor.getColumnIndex("mesh"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            int open = cursor.getInt(cursor.getColumnIndex("open"));
            int close = cursor.getInt(cursor.getColumnIndex("close"));
            int profile = cursor.getInt(cursor.getColumnIndex("profile"));
            String xy = cursor.getString(cursor.getColumnIndex("xy"));
            String bright = cursor.getString(cursor.getColumnIndex("bright"));
            String rgb = cursor.getString(cursor.getColumnIndex("rgb"));
            myDev = new DeviceInfo(mac, mesh, name, open, close, profile, xy, bright, rgb);
            result=cursor.moveToNext();

        }
        cursor.close();
        return myDev;
    }

    /**
     * Removes every row with this MAC; an unknown MAC deletes nothing.
     */
    public static void deleteDevice(String mac){
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(CorApp.getApp().getApplicationContext());
        SQLiteDatabase db=databaseHelper.getWritableDatabase();
        db.delete("devicelist", "mac=?", new String[]{mac});
    }

    /**
     * Like each setter below, updates one column on every row with this MAC and adds no row when
     * the MAC is unknown, so the change is only kept after insertDevice has stored the device.
     */
    public static void setDeviceName(String mac, String name){
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(CorApp.getApp().getApplicationContext());
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        db.update("devicelist", values, "mac= ?", new String[]{mac});
    }

    public static void setDeviceOpen(String mac, int open){
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(CorApp.getApp().getApplicationContext());
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("open", open);
        db.update("devicelist", values, "mac= ?", new String[]{mac});
    }

    public static void setDeviceClose(String mac, int close){
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(CorApp.getApp().getApplicationContext());
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("close", close);
        db.update("devicelist", values, "mac= ?", new String[]{mac});
    }

    public static void setDeviceProfile(String mac, int profile){
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(CorApp.getApp().getApplicationContext());
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("profile", profile);
        db.update("devicelist", values, "mac= ?", new String[]{mac});
    }

    public static void setDeviceXy(String mac, String xy){
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(CorApp.getApp().getApplicationContext());
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("xy", xy);
        db.update("devicelist", values, "mac= ?", new String[]{mac});
    }

    public static void setDeviceBright(String mac, int bright){
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(CorApp.getApp().getApplicationContext());
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("bright", bright);
        db.update("devicelist", values, "mac= ?", new String[]{mac});
    }

    public static void setDeviceRgb(String mac, String rgb){
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(CorApp.getApp().getApplicationContext());
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("rgb", rgb);
        db.update("devicelist", values, "mac= ?", new String[]{mac});
    }

    /**
     * Falls back to "206,206" when the MAC is null or empty, and also when no row matches;
     * otherwise returns xy from the last matching row.
     */
    public static String getDeviceXy(String mac){
        String xy="206,206";
        if (mac == null || mac.equals("")){
            return xy;
        }
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(CorApp.getApp().getApplicationContext());
        Cursor cursor=databaseHelper.getWritableDatabase().rawQuery("select * from devicelist where mac=?", new String[]{mac});
        boolean result=cursor.moveToFirst();
        while(result){
            xy = cursor.getString(cursor.getColumnIndex("xy"));
            result=cursor.moveToNext();

        }
        cursor.close();
        return xy;
    }

    /**
     * Returns null when the MAC has no row, so callers must handle a missing colour.
     */
    public static String getDeviceRgb(String mac){
        String rgb=null;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(CorApp.getApp().getApplicationContext());
        Cursor cursor=databaseHelper.getWritableDatabase().rawQuery("select * from devicelist where mac=?", new String[]{mac});
        boolean result=cursor.moveToFirst();
        while(result){
            rgb = cursor.getString(cursor.getColumnIndex("rgb"));
            result=cursor.moveToNext();

        }
        cursor.close();
        return rgb;
    }

    /**
     * Looks up by profile name in profilelist rather than by MAC; null when no profile has that
     * name, and the last row wins on duplicates.
     */
    public static String getProfileRgb(String name){
        String rgb=null;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(CorApp.getApp().getApplicationContext());
        Cursor cursor=databaseHelper.getWritableDatabase().rawQuery("select * from profilelist where name=?", new String[]{name});
        boolean result=cursor.moveToFirst();
        while(result){
            rgb = cursor.getString(cursor.getColumnIndex("rgb"));
            result=cursor.moveToNext();

        }
        cursor.close();
        return rgb;
    }

    /**
     * Deletes every profilelist row with this name.
     */
    public static void deleteProfile(String name){
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(CorApp.getApp().getApplicationContext());
        SQLiteDatabase db=databaseHelper.getWritableDatabase();
        db.delete("profilelist", "name=?", new String[]{name});
    }

    //报读取本地歌曲列表
    @SuppressLint("DefaultLocale")
    public static List<MusicInfo> loadLocalSongs(Context ctx, final List<MusicInfo> songs) {
        // Clears and refills the caller's list with audio entries from the external media store,
        // sorted by title with the localized collation.
        songs.clear();
        // 遍历本地音乐
        Cursor mCursor = ctx.getContentResolver().query(
                Media.EXTERNAL_CONTENT_URI, null, // 字段
                null, // 条件
                null, // 参数
                Media.TITLE + " COLLATE LOCALIZED ASC");
        // moveToFirst is false on an empty result, so the body never runs and the list stays
        // empty.
        for (boolean next = mCursor.moveToFirst(); next; next = mCursor
                .moveToNext()) {
            String name = mCursor.getString(mCursor
                    .getColumnIndex(Media.TITLE));
            String pathUrl = mCursor.getString(mCursor
                    .getColumnIndex(Media.DATA));
            int duration = mCursor.getInt(mCursor
                    .getColumnIndex(Media.DURATION));
            String artist = mCursor.getString(mCursor
                    .getColumnIndex(Media.ARTIST));
            long musicId = mCursor.getLong(mCursor
                    .getColumnIndex(Media._ID));
            // The album id is read as an int and widened to long.
            long albumId = mCursor.getInt(mCursor
                    .getColumnIndex(Media.ALBUM_ID));
            // Keeps a path only if it contains a dot and does not end in .mp4: "/music/a.mp3" is
            // kept, while "/music/clip.mp4" and "/music/track" are dropped.
            if (!pathUrl.endsWith(".mp4") && pathUrl.contains(".")) {
                // Local songs pass 0 as the last constructor argument, the slot that
                // loadRecentSongs fills from the playlist column.
                MusicInfo song = new MusicInfo(name, artist, pathUrl, duration,
                        musicId, albumId,0);
                songs.add(song);
            }
        }
        mCursor.close();
        return songs;
    }

    /**
     * Clears the given list and loads every row of the recently table with no sort order, so songs
     * come back in whatever order the database returns; the helper comes from the passed context,
     * not the application context.
     */
    public static List<MusicInfo> loadRecentSongs(Context ctx, List<MusicInfo> songs) {
        songs.clear();
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(ctx);
        SQLiteDatabase db=databaseHelper.getWritableDatabase();
        Cursor cursor=db.query("recently",null,null,null,null,null,null);
        boolean result = cursor.moveToFirst();
        while(result){
            String name = cursor.getString(cursor.getColumnIndex("title"));
            String pathUrl = cursor.getString(cursor.getColumnIndex("playUrl"));
            int duration = cursor.getInt(cursor.getColumnIndex("duration"));
            String artist = cursor.getString(cursor.getColumnIndex("artist"));
            // The row's _id becomes the song id, and playlist, like albumId, is read as an int and
            // widened to long.
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            long albumId = cursor.getInt(cursor.getColumnIndex("albumId"));
            long playlist = cursor.getInt(cursor.getColumnIndex("playlist"));

            MusicInfo song = new MusicInfo(name, artist, pathUrl, duration,
                    id, albumId,playlist);
            songs.add(song);
            result=cursor.moveToNext();
        }
        cursor.close();
        return songs;
    }


}
