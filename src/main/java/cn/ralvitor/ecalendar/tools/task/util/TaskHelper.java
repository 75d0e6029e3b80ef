/*
 * Each request catches RuntimeException, so a refused call yields a null cursor, an empty list or
 * no write. Cursors go to a TaskLoadCallback and are closed afterwards unless the callee already
 * closed them, so callees must not keep them. In loadEvent the event callback comes first and
 * reminders follow only when the row exists. saveTask overwrites the event's fields in one update
 * by id.
 */
package cn.ralvitor.ecalendar.tools.task.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Calendar provider requests of the schedule editor for an event of the phone's calendar. They
 * run on the calling thread; a missing permission gives empty results and no writes.
 */
public class TaskHelper {
    private final Context context;

    public TaskHelper(Context context) {
        // Keeps the application context, so the helper does not hold the caller's Activity.
        this.context = context.getApplicationContext();
    }

    public void queryCalendars(TaskLoadCallback callback) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, new String[]{
                    CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                    CalendarContract.Calendars.CALENDAR_COLOR, CalendarContract.Calendars.VISIBLE,
                    CalendarContract.Calendars.OWNER_ACCOUNT, CalendarContract.Calendars.ACCOUNT_NAME}, null, null, null);
        } catch (RuntimeException e) {
            c = null;
        }
        // The callback receives null when the query failed.
        callback.onCalendarsQueried(c);
        if (c != null && !c.isClosed()) {
            c.close();
        }
    }

    public void loadEvent(TaskLoadCallback callback, long eventId, long startMillis) {
        Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, TaskDataHelper.EVENT_COLUMNS, null, null, null);
        } catch (RuntimeException e) {
            c = null;
        }
        // moveToFirst leaves the cursor on the event's row for the callback.
        boolean exists = c != null && c.moveToFirst();
        callback.onEventLoaded(c, uri, eventId, startMillis, exists);
        if (c != null && !c.isClosed()) {
            c.close();
        }
        // Reminders load after the event cursor is closed, and only for an event that exists.
        if (exists) {
            callback.onRemindersLoaded(Reminders.load(context.getContentResolver(), eventId));
        }
    }

    public void deleteReminders(long eventId, TaskLoadCallback callback) {
        // Saving an empty list deletes every reminder of the event.
        Reminders.save(context.getContentResolver(), eventId, new ArrayList<TaskBean.TaskReminder>());
    }

    public void saveReminders(long eventId, ArrayList<TaskBean.TaskReminder> reminders, TaskLoadCallback callback) {
        Reminders.save(context.getContentResolver(), eventId, reminders);
    }

    /**
     * Writes the task over its event (mode 0: this and all occurrences). A repeating event keeps
     * a duration instead of an end.
     */
    public void saveTask(TaskBean task, TaskBean previous, int mode) {
        // An event with no id (the default -1) is not inserted; nothing is written.
        if (task.eventId < 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.TITLE, task.title);
        values.put(CalendarContract.Events.DESCRIPTION, task.description);
        values.put(CalendarContract.Events.EVENT_LOCATION, task.location);
        values.put(CalendarContract.Events.DTSTART, task.startTime);
        values.put(CalendarContract.Events.ALL_DAY, task.allDay ? 1 : 0);
        values.put(CalendarContract.Events.HAS_ALARM, task.hasReminder ? 1 : 0);
        // All-day events are written in UTC, the zone TaskDataHelper reads them back in.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, task.allDay ? "UTC" : TimeZone.getDefault().getID());
        // A calendarId of -1 leaves the event in its current calendar.
        if (task.calendarId >= 0) {
            values.put(CalendarContract.Events.CALENDAR_ID, task.calendarId);
        }
        // A non-repeating event clears RRULE and DURATION and keeps DTEND. A repeating one clears
        // DTEND and stores DURATION instead.
        if (TextUtils.isEmpty(task.repeatRule)) {
            values.putNull(CalendarContract.Events.RRULE);
            values.putNull(CalendarContract.Events.DURATION);
            values.put(CalendarContract.Events.DTEND, task.endTime);
        } else {
            values.put(CalendarContract.Events.RRULE, task.repeatRule);
            values.putNull(CalendarContract.Events.DTEND);
            // For 09:00 to 10:30 this gives "P5400S", which parseDurationMillis reads back as
            // 5,400,000 ms. An end before the start is clamped to "P0S", which reads back as one
            // hour.
            long seconds = Math.max(0, (task.endTime - task.startTime) / 1000);
            values.put(CalendarContract.Events.DURATION, "P" + seconds + "S");
        }
        try {
            context.getContentResolver().update(
                    ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, task.eventId), values, null, null);
        } catch (RuntimeException ignored) {
            // No calendar write permission: the event stays as it was.
        }
    }
}
