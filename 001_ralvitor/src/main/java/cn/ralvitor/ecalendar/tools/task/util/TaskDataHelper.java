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
        if (cursor == null || !cursor.moveToFirst()) {
            return "";
        }
        long dtStart = cursor.getLong(4);
        long dtEnd = cursor.getLong(5);
        long start = askToEditTaskMillis > 0 ? askToEditTaskMillis : dtStart;
        long end = dtEnd > dtStart ? start + (dtEnd - dtStart) : start + 3600 * 1000L;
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
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(start);
        record.isNormal = 1;
        record.startYear = c.get(Calendar.YEAR);
        record.startMonth = c.get(Calendar.MONTH) + 1;
        record.startDate = c.get(Calendar.DAY_OF_MONTH);
        record.startHour = c.get(Calendar.HOUR_OF_DAY);
        record.startMinute = c.get(Calendar.MINUTE);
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
        return record.toJson();
    }
}
