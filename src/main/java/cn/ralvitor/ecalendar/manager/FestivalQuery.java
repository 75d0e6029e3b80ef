/*
 * Reads festival, task and note rows from the calendar database through one static helper.
 * getInstance must run before any query method, because each query reaches the database only
 * through the helper that getInstance binds. reset closes that helper and clears the instance, so
 * the next getInstance starts over. Queries with a filter pass its value as a bound argument, and
 * the others return every row of their table. None of them sets an ordering, so rows come back in
 * whatever order the database gives.
 */
package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.database.Cursor;

/**
 * Singleton returning raw cursors. Each method returns null when its query throws, and the caller
 * must close any cursor it receives.
 */
public class FestivalQuery {
    /**
     * Created lazily on the first getInstance and kept until reset clears it.
     */
    private static FestivalQuery instance;
    /**
     * Null until the first getInstance. A query before then throws inside its try, so it returns
     * null.
     */
    private static CalendarDatabase dbHelper;
    
    /**
     * dbHelper is static and rebound on every call, so a call after reset() works against a fresh
     * helper.
     */
    public static FestivalQuery getInstance(Context context) {
        // Later calls keep the same object and only rebind the helper below.
        if (instance == null) {
            instance = new FestivalQuery();
        }
        // Passing the application context keeps the lookup from being tied to whichever Activity
        // called.
        dbHelper = CalendarDatabase.getInstance(context.getApplicationContext());
        return instance;
    }
    
    public Cursor queryTypeFiveFestivals() {
        Cursor c = null;
        try {
            // The cursor's column indexes follow this array, so id is at 0, festivalName at 5 and
            // other at 7.
            String[] columns = { "id", "normalMonth", "normalDate", "chinaMonth", "chinaDate", "festivalName",
                    "festivalType", "other" };
            // Only festivals whose festivalType is 5.
            c = dbHelper.getDatabase().query("festival", columns, "festivalType=?", new String[] { String.valueOf(5) },
                    null, null, null, null);
        } catch (Exception e) {
            // The failure is only logged and not rethrown, so c is still null when it is returned.
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return c;
    }
    
    public Cursor queryTasks() {
        Cursor tasks = null;
        try {
            String[] columsn = { "id", "year", "month", "date", "hour", "minutes", "taskContent", "other" };
            // The eight-argument form also passes a null limit, so every row of task is returned.
            tasks = dbHelper.getDatabase().query("task", columsn, null, null, null, null, null, null);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return tasks;
    }
    
    public Cursor queryNoteContents() {
        Cursor notes = null;
        try {
            String[] columns = { "id", "noteContent", "groupId", "groupName", "date" };
            // No selection is given, so every note row comes back.
            notes = dbHelper.getDatabase().query("noteContent", columns, null, null, null, null, null);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return notes;
    }
    
    public Cursor queryNoteGroups() {
        Cursor groups = null;
        try {
            String[] columns = { "id", "groupName" };
            // Likewise returns all rows of noteGroup.
            groups = dbHelper.getDatabase().query("noteGroup", columns, null, null, null, null, null);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return groups;
    }
    
    public Cursor queryMyFestivals() {
        Cursor festivals = null;
        try {
            // Indexes follow this order, so hour is at 8, minute at 9 and rawType at 10.
            String[] columns = { "id", "year", "month", "date", "normalOrChina", "festivalName", "festivalType",
                    "festivalCycle", "hour", "minute", "rawType" };
            // Only rows whose festivalType is 2 or higher.
            festivals = dbHelper.getDatabase().query("MyFestivals", columns, "festivalType>=?",
                    new String[] { "2" }, null, null, null);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return festivals;
    }
    
    public Cursor queryEcalendarFestivals() {
        Cursor festivals = null;
        try {
            // Indexes follow this order: type is at 19, isRing at 20 and time at 21.
            String[] columns = { "id", "sid", "flag", "isSyn", "festivalTitle", "festivalName", "year", "month",
                    "date", "hour", "minute", "nyear", "nmonth", "ndate", "nhour", "nminute", "normalOrChina", "cycle",
                    "cycleweek", "type", "isRing", "time" };
            // Only rows whose type is 2 or higher.
            festivals = dbHelper.getDatabase().query("ecalendarFestival", columns, "type>=?", new String[] { "2" },
                    null, null, null);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return festivals;
    }
    
    public Cursor queryEcalendarTasks() {
        Cursor tasks = null;
        try {
            // Indexes follow this order: flag is at 2, color at 23 and time at 27.
            String[] columns = { "id", "sid", "flag", "isSync", "taskName", "syear", "smonth", "sdate", "shour",
                    "sminute", "eyear", "emonth", "edate", "ehour", "eminute", "nyear", "nmonth", "ndate", "nhour",
                    "nminute", "cycle", "cycleweek", "isRing", "color", "isOpen", "place", "people", "time" };
            // Leaves out flag 7, the value doDelete writes for deleted items.
            tasks = dbHelper.getDatabase().query("ecalendarTask", columns, "flag!=?",
                    new String[] { "7" }, null, null, null, null);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return tasks;
    }
    
    public Cursor queryNoteBooks() {
        Cursor notes = null;
        try {
            // Indexes follow this order: flag is at 2, weather at 13 and time at 17.
            String[] columns = { "id", "sid", "flag", "isSyn", "content", "image", "year", "month", "date", "hour",
                    "minute", "mood", "label", "weather", "city", "temp", "color", "time" };
            // Leaves out flag 7, the value doDelete writes for deleted items.
            notes = dbHelper.getDatabase().query("ecalendarNoteBook", columns, "flag!=?",
                    new String[] { "7" }, null, null, null);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return notes;
    }
    
    /**
     * Drops the instance and closes the helper. getInstance must be called again before any
     * further query.
     */
    public static void reset() {
        // Clearing the instance first means the next getInstance builds a new object.
        instance = null;
        // The field still refers to the closed helper until getInstance rebinds it.
        dbHelper.close();
    }
}
