/*
 * Keeps one shared SQLite connection to the almanac database in the app directory and answers
 * lookups from its tables. The constructor first refreshes the on-disk file from the copy in
 * assets when that copy has a newer version row, then opens it. getInstance rebuilds the singleton
 * whenever the connection is null or closed, and close clears both static fields so the next
 * getInstance starts again. The lookups fall back to empty strings, placeholder text or null when
 * the connection is absent. getMonthAlmanac walks a date range through fillAlmanacRange and
 * loadAlmanacDay to build one AlmanacDay per day.
 */
package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.ralvitor.ecalendar.bean.AlmanacDay;
import cn.ralvitor.ecalendar.bean.QianData;
import cn.ralvitor.ecalendar.common.DebugConfig;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.tools.almanac.AlmanacCalculator;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 万年历农历历书数据库（单例），读取数据后不关闭，以备再次使用
 *
 */
public class AlmanacDatabase {

    /**
     * Both fields are static, so every instance shares the one connection; instance is set by
     * getInstance and cleared by close, while database is set by the constructor and cleared by
     * close.
     */
    private static AlmanacDatabase instance = null;
    private static SQLiteDatabase database = null;
    public String jxColumn = "jx";
    public String gzColumn = "gz";
    public String yiColumn = "yi";
    public String jiColumn = "ji";
    /**
     * This order fixes the cursor indexes the huangli2012 queries read: index 2 is the ji column
     * and index 3 is the yi column.
     */
    private String[] columns = {jxColumn, gzColumn, jiColumn, yiColumn};
    private String versionTable = "version";
    private String idColumn = "id";
    private String versionCodeColumn = "versioncode";
    /**
     * Index 1 is versioncode, which getVersionCode reads.
     */
    private String[] versionColumns = {idColumn, versionCodeColumn};

    /**
     * The shipped file is copied into place first (see copyShippedDatabase). The database opens
     * only when the file exists and DebugConfig.enabled is set. Otherwise database stays null and
     * every query falls back to its empty result.
     */
    private AlmanacDatabase(Context context) {
        // The same path is handed to copyShippedDatabase and opened below, so the copy and the
        // open always refer to one file.
        File dbFile = new File(ThemeColors.appDir + "etouch_ecalendar.db");
        copyShippedDatabase(context, dbFile);
        if (dbFile.exists()) {
            if (DebugConfig.enabled) {
                try {
                    // Opened read-write; if opening throws, database stays null and every lookup
                    // returns its fallback.
                    database = SQLiteDatabase.openDatabase(ThemeColors.appDir
                            + "etouch_ecalendar.db", null, SQLiteDatabase.OPEN_READWRITE);
                } catch (Exception e) {
                    database = null;
                }
            } else {
                database = null;
            }
        }
    }

