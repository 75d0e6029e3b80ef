/*
 * Keeps one process-wide SQLite database of calendar records, notebook groups, a weather cache,
 * messages, tool history, collections and several small tables, and wraps each read or write in
 * its own method. getInstance must run first: it builds the nested SQLiteOpenHelper and opens the
 * writable handle into a static field that most methods use directly. Queries that reduce to one
 * value close their own cursor, while methods returning a Cursor leave closing to the caller. Many
 * writes to ecalendarTableData call notifyDataChanged, which tells the singleton's Observable
 * observers "changed". The nested helper creates and migrates the schema, and the nested column
 * classes fix the projection orders that callers read by index.
 */
package cn.ralvitor.ecalendar.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.CategoryItem;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.bean.MessageItem;
import cn.ralvitor.ecalendar.bean.NoteBookGroupBean;
import cn.ralvitor.ecalendar.bean.SyncItemBean;
import cn.ralvitor.ecalendar.bean.UploadImageBean;
import cn.ralvitor.ecalendar.bean.net.album.MusicBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.service.AlarmsReceiver;
import cn.ralvitor.ecalendar.common.BroadcastUtils;
import cn.ralvitor.ecalendar.tools.wongtaisin.WongTaiSinRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Observable;

import org.json.JSONObject;

/**
 * 日历数据库类
 */
public class CalendarDatabase extends Observable {

    /**
     * Static so getInstance can open the database through it; a new helper replaces it each time a
     * new instance is built.
     */
    private static DatabaseHelper dbHelper;
    /**
     * The single open handle behind almost every method; getInstance reopens it when it is null,
     * and close() closes it but leaves the field pointing at the closed handle.
     */
    private static SQLiteDatabase database;
    /**
     * Lazily created singleton; close() sets it to null so the next getInstance builds a fresh
     * instance and helper.
     */
    private static CalendarDatabase instance;
    /**
     * Application context (getInstance passes getApplicationContext), used for the helper, alarm
     * scheduling and broadcasts.
     */
    private Context context;

    /**
     * 升级时，将旧数据库中数据转换为新格式
     */
    public void updateDataFormat(SQLiteDatabase db) {
        // Start time, read only to log how long both statements took.
        long timing = System.currentTimeMillis();
        StringBuilder sql = new StringBuilder();
        // Rows with lineType above 1 or equal to 0 move catId into sub_catid and get catId -1;
        // lineType 1 rows keep catId, so their notebook group link survives. Both statements use
        // the db passed in by onUpgrade, because the static field is not yet assigned while the
        // helper is opening.
        sql.append("UPDATE ").append("ecalendarTableData").append(" SET ").append("sub_catid")
                .append("=").append("catId").append(",").append("catId").append("=-1")
                .append(" WHERE ").append("lineType").append(">1").append(" OR ")
                .append("lineType").append("=0;");
        db.execSQL(sql.toString());

        // Clears the builder so the second statement does not run appended to the first.
        sql.setLength(0);
        // update_time is added by the version 30 migration and starts out empty, so every row with
        // lineType 0 or more takes its value from time.
        sql.append("UPDATE ").append("ecalendarTableData").append(" SET ").append("update_time")
                .append("=").append("time").append(" WHERE ").append("lineType")
                .append(">-1;");
        db.execSQL(sql.toString());
        CalendarUtils.log("6.0转换数据格式耗时：" + (System.currentTimeMillis() - timing));
    }

