/*
 * load returns an event's reminders sorted by minutes, and save replaces them all. A provider
 * failure in either gives an empty list or no change, not an exception.
 */
package cn.ralvitor.ecalendar.tools.task.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CalendarContract;

import java.util.ArrayList;

/**
 * Reads and writes the reminders of an event of the phone's calendar.
 */
public class Reminders {

    /**
     * Returns an empty list when the query throws or returns null. Column 0 is minutes and column
     * 1 is method, as projected.
     */
    public static ArrayList<TaskBean.TaskReminder> load(ContentResolver resolver, long eventId) {
        ArrayList<TaskBean.TaskReminder> list = new ArrayList<>();
        Cursor c = null;
        try {
            c = resolver.query(CalendarContract.Reminders.CONTENT_URI, new String[]{
                            CalendarContract.Reminders.MINUTES, CalendarContract.Reminders.METHOD},
                    CalendarContract.Reminders.EVENT_ID + "=?", new String[]{String.valueOf(eventId)},
                    CalendarContract.Reminders.MINUTES + " ASC");
        } catch (RuntimeException e) {
            return list;
        }
        if (c != null) {
            while (c.moveToNext()) {
                list.add(TaskBean.TaskReminder.create(c.getInt(0), c.getInt(1)));
            }
            c.close();
        }
        return list;
    }

    /** Replaces the event's reminders with the given ones. */
    public static void save(ContentResolver resolver, long eventId, ArrayList<TaskBean.TaskReminder> reminders) {
        try {
            // Deleting first means an empty list removes every reminder. If an insert fails
            // partway, the deletes and any earlier inserts stay, since nothing runs as a batch.
            resolver.delete(CalendarContract.Reminders.CONTENT_URI, CalendarContract.Reminders.EVENT_ID + "=?",
                    new String[]{String.valueOf(eventId)});
            for (TaskBean.TaskReminder r : reminders) {
                ContentValues values = new ContentValues();
                values.put(CalendarContract.Reminders.EVENT_ID, eventId);
                values.put(CalendarContract.Reminders.MINUTES, r.getMinutes());
                values.put(CalendarContract.Reminders.METHOD, r.getMethod());
                resolver.insert(CalendarContract.Reminders.CONTENT_URI, values);
            }
        } catch (RuntimeException ignored) {
            // No calendar write permission: the reminders stay as they were.
        }
    }
}