    /**
     * Copies the shipped assets/etouch_ecalendar.db to dbFile when dbFile is missing or its
     * version row is older than the shipped one's.
     */
    private static void copyShippedDatabase(Context context, File dbFile) {
        // The asset is always copied to a side file first, so an existing database is not touched
        // until the two versions have been compared.
        File tmp = new File(dbFile.getPath() + ".tmp");
        try {
            // mkdirs creates the app directory on first run; its result is not checked, and a
            // missing directory makes FileOutputStream throw into the catch below.
            tmp.getParentFile().mkdirs();
            InputStream in = context.getAssets().open("etouch_ecalendar.db");
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
            } finally {
                // Closing in finally releases both streams even when a read or write fails midway.
                in.close();
                out.close();
            }
            // readVersionCode gives 0 for a file it can't read, so an existing file with no
            // version row is replaced whenever the shipped version is positive. For example,
            // on-disk 3 and shipped 5 replaces the file, while 5 and 5 keeps it.
            if (!dbFile.exists() || readVersionCode(dbFile) < readVersionCode(tmp)) {
                tmp.renameTo(dbFile);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Runs both after the try and after a caught exception, removing the side file when it was
        // not renamed; after a successful rename there is nothing left to delete.
        tmp.delete();
    }

    /** The versioncode of the file's first version row; 0 when there is none or it can't be read. */
    private static int readVersionCode(File file) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // Opened read-only, so checking a version never changes the file.
            db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            cursor = db.query("version", new String[]{"versioncode"}, null, null, null, null, null);
            // Only the first row is read; an empty table counts as version 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Synchronized so two threads can't build instances at once. When the constructor leaves
     * database null, for example with DebugConfig.enabled off, every call builds a new instance
     * and repeats the asset copy.
     */
    public synchronized static AlmanacDatabase getInstance(Context context) {
        boolean databaseOpen = false;
        if (database != null) {
            databaseOpen = database.isOpen();
        }
        if(instance==null || database==null||!databaseOpen){
            instance = new AlmanacDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Clears the static fields as well as closing, so the next getInstance reopens from scratch;
     * any exception from closing is swallowed.
     */
    public void close() {
        try {
            if (database != null) {
                database.close();
            }
            database = null;
            instance = null;
        } catch (Exception e) {

        }
    }

    /**
     * Derives the two row keys from the two indexes: with nianZhi 5 and yueZhi 14, x = 3, jx = (14
     * - 3) % 12 = 11 and gz = 14. Java's remainder keeps the dividend's sign, so nianZhi below 2
     * or yueZhi below x gives a negative jx. A query with no row fills AlmanacDay's defaults; a
     * missing connection or a thrown exception puts 暂无数据 in both yi and ji.
     */
    public AlmanacDay getAlmanacDay(int nianZhi, int yueZhi, Context context) {
        AlmanacDay day = new AlmanacDay();

        int x = (nianZhi - 2) % 12;
        int jx = ((yueZhi - x) % 12);
        int gz = yueZhi % 60;
        Cursor cursor;
        try {
            if (database != null) {
                cursor = database.query("huangli2012", columns, " jx = "
                        + jx + " and gz=" + gz, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    day.yi = cursor.getString(3);
                    day.ji = cursor.getString(2);
                } else {
                    day.fillDefaults(context);
                }
                if (cursor != null) {
                    cursor.close();
                } else {
                    day.fillDefaults(context);
                }
            } else {
                day.ji = "暂无数据";
                day.yi = "暂无数据";
            }
        } catch (Exception e) {
            day.ji = "暂无数据";
            day.yi = "暂无数据";
        }

        return day;
    }

    /**
     * Uses the same jx and gz keys as getAlmanacDay on huangli2012. Both strings stay empty when
     * the connection is missing, no row matches or the query throws.
     */
    public String[] getHuangliPair(int nianZhi, int yueZhi) {
        int x = (nianZhi - 2) % 12;
        int jx = ((yueZhi - x) % 12);
        int gz = yueZhi % 60;
        Cursor cursor;
        String ji = "";
        String yi = "";
        try {
            if (database != null) {
                cursor = database.query("huangli2012", columns, " jx = "
                        + jx + " and gz=" + gz, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    ji = cursor.getString(3);
                    yi = cursor.getString(2);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return new String[]{ji, yi};
    }

    /**
     * Passing null columns selects every column, so indexes 4 and 3 depend on the column order of
     * huanglishichen itself. The hour goes straight into the sc condition and gz is huangLiGanZhi
     * % 60; both strings stay empty when nothing matches.
     */
    public String[] getHourFortune(int huangLiGanZhi, int hour) {

        int gz = huangLiGanZhi % 60;
        Cursor cursor;
        String wuxing = "";
        String jiXiong = "";
        try {
            if (database != null) {
                cursor = database.query("huanglishichen", null, " sc = " + hour + " and gz=" + gz, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    wuxing = cursor.getString(4);
                    jiXiong = cursor.getString(3);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return new String[]{wuxing, jiXiong};
    }

    public String[] getJiXiongPair(int ganZhi, int yueZhi) {
        // Unlike the huangli2012 lookups, jx here comes from ganZhi alone: ganZhi 5 gives (5 + 10)
        // % 12 = 3.
        int jx = (ganZhi + 10) % 12;
        int gz = yueZhi % 60;
        Cursor cursor;
        String js = "";
        String xs = "";
        try {
            if (database != null) {
                cursor = database.query("huanglijixiong", new String[]{"js", "xs"}, " jx = " + jx + " and gz=" + gz, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    js = cursor.getString(0);
                    xs = cursor.getString(1);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return new String[]{js, xs};
    }

    /**
     * Fills every day from the start date through the end date, month by month.
     */
    public ArrayList<AlmanacDay> getMonthAlmanac(int startYear, int startMonth,
                                                 int startDay, int endYear, int endMonth, int endDay,
                                                 CnNongLiManager manager, Context context) {
        ArrayList<AlmanacDay> result = new ArrayList<AlmanacDay>();
        // Month distance between the end and start months: from November 2020 to January 2021 it
        // is 1 * 12 + 1 - 11 = 2.
        int monthCount = (endYear - startYear) * 12 + endMonth - startMonth;

        int startNum = CalendarUtils.getDaysInMonth(startYear, startMonth);
        // A single month covers startDay through endDay; otherwise the first segment runs from
        // startDay to the last day of the start month. If getDaysInMonth gives 30 for November, a
        // start on the 20th yields 11 days.
        int days = monthCount == 0 ? endDay - startDay + 1 : startNum - startDay + 1;
        fillAlmanacRange(context, result, manager, days, startYear, startMonth, startDay);

        // Fills only the full middle months; with monthCount 2 this runs once, for December.
        // startMonth and startYear advance in place, so the end block continues from the last
        // month filled here. A negative monthCount skips both this loop and the end block, leaving
        // only the first segment.
        for (int i = 1; i < monthCount; i++) {
            if (startMonth == 12) {
                startMonth = 1;
                startYear++;
            } else {
                startMonth++;
            }
            days = CalendarUtils.getDaysInMonth(startYear, startMonth);
            fillAlmanacRange(context, result, manager, days,
                    startYear, startMonth, 1);
        }

        // When the range spans months, the end month is filled from day 1 through endDay.
        if (monthCount > 0) {
            if (startMonth == 12) {
                startMonth = 1;
                startYear++;
            } else {
                startMonth++;
            }
            days = endDay;
            fillAlmanacRange(context, result, manager, days,
                    startYear, startMonth, 1);
        }

        return result;
    }

    /**
     * Converts each solar date to lunar with the manager and passes elements 4 and 5 of that
     * result to loadAlmanacDay as the two indexes. It then stamps the solar date and the
     * calculator's month name, jie qi and xing xiu onto the day. Days count up from startDay
     * without checking the month length, so dayCount must keep startDay + j inside the month.
     */
    private void fillAlmanacRange(Context context, ArrayList<AlmanacDay> result,
                                  CnNongLiManager manager, int dayCount, int year, int month,
                                  int startDay) {
        AlmanacCalculator calculator = AlmanacCalculator.getInstance();
        for (int j = 0; j < dayCount; j++) {
            int day = startDay + j;
            long[] nongLiLong = manager.calGongliToNongli(year, month, day);
            AlmanacDay ad = loadAlmanacDay((int) nongLiLong[4],
                    (int) nongLiLong[5], context);
            ad.year = year;
            ad.month = month;
            ad.day = day;
            ad.monthName = calculator.getMonthName((int) nongLiLong[5]);
            ad.jieQi = calculator.getJieQi((int) nongLiLong[4],
                    (int) nongLiLong[5]);
            ad.xingXiu = calculator.getXingXiu((int) nongLiLong[4],
                    (int) nongLiLong[5]);
            result.add(ad);
        }
    }

    /**
     * Same keys and query as getAlmanacDay but without its try/catch or fillDefaults. A missing
     * row leaves yi and ji at AlmanacDay's initial values, and a thrown exception reaches the
     * caller of getMonthAlmanac.
     */
    private AlmanacDay loadAlmanacDay(int nianZhi, int yueZhi, Context context) {
        AlmanacDay day = new AlmanacDay();
        int x = (nianZhi - 2) % 12;
        int jx = ((yueZhi - x) % 12);
        int gz = yueZhi % 60;
        Cursor cursor;

        if (database != null) {
            cursor = database.query("huangli2012", columns, " jx = "
                    + jx + " and gz=" + gz, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                day.yi = cursor.getString(3);
                day.ji = cursor.getString(2);

            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return day;
    }

    /**
     * Reads the first version row; 0 when the connection is missing, the table is empty or the
     * query throws.
     */
    public int getVersionCode() {

        Cursor cursor;
        int code = 0;
        try {
            if (database != null) {
                cursor = database.query(versionTable, versionColumns, null,
                        null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    code = cursor.getInt(1);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return code;
    }

    public String getBaihua(String key) {

        Cursor cursor;
        String result = "";
        try {
            if (database != null) {
                // key is bound as an argument rather than joined into the SQL, so any text is
                // matched literally.
                cursor = database.query("huanglibaihua", new String[]{"value"}, " key = ? ", new String[]{key}, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result = cursor.getString(0);
                }
                if (null != cursor) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return result;
    }

    /**
     * Returns the first matching festival_desc, or an empty string when nothing matches, the
     * connection is missing or the query fails.
     */
    public String getFestivalDesc(String name) {
        String s = "";
        if (database != null) {
            try {
                Cursor cursor = database.query(
                        "festivalDetail2016",
                        new String[]{"festival_desc"},
                        " festival_name = ? ",
                        new String[]{name}, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    s = cursor.getString(0);
                }
                if (null != cursor) {
                    cursor.close();
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return s;
    }

    /**
     * The returned cursor stays open and belongs to the caller, who must close it; null when the
     * connection is missing or the query throws.
     */
    public Cursor getXianQianCursor(String id) {
        if (database != null) {
            try {
                Cursor cursor = database.query("huangdaxianqian", QianData.columns, "id=?", new String[]{id}, null, null, null, null);

                return cursor;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return null;
    }
}
