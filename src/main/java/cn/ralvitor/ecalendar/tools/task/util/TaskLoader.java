package cn.ralvitor.ecalendar.tools.task.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import cn.ralvitor.ecalendar.tools.systemcalendar.SystemCalendarEvent;

/**
 * Loads an event of the phone's calendar for its detail page and tells whether it still exists.
 */
public class TaskLoader {
    private final Context context;

    public TaskLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Looks the event up by its title and reports whether one exists (editing is offered then). */
    public void loadByUid(TaskCallback callback, String title) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, TaskDataHelper.EVENT_COLUMNS,
                    CalendarContract.Events.TITLE + "=?", new String[]{title == null ? "" : title}, null);
        } catch (RuntimeException e) {
            c = null;
        }
        callback.onCursorChanged(c, c != null && c.getCount() > 0);
        if (c != null) {
            c.close();
        }
    }

    public void loadByEvent(TaskCallback callback, long eventId, long startMillis) {
        Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, TaskDataHelper.EVENT_COLUMNS, null, null, null);
        } catch (RuntimeException e) {
            c = null;
        }
        boolean exists = c != null && c.moveToFirst();
        callback.onItemChanged(c, uri, eventId, startMillis, exists);
        if (c != null) {
            c.close();
        }
        if (exists) {
            callback.onRemindersLoaded(Reminders.load(context.getContentResolver(), eventId));
        }
    }

    /** Deletes the event from the phone's calendar, then runs onDeleted on the main thread. */
    public void deleteSystemEvent(SystemCalendarEvent event, Runnable onDeleted) {
        new SystemEventDeleteHelper(context).delete(event, onDeleted);
    }
}
