/*
 * Singleton helper for festivals built from contacts. It checks the contacts read permission,
 * reads a raw contact's first phone number, and parses date strings in several formats into year,
 * month and day. hasFestival calls loadFestivals, which lazily gets the CalendarDatabase and
 * refills the shared festivals list from rows of type 1003, then scans that list for an exact
 * match.
 */
package cn.ralvitor.ecalendar.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataFestivalBean;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

public class FestivalManager {

    private static FestivalManager instance;
    private final Context           context;
    /**
     * Shared list that each loadFestivals call clears and refills; it is null until the first
     * hasFestival call.
     */
    private ArrayList<EcalendarTableDataFestivalBean> festivals;
    private CnNongLiManager nongLiManager;

    private FestivalManager(Context context) {
        this.context = context;
        nongLiManager = new CnNongLiManager();
    }

    /**
     * Fetched lazily in loadFestivals on first use.
     */
    private CalendarDatabase database;

    public static FestivalManager getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller's, since the instance lives as
            // long as the static field.
            instance = new FestivalManager(context.getApplicationContext());
        }
        return instance;
    }

    public boolean hasContactsPermission() {
        // 获取通讯录权限
        try {
            // Only PERMISSION_GRANTED yields true; any other result returns false.
            int permission = PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            return true;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return true;
        }
    }

    /**
     * Returns {year, month, day}, with 0 for an absent or out-of-range year, and {0,0,0} when
     * nothing parses. Hyphen forms are tried first, then eight digits, then slashes.
     */
    public int[] parseDate(String str) {
        int[] date = new int[] { 0, 0, 0 };
        // Dropping "--" lets a yearless form such as "--03-15" split into ["03","15"], which gives
        // {0,3,15}.
        String newStr = str.replaceAll("--", "");
        String[] arr = newStr.split("-");
        // The test uses the original string, so "--0315" still takes this branch. Its split yields
        // one element, arr[1] throws, and the result stays {0,0,0}.
        if (str.contains("-")) {
            try {
                if (arr.length == 2) {
                    date = new int[] { 0, Integer.parseInt(arr[0]), Integer.parseInt(arr[1]) };
                } else {
                    int lunarYear = Integer.parseInt(arr[0]);
                    if (lunarYear < CalendarUtils.minYear || lunarYear > CalendarUtils.maxYear) {
                        lunarYear = 0;
                    }
                    // Example: "2020-01-05" gives {2020,1,5}. Month and day are not range-checked.
                    date = new int[] { lunarYear, Integer.parseInt(arr[1]), Integer.parseInt(arr[2]) };
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else if (str.length() == 8) {
            try {
                int year = Integer.parseInt(str.substring(0, 4));
                if (year < CalendarUtils.minYear || year > CalendarUtils.maxYear) {
                    year = 0;
                }
                date = new int[] { year, Integer.parseInt(str.substring(4, 6)), Integer.parseInt(str.substring(6, 8)) };
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else if (str.contains("/")) {
            try {
                String[] strings = str.split("/");
                if (strings.length == 2) {
                    date = new int[] { 0, Integer.parseInt(strings[0]), Integer.parseInt(strings[1]) };
                } else {
                    int lunarYear = Integer.parseInt(strings[0]);
                    if (lunarYear < CalendarUtils.minYear || lunarYear > CalendarUtils.maxYear) {
                        lunarYear = 0;
                    }
                    date = new int[] { lunarYear, Integer.parseInt(strings[1]), Integer.parseInt(strings[2]) };
                }
            } catch (Exception e) {}
        }
        return date;
    }

    /**
     * Applies the same hyphen rules as parseDate but keeps month and day text as given, so
     * "--03-05" gives {"0","03","05"}. Input without a hyphen, or a failed parse, returns three
     * empty strings.
     */
    public String[] parseDateStrings(String str) {
        String[] dates = new String[] { "", "", "" };
        String newStr = str.replaceAll("--", "");
        String[] arr = newStr.split("-");
        if (str.contains("-")) {
            try {
                if (arr.length == 2) {
                    dates = new String[] { "0", arr[0], arr[1] };
                } else {
                    int lunarYear = Integer.parseInt(arr[0]);
                    String year = lunarYear + "";
                    if (lunarYear < CalendarUtils.minYear || lunarYear > CalendarUtils.maxYear) {
                        year = "0";
                    }
                    dates = new String[] { year, arr[1], arr[2] };
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return dates;
    }

    public String getPhoneNumber(long id) {
        String phoneNumber = "";
        // Reads column data1 of the phone-type data rows for this raw contact id. Only the first
        // row is used, and "" comes back when there is no row or the query returns null.
        Cursor phoneCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { "data1" },
                "mimetype='vnd.android.cursor.item/phone_v2' and raw_contact_id='" + id + "'", null, null);
        if (phoneCursor != null && phoneCursor.moveToFirst()) {
            phoneNumber = phoneCursor.getString(0);
        }
        if (phoneCursor != null) {
            phoneCursor.close();
        }
        return phoneNumber;
    }

    /**
     * Reloads the list from the database on every call, then returns true only when one festival
     * matches the title, isNormal, and the start year, month and day exactly.
     */
    public boolean hasFestival(String title, int isNormal, int syear, int smonth, int sday) {
        if (festivals == null) {
            festivals = new ArrayList<EcalendarTableDataFestivalBean>();
        }
        loadFestivals();
        if (festivals.size() == 0) {
            return false;
        }
        for (int i = 0; i < festivals.size(); i++) {
            EcalendarTableDataFestivalBean bean = festivals.get(i);
            if (TextUtils.equals(title, bean.title) && isNormal == bean.isNormal && syear == bean.startYear && smonth == bean.startMonth
                    && sday == bean.startDate) {
                return true;
            }
        }
        return false;
    }

    private void loadFestivals() {
        if (database == null) {
            database = CalendarDatabase.getInstance(context);
        }
        festivals.clear();
        // The cursor is read by fixed column positions: 2 for the title, 6 for isNormal, and 7 to
        // 9 for the start year, month and day.
        Cursor c = database.queryFestivalsByType(1003);
        try {
            if (c != null && c.getCount() > 0) {
                EcalendarTableDataFestivalBean bean;
                c.moveToFirst();
                int index = 0;
                do {
                    bean = new EcalendarTableDataFestivalBean();
                    // The non-greedy pattern removes each tag, so "<b>Mom</b>" becomes "Mom".
                    bean.title = c.getString(index + 2).replaceAll("<.*?>", "");
                    bean.isNormal = c.getInt(index + 6);
                    bean.startYear = c.getInt(index + 7);
                    bean.startMonth = c.getInt(index + 8);
                    bean.startDate = c.getInt(index + 9);
                    festivals.add(bean);
                } while (c.moveToNext());
            }
        } finally {
            // Closing in finally releases the cursor even when a read fails.
            if (c != null) {
                c.close();
            }
        }
    }
}
