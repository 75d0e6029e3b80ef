package cn.ralvitor.ecalendar.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * Server responses kept in SQLite by key, so pages show their last data at once and offline.
 * A cache row's columns are id (0), key (1), json (2) and the save time in epoch ms (3).
 * Also keeps the ids of items the user closed (addDeletedItem).
 */
public class CacheManager {
    private static final String DB_NAME = "json_cache.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_CACHE = "cache";
    private static final String TABLE_DELETED = "deleted_items";

    private static CacheManager instance;
    private final SQLiteDatabase database;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_CACHE
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT UNIQUE, json TEXT, time INTEGER)");
            db.execSQL("CREATE TABLE " + TABLE_DELETED
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT, item_id TEXT, type TEXT, time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private CacheManager(Context context) {
        database = new Helper(context.getApplicationContext()).getWritableDatabase();
    }

    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager(context);
        }
        return instance;
    }

    /** Stores json under key, replacing what the key held. */
    public synchronized void saveCache(String key, String json, long time) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("json", json);
        values.put("time", time);
        database.insertWithOnConflict(TABLE_CACHE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The row of key (see the class comment); empty when nothing is cached. The caller closes it. */
    public synchronized Cursor queryCache(String key) {
        return database.query(TABLE_CACHE, new String[]{"id", "key", "json", "time"}, "key = ?",
                new String[]{key}, null, null, null);
    }

    /** Records that the user closed an item of a kind (e.g. an ad), with the time. */
    public synchronized void addDeletedItem(String itemId, String type, long time) {
        ContentValues values = new ContentValues();
        values.put("item_id", itemId);
        values.put("type", type);
        values.put("time", time);
        database.insert(TABLE_DELETED, null, values);
    }

    /** Deletes everything inside a folder, keeping the folder. */
    public static void deleteDirectory(String path) {
        if (path == null) {
            return;
        }
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                CalendarUtils.deleteFile(child);
            }
        }
    }
}
