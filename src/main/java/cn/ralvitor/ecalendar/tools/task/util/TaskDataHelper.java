/*
 * fillRecordFromCursor reads columns by their index in EVENT_COLUMNS, so changing that array's
 * order breaks the reads below. The end of the occurrence comes from DTEND when it is after
 * DTSTART. Otherwise it comes from the DURATION text, which parseDurationMillis turns into
 * milliseconds, the form TaskHelper.saveTask writes for repeating events.
 */
package cn.ralvitor.ecalendar.tools.task.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataRecordBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataRecordBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.SysCalendarDataBean;
import cn.ralvitor.ecalendar.tools.notebook.NoteTextHelper;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Turns a row of the phone's calendar events into a schedule record.
 */
public class TaskDataHelper {
    /** Columns TaskHelper and TaskLoader read an event with, in this order. */
    static final String[] EVENT_COLUMNS = {
            CalendarContract.Events._ID,
            CalendarContract.Events.TITLE,
            CalendarContract.Events.DESCRIPTION,
            CalendarContract.Events.EVENT_LOCATION,
            CalendarContract.Events.DTSTART,
            CalendarContract.Events.DTEND,
            CalendarContract.Events.ALL_DAY,
            CalendarContract.Events.RRULE,
            CalendarContract.Events.HAS_ALARM,
            CalendarContract.Events.CALENDAR_ID,
            CalendarContract.Events.DURATION,
    };

    /**
     * Fills the record from the event at the cursor's first row; the occurrence shown starts at
     * askToEditTaskMillis when that is positive. Returns the record as JSON (the baseline for
     * "changed?"), or "" when there is no row.
     */
    public static String fillRecordFromCursor(Context context, EcalendarTableDataRecordBean record, Cursor cursor,
                                              long eventId, long askToEditTaskMillis) {
        // moveToFirst also places the cursor on the row the reads below use.
        if (cursor == null || !cursor.moveToFirst()) {
            return "";
        }
        // Index 4 is DTSTART and 5 is DTEND.
        long dtStart = cursor.getLong(4);
        long dtEnd = cursor.getLong(5);
        long start = askToEditTaskMillis > 0 ? askToEditTaskMillis : dtStart;
        // When DTEND is not after DTSTART, the duration comes from column 10. For example,
        // "PT1H30M" gives 5,400,000 ms.
        long duration = dtEnd > dtStart ? dtEnd - dtStart : parseDurationMillis(cursor.getString(10));
        // A missing, unreadable (-1), zero or negative duration falls back to one hour.
        long end = duration > 0 ? start + duration : start + 3600 * 1000L;
        record.eventId = (int) eventId;
        record.isSysCalendar = true;
        record.lineType = 8;
        record.title = TextUtils.isEmpty(cursor.getString(1)) ? "" : cursor.getString(1);
        record.note = TextUtils.isEmpty(cursor.getString(2)) ? "" : cursor.getString(2);
        if (record.recordData == null) {
            record.recordData = new DataRecordBean();
        }
        record.recordData.place.address = TextUtils.isEmpty(cursor.getString(3)) ? "" : cursor.getString(3);
        record.recordData.is_allday = cursor.getInt(6);
        record.recordData.end_date = end;
        record.isAllDay = cursor.getInt(6) != 0;
        record.isRing = cursor.getInt(8) != 0 ? 2 : 0;
        // TaskHelper stores all-day events in UTC, so the fields are read in UTC. Reading them in
        // the local zone could shift the day in zones west of UTC.
        Calendar c = record.isAllDay ? Calendar.getInstance(TimeZone.getTimeZone("UTC")) : Calendar.getInstance();
        c.setTimeInMillis(start);
        record.isNormal = 1;
        record.startYear = c.get(Calendar.YEAR);
        record.startMonth = c.get(Calendar.MONTH) + 1;
        record.startDate = c.get(Calendar.DAY_OF_MONTH);
        record.startHour = c.get(Calendar.HOUR_OF_DAY);
        record.startMinute = c.get(Calendar.MINUTE);
        // Reset before parsing, so an event without RRULE does not keep repeat values already in
        // the record.
        record.cycle = 0;
        record.cycleWeek = 0;
        String rule = cursor.getString(7);
        if (!TextUtils.isEmpty(rule)) {
            NoteTextHelper.parseRepeatRule(rule, record);
        }
        if (record.sysCalendarData == null) {
            record.sysCalendarData = new SysCalendarDataBean();
        }
        record.sysCalendarData.calendarId = cursor.getLong(9);
        // The JSON is the baseline the caller compares against later.
        return record.toJson();
    }

    /** Reads an RFC 2445 duration such as "P1D" or "PT1H30M"; returns -1 when it cannot be read. */
    private static long parseDurationMillis(String duration) {
        if (TextUtils.isEmpty(duration)) {
            return -1;
        }
        // Upper-casing lets lower-case input parse. An optional sign comes before the required P.
        String s = duration.trim().toUpperCase();
        long sign = 1;
        int i = 0;
        if (s.startsWith("-")) {
            sign = -1;
            i = 1;
        } else if (s.startsWith("+")) {
            i = 1;
        }
        if (i >= s.length() || s.charAt(i) != 'P') {
            return -1;
        }
        long total = 0;
        long n = 0;
        // Digits build up in n until a unit letter adds n times that unit in seconds and resets n.
        // T only separates date from time. M always means minutes. Digits with no unit after them
        // are dropped, so "P5" gives 0.
        for (i++; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch >= '0' && ch <= '9') {
                n = n * 10 + (ch - '0');
                continue;
            }
            switch (ch) {
                // Worked trace of "PT1H30M": T adds 0, 1H adds 3600 and 30M adds 1800, for 5400
                // seconds.
                case 'W': total += n * 7 * 86400L; break;
                case 'D': total += n * 86400L; break;
                case 'H': total += n * 3600L; break;
                case 'M': total += n * 60L; break;
                case 'S': total += n; break;
                case 'T': break;
                // Any other letter makes the whole text unreadable.
                default: return -1;
            }
            n = 0;
        }
        // Seconds become milliseconds. A leading "-" makes the result negative, and the caller
        // then falls back to one hour.
        return sign * total * 1000L;
    }
}
