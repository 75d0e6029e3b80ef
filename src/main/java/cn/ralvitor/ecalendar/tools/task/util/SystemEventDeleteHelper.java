package cn.ralvitor.ecalendar.tools.task.util;

import android.content.ContentUris;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;

import cn.ralvitor.ecalendar.tools.systemcalendar.SystemCalendarEvent;

/**
 * Deletes an event from the phone's calendar, then runs the follow-up on the main thread.
 */
public class SystemEventDeleteHelper {
    private final Context context;

    public SystemEventDeleteHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public void delete(SystemCalendarEvent event, Runnable onDeleted) {
        if (event != null && event.eventId >= 0) {
            try {
                context.getContentResolver().delete(
                        ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, event.eventId), null, null);
            } catch (RuntimeException ignored) {
                // No calendar write permission: nothing is deleted.
            }
        }
        if (onDeleted != null) {
            new Handler(Looper.getMainLooper()).post(onDeleted);
        }
    }
}