    /**
     * Recomputes the time column of each user row from its start fields, leaving out sub_catid 998
     * and 999 rows and rows whose otherData matches 'preLoadData_%'. Solar rows go straight into a
     * Calendar; lunar rows are first converted with CnNongLiManager. New times are buffered and
     * written after the cursor closes, in one transaction, so the read cursor never sees its own
     * writes.
     */
    public void fixLunarDates(SQLiteDatabase db) {
        Cursor cursor =
                db.query("ecalendarTableData", TableDataColumns.reminderColumns,
                        "sub_catid!=? and sub_catid!=? AND otherData NOT LIKE 'preLoadData_%'",
                        new String[] {"998", "999"}, null, null, null);
        // One Calendar serves all rows; set() below rewrites year through second, and MILLISECOND
        // keeps the value getInstance gave it.
        Calendar c = Calendar.getInstance();
        CnNongLiManager cnNongLiManager = new CnNongLiManager();
        // Pending id and time pairs, written only after the read loop has finished.
        ArrayList<IdTimePair> idTimeList = new ArrayList<IdTimePair>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    long time = 0;
                    int syear = cursor.getInt(cursor.getColumnIndex("syear"));
                    int smonth = cursor.getInt(cursor.getColumnIndex("smonth"));
                    int sdate = cursor.getInt(cursor.getColumnIndex("sdate"));
                    // A zero year, month or day means the row has no usable start date and keeps
                    // its old time; continue inside do-while still reaches the moveToNext
                    // condition, so the loop advances.
                    if (syear == 0 || smonth == 0 || sdate == 0) {
                        continue;
                    }
                    int shour = cursor.getInt(cursor.getColumnIndex("shour"));
                    int sminute = cursor.getInt(cursor.getColumnIndex("sminute"));
                    // isNormal 1 marks Gregorian start fields; Calendar months are 0-based, so a
                    // start of 2020/3/15 08:30 becomes c.set(2020, 2, 15, 8, 30, 0).
                    if (cursor.getInt(cursor.getColumnIndex("isNormal")) == 1) {
                        c.set(syear, smonth - 1, sdate, shour, sminute, 0);
                    } else {
                        // 农历日期先换算成公历
                        long[] changeToGongli = cnNongLiManager.nongliToGongli(syear, smonth, sdate, false);
                        // Slots 0, 1 and 2 of the conversion hold year, month and day, and the
                        // month is treated as 1-based like smonth.
                        int year = (int) changeToGongli[0];
                        int month = (int) changeToGongli[1];
                        int day = (int) changeToGongli[2];
                        c.set(year, month - 1, day, shour, sminute, 0);
                    }
                    time = c.getTimeInMillis();
                    idTimeList.add(new IdTimePair(id, time));
                } while (cursor.moveToNext());
            }
            cursor.close();
            // No transaction is opened when every row was skipped.
            if (idTimeList.size() != 0) {
                // All updates commit together once setTransactionSuccessful is reached.
                db.beginTransaction();
                for (IdTimePair tp : idTimeList) {
                    ContentValues args = new ContentValues();
                    args.put("time", tp.time);
                    // Only time is rewritten; the start fields stay as stored.
                    db.update("ecalendarTableData", args, "id = ? ", new String[] {"" + tp.id});
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
        idTimeList.clear();
    }

    /**
     * Drops eight tables that onCreate no longer creates; it works on the static handle, so
     * nothing happens until getInstance has opened it.
     */
    public void dropOldTables() {
        if (database != null) {
            database.execSQL("DROP TABLE IF EXISTS festival");
            database.execSQL("DROP TABLE IF EXISTS task");
            database.execSQL("DROP TABLE IF EXISTS noteContent");
            database.execSQL("DROP TABLE IF EXISTS noteGroup");
            database.execSQL("DROP TABLE IF EXISTS MyFestivals");
            database.execSQL("DROP TABLE IF EXISTS ecalendarFestival");
            database.execSQL("DROP TABLE IF EXISTS ecalendarTask");
            database.execSQL("DROP TABLE IF EXISTS ecalendarNoteBook");
        }
    }

    /**
     * Private, so instances come only from getInstance; constructing the helper does not open the
     * file.
     */
    private CalendarDatabase(Context context) {
        this.context = context;
        dbHelper = new DatabaseHelper(this.context);
    }

    /**
     * Returns the shared instance, opening the writable database when needed; that open runs
     * onCreate or onUpgrade and can throw SQLException. A later call with another Context still
     * returns the first instance.
     */
    public static CalendarDatabase getInstance(Context context) throws SQLException {
        if (instance == null) {
            // Keeping the application context means the singleton holds no Activity.
            instance = new CalendarDatabase(context.getApplicationContext());
            database = dbHelper.getWritableDatabase();
        } else if (database == null) {
            // Reached when an instance exists but no handle was stored, for example after the open
            // on the first call threw.
            database = dbHelper.getWritableDatabase();
        }

        return instance;
    }

    /**
     * The same handle every method here uses, for callers that need SQL this class does not offer.
     */
    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Closes the handle and helper and clears the singleton; the static database field still
     * refers to the closed handle, so only a new getInstance call, which sees instance null and
     * reopens, restores a usable object.
     */
    public void close() {
        database.close();
        dbHelper.close();
        instance = null;
    }

    /**
     * Empties delayedShare in one statement.
     */
    public void deleteDelayedShares() {
        database.delete("delayedShare", null, null);
    }

    /**
     * Groups in sequence order, leaving out flag 7; sequence defaults to -1, so groups never
     * reordered sort ahead of any with a sequence of 0 or more.
     */
    public Cursor queryNoteBookGroups() {
        return database.query("ecalendarNoteBookGroup", NoteBookGroupColumns.columns, "flag NOT LIKE ? ",
                new String[] {"7"}, null, null, "sequence ASC", null);
    }

    /**
     * Groups whose isSyn is 0; saveSyncedNoteBookGroup is what sets it to 1.
     */
    public Cursor queryUnsyncedNoteBookGroups() {
        return database.query("ecalendarNoteBookGroup", NoteBookGroupColumns.columns, "isSyn=?",
                new String[] {"0"}, null, null, null);
    }

    /**
     * An id of -1 lets SQLite assign the key; any other id is written as given, and a clash makes
     * insert return -1 rather than throw.
     */
    public long insertNoteBookGroup(NoteBookGroupBean bean) {
        ContentValues args = new ContentValues();
        if (bean.id != -1) {
            args.put("id", bean.id);
        }
        args.put("sid", bean.sid);
        args.put("flag", bean.flag);
        args.put("isSyn", bean.isSyn);
        args.put("labelName", bean.name);
        args.put("image", bean.image);
        args.put("time", bean.time);
        return database.insert("ecalendarNoteBookGroup", null, args);
    }

    /**
     * Rewrites every editable column of the group with this id and returns the rows changed, 0
     * when the id is absent; sequence is left untouched.
     */
    public long updateNoteBookGroup(NoteBookGroupBean bean) {
        ContentValues args = new ContentValues();
        args.put("sid", bean.sid);
        args.put("flag", bean.flag);
        args.put("isSyn", bean.isSyn);
        args.put("labelName", bean.name);
        args.put("image", bean.image);
        args.put("time", bean.time);
        return database.update("ecalendarNoteBookGroup", args, "id=?", new String[] {"" + bean.id});
    }

    /**
     * Changes only the position that queryNoteBookGroups sorts by.
     */
    public long updateNoteBookGroupSequence(int id, int sequence) {
        ContentValues args = new ContentValues();
        args.put("sequence", sequence);
        return database.update("ecalendarNoteBookGroup", args, "id=?", new String[] {"" + id});
    }

    public void updateAlarmTimes(int syear, int smonth, int sdate) {
        ContentValues args = new ContentValues();
        args.put("shour", syear);
        args.put("sminute", smonth);
        args.put("nhour", syear);
        args.put("nminute", smonth);
        // The same values go to every lineType 2 row whose sub_catid is 998 or 999; no id narrows
        // the update.
        database.update("ecalendarTableData", args, "lineType=2 and (sub_catid=999 or sub_catid=998)", null);
        CalendarRefreshManager.getInstance(context).saveNotice(-1, 5, 2, 999);
    }

    /**
     * Moves the group's lineType 1 rows to catId -1 before removing the group row, so none keep a
     * catId that no longer exists; an id of -1 skips that move and only runs the delete.
     */
    public void deleteNoteBookGroup(int id) {
        if (id != -1) {
            // LIKE with a bare number as the pattern matches that id exactly, since digits contain
            // no wildcards.
            database.execSQL("update ecalendarTableData set catId='-1' where catId like '" + id
                    + "' and lineType='1';");
        }
        database.delete("ecalendarNoteBookGroup", "id=?", new String[] {"" + id});
    }

    /**
     * Moves every ecalendarTableData row of this group to catId -1, whatever its lineType, and
     * then rewrites the group's own columns by id.
     */
    public void saveNoteBookGroup(NoteBookGroupBean bean) {
        if (bean.id != -1) {
            database.execSQL("update ecalendarTableData set catId='-1' where catId like " + bean.id + ";");
        }
        ContentValues args = new ContentValues();
        args.put("sid", bean.sid);
        args.put("flag", bean.flag);
        args.put("isSyn", bean.isSyn);
        args.put("labelName", bean.name);
        args.put("image", bean.image);
        args.put("time", bean.time);
        database.update("ecalendarNoteBookGroup", args, "id=?", new String[] {"" + bean.id});
    }

    /**
     * Deletes groups whose isSyn is 0; groups marked 1 by saveSyncedNoteBookGroup stay.
     */
    public void deleteSyncedNoteBookGroups() {
        database.delete("ecalendarNoteBookGroup", "isSyn=?", new String[] {"0"});
    }

    /**
     * Writes isSyn 0 on every group except flag 7 ones, which puts them all in
     * queryUnsyncedNoteBookGroups' result.
     */
    public void markNoteBookGroupsSynced() {
        ContentValues args = new ContentValues();
        args.put("isSyn", 0);
        database.update("ecalendarNoteBookGroup", args, "flag!=7", null);
    }

    /**
     * Removes every group row; ecalendarTableData rows keep their catId values.
     */
    public void deleteAllNoteBookGroups() {
        database.delete("ecalendarNoteBookGroup", null, null);
    }

    /**
     * At most one row, since id is the primary key; the caller closes the cursor.
     */
    public Cursor queryNoteBookGroupById(int id) {
        return database.query("ecalendarNoteBookGroup", NoteBookGroupColumns.columns, "id=?",
                new String[] {"" + id}, null, null, null, null);
    }

    /**
     * name is a LIKE pattern, so % or _ inside it act as wildcards and ASCII letters match without
     * regard to case.
     */
    public Cursor queryNoteBookGroupsByLabel(String name) {
        return database.query("ecalendarNoteBookGroup", NoteBookGroupColumns.columns, "labelName like ?",
                new String[] {name}, null, null, null, null);
    }

    /**
     * Applies one group received from the server. A non-empty local id means a local group was
     * accepted, so only its sid is stored and isSyn set to 1. Otherwise a non-empty sid updates
     * the matching row as flag 6, or inserts a new row as flag 5 when none matches. With both
     * empty nothing happens; id and sid must be non-null, since equals is called on them.
     */
    public void saveSyncedNoteBookGroup(CategoryItem item) {
        if (!item.id.equals("")) {
            ContentValues args = new ContentValues();
            args.put("sid", item.sid);
            args.put("isSyn", 1);
            database.update("ecalendarNoteBookGroup", args, "id=?", new String[] {item.id});
        } else if (!item.sid.equals("")) {
            ContentValues args = new ContentValues();
            args.put("isSyn", 1);
            args.put("flag", 6);
            args.put("labelName", item.name);
            args.put("image", item.image);
            args.put("time", item.time);
            // update returns the matched row count, so 0 means the sid is not stored locally yet.
            int row = database.update("ecalendarNoteBookGroup", args, "sid= ?", new String[] {item.sid});

            if (row <= 0) {
                args = new ContentValues();
                args.put("sid", item.sid);
                args.put("isSyn", 1);
                args.put("flag", 5);
                args.put("labelName", item.name);
                args.put("image", item.image);
                // The insert stamps the current time, while the update branch above keeps
                // item.time.
                args.put("time", new Date().getTime());
                database.insert("ecalendarNoteBookGroup", null, args);
            }
        }
    }

    public Cursor findNoteBookGroupById(int id) {
        return database.query("ecalendarNoteBookGroup", NoteBookGroupColumns.columns, "id = ?",
                new String[] {String.valueOf(id)}, null, null, null);
    }

    /**
     * Local id of the first group whose sid matches, or -1 when none does; column 0 of
     * NoteBookGroupColumns is id.
     */
    public int getNoteBookGroupIdBySid(String sid) {
        Cursor cursor =
                database.query("ecalendarNoteBookGroup", NoteBookGroupColumns.columns, "sid like ?",
                        new String[] {sid}, null, null, null);
        int id = -1;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }
            cursor.close();
        }
        return id;
    }

    /**
     * Counts ecalendarTableData rows with flag below 7, optionally narrowed to one kind and one
     * group. type false, or an eventType other than NOTE or TASK, leaves the kind filter empty.
     * noteBookId -2 counts every group, and any other value is compared with catId. Example: (5,
     * true, "NOTE") counts rows with flag < 7, catId 5 and lineType 1 or sub_catid 8002.
     */
    public int countNotesOrTasks(int noteBookId, boolean type, String eventType) {
        Cursor c;
        String str = "";
        if (type) {
            if ("NOTE".equals(eventType)) {
                // Each kind fragment ends in AND so the flag condition can follow it directly.
                str = "(lineType = 1 OR sub_catid = 8002) AND ";
            } else if ("TASK".equals(eventType)) {
                str = "(lineType = 3 OR sub_catid = 8001 OR (lineType = 5 AND sub_catid != 5001)) AND ";
            }
        }
        if (noteBookId == -2) {
            c = database.rawQuery("select count(*) from ecalendarTableData where " + str + "flag < ? ",
                    new String[] {"7"});
        } else if (noteBookId == -1) {
            c = database.rawQuery("select count(*) from ecalendarTableData where " + str
                    + "flag < ? and catId = ?", new String[] {"7", "-1"});
        } else {
            c = database.rawQuery("select count(*) from ecalendarTableData where " + str
                    + "flag < ? and catId = ?", new String[] {"7", String.valueOf(noteBookId)});
        }
        int count = 0;
        if (c != null) {
            if (c.moveToFirst()) {
                count = c.getInt(0);
            }
            c.close();
        }
        // The result is never reported below 0, and a missing cursor or empty result gives 0.
        return count < 0 ? 0 : count;
    }

    /**
     * Upserts a saved city's weather (location 0) keyed by IdKey; the location argument is stored
     * in sort, and the location column is always written as 0.
     */
    public void saveWeatherCache(String id, String cityName, String content, long time, int location) {
        ContentValues args = new ContentValues();
        args.put("IdKey", id);
        args.put("cityName", cityName);
        args.put("content", content);
        args.put("date", time);
        args.put("location", 0);
        args.put("sort", location);
        // Insert only when no location-0 row with this key exists, so each saved city keeps one
        // cached row.
        int result = database.update("EcalendarWeatherCache", args, "IdKey LIKE ? and location=?",
                new String[] {id, "0"});
        if (result <= 0) {
            database.insert("EcalendarWeatherCache", null, args);
        }
    }

    /**
     * Keeps a single located-city row: whatever row has location 1 is overwritten even if its
     * IdKey differs, and a row is inserted only when none exists yet.
     */
    public void saveLocalWeather(String id, String cityName, String content, long time) {
        ContentValues args = new ContentValues();
        args.put("IdKey", id);
        args.put("cityName", cityName);
        args.put("content", content);
        args.put("date", time);
        args.put("location", 1);
        args.put("sort", 0);
        int result = database.update("EcalendarWeatherCache", args, "location=?", new String[] {"1"});
        if (result <= 0) {
            database.insert("EcalendarWeatherCache", null, args);
        }
    }

    /**
     * Sets sort on every row with this key, located or saved.
     */
    public void updateWeatherSort(String id, int sort) {
        ContentValues args = new ContentValues();
        args.put("sort", sort);
        database.update("EcalendarWeatherCache", args, "IdKey=?", new String[] {"" + id});
    }

    /**
     * Returns both the saved and the located row for a key, which is matched as a LIKE pattern.
     */
    public synchronized Cursor queryWeatherCacheByKey(String key) {
        return database.query("EcalendarWeatherCache", WeatherCacheColumns.columns, "IdKey LIKE ? ",
                new String[] {key}, null, null, null);
    }

    /**
     * location is bound as text, "0" for a saved city and "1" for the located one.
     */
    public synchronized Cursor queryWeatherCacheByKeyAndLocation(String key, String location) {
        return database.query("EcalendarWeatherCache", WeatherCacheColumns.columns, "IdKey LIKE ? and location=?",
                new String[] {key, location}, null, null, null);
    }

    /**
     * The located city's row, which saveLocalWeather keeps to one.
     */
    public synchronized Cursor queryLocalWeather() {
        return database.query("EcalendarWeatherCache", WeatherCacheColumns.columns, "location = ? ",
                new String[] {"1"}, null, null, null);
    }

    /**
     * Located city first (location DESC), then saved cities by sort; returns null when the query
     * throws.
     */
    public synchronized Cursor queryAllWeatherCache() {
        try {
            return database.query("EcalendarWeatherCache", WeatherCacheColumns.columns, null, null, null, null,
                    "location DESC,sort ASC");
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            return null;
        }
    }

    /**
     * Removes only the saved row for the key; a located row with the same key stays.
     */
    public void deleteWeatherCacheByKey(String key) {
        database.delete("EcalendarWeatherCache", "IdKey LIKE ? and location=?", new String[] {key, "0"});
    }

    /**
     * Compares IdKey, not the id column, with the number given.
     */
    public void deleteWeatherCacheById(int id) {
        database.delete("EcalendarWeatherCache", "IdKey =? ", new String[] {"" + id});
    }

    /**
     * Forgets the located city; saved cities stay.
     */
    public void deleteLocalWeather() {
        database.delete("EcalendarWeatherCache", "location =? ", new String[] {"1"});
    }

    /**
     * Refreshes content, date and name in both the saved and the located row for the key; a key
     * with neither row gets no new row.
     */
    public void updateWeatherCache(String id, String cityName, String content, long time) {
        ContentValues args = new ContentValues();
        args.put("content", content);
        args.put("date", time);
        args.put("cityName", cityName);
        database.update("EcalendarWeatherCache", args, "IdKey LIKE ? and location=?", new String[] {id, "0"});
        database.update("EcalendarWeatherCache", args, "IdKey LIKE ? and location=?", new String[] {id, "1"});
    }

    /**
     * Inserts a full record from the bean; eventId is not written, so SQLite assigns the id that
     * is returned, or -1 when the insert fails.
     */
    public long insertTableData(EcalendarTableDataBean ecalendarTableData) {
        ContentValues args = new ContentValues();
        args.put("sid", ecalendarTableData.serverId);
        args.put("flag", ecalendarTableData.flag);
        args.put("isSyn", ecalendarTableData.isSync);
        args.put("tx", ecalendarTableData.txTime);
        args.put("lineType", ecalendarTableData.lineType);
        args.put("title", ecalendarTableData.title);
        args.put("note", ecalendarTableData.note);
        args.put("catId", ecalendarTableData.catId);
        args.put("isRing", ecalendarTableData.isRing);
        args.put("ring", ecalendarTableData.ring);
        args.put("isNormal", ecalendarTableData.isNormal);
        args.put("syear", ecalendarTableData.startYear);
        args.put("smonth", ecalendarTableData.startMonth);
        args.put("sdate", ecalendarTableData.startDate);
        args.put("shour", ecalendarTableData.startHour);
        args.put("sminute", ecalendarTableData.startMinute);
        args.put("nyear", ecalendarTableData.nextYear);
        args.put("nmonth", ecalendarTableData.nextMonth);
        args.put("ndate", ecalendarTableData.nextDate);
        args.put("nhour", ecalendarTableData.nextHour);
        args.put("nminute", ecalendarTableData.nextMinute);
        args.put("advance", ecalendarTableData.advanceMillis);
        args.put("cycle", ecalendarTableData.cycle);
        args.put("cycleweek", ecalendarTableData.cycleWeek);
        args.put("data", ecalendarTableData.data);
        args.put("otherData", ecalendarTableData.otherData);
        args.put("time", ecalendarTableData.time);
        args.put("sub_catid", ecalendarTableData.subCatId);
        args.put("update_time", ecalendarTableData.updateTime);
        args.put("star", ecalendarTableData.star);
        notifyDataChanged();
        return database.insert("ecalendarTableData", null, args);
    }

    /**
     * Upsert keyed by title: every row with the same title is overwritten with this bean, and only
     * when none matches is a new row inserted. The return is the update's row count when rows
     * matched, otherwise the new row id from insert.
     */
    public long saveTableData(EcalendarTableDataBean ecalendarTableData) {
        ContentValues args = new ContentValues();
        args.put("sid", ecalendarTableData.serverId);
        args.put("flag", ecalendarTableData.flag);
        args.put("isSyn", ecalendarTableData.isSync);
        args.put("tx", ecalendarTableData.txTime);
        args.put("lineType", ecalendarTableData.lineType);
        args.put("title", ecalendarTableData.title);
        args.put("note", ecalendarTableData.note);
        args.put("catId", ecalendarTableData.catId);
        args.put("isRing", ecalendarTableData.isRing);
        args.put("ring", ecalendarTableData.ring);
        args.put("isNormal", ecalendarTableData.isNormal);
        args.put("syear", ecalendarTableData.startYear);
        args.put("smonth", ecalendarTableData.startMonth);
        args.put("sdate", ecalendarTableData.startDate);
        args.put("shour", ecalendarTableData.startHour);
        args.put("sminute", ecalendarTableData.startMinute);
        args.put("nyear", ecalendarTableData.nextYear);
        args.put("nmonth", ecalendarTableData.nextMonth);
        args.put("ndate", ecalendarTableData.nextDate);
        args.put("nhour", ecalendarTableData.nextHour);
        args.put("nminute", ecalendarTableData.nextMinute);
        args.put("advance", ecalendarTableData.advanceMillis);
        args.put("cycle", ecalendarTableData.cycle);
        args.put("cycleweek", ecalendarTableData.cycleWeek);
        args.put("data", ecalendarTableData.data);
        args.put("otherData", ecalendarTableData.otherData);
        args.put("time", ecalendarTableData.time);
        args.put("sub_catid", ecalendarTableData.subCatId);
        args.put("update_time", ecalendarTableData.updateTime);
        args.put("star", ecalendarTableData.star);
        notifyDataChanged();
        long id = database.update("ecalendarTableData", args, "title=?", new String[] {
                "" + ecalendarTableData.title});
        if (id <= 0) {
            id = database.insert("ecalendarTableData", null, args);
        }
        return id;
    }

    /**
     * id of the first row whose otherData contains the given text anywhere (it is wrapped in %),
     * or -1 when none does.
     */
    public int findIdByOtherData(String otherData) {
        Cursor cursor =
                database.query("ecalendarTableData", new String[] {"id"}, "otherData like ?",
                        new String[] {"%" + otherData + "%"}, null, null, null);
        int id = -1;
        if (cursor != null && cursor.moveToNext()) {
            id = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return id;
    }

    /**
     * Live (flag not 7) sub_catid 1003 rows with a matching title, the same start year, month and
     * day, and the same isNormal.
     */
    public Cursor queryMatchingFestival(EcalendarTableDataBean bean) {
        return database.query("ecalendarTableData", TableDataColumns.fullColumns,
                "title like ? and flag!=7 and sub_catid=1003 and syear = ? and smonth = ? and sdate = ? and isNormal = ? ",
                new String[] {bean.title, "" + bean.startYear, "" + bean.startMonth, "" + bean.startDate,
                        "" + bean.isNormal}, null, null, null);
    }

    /**
     * Rewrites every column of the row whose id is eventId and returns the rows changed. An empty
     * serverId leaves the stored sid as it is; serverId must be non-null because equals is called
     * on it.
     */
    public long updateTableData(EcalendarTableDataBean ecalendarTableData) {
        ContentValues args = new ContentValues();
        if (!ecalendarTableData.serverId.equals("")) {
            args.put("sid", ecalendarTableData.serverId);
        }
        args.put("flag", ecalendarTableData.flag);
        args.put("isSyn", ecalendarTableData.isSync);
        args.put("tx", ecalendarTableData.txTime);
        args.put("lineType", ecalendarTableData.lineType);
        args.put("title", ecalendarTableData.title);
        args.put("note", ecalendarTableData.note);
        args.put("catId", ecalendarTableData.catId);
        args.put("isRing", ecalendarTableData.isRing);
        args.put("ring", ecalendarTableData.ring);
        args.put("isNormal", ecalendarTableData.isNormal);
        args.put("syear", ecalendarTableData.startYear);
        args.put("smonth", ecalendarTableData.startMonth);
        args.put("sdate", ecalendarTableData.startDate);
        args.put("shour", ecalendarTableData.startHour);
        args.put("sminute", ecalendarTableData.startMinute);
        args.put("nyear", ecalendarTableData.nextYear);
        args.put("nmonth", ecalendarTableData.nextMonth);
        args.put("ndate", ecalendarTableData.nextDate);
        args.put("nhour", ecalendarTableData.nextHour);
        args.put("nminute", ecalendarTableData.nextMinute);
        args.put("advance", ecalendarTableData.advanceMillis);
        args.put("cycle", ecalendarTableData.cycle);
        args.put("cycleweek", ecalendarTableData.cycleWeek);
        args.put("data", ecalendarTableData.data);
        args.put("otherData", ecalendarTableData.otherData);
        args.put("time", ecalendarTableData.time);
        args.put("sub_catid", ecalendarTableData.subCatId);
        args.put("update_time", ecalendarTableData.updateTime);
        args.put("star", ecalendarTableData.star);
        notifyDataChanged();
        return database.update("ecalendarTableData", args, "id=?", new String[] {"" + ecalendarTableData.eventId});
    }

    /**
     * A title edit marks the row flag 6 and isSyn 0, the same pair the category and star edits
     * use, which puts the row into queryUnsyncedTableData.
     */
    public long updateTaskTitle(int id, String title) {
        ContentValues args = new ContentValues();
        args.put("flag", 6);
        args.put("isSyn", 0);
        args.put("title", title);
        notifyDataChanged();
        return database.update("ecalendarTableData", args, "id=?", new String[] {"" + id});
    }

    /**
     * Same flag 6 and isSyn 0 marking as updateTaskTitle, applied to a category change.
     */
    public long updateTaskCategory(int id, int catId) {
        ContentValues args = new ContentValues();
        args.put("flag", 6);
        args.put("isSyn", 0);
        args.put("catId", catId);
        notifyDataChanged();
        return database.update("ecalendarTableData", args, "id=?", new String[] {"" + id});
    }

    /**
     * Unlike the other task edits, this leaves flag and isSyn as they are and notifies no
     * observers.
     */
    public long updateTaskTitleAndData(String id, String data, String title) {
        ContentValues args = new ContentValues();
        args.put("title", title);
        args.put("data", data);
        return database.update("ecalendarTableData", args, "id=?", new String[] {id});
    }

    /**
     * Changes data only; sync state is untouched and observers are notified.
     */
    public long updateTaskData(String id, String data) {
        ContentValues args = new ContentValues();
        args.put("data", data);
        notifyDataChanged();
        return database.update("ecalendarTableData", args, "id=?", new String[] {id});
    }

    /**
     * Starring counts as a local edit and is marked flag 6 and isSyn 0.
     */
    public long updateTaskStar(String id, int star) {
        ContentValues args = new ContentValues();
        args.put("flag", 6);
        args.put("star", star);
        args.put("isSyn", 0);
        notifyDataChanged();
        return database.update("ecalendarTableData", args, "id=?", new String[] {id});
    }

    /**
     * Sets flag and isSyn together, notifies observers and returns the rows changed.
     */
    public long updateFlagAndSync(int id, int flag, int isSync, boolean notifyAlarm) {
        ContentValues args = new ContentValues();
        args.put("flag", flag);
        args.put("isSyn", isSync);
        notifyDataChanged();
        return database.update("ecalendarTableData", args, "id=?", new String[] {"" + id});
    }

    /**
     * Like updateFlagAndSync with isRing added, but without notifying observers.
     */
    public long updateFlagSyncRing(int id, int flag, int isSync, int isRing) {
        ContentValues args = new ContentValues();
        args.put("flag", flag);
        args.put("isSyn", isSync);
        args.put("isRing", isRing);
        return database.update("ecalendarTableData", args, "id=?", new String[] {"" + id});
    }

    /**
     * Deletes by local id and returns the rows removed.
     */
    public int deleteTableData(int id) {
        notifyDataChanged();
        return database.delete("ecalendarTableData", "id=?", new String[] {"" + id});
    }

    /**
     * Deletes every row carrying this server id.
     */
    public int deleteTableDataBySid(String sid) {
        notifyDataChanged();
        return database.delete("ecalendarTableData", "sid=?", new String[] {sid});
    }

    /**
     * Reads otherData of the rows with this sid; the caller closes the cursor.
     */
    public Cursor queryOtherDataBySid(String sid) {
        notifyDataChanged();
        return database.query("ecalendarTableData", new String[] {"otherData"}, "sid=?",
                new String[] {sid}, null, null, null);
    }

    /**
     * Full row by id whatever its flag; queryUnfinishedTableDataById is the form that skips flag
     * 7.
     */
    public Cursor queryTableDataById(int id) {
        return database.query("ecalendarTableData", TableDataColumns.fullColumns, "id=?",
                new String[] {"" + id}, null, null, null);
    }

    /**
     * lineType 2 rows with sub_catid up to 999 whose title matches the LIKE pattern.
     */
    public Cursor queryTableDataByTitle(String title) {
        return database.query("ecalendarTableData", TableDataColumns.fullColumns,
                "title like ? and lineType=? and sub_catid<=?", new String[] {"" + title, "2", "999"}, null, null,
                null);
    }

    /**
     * Same as queryTableDataById, but a flag 7 row yields an empty cursor.
     */
    public Cursor queryUnfinishedTableDataById(int id) {
        return database.query("ecalendarTableData", TableDataColumns.fullColumns, "id=? and flag<>?",
                new String[] {"" + id, "7"}, null, null, null);
    }

    /**
     * Deletes every row except sub_catid 998 and 999; rows whose sub_catid is NULL also stay,
     * because a != comparison with NULL is never true in SQL.
     */
    public void deleteNonSpecialTableData() {
        database.delete("ecalendarTableData", "sub_catid!=? and sub_catid!=?", new String[] {"998", "999"});
        notifyDataChanged();
    }

    /**
     * Page of notes (lineType 1 or sub_catid 8002, flag not 7), starred first and then newest.
     * Pages are 1-based and 20 long, so page 3 passes LIMIT "40,20"; page 0 or below passes no
     * limit and returns every match. catid -2 means all groups, and any other value is matched
     * against catId, with -1 being what deleteNoteBookGroup assigns.
     */
    public Cursor queryNotesPage(int catid, int page) {
        int start = (page - 1) * 20;
        // start is only used for page 1 and above; the clamp keeps it from going negative.
        if (start < 0) {
            start = 0;
        }
        if (catid == -2) {//全部
            return database.query("ecalendarTableData", TableDataColumns.fullColumns,
                    "flag !=7 and (lineType=1 OR sub_catid=8002)", null, null, null, "star desc,time desc",
                    page >= 1 ? start + ",20" : null);
        } else if (catid == -1) {
            return database.query("ecalendarTableData", TableDataColumns.fullColumns,
                    "flag !=7 and (lineType=1 OR sub_catid=8002) and catId=?", new String[] {"-1"}, null, null,
                    "star desc,time desc", page >= 1 ? start + ",20" : null);
        } else {
            return database.query("ecalendarTableData", TableDataColumns.fullColumns,
                    "flag !=7 and (lineType=1 OR sub_catid=8002) and catId=?", new String[] {"" + catid}, null,
                    null, "star desc,time desc", page >= 1 ? start + ",20" : null);
        }
    }

    /**
     * Same paging and group rules as queryNotesPage, adding lineType 10 rows, the lineType
     * saveSyncItem gives ARTICLE items.
     */
    public Cursor queryNotesWithArticlesPage(int catid, int page) {
        int start = (page - 1) * 20;
        if (start < 0) {
            start = 0;
        }
        if (catid == -2) {//全部
            return database.query("ecalendarTableData", TableDataColumns.fullColumns,
                    "flag !=7 and (lineType=1 OR sub_catid=8002 OR lineType=10)", null, null, null,
                    "star desc,time desc", page >= 1 ? start + ",20" : null);
        } else if (catid == -1) {
            return database.query("ecalendarTableData", TableDataColumns.fullColumns,
                    "flag !=7 and (lineType=1 OR sub_catid=8002 OR lineType=10) and catId=?", new String[] {"-1"},
                    null, null, "star desc,time desc", page >= 1 ? start + ",20" : null);
        } else {
            return database.query("ecalendarTableData", TableDataColumns.fullColumns,
                    "flag !=7 and (lineType=1 OR sub_catid=8002 OR lineType=10) and catId=?",
                    new String[] {"" + catid}, null, null, "star desc,time desc", page >= 1 ? start + ",20" : null);
        }
    }

    /**
     * Only lineType 10 rows, with the same paging and group rules as queryNotesPage.
     */
    public Cursor queryArticlesPage(int catid, int page) {
        int start = (page - 1) * 20;
        if (start < 0) {
            start = 0;
        }
        if (catid == -2) {//全部
            return database.query("ecalendarTableData", TableDataColumns.fullColumns, "flag !=7 and (lineType=10)",
                    null, null, null, "star desc,time desc", page >= 1 ? start + ",20" : null);
        } else if (catid == -1) {
            return database.query("ecalendarTableData", TableDataColumns.fullColumns,
                    "flag !=7 and (lineType=10) and catId=?", new String[] {"-1"}, null, null,
                    "star desc,time desc", page >= 1 ? start + ",20" : null);
        } else {
            return database.query("ecalendarTableData", TableDataColumns.fullColumns,
                    "flag !=7 and (lineType=10) and catId=?", new String[] {"" + catid}, null, null,
                    "star desc,time desc", page >= 1 ? start + ",20" : null);
        }
    }

    /**
     * The count most recently updated notes, starting from offset 0.
     */
    public Cursor queryRecentNotes(int count) {
        return database.query("ecalendarTableData", TableDataColumns.fullColumns,
                "flag !=7 and (lineType=1 OR sub_catid=8002)", null, null, null, "update_time desc", "0," + count);
    }

    /**
     * Notes, articles, events and alerts whose month and day equal the given date and whose start
     * year is strictly earlier: solar rows compare with the normal date and lunar rows with the
     * lunar one, so rows starting in the given year itself are left out.
     */
    public Cursor queryEventsByDate(int normalYear, int normalMonth, int normalDate, int lunarYear, int lunarMonth,
            int lunarDate) {
        return database.query("ecalendarTableData", TableDataColumns.fullColumns,
                "flag !=7 and (lineType=1 OR sub_catid=8002 OR lineType=10 OR sub_catid=10001 OR lineType=3 OR sub_catid=8001 OR (lineType=5 and sub_catid!=5001 )) and ( (isNormal=1 and syear<? and smonth=? and sdate=? ) OR (isNormal=0 and syear<? and smonth=? and sdate=? ) )",
                new String[] {String.valueOf(normalYear), String.valueOf(normalMonth), String.valueOf(normalDate),
                        String.valueOf(lunarYear), String.valueOf(lunarMonth), String.valueOf(lunarDate)},
                null, null, null, null);
    }

    /**
     * Number of sub_catid 1003 rows not flagged 7, or 0 when the query gives no cursor.
     */
    public int countActiveFestivals() {
        Cursor cursor = database.query("ecalendarTableData", new String[] {"id"}, "flag !=7 and (sub_catid=1003)",
                null, null, null, null);
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            return count;
        }
        return 0;
    }

    /**
     * Page of every row except lineType 2 and 4 and sub_catid 5001, newest first and paged as in
     * queryNotesPage; noteBookId -2 covers all groups and any other value is compared with catId.
     */
    public Cursor queryPageByCategory(int noteBookId, int page) {
        int start = (page - 1) * 20;
        if (start < 0) {
            start = 0;
        }
        if (noteBookId == -2) {
            return database.query("ecalendarTableData", TableDataColumns.fullColumns,
                    "flag !=7 AND lineType!=2 AND lineType!=4 AND sub_catid!=5001 ", null, null, null,
                    "time desc", page >= 1 ? start + ",20" : null);
        } else {
            return database.query("ecalendarTableData", TableDataColumns.fullColumns,
                    "flag !=7 AND lineType!=2 AND lineType!=4 AND sub_catid!=5001 AND catId = " + noteBookId, null,
                    null, null, "time desc", page >= 1 ? start + ",20" : null);
        }
    }

    /**
     * Every row except sub_catid 998 and 999; there is no flag filter, so flag 7 rows are
     * included.
     */
    public Cursor queryUserTableData() {
        return database.query("ecalendarTableData", TableDataColumns.fullColumns,
                "sub_catid!=? and sub_catid!=? AND otherData NOT LIKE 'preLoadData_%'",
                new String[] {"998", "999"}, null, null, null);//排除含有preLoadData的内置默认数据
    }

    /**
     * Selector for lineType 2 lists, all read in listColumns order: -8 takes sub_catid 1003, 1004
     * or 1005, and -2 adds 998 and 999; -4, -5 and -6 take 1003, 1004 and 1005 alone; -7 takes 998
     * and 999; -1 takes lineType 3 with sub_catid 1000 and up; -3 takes lineType 2 or 5 below flag
     * 7 except 998 and 5001. Any other value is used as the sub_catid itself.
     */
    public Cursor queryFestivalsByType(int subcatid) {
        Cursor cursor;
        if (subcatid == -8) {
            cursor = database.query("ecalendarTableData", TableDataColumns.listColumns,
                    "flag!=? AND lineType=? AND (sub_catid=? OR sub_catid=? OR sub_catid=?)",
                    new String[] {"7", "2", "1003", "1004", "1005"}, null, null, null);
        } else if (subcatid == -2) {
            cursor = database.query("ecalendarTableData", TableDataColumns.listColumns,
                    "flag!=? AND lineType=? AND (sub_catid=? OR sub_catid=? OR sub_catid=? OR sub_catid=? OR sub_catid=?)",
                    new String[] {"7", "2", "1003", "1004", "1005", "998", "999"}, null, null, null);
        } else if (subcatid == -1) {
            cursor = database.query("ecalendarTableData", TableDataColumns.listColumns,
                    "flag!=? AND lineType=? AND sub_catid>=?", new String[] {"7", "3", "1000"}, null, null, null);
        } else if (subcatid == -4) {
            cursor = database.query("ecalendarTableData", TableDataColumns.listColumns,
                    "flag!=? AND lineType=? AND sub_catid=?", new String[] {"7", "2", "1003"}, null, null, null);
        } else if (subcatid == -5) {
            cursor = database.query("ecalendarTableData", TableDataColumns.listColumns,
                    "flag!=? AND lineType=? AND sub_catid=?", new String[] {"7", "2", "1004"}, null, null, null);
        } else if (subcatid == -6) {
            cursor = database.query("ecalendarTableData", TableDataColumns.listColumns,
                    "flag!=? AND lineType=? AND sub_catid=?", new String[] {"7", "2", "1005"}, null, null, null);
        } else if (subcatid == -7) {
            cursor = database.query("ecalendarTableData", TableDataColumns.listColumns,
                    "flag!=? AND lineType=? AND (sub_catid=? OR sub_catid=?)", new String[] {"7", "2", "998", "999"},
                    null, null, null);
        } else if (subcatid == -8) {
            cursor = database.query("ecalendarTableData", TableDataColumns.listColumns,
                    "flag!=? AND lineType=? AND sub_catid=? OR sub_catid = ? OR sub_catid = ?",
                    new String[] {"7", "2", "1003", "1004", "1005"}, null, null, null);
        } else if (subcatid == -3) {
            cursor = database.query("ecalendarTableData", TableDataColumns.listColumns,
                    "flag<? AND (lineType=? OR lineType=? ) AND sub_catid!=? AND sub_catid!=?",
                    new String[] {"7", "2", "5", "998", "5001"}, null, null, null);
        } else {
            // Fallback: the argument is the sub_catid, so passing 1004 here gives the same rows as
            // -5.
            cursor = database.query("ecalendarTableData", TableDataColumns.listColumns,
                    "flag!=? AND lineType=? AND sub_catid=?", new String[] {"7", "2", "" + subcatid}, null, null,
                    null);
        }
        return cursor;
    }

    /**
     * Every lineType 2 row with sub_catid up to 999, whatever its flag.
     */
    public Cursor queryFestivalRecords() {
        return database.query("ecalendarTableData", TableDataColumns.fullColumns, "lineType=? and sub_catid<=?",
                new String[] {"2", "999"}, null, null, null);
    }

    /**
     * Yearly rows (lineType 2, sub_catid up to 999) due from the given day through the end of the
     * following month, by solar or lunar month and day. The next month wraps, so normalMonth 12
     * with normalDate 20 matches December 20 onward and all of January.
     */
    public Cursor queryDueOnDate(int normalMonth, int normalDate, int lunarMonth, int lunarDate) {
        return database.query("ecalendarTableData", TableDataColumns.fullColumns,
                "lineType=? and sub_catid<=? and (( isNormal=1 and ((smonth=? and sdate>=?) or smonth=?) ) or (isNormal=0 and ((smonth=? and sdate>=?) or smonth=?) ))",
                new String[] {
                        "2",
                        "999",
                        "" + normalMonth,
                        "" + normalDate,
                        (normalMonth + 1) > 12 ? 1 + "" : (normalMonth + 1) + "",
                        "" + lunarMonth,
                        "" + lunarDate,
                        (lunarMonth + 1) > 12 ? 1 + "" : (lunarMonth + 1) + ""}, null, null, null);
    }

    /**
     * Server id of the row with this id, or "" when no row matches.
     */
    public String getSidById(int id) {
        String sid = "";
        Cursor cursor = database.query("ecalendarTableData", new String[] {"sid"}, "id=?", new String[] {"" + id},
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                sid = cursor.getString(0);
            }
            cursor.close();
        }
        return sid;
    }

    /**
     * Deletes every sub_catid 998 and 999 row outright.
     */
    public void deleteSpecialTableData() {
        database.delete("ecalendarTableData", "sub_catid=? OR sub_catid=?", new String[] {"999", "998"});
    }

    /**
     * Marks every 998 and 999 row flag 7 instead of deleting it, which hides it from queries that
     * skip flag 7 until purgeDeletedSpecialTableData removes it.
     */
    public void markSpecialTableDataDeleted() {
        ContentValues args = new ContentValues();
        args.put("flag", 7);
        database.update("ecalendarTableData", args, "sub_catid=? OR sub_catid=?", new String[] {"999", "998"});
    }

    /**
     * Second half of the mark-then-purge pair: removes 998 and 999 rows still at flag 7, while
     * those saved again with another flag in the meantime survive.
     */
    public void purgeDeletedSpecialTableData() {
        database.delete("ecalendarTableData", "flag=? and ( sub_catid=? OR sub_catid=?)",
                new String[] {"7", "999", "998"});
    }

    /**
     * Every 998 and 999 row whose isRing is 0.
     */
    public Cursor querySilentSpecialTableData() {
        return database.query("ecalendarTableData", TableDataColumns.fullColumns,
                "isRing=? and ( sub_catid=? OR sub_catid=?)", new String[] {"0", "999", "998"}, null, null, null);
    }

    /**
     * Reminder rows (lineType above 1, flag below 7, sub_catid not 5001) that may fall on one day,
     * given as a solar date (startYear, startMonth, startDate) and a lunar date (startYear2,
     * startMonth2, startDate2). By cycle: 0 must start on that exact day, 1 must start in that
     * month of that year or an earlier one, and 2 must have started by that month; solar cycles 3,
     * 5, 6 and 7 always pass. Cycles 1 and 2 do not check the day, so results are candidates
     * rather than exact matches.
     */
    public Cursor queryLunarCycleEvents(int startYear, int startMonth, int startDate, int startYear2, int startMonth2,
            int startDate2) {
        // The sixteen values bind in ? order: eight from the solar date, then the same eight-value
        // pattern from the lunar date; adding a ? means adding its value at the matching position.
        Cursor cursor =
                database.query("ecalendarTableData", TableDataColumns.fullColumns,
                        "lineType>1 and flag<7 and ((isNormal=1 and ((cycle=0 and syear= ? and smonth= ? and sdate= ?) or (cycle=1 and syear<=? and smonth=? ) or (cycle=2 and (syear<? or (syear=? and smonth<=?))) or (cycle=3 OR cycle=5 OR cycle=6 OR cycle=7 ))) or (isNormal=0 and ((cycle=0 and syear=? and smonth=? and sdate=?) or (cycle=1 and syear<=? and smonth=?) or (cycle=2 and (syear<? or( syear=? and smonth<=?))))))and (sub_catid<5001 or sub_catid>5001) ",
                        new String[] {startYear + "", startMonth + "",
                        startDate + "", startYear + "", startMonth + "", startYear + "", startYear + "",
                        startMonth + "", startYear2 + "", startMonth2 + "", startDate2 + "", startYear2 + "",
                        startMonth2 + "", startYear2 + "", startYear2 + "", startMonth2 + ""}, null, null, null);
        return cursor;
    }

    /**
     * Rows (lineType above 0, flag below 7) that may appear in a month view, given one solar month
     * and two lunar months, since a Gregorian month overlaps parts of two lunar months. Solar:
     * cycle 0 starts in that month, cycle 1 started in that month of any earlier or equal year,
     * and above 1 started by that month. Lunar: cycles 0 and 1 check either lunar month, and cycle
     * 2 has started by either.
     */
    public Cursor queryMonthCycleEvents(int startYear, int startMonth, int startYear1, int startMonth1,
            int startYear2, int startMonth2) {
        // Twenty-one values in ? order: seven for the solar half, then fourteen for the lunar
        // half, each lunar pair given for month 1 and then month 2.
        Cursor cursor =
                database.query("ecalendarTableData", TableDataColumns.fullColumns,
                        "lineType>0 and flag<7 and ((isNormal=1 and ((cycle=0 and syear= ? and smonth= ?) or (cycle=1 and syear<=? and smonth=? ) or (cycle>1 and (syear<? or (syear=? and smonth<=?))))) or (isNormal=0 and ((cycle=0 and ((syear=? and smonth=?) or (syear=? and smonth=?))) or (cycle=1 and ((syear<=? and smonth=?) or (syear<=? and smonth=?))) or (cycle=2 and ((syear<? or (syear=? and smonth<=?)) or (syear<? or (syear=? and smonth<=?)))))))",
                        new String[] {startYear + "", startMonth + "",
                        startYear + "", startMonth + "", startYear + "", startYear + "", startMonth + "",
                        startYear1 + "", startMonth1 + "", startYear2 + "", startMonth2 + "", startYear1 + "",
                        startMonth1 + "", startYear2 + "", startMonth2 + "", startYear1 + "", startYear1 + "",
                        startMonth1 + "", startYear2 + "", startYear2 + "", startMonth2 + ""}, null, null, null);
        return cursor;
    }

    /**
     * Month-view selection of queryMonthCycleEvents behind a prefix filter: notes and articles
     * (lineType 1 and 10, sub_catid 8002 and 10001) are always left out, keepAlarms also leaves
     * out 998 and 999, notes false drops lineType 2, and a catId other than -2 limits to that
     * group. Every fragment ends in AND so the month condition appends cleanly, and the twenty-one
     * values bind as in queryMonthCycleEvents.
     */
    public Cursor queryFilteredMonthEvents(int startYear, int startMonth, int startYear1, int startMonth1,
            int startYear2, int startMonth2, int catId, boolean notes, boolean keepAlarms) {
        String filter = "lineType!= 1 AND sub_catid!=8002 AND lineType!= 10 AND sub_catid!= 10001 AND ";
        if (keepAlarms) {
            filter = "lineType!= 1 AND sub_catid!=8002 AND lineType!= 10 AND sub_catid!= 10001 AND "
                    + "sub_catid!=998 AND sub_catid!=999 AND ";
        }
        if (!notes) {
            filter += "lineType!= 2 AND ";
        }
        if (catId != -2) {
            filter += "catId=" + catId + " AND ";
        }
        Cursor cursor =
                database.query("ecalendarTableData",
                        TableDataColumns.fullColumns,
                        filter
                                + "lineType>0 and flag<7 and ((isNormal=1 and ((cycle=0 and syear= ? and smonth= ?) or (cycle=1 and syear<=? and smonth=? ) or (cycle>1 and (syear<? or (syear=? and smonth<=?))))) or (isNormal=0 and ((cycle=0 and ((syear=? and smonth=?) or (syear=? and smonth=?))) or (cycle=1 and ((syear<=? and smonth=?) or (syear<=? and smonth=?))) or (cycle=2 and ((syear<? or (syear=? and smonth<=?)) or (syear<? or (syear=? and smonth<=?)))))))",
                        new String[] {
                                startYear + "", startMonth + "", startYear + "", startMonth + "", startYear + "",
                                startYear + "", startMonth + "", startYear1 + "", startMonth1 + "", startYear2 + "",
                                startMonth2 + "", startYear1 + "", startMonth1 + "", startYear2 + "", startMonth2 + "",
                                startYear1 + "", startYear1 + "", startMonth1 + "", startYear2 + "", startYear2 + "",
                                startMonth2 + "",}, null, null, null);
        return cursor;

    }

    /**
     * Rows outside lineType 1 and 2 and sub_catid 8002 (limited to one group unless catid is -2)
     * that either are one-off (cycle 0, flag below 7) starting in the solar month
     * nextYear/nextMonth or in either lunar month, or are lineType 8 repeating rows (solar cycle 1
     * or more, lunar cycle 1 or 2) already started by those months.
     */
    public Cursor queryRecurringMonthEvents(int nextYear, int nextMonth, int nextYear2, int nextMonth2,
            int nextYear3, int nextMonth3, int catid) {
        // The one-off condition is concatenated with its numbers inline and ends in OR, so it
        // joins the lineType 8 clause inside one pair of parentheses that the category prefix then
        // ANDs with.
        String filter = "(flag< 7 AND cycle=0 AND ((isNormal=1 AND syear= " + nextYear + " AND smonth= " + nextMonth
                + " ) OR (isNormal=0 AND ((syear=" + nextYear2 + " AND smonth=" + nextMonth2 + ") OR (syear="
                + nextYear3 + " AND smonth=" + nextMonth3 + "))))) OR ";
        String category = "";
        if (catid != -2) {
            category = "lineType!=2 AND lineType!= 1 AND sub_catid!=8002 AND catId=" + catid + " AND ";
        } else {
            category = "lineType!=2 AND lineType!= 1 AND sub_catid!=8002 AND ";
        }
        // Fifteen values bind to the lineType 8 clause only: five for the solar month, then ten
        // for the two lunar months.
        Cursor cursor =
                database.query("ecalendarTableData", TableDataColumns.fullColumns, category + "(" + filter
                        + "(lineType=8 and flag<7 and ((isNormal=1 and ((cycle=1 and syear<=? and smonth=? ) or (cycle>1 and (syear<? or (syear=? and smonth<=?))))) or (isNormal=0 and ((cycle=1 and ((syear<=? and smonth=?) or (syear<=? and smonth=?))) or (cycle=2 and ((syear<? or (syear=? and smonth<=?)) or (syear<? or (syear=? and smonth<=?)))))))))",
                        new String[] {nextYear + "", nextMonth + "", nextYear + "", nextYear + "", nextMonth + "",
                                nextYear2 + "", nextMonth2 + "", nextYear3 + "", nextMonth3 + "", nextYear2 + "",
                                nextYear2 + "", nextMonth2 + "", nextYear3 + "", nextYear3 + "", nextMonth3 + ""},
                        null, null, null);
        return cursor;

    }

    /**
     * Rows with isSyn 0 except 998 and 999, the rows the local edit methods leave waiting for
     * upload.
     */
    public Cursor queryUnsyncedTableData() {
        Cursor cursor =
                database.query("ecalendarTableData", TableDataColumns.fullColumns,
                        "isSyn=? AND sub_catid!=? AND sub_catid !=? ", new String[] {"0", "999", "998"}, null, null,
                        null);
        return cursor;
    }

    /**
     * Applies one item from a sync response and returns an action code: 0 when a local upload is
     * confirmed or an item arrives without content, 1 when content was applied, 2 when a delete
     * was applied. The cases are tried in order: a uuid confirms a local row, act D deletes by
     * sid, and anything else upserts by sid. scheduleReminder treats 0 as nothing to reschedule.
     */
    public int saveSyncItem(SyncItemBean syncItemBean) {
        int action = 2;
        // A non-empty uuid wins over act: the row whose id equals uuid gets the server id, isSyn 1
        // and the new tx.
        if (!TextUtils.isEmpty(syncItemBean.uuid)) {
            ContentValues args = new ContentValues();
            args.put("sid", syncItemBean.id);
            args.put("isSyn", 1);
            args.put("tx", syncItemBean.txTime);
            database.update("ecalendarTableData", args, "id=?", new String[] {syncItemBean.uuid});
            action = 0;
        } else if (syncItemBean.act.equals("D")) {
            if (!syncItemBean.type.equals("NOTE")) {
                scheduleReminder(syncItemBean.id, 2);
            }
            database.delete("ecalendarTableData", "sid like ?", new String[] {syncItemBean.id});
        } else {
            action = 0;
            try {
                EcalendarTableDataBean ecalendarTableData = new EcalendarTableDataBean();
                ecalendarTableData.serverId = syncItemBean.id;
                ecalendarTableData.isSync = 1;
                ecalendarTableData.txTime = syncItemBean.txTime;
                // An A item is stored as flag 5 and any other act as flag 6.
                if (syncItemBean.act.equals("A")) {
                    ecalendarTableData.flag = 5;
                } else {
                    ecalendarTableData.flag = 6;
                }

                // Maps the type text to lineType; an unrecognised type leaves lineType as the new
                // bean holds it.
                if (syncItemBean.type.equals("NOTE")) {
                    ecalendarTableData.lineType = 1;
                } else if (syncItemBean.type.equals("FESTIVAL")) {
                    ecalendarTableData.lineType = 2;
                } else if (syncItemBean.type.equals("EVENT")) {
                    ecalendarTableData.lineType = 3;
                } else if (syncItemBean.type.equals("TODO")) {
                    ecalendarTableData.lineType = 4;
                } else if (syncItemBean.type.equals("ALERT")) {
                    ecalendarTableData.lineType = 5;
                } else if (syncItemBean.type.equals("REC")) {
                    ecalendarTableData.lineType = 8;
                } else if (syncItemBean.type.equals("ARTICLE")) {
                    ecalendarTableData.lineType = 10;
                }
                // Turns the server group sid into the local group id, -1 when that group is not
                // stored yet.
                ecalendarTableData.catId = getNoteBookGroupIdBySid(syncItemBean.catId);

                // Without content only sid, flag, isSyn, tx and lineType are written, so an update
                // keeps the row's other columns and an insert creates a row holding just these.
                ContentValues args = new ContentValues();
                args.put("sid", ecalendarTableData.serverId);
                args.put("flag", ecalendarTableData.flag);
                args.put("isSyn", ecalendarTableData.isSync);
                args.put("tx", ecalendarTableData.txTime);
                args.put("lineType", ecalendarTableData.lineType);

                if (syncItemBean.content != null && !syncItemBean.content.equals("")) {
                    JSONObject jsonObject = new JSONObject(syncItemBean.content);
                    ecalendarTableData.title = jsonObject.has("title") ? jsonObject.getString("title") : "";
                    ecalendarTableData.note = jsonObject.has("note") ? jsonObject.getString("note") : "";
                    ecalendarTableData.isRing = jsonObject.has("isRing") ? jsonObject.getInt("isRing") : 0;
                    ecalendarTableData.ring = jsonObject.has("ring") ? jsonObject.getString("ring") : "";
                    ecalendarTableData.isNormal = jsonObject.has("isNormal") ? jsonObject.getInt("isNormal") : 0;
                    ecalendarTableData.startYear = jsonObject.has("syear") ? jsonObject.getInt("syear") : 0;
                    ecalendarTableData.startMonth = jsonObject.has("smonth") ? jsonObject.getInt("smonth") : 0;
                    ecalendarTableData.startDate = jsonObject.has("sdate") ? jsonObject.getInt("sdate") : 0;
                    ecalendarTableData.startHour = jsonObject.has("shour") ? jsonObject.getInt("shour") : 0;
                    ecalendarTableData.startMinute = jsonObject.has("sminute") ? jsonObject.getInt("sminute") : 0;
                    // time is derived from the start fields with Calendar's 0-based month, so
                    // 2023/5/1 9:00 becomes set(2023, 4, 1, 9, 0, 0); milliseconds keep their
                    // current value.
                    Calendar c = Calendar.getInstance();
                    c.set(ecalendarTableData.startYear, ecalendarTableData.startMonth - 1,
                            ecalendarTableData.startDate, ecalendarTableData.startHour, ecalendarTableData.startMinute,
                            0);
                    ecalendarTableData.time = c.getTimeInMillis();
                    ecalendarTableData.nextYear = jsonObject.has("nyear") ? jsonObject.getInt("nyear") : 0;
                    ecalendarTableData.nextMonth = jsonObject.has("nmonth") ? jsonObject.getInt("nmonth") : 0;
                    ecalendarTableData.nextDate = jsonObject.has("ndate") ? jsonObject.getInt("ndate") : 0;
                    ecalendarTableData.nextHour = jsonObject.has("nhour") ? jsonObject.getInt("nhour") : 0;
                    ecalendarTableData.nextMinute = jsonObject.has("nminute") ? jsonObject.getInt("nminute") : 0;
                    ecalendarTableData.advanceMillis = jsonObject.has("advance") ? jsonObject.getLong("advance") : 0;
                    ecalendarTableData.cycle = jsonObject.has("cycle") ? jsonObject.getInt("cycle") : 0;
                    ecalendarTableData.cycleWeek = jsonObject.has("cycleWeek") ? jsonObject.getInt("cycleWeek") : 0;
                    ecalendarTableData.otherData = jsonObject.has("otherData") ? jsonObject.getString("otherData") : "";
                    // optInt and optLong return 0 when the key is missing or not a number, whereas
                    // the has/get pairs above throw JSONException on a wrong type.
                    ecalendarTableData.subCatId = jsonObject.optInt("sub_catid");
                    ecalendarTableData.data = jsonObject.has("data") ? jsonObject.getString("data") : "";
                    ecalendarTableData.updateTime = jsonObject.optLong("update_time");
                    ecalendarTableData.star = jsonObject.optInt("star", 0);
                    // Items without update_time take the start time, the same rule the schema
                    // upgrade applied to old rows.
                    if (ecalendarTableData.updateTime == 0) {
                        ecalendarTableData.updateTime = ecalendarTableData.time;
                    }

                    args.put("title", ecalendarTableData.title);
                    args.put("note", ecalendarTableData.note);
                    args.put("catId", ecalendarTableData.catId);
                    args.put("isRing", ecalendarTableData.isRing);
                    args.put("ring", ecalendarTableData.ring);
                    args.put("isNormal", ecalendarTableData.isNormal);
                    args.put("syear", ecalendarTableData.startYear);
                    args.put("smonth", ecalendarTableData.startMonth);
                    args.put("sdate", ecalendarTableData.startDate);
                    args.put("shour", ecalendarTableData.startHour);
                    args.put("sminute", ecalendarTableData.startMinute);
                    args.put("nyear", ecalendarTableData.nextYear);
                    args.put("nmonth", ecalendarTableData.nextMonth);
                    args.put("ndate", ecalendarTableData.nextDate);
                    args.put("nhour", ecalendarTableData.nextHour);
                    args.put("nminute", ecalendarTableData.nextMinute);
                    args.put("advance", ecalendarTableData.advanceMillis);
                    args.put("cycle", ecalendarTableData.cycle);
                    args.put("cycleweek", ecalendarTableData.cycleWeek);
                    args.put("data", ecalendarTableData.data);
                    args.put("otherData", ecalendarTableData.otherData);
                    args.put("time", ecalendarTableData.time);
                    args.put("sub_catid", ecalendarTableData.subCatId);
                    args.put("update_time", ecalendarTableData.updateTime);
                    args.put("star", ecalendarTableData.star);
                    // Only an item with content reports 1 and notifies observers.
                    action = 1;
                    notifyDataChanged();
                }
                // Update by sid first and insert only when nothing matched; the sid goes through
                // LIKE, so ASCII case is ignored.
                int row = database.update("ecalendarTableData", args, "sid like ?",
                        new String[] {ecalendarTableData.serverId});
                if (row <= 0) {
                    database.insert("ecalendarTableData", null, args);
                }
                // Reminders are rescheduled only when an existing row changed and the item is not
                // a NOTE; newly inserted rows are not rescheduled here.
                if (row > 0 && !syncItemBean.type.equals("NOTE")) {
                    scheduleReminder(syncItemBean.id, action);
                }
            } catch (Exception e) {
                // Bad JSON or a null field is printed here, and whatever action code was set so
                // far is still returned.
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
        return action;
    }

    /**
     * Reschedules the alert for the row with this sid; action 0 or an empty sid returns at once.
     * If no row matches, id stays -1 and subCatId 0, so the broadcast branch runs.
     */
    private void scheduleReminder(String sid, int action) {
        if (action == 0 || TextUtils.isEmpty(sid)) {
            return;
        }
        int id = -1;
        int subCatId = 0;
        Cursor cursor = database.query("ecalendarTableData", new String[] {"id", "sub_catid"}, "sid = ?",
                new String[] {sid}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            id = cursor.getInt(0);
            subCatId = cursor.getInt(1);
        }
        if (cursor != null) {
            cursor.close();
        }
        // sub_catid 5001 rows are rescheduled through AlarmsReceiver; for all others NoticesReceiver
        // looks up the next due notice again.
        if (subCatId == 5001) {
            AlarmsReceiver.scheduleAlarm(context, id, true);
        } else {
            BroadcastUtils.sendBroadcastAction(context, "cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_GetNextNotice");
        }
    }

    /**
     * Rows whose id is in a comma-separated list: "3, 7,9" becomes id in(?,?,?) with "3", "7" and
     * "9" trimmed. One placeholder per piece keeps the values bound rather than pasted into the
     * SQL, and the split array doubles as the argument array.
     */
    public Cursor queryTableIdsIn(String ids) {
        String[] idList = ids.split(",");
        StringBuilder in = new StringBuilder();
        for (int i = 0; i < idList.length; i++) {
            idList[i] = idList[i].trim();
            in.append(i == 0 ? "?" : ",?");
        }
        return database.query("ecalendarTableData", new String[] {"id", "data"}, "id in(" + in + ")", idList,
                null, null, null);
    }

    /**
     * Exact start match on year, month, day, hour and minute, with title and data matched as LIKE
     * patterns.
     */
    public Cursor queryTableDataByTitleAndTime(String title, int startYear, int startMonth, int startDay,
            int startHour, int startMinute, String data) {
        return database.query("ecalendarTableData", TableDataColumns.fullColumns,
                "title like ? and syear=? and smonth=? and sdate=? and shour=? and sminute=? and data like ? ",
                new String[] {title, "" + startYear, "" + startMonth, "" + startDay, "" + startHour,
                        "" + startMinute, data}, null, null, null);
    }

    /**
     * Rows waiting for upload: lineType above 0, sub_catid outside 998 and 999, isSyn 0 and flag
     * below 8.
     */
    public int countUnsynced() {
        Cursor cursor = database.query("ecalendarTableData", new String[] {"id"},
                "lineType>0 AND (sub_catid>999 OR sub_catid<998) AND isSyn=0 AND flag<8 ", null, null, null, null);
        int count = cursor.getCount();
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * These three pass straight to the shared handle; every beginTransaction needs a matching
     * endTransaction, with setTransactionSuccessful in between for the work to commit.
     */
    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    /**
     * Uses the static instance, so it requires the singleton to be set. Observable only notifies
     * after setChanged, and notifyObservers runs each observer synchronously on the calling thread
     * with "changed" as its argument.
     */
    public void notifyDataChanged() {
        instance.setChanged();
        instance.notifyObservers("changed");
    }

    /**
     * Every sub_catid 5001 row whatever its flag; these are the rows scheduleReminder hands to
     * AlarmsReceiver.
     */
    public Cursor queryAlarmEvents() {
        Cursor cursor = database.query("ecalendarTableData", TableDataColumns.fullColumns, "sub_catid=?",
                new String[] {"5001"}, null, null, null);
        return cursor;
    }

    /**
     * Replaces otherData without touching sync state or notifying observers, and returns the rows
     * changed.
     */
    public long updateOtherData(int id, String otherData) {
        ContentValues args = new ContentValues();
        args.put("otherData", otherData);
        return database.update("ecalendarTableData", args, "id=?", new String[] {"" + id});
    }

    /**
     * Same as updateOtherData, matched by server id, so every row with that sid changes.
     */
    public long updateOtherDataBySid(String sid, String otherData) {
        ContentValues args = new ContentValues();
        args.put("otherData", otherData);
        return database.update("ecalendarTableData", args, "sid=?", new String[] {"" + sid});
    }

    /**
     * Reads the row's otherData, passes it through EcalendarTableDataBean.addJsonField with the
     * arguments "0" and 0, and writes the result back; when no row has this id, otherData stays ""
     * and the update matches nothing.
     */
    public long refreshOtherData(int id) {
        Cursor cursor = database.query("ecalendarTableData", new String[] {"otherData"}, "id=?",
                new String[] {"" + id}, null, null, null);
        String otherData = "";
        if (cursor != null && cursor.moveToFirst()) {
            otherData = EcalendarTableDataBean.addJsonField("0", cursor.getString(0), 0);
        }
        if (cursor != null) {
            cursor.close();
        }

        return updateOtherData(id, otherData);
    }

    /**
     * Same as updateFlagAndSync but without notifying observers.
     */
    public long updateFlagAndSyncById(int id, int flag, int isSync) {
        ContentValues args = new ContentValues();
        args.put("flag", flag);
        args.put("isSyn", isSync);
        return database.update("ecalendarTableData", args, "id=?", new String[] {"" + id});
    }

    /**
     * Reminder rows (lineType above 1, flag below 8) whose next-occurrence fields nyear, nmonth
     * and ndate can fall on a given day, given as solar start* and lunar next* dates;
     * intenrallabel true leaves out sub_catid 5001. Solar cycles 1, 2 and 4 with ndate 28 or less
     * must match the day, while ndate above 28 passes for any day; lunar cycles 1 and 2 must match
     * unless ndate is 30. Solar cycles 3, 5, 6 and 7 are checked against the start fields only.
     */
    public Cursor queryUpcomingNextDateEvents(int startYear, int startMonth, int startDate, int nextYear,
            int nextMonth, int nextDate, boolean intenrallabel) {
        StringBuffer selection = new StringBuffer();
        selection.append("(")
                .append("lineType>1 AND flag<8 AND ")
                .append(intenrallabel ? "(sub_catid<5001 OR sub_catid>5001) AND " : "")
                .append("(("
                        + "isNormal=1 AND ((cycle=0 AND nyear= ? AND nmonth= ? AND ndate= ?) OR (cycle=1 AND nyear<= ? AND nmonth= ? AND ((ndate<=28 AND ndate= ? ) OR ndate>28)) OR ((cycle=2 OR cycle=4) AND (nyear< ? OR (nyear= ? AND nmonth<= ? ))AND ((ndate<=28 AND ndate= ? ) OR ndate>28)) OR ((cycle=3 OR cycle=5 OR cycle=6 OR cycle=7  ) and (syear< ? or ( syear= ? and smonth<= ?))))"
                        + ") OR ("
                        + "isNormal=0 AND ((cycle=0 AND nyear= ? AND nmonth= ? AND ndate= ?) OR (cycle=1 AND nyear<= ? AND nmonth= ? AND ((ndate= ? AND ndate<30) OR ndate=30)) OR (cycle=2 AND ( nyear<? OR (nyear= ? AND nmonth<= ?)) AND ((ndate= ? AND ndate<30) OR ndate=30)) OR (cycle=3 AND nyear<= ? AND nmonth<= ?))"
                        + "))").append(")");

        // Twenty-five values in ? order: thirteen from the solar date, then twelve from the lunar
        // date.
        Cursor cursor =
                database.query("ecalendarTableData", TableDataColumns.fullColumns, selection.toString(), new String[] {
                        startYear + "", startMonth + "", startDate + "", startYear + "", startMonth + "",
                        startDate + "", startYear + "", startYear + "", startMonth + "", startDate + "",
                        startYear + "", startYear + "", startMonth + "", nextYear + "", nextMonth + "",
                        nextDate + "", nextYear + "", nextMonth + "",
                        nextDate + "", nextYear + "", nextYear + "", nextMonth + "", nextDate + "", nextYear + "",
                        nextMonth + "",}, null, null, null);
        return cursor;
    }

    /**
     * Same shape as queryUpcomingNextDateEvents, but matched on the start fields syear, smonth and
     * sdate and limited to flag below 7, with the same twenty-five bindings.
     */
    public Cursor queryUpcomingSolarEvents(int startYear, int startMonth, int startDate, int startYear2,
            int startMonth2, int startDate2, boolean intenrallabel) {

        StringBuffer selection = new StringBuffer();
        selection
                .append("(")
                .append("lineType>1 and flag<7 and")
                .append(intenrallabel ? "(sub_catid<5001 OR sub_catid>5001) and " : "")
                .append("("
                        + "isNormal=1 and ((cycle=0 and syear= ? and smonth= ? and sdate= ?) OR (cycle=1 and syear<= ? and smonth= ? and ((sdate<=28 and sdate= ? ) OR sdate>28)) OR ((cycle=2 OR cycle=4) and (syear< ? or (syear= ? and smonth<= ? ))and ((sdate<=28 and sdate= ? ) OR sdate>28)) OR ((cycle=3 OR cycle=5 OR cycle=6 OR cycle=7  ) and (syear< ? or ( syear= ? and smonth<= ?))))"
                        + " or "
                        + "isNormal=0 and ((cycle=0 and syear= ? and smonth= ? and sdate= ?) or (cycle=1 and syear<= ? and smonth= ? and ((sdate= ? and sdate<30) or sdate=30)) or (cycle=2 and ( syear<? or (syear= ? and smonth<= ?)) and ((sdate= ? and sdate<30) or sdate=30)) or (cycle=3 and syear<= ? and smonth<= ?))"
                        + ")").append(")");

        Cursor cursor =
                database.query("ecalendarTableData", TableDataColumns.fullColumns, selection.toString(), new String[] {
                        startYear + "", startMonth + "", startDate + "", startYear + "", startMonth + "",
                        startDate + "", startYear + "", startYear + "", startMonth + "", startDate + "",
                        startYear + "", startYear + "", startMonth + "", startYear2 + "", startMonth2 + "",
                        startDate2 + "", startYear2 + "", startMonth2 + "", startDate2
                                + "", startYear2 + "", startYear2 + "", startMonth2 + "", startDate2 + "", startYear2
                                + "", startMonth2 + ""}, null, null, null);
        return cursor;
    }

    /**
     * Paged text search, 20 per page and newest first, with the key wrapped in % and matched
     * against title and note, plus data for notes and articles. catid picks the kind: -1 any kind,
     * 0 sub_catid 4001, 1 lineType 3 or 8 except 5001, 2 notes, 7 articles, 4 sub_catid 5001, 5
     * lineType 2 with sub_catid 1003, 1004 or 1005. Any other catid returns null.
     */
    public Cursor searchTableData(String key, int page, int catid) {
        Cursor cursor = null;
        int start = (page - 1) * 20;
        if (start < 0) {
            start = 0;
        }
        if (catid == -1) {
            // When CalendarUtils.isSpecialMode is true, lineType 1 rows are left out of the
            // all-kinds search.
            if (CalendarUtils.isSpecialMode(ApplicationManager.appContext)) {
                // Only catid -1 accepts an empty key; it then lists everything in that scope
                // instead of matching text.
                if (!TextUtils.isEmpty(key)) {
                    cursor = database.query("ecalendarTableData", TableDataColumns.fullColumns,
                            "flag!=7 and (title like ? or note like ?) and lineType!=1", new String[] {
                                    "%" + key + "%", "%" + key + "%"}, null, null, "time desc",
                            page >= 1 ? start + ",20" : null);
                } else {
                    cursor = database.query("ecalendarTableData", TableDataColumns.fullColumns,
                            "flag!=7 and lineType!=1", null, null, null, "time desc",
                            page >= 1 ? start + ",20" : null);
                }
            } else {
                if (!TextUtils.isEmpty(key)) {
                    cursor = database.query("ecalendarTableData", TableDataColumns.fullColumns,
                            "flag!=7 and (title like ? or note like ?)", new String[] {
                                    "%" + key + "%", "%" + key + "%"}, null, null, "time desc",
                            page >= 1 ? start + ",20" : null);
                } else {
                    cursor = database.query("ecalendarTableData", TableDataColumns.fullColumns,
                            "flag!=7 ", null, null, null, "time desc", page >= 1 ? start + ",20" : null);
                }
            }
        } else if (catid == 0) {
            cursor = database.query("ecalendarTableData", TableDataColumns.fullColumns,
                    "flag!=7 and (title like ? or note like ?) and sub_catid = ?",
                    new String[] {"%" + key + "%", "%" + key + "%", "4001"}, null, null, "time desc",
                    page >= 1 ? start + ",20" : null);
        } else if (catid == 1) {//事件
            cursor = database.query("ecalendarTableData", TableDataColumns.fullColumns,
                    "flag!=7 and (title like ? or note like ?) and (lineType = ? or lineType = ? ) and sub_catid != ? ",
                    new String[] {"%" + key + "%", "%" + key + "%", "3", "8", "5001"}, null, null, "time desc",
                    page >= 1 ? start + ",20" : null);
        } else if (catid == 2) {//笔记
            cursor = database.query("ecalendarTableData", TableDataColumns.fullColumns,
                    "flag!=7 and (title like ? or note like ? or data like ?) and (sub_catid = ? or lineType = ? )",
                    new String[] {"%" + key + "%", "%" + key + "%", "%" + key + "%", "8002", "1"}, null, null,
                    "time desc", page >= 1 ? start + ",20" : null);
        } else if (catid == 7) {//文章
            cursor = database.query("ecalendarTableData", TableDataColumns.fullColumns,
                    "flag!=7 and (title like ? or note like ? or data like ?) and (sub_catid = ? or lineType = ? )",
                    new String[] {"%" + key + "%", "%" + key + "%", "%" + key + "%", "10001", "10"}, null, null,
                    "time desc", page >= 1 ? start + ",20" : null);
        } else if (catid == 4) {
            cursor = database.query("ecalendarTableData", TableDataColumns.fullColumns,
                    "flag!=7 and (title like ? or note like ?) and sub_catid = ?",
                    new String[] {"%" + key + "%", "%" + key + "%", "5001"}, null, null, "time desc",
                    page >= 1 ? start + ",20" : null);
        } else if (catid == 5) {
            cursor = database.query("ecalendarTableData", TableDataColumns.fullColumns,
                    "flag!=7 and (title like ? or note like ?) and lineType = ? and ( sub_catid = ? or sub_catid = ? or sub_catid = ? )",
                    new String[] {"%" + key + "%", "%" + key + "%", "2", "1003", "1004", "1005"}, null, null,
                    "time desc", page >= 1 ? start + ",20" : null);
        }
        return cursor;
    }

    /**
     * The count most recently updated rows of any kind, leaving out flag 7.
     */
    public Cursor queryRecentUpdated(int count) {
        Cursor cursor = database.query("ecalendarTableData", TableDataColumns.fullColumns, "flag!=7", null, null,
                null, "update_time desc", "0," + count);
        return cursor;
    }

    /**
     * Unsynced rows, newest first and paged as elsewhere: one lineType when only linetype1 is set;
     * either of two lineTypes with sub_catid above 999 when both are set; every isSyn 0 row
     * otherwise, including when only linetype2 is set.
     */
    public Cursor queryUnsyncedByType(int linetype1, int linetype2, int page) {
        int start = (page - 1) * 20;
        if (start < 0) {
            start = 0;
        }
        Cursor cursor = null;
        if (linetype1 != -1 && linetype2 == -1) {
            cursor = database.query("ecalendarTableData", TableDataColumns.fullColumns, "isSyn=0 and lineType=?",
                    new String[] {"" + linetype1}, null, null, "time desc", page >= 1 ? start + ",20" : null);
        } else if (linetype1 != -1 && linetype2 != -1) {
            cursor = database.query("ecalendarTableData", TableDataColumns.fullColumns,
                    "isSyn=0 and (lineType=? or lineType=?) AND sub_catid>999",
                    new String[] {"" + linetype1, "" + linetype2}, null, null, "time desc",
                    page >= 1 ? start + ",20" : null);
        } else {
            cursor = database.query("ecalendarTableData", TableDataColumns.fullColumns, "isSyn=0 ", null, null,
                    null, "time desc", page >= 1 ? start + ",20" : null);
        }
        return cursor;
    }

    /**
     * Records an uploaded image's local path, remote URL and metadata; nothing checks for
     * duplicates, so repeated calls add rows.
     */
    public void saveUploadImage(UploadImageBean bean) {
        ContentValues args = new ContentValues();
        args.put("imagepath", bean.imagePath);
        args.put("flag", bean.flag);
        args.put("neturl", bean.netUrl);
        args.put("size", bean.size);
        args.put("media_id", bean.mediaId);
        database.insert("UploadImage", null, args);
    }

    /**
     * localUrl is a LIKE pattern, and callers read the result in UploadImageColumns order.
     */
    public Cursor queryUploadImage(String localUrl) {
        Cursor cursor = database.query("UploadImage", UploadImageColumns.columns, "imagepath like ?",
                new String[] {localUrl}, null, null, null, null);
        return cursor;
    }

    /**
     * Same selection as queryUnsyncedNoteBookGroups.
     */
    public Cursor queryUnsyncedNoteGroups() {
        return database.query("ecalendarNoteBookGroup", NoteBookGroupColumns.columns, "isSyn=?",
                new String[] {"0"}, null, null, null);
    }

    /**
     * Together the two OR arms select every isSyn 0 row with a non-NULL lineType, notes included,
     * with no sub_catid or flag filter.
     */
    public Cursor queryUnsyncedAll() {
        return database.query("ecalendarTableData", TableDataColumns.fullColumns,
                "( lineType != ? AND isSyn = ? ) OR ( lineType = ? AND isSyn = ? )",
                new String[] {"1", "0", "1", "0"}, null, null, null);
    }

    /**
     * Appends a snapshot for uid stamped with the current time; rows accumulate and
     * queryBackupData returns them oldest first.
     */
    public void saveBackupData(String uid, boolean isGroup, String data) {
        ContentValues args = new ContentValues();
        args.put("uid", uid);
        args.put("is_group", isGroup ? 1 : 0);
        args.put("data", data);
        args.put("time", System.currentTimeMillis());
        database.insert("ecalendarBackupDataTable", null, args);
    }

    public Cursor queryBackupData(String uid) {
        return database.query("ecalendarBackupDataTable", BackupDataColumns.columns, "uid LIKE ?",
                new String[] {uid}, null, null, "time ASC");
    }

    /**
     * Exact uid match, while queryBackupData matches uid with LIKE.
     */
    public void deleteBackupData(String uid) {
        database.delete("ecalendarBackupDataTable", "uid=?", new String[] {uid});
    }

    /**
     * Inserts a group unless one with the same non-empty sid already exists; returns the new id,
     * or -1 when skipped or when the insert fails. The bean's id is not written.
     */
    public int insertNoteBookGroupIfAbsent(NoteBookGroupBean bean) {
        ContentValues args = new ContentValues();
        args.put("sid", bean.sid);
        args.put("flag", bean.flag);
        args.put("isSyn", bean.isSyn);
        args.put("labelName", bean.name);
        args.put("image", bean.image);
        args.put("time", bean.time);
        if (TextUtils.isEmpty(bean.sid)) {
            return (int) database.insert("ecalendarNoteBookGroup", null, args);
        } else if (getNoteBookGroupIdBySid(bean.sid) <= 0) {
            return (int) database.insert("ecalendarNoteBookGroup", null, args);
        }
        return -1;
    }

    /**
     * Saves a record without update_time, keyed by server id: no sid inserts a new row, and a sid
     * not yet stored inserts too. A stored sid is updated only by the conditional update below,
     * and if the lookup cursor is null, id stays -1 and that update runs.
     */
    public void saveTableDataWithSid(EcalendarTableDataBean ecalendarTableData) {
        ContentValues args = new ContentValues();
        args.put("sid", ecalendarTableData.serverId);
        args.put("flag", ecalendarTableData.flag);
        args.put("isSyn", ecalendarTableData.isSync);
        args.put("tx", ecalendarTableData.txTime);
        args.put("lineType", ecalendarTableData.lineType);
        args.put("title", ecalendarTableData.title);
        args.put("note", ecalendarTableData.note);
        args.put("catId", ecalendarTableData.catId);
        args.put("isRing", ecalendarTableData.isRing);
        args.put("ring", ecalendarTableData.ring);
        args.put("isNormal", ecalendarTableData.isNormal);
        args.put("syear", ecalendarTableData.startYear);
        args.put("smonth", ecalendarTableData.startMonth);
        args.put("sdate", ecalendarTableData.startDate);
        args.put("shour", ecalendarTableData.startHour);
        args.put("sminute", ecalendarTableData.startMinute);
        args.put("nyear", ecalendarTableData.nextYear);
        args.put("nmonth", ecalendarTableData.nextMonth);
        args.put("ndate", ecalendarTableData.nextDate);
        args.put("nhour", ecalendarTableData.nextHour);
        args.put("nminute", ecalendarTableData.nextMinute);
        args.put("advance", ecalendarTableData.advanceMillis);
        args.put("cycle", ecalendarTableData.cycle);
        args.put("cycleweek", ecalendarTableData.cycleWeek);
        args.put("data", ecalendarTableData.data);
        args.put("otherData", ecalendarTableData.otherData);
        args.put("time", ecalendarTableData.time);
        args.put("sub_catid", ecalendarTableData.subCatId);
        args.put("star", ecalendarTableData.star);
        if (TextUtils.isEmpty(ecalendarTableData.serverId)) {
            database.insert("ecalendarTableData", null, args);
        } else {
            Cursor c = database.query("ecalendarTableData", new String[] {"id"}, "sid=?",
                    new String[] {ecalendarTableData.serverId}, null, null, null);
            int id = -1;
            if (c != null) {
                // getCount 0 means the sid is new; the insert's id is kept so the update below is
                // skipped.
                if (c.getCount() <= 0) {
                    id = (int) database.insert("ecalendarTableData", null, args);
                }
                c.close();
            }
            // 已存在时只用较新的数据覆盖
            if (id < 0) {
                // Example: a stored tx of 100 and a txTime of 120 rewrites the row, while a stored
                // tx of 150 leaves it as it is.
                database.update("ecalendarTableData", args, "sid=? AND tx<=?",
                        new String[] {ecalendarTableData.serverId, String.valueOf(ecalendarTableData.txTime)});
            }
        }
    }

    /**
     * Rows of one sub_catid not flagged 7, newest first; asking for 998 or 999 always returns an
     * empty cursor, since those are excluded.
     */
    public Cursor queryTableByCategory(int subCatId) {
        Cursor cursor = database.query("ecalendarTableData", TableDataColumns.fullColumns,
                "sub_catid =? AND flag != ? AND sub_catid != ? AND sub_catid != ? ",
                new String[] {"" + subCatId, "7", "999", "998"}, null, null, "time DESC");
        return cursor;
    }

    /**
     * queryUpcomingNextDateEvents' selection run on ecalendarTableDataAd, except that
     * intenrallabel excludes catId 5001 rather than sub_catid 5001.
     */
    public Cursor queryUpcomingAdEvents(int startYear, int startMonth, int startDate, int nextYear, int nextMonth,
            int nextDate, boolean intenrallabel) {
        StringBuffer selection = new StringBuffer();
        selection
                .append("(")
                .append("lineType>1 AND flag<8 AND ")
                .append(intenrallabel ? "(catId<5001 OR catId>5001) AND " : "")
                .append("("
                        + "isNormal=1 AND ((cycle=0 AND nyear= ? AND nmonth= ? AND ndate= ?) OR (cycle=1 AND nyear<= ? AND nmonth= ? AND ((ndate<=28 AND ndate= ? ) OR ndate>28)) OR ((cycle=2 OR cycle=4) AND (nyear< ? OR (nyear= ? AND nmonth<= ? ))AND ((ndate<=28 AND ndate= ? ) OR ndate>28)) OR ((cycle=3 OR cycle=5 OR cycle=6 OR cycle=7  ) and (syear< ? or ( syear= ? and smonth<= ?))))"
                        + " OR "
                        + "isNormal=0 AND ((cycle=0 AND nyear= ? AND nmonth= ? AND ndate= ?) OR (cycle=1 AND nyear<= ? AND nmonth= ? AND ((ndate= ? AND ndate<30) OR ndate=30)) OR (cycle=2 AND ( nyear<? OR (nyear= ? AND nmonth<= ?)) AND ((ndate= ? AND ndate<30) OR ndate=30)) OR (cycle=3 AND nyear<= ? AND nmonth<= ?))"
                        + ")").append(")");
        // Same twenty-five bindings as queryUpcomingNextDateEvents; columns come back in
        // TableDataAdColumns order.
        Cursor cursor =
                database.query("ecalendarTableDataAd", TableDataAdColumns.columns, selection.toString(), new String[] {
                        startYear + "", startMonth + "", startDate + "", startYear + "", startMonth + "",
                        startDate + "", startYear + "", startYear + "", startMonth + "", startDate + "",
                        startYear + "", startYear + "", startMonth + "", nextYear + "", nextMonth + "",
                        nextDate + "", nextYear + "", nextMonth + "", nextDate
                                + "", nextYear + "", nextYear + "", nextMonth + "", nextDate + "", nextYear + "",
                        nextMonth + ""}, null, null, null);
        return cursor;
    }

    /**
     * queryMonthCycleEvents' month-view selection run on ecalendarTableDataAd with the same
     * twenty-one bindings.
     */
    public Cursor queryAdMonthEvents(int startYear, int startMonth, int startYear1, int startMonth1, int startYear2,
            int startMonth2) {
        Cursor cursor =
                database.query("ecalendarTableDataAd", TableDataAdColumns.columns,
                        "lineType>0 and flag<7 and ((isNormal=1 and ((cycle=0 and syear= ? and smonth= ?) or (cycle=1 and syear<=? and smonth=? ) or (cycle>1 and (syear<? or(syear=? and smonth<=?))))) or (isNormal=0 and ((cycle=0 and ((syear=? and smonth=?) or (syear=? and smonth=?))) or (cycle=1 and ((syear<=? and smonth=?) or (syear<=? and smonth=?))) or (cycle=2 and ((syear<? or (syear=? and smonth<=?)) or (syear<? or (syear=? and smonth<=?)))))))",
                        new String[] {startYear + "", startMonth + "", startYear + "",
                        startMonth + "", startYear + "", startYear + "", startMonth + "", startYear1 + "",
                        startMonth1 + "", startYear2 + "", startMonth2 + "", startYear1 + "", startMonth1
                                + "", startYear2 + "", startMonth2 + "", startYear1 + "", startYear1 + "",
                        startMonth1 + "", startYear2 + "", startYear2 + "", startMonth2 + ""}, null, null, null);
        return cursor;
    }

    /**
     * Seeds moreTools with eight entries built from AdDex24Bean values and empty content;
     * insertMoreTool has no duplicate check, so each call adds another set.
     */
    public void insertDefaultEntries() {
        ArrayList<AdDex24Bean> ds = new ArrayList<AdDex24Bean>();
        ds.add(new AdDex24Bean(-10L, 1, -10, 1, 1, 1));
        ds.add(new AdDex24Bean(-9L, 1, -9, 1, 1, 1));
        ds.add(new AdDex24Bean(-8L, 1, -8, 1, 1, 1));
        ds.add(new AdDex24Bean(-7L, 1, -7, 1, 1, 1));
        ds.add(new AdDex24Bean(-6L, 1, -6, 0, 1, 1));
        ds.add(new AdDex24Bean(-5L, 1, -5, 0, 1, 1));
        ds.add(new AdDex24Bean(-4L, 1, -4, 0, 1, 1));
        ds.add(new AdDex24Bean(-2L, 1, -2, 0, 1, 1));
        for (int i = 0; i < ds.size(); i++) {
            insertMoreTool(ds.get(i).adId, "", ds.get(i).local, ds.get(i).sequence, ds.get(i).flag,
                    ds.get(i).change, ds.get(i).show);
        }
    }

    /**
     * Inserts one tool row stamped with the current time and returns its id, or -1 on failure.
     */
    public long insertMoreTool(long ad_id, String content, int isLocal, int sequence, int flag, int change, int isShow) {
        ContentValues args = new ContentValues();
        args.put("ad_id", ad_id);
        args.put("content", content);
        args.put("date", System.currentTimeMillis());
        args.put("isLocal", isLocal);
        args.put("sequence", sequence);
        args.put("flag", flag);
        args.put("change", change);
        args.put("show", isShow);
        return database.insert("moreTools", null, args);
    }

    /**
     * Page of interaction messages (types 3, 9 and 10, and type 8 unless action_type is personal),
     * newest first. The offset subtracts lastIndex, so page 2 with lastIndex 3 passes LIMIT
     * "17,20". A type 8 row with NULL action_type fails both the != here and the = in
     * queryPersonalMessages.
     */
    public Cursor queryInteractionMessages(int page, int lastIndex) {
        return database.query("MyMessage", MyMessageColumns.columns,
                "msg_type = 3 or msg_type = 9 or msg_type = 10 or (msg_type = 8 and action_type != 'personal' )",
                null, null, null, "create_time DESC ", (page - 1) * 20 - lastIndex + ",20");
    }

    /**
     * Types 1 and 6, paged like queryInteractionMessages.
     */
    public Cursor queryPromoMessages(int page, int lastIndex) {
        return database.query("MyMessage", MyMessageColumns.columns, "msg_type = 1 or msg_type = 6 ", null, null,
                null, "create_time DESC ", (page - 1) * 20 - lastIndex + ",20");
    }

    /**
     * Type 2, plus type 8 with action_type personal, paged like queryInteractionMessages.
     */
    public Cursor queryPersonalMessages(int page, int lastIndex) {
        return database.query("MyMessage", MyMessageColumns.columns,
                "msg_type = 2 or ( msg_type = 8 and action_type = 'personal' )", null, null, null,
                "create_time DESC ", (page - 1) * 20 - lastIndex + ",20");
    }

    public Cursor queryAllMessages() {
        return database.query("MyMessage", MyMessageColumns.columns, null, null, null, null, null);
    }

    /**
     * Counts through queryAllMessages' cursor; 0 when there is no cursor.
     */
    public int countMessages() {
        Cursor cursor = queryAllMessages();
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Stores a message only when msg_tag is 1 to 9. A known msg_id updates that row; otherwise a
     * message with the same session is replaced only when the new one is newer; otherwise a row is
     * inserted. msg_id "-1" skips the id lookup, so such messages are matched by session alone.
     * Exceptions are printed and swallowed.
     */
    public void saveMessage(String msg_id, int msg_tag, long create_time, int status, String data, int msgType,
            String actionType, String sessionId) {
        if (1 <= msg_tag && msg_tag <= 9) {
            try {
                if (TextUtils.equals(msg_id, "-1") || !isMessageExists(msg_id)) {
                    MessageItem message = findMessageBySession(sessionId);
                    if (message != null) {
                        // Example: stored create_time 1000 and incoming 900 writes nothing, so an
                        // older push never replaces a session's latest message.
                        if (message.createTime < create_time) {
                            forwardMessageUpdate(message.id, msg_tag, create_time, status, data, msgType, actionType,
                                    sessionId);
                        }
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("msg_id", msg_id);
                        values.put("msg_tag", msg_tag);
                        values.put("create_time", create_time);
                        values.put("status", status);
                        values.put("data", data);
                        values.put("msg_type", msgType);
                        values.put("action_type", actionType);
                        values.put("session_id", sessionId);
                        database.insert("MyMessage", null, values);
                    }
                } else {
                    updateMessageBySid(msg_id, msg_tag, create_time, status, data, msgType, actionType, sessionId);
                }
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Rewrites every column except msg_id on the rows with this msg_id; failures are printed.
     */
    public void updateMessageBySid(String msg_id, int msg_tag, long create_time, int status, String data, int msgType,
            String actionType, String sessionId) {
        try {
            ContentValues values = new ContentValues();
            values.put("msg_tag", msg_tag);
            values.put("create_time", create_time);
            values.put("status", status);
            values.put("data", data);
            values.put("msg_type", msgType);
            values.put("action_type", actionType);
            values.put("session_id", sessionId);
            database.update("MyMessage", values, "msg_id = ?", new String[] {msg_id});
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Same rewrite by local row id, concatenated into the where clause as an int.
     */
    public void updateMessageById(int id, int msg_tag, long create_time, int status, String data, int msgType,
            String actionType, String sessionId) {
        try {
            ContentValues values = new ContentValues();
            values.put("msg_tag", msg_tag);
            values.put("create_time", create_time);
            values.put("status", status);
            values.put("data", data);
            values.put("msg_type", msgType);
            values.put("action_type", actionType);
            values.put("session_id", sessionId);
            database.update("MyMessage", values, "id = " + id, null);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * True when any row has this msg_id; false also when the query gives no cursor.
     */
    public boolean isMessageExists(String msg_id) {
        boolean result = false;
        Cursor cursor =
                database.query("MyMessage", new String[] {
                        "id"
                }, "msg_id = ?", new String[] {msg_id}, null, null, null);
        if (cursor != null) {
            result = cursor.getCount() == 0 ? false : true;
            cursor.close();
        }
        return result;
    }

    /**
     * First message of a session, or null for an empty or "0" session id. msgId is parsed from
     * text, so a non-numeric msg_id throws NumberFormatException to the caller.
     */
    public MessageItem findMessageBySession(String sessionId) {
        if (TextUtils.isEmpty(sessionId) || "0".equals(sessionId)) {
            return null;
        }
        MessageItem msgItem = null;
        Cursor cursor = database.query("MyMessage", MyMessageColumns.columns, "session_id = ?",
                new String[] {sessionId}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            msgItem = new MessageItem();
            msgItem.id = cursor.getInt(0);
            msgItem.msgId = Long.parseLong(cursor.getString(1));
            msgItem.msgTag = cursor.getInt(2);
            msgItem.createTime = cursor.getLong(3);
            msgItem.status = cursor.getInt(4);
            msgItem.setData(cursor.getString(5));
        }
        if (cursor != null) {
            cursor.close();
        }
        return msgItem;
    }

    /**
     * Creates or refreshes the session message for a user, using the user id as session id. A new
     * session is saved with msg_id -1, tag 8, type 10 and status 2; an existing one is rewritten
     * only for a newer time. Returns whether a write was attempted.
     */
    public boolean saveSessionMessage(long userId, String actionType, String title, String action, long time,
            String extraInfo) {
        if (userId <= 0) {
            return false;
        }
        String sessionId = "" + userId;
        if (TextUtils.isEmpty(sessionId)) {
            return false;
        }
        MessageItem item = findMessageBySession(sessionId);
        if (item == null) {
            item = new MessageItem();
            item.msgId = -1;
            item.msgTag = 8;
            item.msgType = 10;
            item.userId = String.valueOf(userId);
            item.title = title;
            item.actionType = actionType;
            item.action = action;
            item.createTime = time;
            item.extraInfo = extraInfo;
            saveMessage("-1", 8, time, 2, item.buildData(), 10, "", sessionId);
            return true;
        } else {
            // Only a newer time rewrites the row, with action and createTime replaced before
            // buildData serializes the item.
            if (item.createTime < time) {
                item.action = action;
                item.createTime = time;
                forwardMessageUpdate(item.id, 8, time, 2, item.buildData(), 10, "", sessionId);
                return true;
            }
        }
        return false;
    }

    /**
     * Pass-through to updateMessageById with the same arguments.
     */
    public void forwardMessageUpdate(int id, int msg_tag, long create_time, int status, String data, int msgType,
            String actionType, String sessionId) {
        updateMessageById(id, msg_tag, create_time, status, data, msgType, actionType, sessionId);
    }

    /**
     * Deletes by local id; any error is ignored.
     */
    public void deleteMessageById(int id) {
        try {
            database.delete("MyMessage", "id = " + id, null);
        } catch (Exception e) {
        }
    }

    public void deleteAllMessages() {
        try {
            database.delete("MyMessage", null, null);
        } catch (Exception e) {
        }
    }

    /**
     * Sets status 2, the status saveSessionMessage also writes; errors are ignored.
     */
    public void markMessageRead(int id) {
        try {
            ContentValues v = new ContentValues();
            v.put("status", 2);
            database.update("MyMessage", v, "id = " + id, null);
        } catch (Exception e) {
        }
    }

    /**
     * Rows whose otherData contains key anywhere, or null when the query throws.
     */
    public Cursor queryTableDataByOtherData(String key) {
        try {
            return database.query("ecalendarTableData", TableDataColumns.fullColumns, "otherData like ?",
                    new String[] {"%" + key + "%"}, null, null, null);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            return null;
        }
    }

    /**
     * Top ten tools by click count, ties broken by the latest click.
     */
    public Cursor queryToolsHistory() {
        try {
            return database.query("ToolsViewHistory", ToolsHistoryColumns.columns, null, null, null, null,
                    "count desc,clickTime desc", "10");
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            return null;
        }
    }

    public Cursor queryToolsHistoryByAdId(long adId) {
        try {
            return database.query("ToolsViewHistory", ToolsHistoryColumns.columns, "adId =? ",
                    new String[] {
                            "" + adId
                    }, null, null, null);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            return null;
        }
    }

    /**
     * Returns the rows deleted, or -1 when the delete throws.
     */
    public int deleteToolsHistoryByAdId(long adId) {
        try {
            return database.delete("ToolsViewHistory", "adId =? ", new String[] {
                    "" + adId
            });
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            return -1;
        }

    }

    /**
     * Both arguments are LIKE patterns, on returnType and innerType respectively.
     */
    public Cursor queryToolsHistoryByType(String selection, String id) {
        try {
            return database.query("ToolsViewHistory", ToolsHistoryColumns.columns,
                    "returnType like ? and innerType like ?", new String[] {
                    selection, id
            }, null, null, null);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            return null;
        }
    }

    /**
     * New history row with count 1 and the current click time.
     */
    public void insertToolsHistory(AdDex24Bean bean) {
        ContentValues v = new ContentValues();
        v.put("adId", bean.adId);
        v.put("iconUrl", bean.iconUrl);
        v.put("title", bean.title);
        v.put("desc", bean.desc);
        v.put("actionUrl", bean.actionUrl);
        v.put("dexid", bean.dexId);
        v.put("key", bean.key);
        v.put("returnType", bean.returnType);
        v.put("innerType", bean.innerType);
        v.put("actionType", bean.actionType);
        v.put("npath", bean.npath);
        v.put("postId", bean.postId);
        v.put("requireUserid", bean.requireUserid);
        v.put("count", 1);
        v.put("clickTime", System.currentTimeMillis());
        database.insert("ToolsViewHistory", null, v);
    }

    /**
     * Overwrites the row with this id and sets count to the value passed in; nothing is
     * incremented here.
     */
    public void updateToolsHistory(int id, AdDex24Bean bean, int count) {
        ContentValues v = new ContentValues();
        v.put("adId", bean.adId);
        v.put("iconUrl", bean.iconUrl);
        v.put("title", bean.title);
        v.put("desc", bean.desc);
        v.put("actionUrl", bean.actionUrl);
        v.put("dexid", bean.dexId);
        v.put("key", bean.key);
        v.put("returnType", bean.returnType);
        v.put("innerType", bean.innerType);
        v.put("actionType", bean.actionType);
        v.put("npath", bean.npath);
        v.put("postId", bean.postId);
        v.put("requireUserid", bean.requireUserid);
        v.put("count", count);
        v.put("clickTime", System.currentTimeMillis());
        database.update("ToolsViewHistory", v, "id=?", new String[] {
                "" + id
        });
    }

    /**
     * Empties LifeThreadColumns.tableName; errors are ignored.
     */
    public void clearLifeThreads() {
        try {
            database.delete(LifeThreadColumns.tableName, null, null);
        } catch (Exception e) {
        }
    }

    /**
     * Upsert keyed by timestamp: an equal timestamp overwrites that row and a new one inserts;
     * errors are swallowed.
     */
    public void saveWongTaiSinRecord(WongTaiSinRecord record) {
        try {
            ContentValues values = new ContentValues();
            values.put(WongTaiColumns.qianIdColumn, record.qianId);
            values.put(WongTaiColumns.qianNumColumn, record.qianNum);
            values.put(WongTaiColumns.xiongjiColumn, record.xiongji);
            values.put(WongTaiColumns.timestampColumn, record.timestamp);
            values.put(WongTaiColumns.unlockColumn, record.unlock);
            if (!hasWongTaiSinRecord(record.timestamp)) {
                database.insert(WongTaiColumns.tableName, null, values);
            } else {
                database.update(WongTaiColumns.tableName, values,
                        WongTaiColumns.timestampColumn + " = " + record.timestamp, null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Record for a qianId, or an empty WongTaiSinRecord when none exists or the read fails;
     * indices follow WongTaiColumns.columns and timeText uses the default time zone.
     */
    public WongTaiSinRecord getWongTaiSinRecord(int qianId) {
        WongTaiSinRecord record = new WongTaiSinRecord();
        try {
            Cursor cursor = database.query(WongTaiColumns.tableName, WongTaiColumns.columns, "qianId=?",
                    new String[] {String.valueOf(qianId)}, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                record.id = cursor.getInt(0);
                record.qianId = cursor.getInt(1);
                record.qianNum = cursor.getString(2);
                record.xiongji = cursor.getString(3);
                record.timestamp = cursor.getLong(4);
                record.timeText = format.format(new Date(record.timestamp));
                record.unlock = cursor.getInt(5);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
        }
        return record;
    }

    /**
     * exists starts true and turns false only for a null or empty cursor; a throwing query
     * propagates to saveWongTaiSinRecord's catch.
     */
    private boolean hasWongTaiSinRecord(long timestamp) {
        boolean exists = true;
        Cursor cursor = database.query(WongTaiColumns.tableName, new String[] {WongTaiColumns.idColumn},
                WongTaiColumns.timestampColumn + " = " + timestamp, null, null, null, null);
        if (cursor == null || cursor.getCount() <= 0) {
            exists = false;
        }
        if (cursor != null) {
            cursor.close();
        }
        return exists;
    }

    /**
     * Page of records, newest first and 20 long, offset by lastIndex with negatives clamped: page
     * 1 with lastIndex 5 gives -5 and starts at 0.
     */
    public ArrayList<WongTaiSinRecord> queryWongTaiSinRecords(int page, int lastIndex) {
        int offset = (page - 1) * 20 - lastIndex;
        int start = offset < 0 ? 0 : offset;
        ArrayList<WongTaiSinRecord> list = new ArrayList<>();
        Cursor cursor = database.query(WongTaiColumns.tableName, WongTaiColumns.columns, null, null, null, null,
                WongTaiColumns.timestampColumn + " desc ", start + " , 20");
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    do {
                        WongTaiSinRecord record = new WongTaiSinRecord();
                        record.id = cursor.getInt(0);
                        record.qianId = cursor.getInt(1);
                        record.qianNum = cursor.getString(2);
                        record.xiongji = cursor.getString(3);
                        record.timestamp = cursor.getLong(4);
                        record.timeText = format.format(new Date(record.timestamp));
                        record.unlock = cursor.getInt(5);
                        list.add(record);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
            } finally {
                // finally closes the cursor even when a read fails midway; records read before the
                // failure stay in the list.
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Removes every WongTaiSin record.
     */
    public void clearWongTaiSinRecords() {
        database.delete(WongTaiColumns.tableName, null, null);
    }

    /**
     * Deletes one record by its row id.
     */
    public void deleteWongTaiSinRecord(int id) {
        database.delete(WongTaiColumns.tableName, WongTaiColumns.idColumn + " = " + id, null);
    }

    /**
     * Timestamps for one splash id, oldest first; index 2 of SplashColumns is timestamp.
     */
    public ArrayList<Long> getSplashTimestamps(long splashId) {
        ArrayList<Long> list = new ArrayList<>();
        Cursor cursor = database.query("SplashTimeList", SplashColumns.columns, "splash_id = " + splashId, null,
                null, null, "timestamp asc ");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(cursor.getLong(2));
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Removes every timestamp for this splash id.
     */
    public void deleteSplashTimes(long splashId) {
        database.delete("SplashTimeList", "splash_id = " + splashId, null);
    }

    /**
     * Adds one timestamp; duplicates are not checked.
     */
    public void insertSplashTime(long splashId, long timestamp) {
        ContentValues values = new ContentValues();
        values.put("splash_id", splashId);
        values.put("timestamp", timestamp);
        database.insert("SplashTimeList", null, values);
    }

    /**
     * The user's birthdays, anniversaries and countdowns, each dated (startYear, startMonth,
     * startDate) at its next Gregorian occurrence from today, soonest first.
     */
    public ArrayList<EcalendarTableDataBean> getTableDataList() {
        ArrayList<EcalendarTableDataBean> list = new ArrayList<EcalendarTableDataBean>();
        // Selector -8: lineType 2 rows with sub_catid 1003, 1004 or 1005 not flagged 7, in
        // listColumns order, where index 8 is smonth and 9 is sdate.
        Cursor c = queryFestivalsByType(-8);
        if (c == null) {
            return list;
        }
        // nextOccurrence reads year, month and day from slots 0, 1 and 2.
        int[] today = CalendarUtils.getCurrentDateTime();
        // One converter is reused for every row.
        CnNongLiManager lunar = new CnNongLiManager();
        try {
            while (c.moveToNext()) {
                EcalendarTableDataBean bean = new EcalendarTableDataBean();
                bean.eventId = c.getInt(0);
                bean.serverId = c.getString(1);
                bean.title = c.getString(2);
                bean.note = c.getString(3);
                bean.catId = c.getInt(4);
                bean.isRing = c.getInt(5);
                bean.isNormal = c.getInt(6);
                bean.subCatId = c.getInt(c.getColumnIndex("sub_catid"));
                // The query keeps lineType 2 rows only; the festival card opens their pages by it.
                bean.lineType = 2;
                // Only month and day are used; the stored start year plays no part, so every row
                // is treated as yearly.
                int[] next = nextOccurrence(lunar, today, bean.isNormal == 1, c.getInt(8), c.getInt(9));
                // null means no valid date in the years tried, and the row is dropped.
                if (next == null) {
                    continue;
                }
                bean.startYear = next[0];
                bean.startMonth = next[1];
                bean.startDate = next[2];
                list.add(bean);
            }
        } finally {
            // Closed in finally so an exception while reading does not leak the cursor.
            c.close();
        }
        java.util.Collections.sort(list, new java.util.Comparator<EcalendarTableDataBean>() {
            @Override
            public int compare(EcalendarTableDataBean a, EcalendarTableDataBean b) {
                // Dates become yyyymmdd integers that order correctly: 2024/3/9 gives 20240309,
                // below 20241201.
                int da = a.startYear * 10000 + a.startMonth * 100 + a.startDate;
                int db = b.startYear * 10000 + b.startMonth * 100 + b.startDate;
                return da < db ? -1 : (da == db ? 0 : 1);
            }
        });
        return list;
    }

    /** The next Gregorian date, today or later, of a yearly month and day (lunar when !solar). */
    private static int[] nextOccurrence(CnNongLiManager lunar, int[] today, boolean solar, int month, int day) {
        // Example: 2024/6/15 becomes 20240615, comparable with the keys built below.
        int todayKey = today[0] * 10000 + today[1] * 100 + today[2];
        // Tries last year, this year and next year in order and returns the first date not before
        // today; last year matters for lunar dates because a lunar year's last months fall in the
        // next Gregorian year.
        for (int year = today[0] - 1; year <= today[0] + 1; year++) {
            int[] g;
            if (solar) {
                // Invalid solar dates are skipped per year, so February 29 only resolves in leap
                // years: on 2023/3/1 the loop skips 2022 and 2023 and returns 2024/2/29.
                if (month < 1 || month > 12 || day < 1 || day > CalendarUtils.getDaysInMonth(year, month)) {
                    continue;
                }
                g = new int[]{year, month, day};
            } else {
                // Lunar years outside the converter's range are skipped; day is only checked
                // against 30 here and then clamped to the month's real length.
                if (!CalendarUtils.isYearInRange(year) || month < 1 || month > 12 || day < 1 || day > 30) {
                    continue;
                }
                // Math.min turns day 30 into 29 in a 29-day lunar month before conversion.
                long[] d = lunar.nongliToGongli(year, month, Math.min(day, lunar.monthDays(year, month)), false);
                g = new int[]{(int) d[0], (int) d[1], (int) d[2]};
            }
            // A date equal to today counts as upcoming.
            if (g[0] * 10000 + g[1] * 100 + g[2] >= todayKey) {
                return g;
            }
        }
        return null;
    }

    /**
     * Removes every splash timestamp.
     */
    public void clearSplashTimes() {
        database.delete("SplashTimeList", null, null);
    }

    /** The saved weather cities: id (0), name (1), city key (2) and sort. */
    public synchronized Cursor getCityCursor() {
        // Same order as queryAllWeatherCache: the located city first, then saved cities by sort.
        return database.query("EcalendarWeatherCache", new String[] {"id", "cityName", "IdKey", "sort"}, null, null,
                null, null, "location DESC,sort ASC");
    }

    /**
     * Deletes by the id column, unlike the key-based deletes above.
     */
    public void deleteCity(int id) {
        database.delete("EcalendarWeatherCache", "id=?", new String[] {"" + id});
    }

    /** Marks an item (type "post", its id as value) collected; a second call keeps one row. */
    public void addCollection(String type, String value, String title) {
        // Deleting first makes the insert replace any earlier row for the same type and value.
        deleteCollection(type, value);
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("value", value);
        // CollectTable.title is not null in the schema, so a null title is stored as "".
        values.put("title", title == null ? "" : title);
        database.insert("CollectTable", null, values);
    }

    /**
     * Exact match on both type and value.
     */
    public void deleteCollection(String type, String value) {
        database.delete("CollectTable", "type=? and value=?", new String[] {type, value});
    }

    public void deleteAllCollects() {
        database.delete("CollectTable", null, null);
    }

    /** A synced group whose color is "40" carries an icon: its image is set to that marker. */
    public void saveGroupIcon(String labelName) {
        ContentValues args = new ContentValues();
        args.put("image", "40");
        // Applies to every group with exactly this label.
        database.update("ecalendarNoteBookGroup", args, "labelName=?", new String[] {labelName});
    }

    /** id (0) and data (1) of the rows whose sid is one of the comma-separated uuids. */
    public Cursor queryNotesByUuids(String uuids) {
        // One ? per uuid; the pieces are not trimmed as in queryTableIdsIn, so "a, b" looks up "
        // b" with its leading space.
        String[] sids = uuids.split(",");
        StringBuilder in = new StringBuilder();
        for (int i = 0; i < sids.length; i++) {
            in.append(i == 0 ? "?" : ",?");
        }
        return database.query("ecalendarTableData", new String[] {"id", "data"}, "sid in (" + in + ")", sids,
                null, null, null);
    }

    /**
     * Latest splash timestamp, or 0 when the table is empty.
     */
    public long getLatestSplashTimestamp() {
        Cursor cursor = database.query("SplashTimeList", SplashColumns.columns, null, null, null, null,
                "timestamp desc ", "1");
        long timestamp = 0L;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                timestamp = cursor.getLong(2);
            }
            cursor.close();
        }
        return timestamp;
    }

    /**
     * Upsert on type and value matched with LIKE: update rewrites title, and insert runs only when
     * nothing matched; unlike addCollection, title is stored as given.
     */
    public void saveCollect(String type, String value, String title) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("value", value);
        values.put("title", title);
        if (database.update("CollectTable", values, "type LIKE ? and value LIKE ?", new String[] {type, value}) <= 0) {
            database.insert("CollectTable", null, values);
        }
    }

    /**
     * LIKE form of deleteCollection; the two differ only in how type and value are matched.
     */
    public void deleteCollect(String type, String value) {
        database.delete("CollectTable", "type LIKE ? and value LIKE ?", new String[] {type, value});
    }

    /**
     * True when a row exists, with type matched by LIKE and value exactly.
     */
    public boolean isCollected(String type, String value) {
        boolean collected = false;
        Cursor cursor = database.query("CollectTable", CollectColumns.columns, "type LIKE ? and value=?",
                new String[] {type, value}, null, null, null);
        if (cursor != null) {
            collected = cursor.moveToFirst();
            cursor.close();
        }
        return collected;
    }

    /**
     * Empties CollectTable; errors are ignored.
     */
    public void clearCollects() {
        try {
            database.delete("CollectTable", null, null);
        } catch (Exception e) {
        }
    }

    /**
     * Adds a music record with flag 1; duplicates are not checked.
     */
    public void saveUploadMusic(MusicBean bean) {
        ContentValues values = new ContentValues();
        values.put("path", bean.getLocalPath());
        values.put("flag", 1);
        values.put("neturl", bean.getMusicUrl());
        values.put("music_id", bean.getId());
        values.put("name", bean.getName());
        database.insert("UploadMusic", null, values);
    }

    /**
     * Callers read the result in UploadMusicColumns order.
     */
    public Cursor queryUploadMusic() {
        return database.query("UploadMusic", UploadMusicColumns.columns, null, null, null, null, null);
    }

    /**
     * Projection of CollectTable in create order.
     */
    public static class CollectColumns {
        public static final String[] columns = new String[] {
                "id", "type", "value", "title"
        };
    }

    /**
     * Projection of SplashTimeList; index 2, timestamp, is what the splash methods read.
     */
    public static class SplashColumns {
        public static final String[] columns = new String[] {
                "id", "splash_id", "timestamp"
        };
    }

    /**
     * Name, projection and create statement of the WongTaiSin table; the read methods take indices
     * 0 to 5 from columns.
     */
    public static class WongTaiColumns {
        public static String tableName = "WongTaiSinRecord";

        public static String idColumn = "id";
        public static String qianIdColumn = "qianId";
        public static String qianNumColumn = "qianNum";
        public static String xiongjiColumn = "xiongji";
        public static String timestampColumn = "timestamp";
        public static String unlockColumn = "unlock";

        public static String[] columns = new String[] {
                idColumn, qianIdColumn, qianNumColumn, xiongjiColumn, timestampColumn, unlockColumn
        };

        /**
         * unlock is in this statement for new databases, and onUpgrade adds it with ALTER for
         * databases older than version 50.
         */
        public static String createTableSql = "create table if not exists " + tableName
                + " ( "
                + idColumn + " integer primary key autoincrement, "
                + qianIdColumn + " integer not null, "
                + qianNumColumn + " text not null, "
                + xiongjiColumn + " text not null, "
                + timestampColumn + " long not null,"
                + unlockColumn + " integer not null)";
    }

    /**
     * Name, projection and create statement for SpanList; onCreate runs createTableSql.
     */
    public static class SpanListColumns {

        public static String tableName = "SpanList";

        public static String idColumn = "id";
        public static String dataColumn = "data";

        public static String[] columns = new String[] {
                idColumn, dataColumn
        };

        public static String createTableSql = "create table if not exists " + tableName
                + " ( "
                + idColumn + " integer primary key autoincrement, "
                + dataColumn + " text )";
    }

    /**
     * Name, projection and create statement for TraceList; columns lists the same fourteen names
     * in create order, and onCreate runs createTableSql.
     */
    public static class TraceListColumns {

        public static String tableName = "TraceList";

        public static String idColumn = "id";
        public static String traceIdColumn = "trace_id";
        public static String hostColumn = "host";
        public static String pathColumn = "path";
        public static String uidColumn = "uid";
        public static String devIdColumn = "dev_id";
        public static String aAppIdColumn = "a_appid";
        public static String iAppIdColumn = "i_appid";
        public static String aVersionUpColumn = "a_v_up";
        public static String aVersionLowColumn = "a_v_low";
        public static String iVersionUpColumn = "i_v_up";
        public static String iVersionLowColumn = "i_v_low";
        public static String startTimeColumn = "start_time";
        public static String endTimeColumn = "end_time";

        public static String[] columns = new String[] {
                idColumn, traceIdColumn,
                hostColumn, pathColumn,
                uidColumn, devIdColumn,
                aAppIdColumn, iAppIdColumn,
                aVersionUpColumn, aVersionLowColumn,
                iVersionUpColumn, iVersionLowColumn,
                startTimeColumn, endTimeColumn
        };

        public static String createTableSql = "create table if not exists " + tableName
                + " ( "
                + idColumn + " integer primary key autoincrement, "
                + traceIdColumn + " integer not null, "
                + hostColumn + " text, "
                + pathColumn + " text, "
                + uidColumn + " text, "
                + devIdColumn + " text, "
                + aAppIdColumn + " text, "
                + iAppIdColumn + " text, "
                + aVersionUpColumn + " integer default 0, "
                + aVersionLowColumn + " integer default 0, "
                + iVersionUpColumn + " integer default 0, "
                + iVersionLowColumn + " integer default 0, "
                + startTimeColumn + " long default 0, "
                + endTimeColumn + " long default 0 )";
    }

    /**
     * Name, projection and create statement for LifeThreadList; clearLifeThreads empties it
     * through tableName.
     */
    public static class LifeThreadColumns {

        public static String tableName = "LifeThreadList";

        public static String idColumn = "id";
        public static String tidColumn = "tid";
        public static String createTimeColumn = "create_time";
        public static String dataColumn = "data";

        public static String[] columns = new String[] {
                idColumn, tidColumn, createTimeColumn, dataColumn
        };

        public static String createTableSql = "create table if not exists " + tableName
                + " ( "
                + idColumn + " integer primary key autoincrement, "
                + tidColumn + " integer not null, "
                + createTimeColumn + " long DEFAULT 0, "
                + dataColumn + " text )";
    }

    /**
     * One buffered time update in the lunar-date recompute, applied after its read cursor closes.
     */
    private class IdTimePair {
        public IdTimePair(int id, long time) {
            this.id = id;
            this.time = time;
        }

        public int id;
        public long time;
    }

    /**
     * Opens eCalendar.db at schema version 50; SQLiteOpenHelper calls onCreate for a new file and
     * onUpgrade when the stored version is lower.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // Raising 50 triggers onUpgrade on existing installs, so the oldVersion checks must
            // cover every step up to the new number.
            super(context, "eCalendar.db", null, 50);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every statement uses if not exists because onUpgrade calls onCreate after its
            // migrations to add whatever tables and triggers an old database lacks.
            db.execSQL("create table if not exists EcalendarWeatherCache("
                    + "id integer primary key autoincrement, "
                    + "IdKey text not null , "//某一个城市的天气唯一标识
                    + "cityName text, "
                    + "content text not null,"
                    + "date long not null ,"
                    + "location integer default 0 ,"//是否为定位城市
                    + "sort integer default -1);");//序号

            // ecalendarTableData holds every record kind, told apart by lineType and sub_catid;
            // format_versioncode defaults to 38 and star to 0.
            db.execSQL("create table if not exists ecalendarTableData (id integer primary key autoincrement, sid text, flag integer, isSyn integer, tx long,lineType integer,title text,note text,catId integer,isRing integer,ring text,isNormal integer,syear integer,smonth integer,sdate integer,shour integer,sminute integer,nyear integer,nmonth integer,ndate integer,nhour integer,nminute integer,advance long,cycle integer,cycleweek integer,data text,otherData text,time long,sub_catid integer,format_versioncode integer default 38,update_time long,star integer default 0);");

            // sequence defaults to -1, so new groups sort ahead of groups with a sequence of 0 or
            // more in queryNoteBookGroups.
            db.execSQL("create table if not exists ecalendarNoteBookGroup (id integer primary key autoincrement, sid text, flag integer, isSyn integer, labelName text, image text, time long, type integer default 0, peoples text, is_show integer default 1, is_notice integer default 1, sequence integer default -1 );");

            db.execSQL("create table if not exists UploadImage (id integer primary key autoincrement, imagepath text,flag integer, neturl text,size text,media_id text);");

            db.execSQL("create table if not exists delayedShare (id integer primary key autoincrement, content text not null, date long not null,imgpath text not null,sendCat text not null );");

            db.execSQL("CREATE TABLE IF NOT EXISTS ecalendarBackupDataTable (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT,is_group INTEGER,data TEXT, time LONG);");
            db.execSQL("create table if not exists moreTools (id integer primary key autoincrement, ad_id integer not null, content text not null, date long not null, isLocal integer not null, sequence integer not null, flag integer not null, change integer not null, show integer not null );");
            db.execSQL("create table if not exists Messages (id integer primary key autoincrement, uuid text not null, isread integer not null, msg_type integer not null, push_type integer default 1, data text, time long DEFAULT 0, push_stime long DEFAULT 0, push_etime long DEFAULT 0, is_notice integer DEFAULT 0, msg_id text, tag integer DEFAULT 1 ,umeng_message_content text, task_id text );");
            db.execSQL("create table if not exists ToolsViewHistory (id integer primary key autoincrement, adId integer,iconUrl text, title text, desc text,actionUrl text,dexid text,key text,returnType text,innerType text,actionType text,npath text,postId integer,requireUserid integer,count integer,clickTime long);");

            db.execSQL("create table if not exists ecalendarTableDataAd (id integer primary key,sid text, flag integer, isSyn integer, tx long,lineType integer,title text,note text,catId integer,isRing integer,ring text,isNormal integer,syear integer,smonth integer,sdate integer,shour integer,sminute integer,nyear integer,nmonth integer,ndate integer,nhour integer,nminute integer,advance long,cycle integer,cycleweek integer,data text,otherData text,time long,ad_id long,startTime long,stopTime long,adVersion integer,sub_catid integer);");

            db.execSQL("create table if not exists MyMessage (id integer primary key autoincrement, msg_id text not null, msg_tag integer not null, create_time long DEFAULT 0, status integer DEFAULT 1, data text, msg_type integer, action_type text, session_id text );");

            // 内置预加载数据始终保持已同步状态
            db.execSQL("CREATE TRIGGER IF NOT EXISTS preloaddata_insert AFTER INSERT ON ecalendarTableData FOR EACH ROW BEGIN UPDATE ecalendarTableData SET isSyn=1,flag=5 WHERE otherData LIKE 'preLoadData_%'; END");
            // When an update sets isSyn to anything but 1 on a row whose old otherData matches
            // 'preLoadData_%', this trigger restores isSyn 1, flag 5 and the old otherData; the
            // insert trigger above has no id condition and re-marks every matching row after each
            // insert.
            db.execSQL("CREATE TRIGGER IF NOT EXISTS preloaddata_update AFTER UPDATE OF isSyn ON ecalendarTableData FOR EACH ROW BEGIN UPDATE ecalendarTableData SET isSyn=1,flag=5,otherData=OLD.otherData WHERE id = OLD.id AND NEW.isSyn != 1 AND OLD.otherData LIKE 'preLoadData_%'; END");

            // Four nested column classes supply these create statements.
            db.execSQL(LifeThreadColumns.createTableSql);
            db.execSQL(TraceListColumns.createTableSql);
            db.execSQL(SpanListColumns.createTableSql);
            db.execSQL(WongTaiColumns.createTableSql);
            db.execSQL("create table if not exists SplashTimeList ( id integer primary key autoincrement, splash_id integer not null, timestamp long not null)");
            db.execSQL("create table if not exists CollectTable ( id integer primary key autoincrement, type text not null, value text not null, title text not null)");
            db.execSQL("create table if not exists ReadAwardTable ( id integer primary key autoincrement, tid text not null, count INTEGER, time LONG)");
            db.execSQL("create table if not exists UploadMusic (id integer primary key autoincrement, path text,music_id long,flag integer, neturl text,name text);");
            db.execSQL("create table if not exists AlbumList (id integer primary key autoincrement, album_id long,year integer,month integer, day integer,create_time long,cover text,args text);");

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each block runs for every older version, so a database at 29 passes through all of
            // them. A failing ALTER skips the rest of its block, and the catch recreates the table
            // with if not exists, which does nothing when the table is already there.
            if (oldVersion < 30) {
                try {
                    db.execSQL("ALTER TABLE ecalendarNoteBookGroup ADD COLUMN type INTEGER DEFAULT 0;");
                    db.execSQL("ALTER TABLE ecalendarNoteBookGroup ADD COLUMN peoples TEXT;");
                    db.execSQL("ALTER TABLE ecalendarNoteBookGroup ADD COLUMN is_show INTEGER DEFAULT 1;");
                    db.execSQL("ALTER TABLE ecalendarNoteBookGroup ADD COLUMN is_notice INTEGER DEFAULT 1;");
                } catch (SQLException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    db.execSQL("create table if not exists ecalendarNoteBookGroup (id integer primary key autoincrement, sid text, flag integer, isSyn integer, labelName text, image text, time long, type integer default 0, peoples text, is_show integer default 1, is_notice integer default 1, sequence integer default -1 );");
                }
                try {
                    db.execSQL("ALTER TABLE ecalendarTableData ADD COLUMN sub_catid INTEGER DEFAULT -1;");
                    db.execSQL("ALTER TABLE ecalendarTableData ADD COLUMN format_versioncode INTEGER DEFAULT 38;");
                    db.execSQL("ALTER TABLE ecalendarTableData ADD COLUMN update_time LONG;");
                } catch (SQLException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    db.execSQL("create table if not exists ecalendarTableData (id integer primary key autoincrement, sid text, flag integer, isSyn integer, tx long,lineType integer,title text,note text,catId integer,isRing integer,ring text,isNormal integer,syear integer,smonth integer,sdate integer,shour integer,sminute integer,nyear integer,nmonth integer,ndate integer,nhour integer,nminute integer,advance long,cycle integer,cycleweek integer,data text,otherData text,time long,sub_catid integer,format_versioncode integer default 38,update_time long,star integer default 0);");
                }
            }
            if (oldVersion < 32) {
                try {
                    db.execSQL("ALTER TABLE ecalendarTableDataAd ADD COLUMN sub_catid INTEGER DEFAULT -1;");
                } catch (SQLException e) {
                    db.execSQL("create table if not exists ecalendarTableDataAd (id integer primary key,sid text, flag integer, isSyn integer, tx long,lineType integer,title text,note text,catId integer,isRing integer,ring text,isNormal integer,syear integer,smonth integer,sdate integer,shour integer,sminute integer,nyear integer,nmonth integer,ndate integer,nhour integer,nminute integer,advance long,cycle integer,cycleweek integer,data text,otherData text,time long,ad_id long,startTime long,stopTime long,adVersion integer,sub_catid integer);");
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }

            if (oldVersion < 33) {
                try {
                    db.execSQL("ALTER TABLE Messages ADD COLUMN push_stime long DEFAULT 0;");
                    db.execSQL("ALTER TABLE Messages ADD COLUMN push_etime long DEFAULT 0;");
                    db.execSQL("ALTER TABLE Messages ADD COLUMN is_notice INTEGER DEFAULT 0;");
                    db.execSQL("ALTER TABLE Messages ADD COLUMN msg_id text ;");
                } catch (SQLException e) {
                    db.execSQL("create table if not exists Messages (id integer primary key autoincrement, uuid text not null, isread integer not null, msg_type integer not null, push_type integer default 1, data text, time long DEFAULT 0, push_stime long DEFAULT 0, push_etime long DEFAULT 0, is_notice integer DEFAULT 0, msg_id text, tag integer DEFAULT 1 ,umeng_message_content text, task_id text );");
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
            if (oldVersion < 35) {
                try {
                    db.execSQL("ALTER TABLE Messages ADD COLUMN tag INTEGER DEFAULT 0;");
                    db.execSQL("ALTER TABLE Messages ADD COLUMN umeng_message_content text ;");
                } catch (SQLException e) {
                    db.execSQL("create table if not exists Messages (id integer primary key autoincrement, uuid text not null, isread integer not null, msg_type integer not null, push_type integer default 1, data text, time long DEFAULT 0, push_stime long DEFAULT 0, push_etime long DEFAULT 0, is_notice integer DEFAULT 0, msg_id text, tag integer DEFAULT 1 ,umeng_message_content text, task_id text );");
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }

            if (oldVersion < 36) {
                try {
                    db.execSQL("ALTER TABLE Messages ADD COLUMN task_id text ;");
                } catch (SQLException e) {
                    db.execSQL("create table if not exists Messages (id integer primary key autoincrement, uuid text not null, isread integer not null, msg_type integer not null, push_type integer default 1, data text, time long DEFAULT 0, push_stime long DEFAULT 0, push_etime long DEFAULT 0, is_notice integer DEFAULT 0, msg_id text, tag integer DEFAULT 1 ,umeng_message_content text, task_id text );");
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }

            if (oldVersion < 38) {
                try {
                    db.execSQL("ALTER TABLE EcalendarWeatherCache ADD COLUMN location INTEGER DEFAULT 0;");
                } catch (SQLException e) {
                    db.execSQL("create table if not exists EcalendarWeatherCache(id integer primary key autoincrement, "
                            + "IdKey text not null , "
                            + "cityName text, "
                            + "content text not null,"
                            + "date long not null ,"
                            + "location integer default 0 ,"//是否为定位城市
                            + "sort integer default -1);");
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }

            // The three version 42 steps are separate blocks so that one failing ALTER does not
            // skip the other two.
            if (oldVersion < 42) {
                try {
                    db.execSQL("ALTER TABLE ecalendarNoteBookGroup ADD COLUMN sequence INTEGER DEFAULT -1;");
                } catch (SQLException e) {
                    db.execSQL("create table if not exists ecalendarNoteBookGroup (id integer primary key autoincrement, sid text, flag integer, isSyn integer, labelName text, image text, time long, type integer default 0, peoples text, is_show integer default 1, is_notice integer default 1, sequence integer default -1 );");
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }

            if (oldVersion < 42) {
                try {
                    db.execSQL("ALTER TABLE ecalendarTableData ADD COLUMN star INTEGER DEFAULT 0;");
                } catch (SQLException e) {
                    db.execSQL("create table if not exists ecalendarTableData (id integer primary key autoincrement, sid text, flag integer, isSyn integer, tx long,lineType integer,title text,note text,catId integer,isRing integer,ring text,isNormal integer,syear integer,smonth integer,sdate integer,shour integer,sminute integer,nyear integer,nmonth integer,ndate integer,nhour integer,nminute integer,advance long,cycle integer,cycleweek integer,data text,otherData text,time long,sub_catid integer,format_versioncode integer default 38,update_time long,star integer default 0);");
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }

            if (oldVersion < 42) {
                try {
                    db.execSQL("ALTER TABLE EcalendarWeatherCache ADD COLUMN sort INTEGER DEFAULT -1;");
                } catch (SQLException e) {
                    db.execSQL("create table if not exists EcalendarWeatherCache(id integer primary key autoincrement, "
                            + "IdKey text not null , "
                            + "cityName text, "
                            + "content text not null,"
                            + "date long not null ,"
                            + "location integer default 0 ,"//是否为定位城市
                            + "sort integer default -1);");
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
            if (oldVersion < 43) {
                try {
                    // Failures are ignored here without recreating, since onCreate below makes
                    // MyMessage with these columns if it is missing.
                    db.execSQL("ALTER TABLE MyMessage ADD COLUMN msg_type INTEGER ;");
                    db.execSQL("ALTER TABLE MyMessage ADD COLUMN action_type TEXT ;");
                    db.execSQL("ALTER TABLE MyMessage ADD COLUMN session_id TEXT ;");
                } catch (SQLException e) {
                }
            }
            if (oldVersion < 47) {
                try {
                    db.execSQL("DROP TABLE IF EXISTS PublicNotice");
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
            if (oldVersion < 50) {
                try {
                    // A missing table makes this ALTER throw and is then created by onCreate
                    // below.
                    db.execSQL("ALTER TABLE " + WongTaiColumns.tableName + " ADD COLUMN " + WongTaiColumns.unlockColumn + " INTEGER ;");
                } catch (SQLException e) {
                }
            }

            // Creates any table or trigger still missing, including ones added after the old
            // version.
            onCreate(db);

            // 数据格式转换
            if (oldVersion < 30) {
                // Runs after the schema steps so sub_catid and update_time exist before rows are
                // converted.
                updateDataFormat(db);
            }
            // Only a database coming from exactly version 30 has its times recomputed, on a
            // separate thread using the db passed to onUpgrade, so the open does not wait for it.
            if (oldVersion == 30) {
                Thread fixThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        fixLunarDates(db);
                    }
                });
                fixThread.start();
            }
        }


        /**
         * Downgrades keep the data as it is; SQLiteOpenHelper's default would throw instead.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Projection of ToolsViewHistory in create order.
     */
    public static class ToolsHistoryColumns {
        public static String[] columns = new String[] {
                "id", "adId", "iconUrl", "title", "desc", "actionUrl", "dexid", "key", "returnType", "innerType",
                "actionType", "npath", "postId", "requireUserid", "count", "clickTime"
        };
    }

    /**
     * findMessageBySession reads indices 0 to 5 of this order.
     */
    public static class MyMessageColumns {
        public static final String[] columns =
                new String[] {
                        "id", "msg_id", "msg_tag", "create_time", "status", "data", "msg_type", "action_type",
                        "session_id"
                };
    }

    public static class UploadMusicColumns {
        public static String[] columns = new String[] {
                "id", "path", "music_id", "flag", "neturl", "neturl", "name"
        };
    }

    /**
     * Projection of UploadImage in create order.
     */
    public static class UploadImageColumns {
        public static String[] columns = {
                "id", "imagepath", "flag", "neturl", "size", "media_id"
        };
    }

    /**
     * 广告数据表的列
     **/
    public static class TableDataAdColumns {
        /**
         * Matches the ecalendarTableDataAd create order column for column.
         */
        public static String[] columns = new String[] {
                "id", "sid", "flag", "isSyn", "tx", "lineType", "title", "note", "catId", "isRing",
                "ring", "isNormal", "syear", "smonth", "sdate", "shour", "sminute", "nyear", "nmonth", "ndate",
                "nhour", "nminute", "advance", "cycle", "cycleweek", "data", "otherData", "time", "ad_id",
                "startTime", "stopTime", "adVersion", "sub_catid"
        };
    }

    /**
     * Projection arrays for ecalendarTableData; callers read by index, so reordering an array
     * changes what they get.
     */
    public static class TableDataColumns {

        /**
         * listColumns has no flag, isSyn, tx, lineType, ring, advance, time or star;
         * getTableDataList reads indices 8 and 9 as smonth and sdate.
         */
        public static String[] listColumns = {
                "id", "sid", "title", "note", "catId", "isRing", "isNormal", "syear", "smonth", "sdate", "shour",
                "sminute", "nyear", "nmonth", "ndate", "nhour", "nminute", "cycle", "cycleweek", "data", "otherData",
                "sub_catid", "format_versioncode", "update_time"
        };

        /**
         * fullColumns follows the ecalendarTableData create statement column for column.
         */
        public static String[] fullColumns = {
                "id", "sid", "flag", "isSyn", "tx", "lineType", "title", "note", "catId", "isRing", "ring",
                "isNormal", "syear", "smonth", "sdate", "shour", "sminute", "nyear", "nmonth", "ndate", "nhour",
                "nminute", "advance", "cycle", "cycleweek", "data", "otherData", "time", "sub_catid",
                "format_versioncode", "update_time", "star"
        };

        /**
         * Only what the lunar-date recompute needs; it looks columns up by name, so order does not
         * matter there.
         */
        public static String[] reminderColumns = {
                "id", "isNormal", "syear", "smonth", "sdate", "shour", "sminute"
        };
    }

    /**
     * Matches the EcalendarWeatherCache create order.
     */
    public static class WeatherCacheColumns {
        public static final String[] columns = {
                "id", "IdKey", "cityName", "content", "date", "location", "sort"
        };
    }

    /**
     * getNoteBookGroupIdBySid reads index 0 as id.
     */
    public static class NoteBookGroupColumns {
        public static String[] columns = {
                "id", "sid", "flag", "isSyn", "labelName", "image", "time", "type", "peoples", "is_show",
                "is_notice", "sequence"
        };
    }

    /**
     * Matches the ecalendarBackupDataTable create order.
     */
    public static class BackupDataColumns {
        public static final String[] columns = {
                "id", "uid", "is_group", "data", "time"
        };
    }

}
