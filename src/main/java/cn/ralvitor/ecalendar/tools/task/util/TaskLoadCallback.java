package cn.ralvitor.ecalendar.tools.task.util;

import android.content.ContentProviderResult;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Results of TaskHelper's calendar provider requests. Cursors are closed by the helper after
 * the call unless the callee closes them.
 */
public interface TaskLoadCallback {
    void onCalendarsQueried(Cursor cursor);

    void onEventLoaded(Cursor cursor, Uri eventUri, long eventId, long askToEditTaskMillis, boolean allowModify);

    void onRemindersLoaded(ArrayList<TaskBean.TaskReminder> reminders);

    void onBatchResult(int token, Object cookie, ContentProviderResult[] results);

    void onCursorResult(Cursor cursor, boolean allDay);

    void onCursorReleased(Cursor cursor);
}
