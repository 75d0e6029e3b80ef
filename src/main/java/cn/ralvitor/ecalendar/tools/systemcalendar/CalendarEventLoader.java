/*
 * Turns a date range into a millisecond window and queries the calendar provider's Instances table
 * for the occurrences in it, sorted by start time. Each cursor row becomes a SystemCalendarEvent,
 * with null text columns replaced by empty strings and a key built from the event id and the start
 * time. A query that throws or returns no cursor gives an empty list.
 */
package cn.ralvitor.ecalendar.tools.systemcalendar;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Reads the occurrences of the phone's calendar events (visible calendars only) from the
 * calendar provider. Without the calendar permission, or without a provider, it finds none.
 */
public class CalendarEventLoader {
    /**
     * queryRange reads columns by index 0 to 10, so this order must match it.
     */
    private static final String[] PROJECTION = {
            CalendarContract.Instances._ID,
            CalendarContract.Instances.EVENT_ID,
            CalendarContract.Instances.CALENDAR_ID,
            CalendarContract.Instances.TITLE,
            CalendarContract.Instances.DESCRIPTION,
            CalendarContract.Instances.EVENT_LOCATION,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.END,
            CalendarContract.Instances.ALL_DAY,
            CalendarContract.Instances.START_DAY,
            CalendarContract.Instances.END_DAY,
    };

    protected final Context context;

    public CalendarEventLoader(Context context) {
        // The application context is kept, so the loader does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    /** Occurrences from the start of day y1-m1-d1 to the end of day y2-m2-d2 (months 1-12). */
    public ArrayList<SystemCalendarEvent> queryEvents(int y1, int m1, int d1, int y2, int m2, int d2) {
        Calendar begin = Calendar.getInstance();
        // clear() zeroes the time fields, so begin falls at local midnight of the first day.
        begin.clear();
        begin.set(y1, m1 - 1, d1);
        Calendar end = Calendar.getInstance();
        end.clear();
        end.set(y2, m2 - 1, d2);
        // Adding one day and subtracting 1 ms at the call below makes the end the last millisecond
        // of the last day, so a one-day query covers midnight through 23:59:59.999.
        end.add(Calendar.DAY_OF_MONTH, 1);
        return queryRange(begin.getTimeInMillis(), end.getTimeInMillis() - 1);
    }

    protected ArrayList<SystemCalendarEvent> queryRange(long beginMillis, long endMillis) {
        ArrayList<SystemCalendarEvent> list = new ArrayList<>();
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        // Instances takes the begin and end times as path segments of its URI, in that order.
        ContentUris.appendId(builder, beginMillis);
        ContentUris.appendId(builder, endMillis);
        Cursor c;
        try {
            c = context.getContentResolver().query(builder.build(), PROJECTION,
                    CalendarContract.Instances.VISIBLE + "=?", new String[]{"1"},
                    CalendarContract.Instances.BEGIN + " ASC");
        } catch (RuntimeException e) {
            // A missing permission makes the provider throw SecurityException, a RuntimeException,
            // so the result is an empty list.
            return list;
        }
        if (c == null) {
            return list;
        }
        while (c.moveToNext()) {
            SystemCalendarEvent e = new SystemCalendarEvent();
            e.rowId = c.getLong(0);
            e.eventId = c.getLong(1);
            e.calendarId = c.getLong(2);
            e.title = nonNull(c.getString(3));
            e.description = nonNull(c.getString(4));
            e.location = nonNull(c.getString(5));
            e.startMillis = c.getLong(6);
            e.endMillis = c.getLong(7);
            e.allDay = c.getInt(8) != 0;
            e.startJulianDay = c.getInt(9);
            e.endJulianDay = c.getInt(10);
            // Joining the event id and the start time tells apart the occurrences of a recurring
            // event; e.g. event 42 starting at 1000 gives "42_1000".
            e.key = e.eventId + "_" + e.startMillis;
            list.add(e);
        }
        c.close();
        return list;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
