package cn.ralvitor.ecalendar.tools.task.util;

import android.content.ContentProviderResult;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Results of TaskLoader: whether the event still exists, its row and its reminders.
 */
public interface TaskCallback {
    void onItemChanged(Cursor cursor, Uri uri, long id, long startTime, boolean isExists);

    void onRemindersLoaded(ArrayList<TaskBean.TaskReminder> reminders);

    void onCursorLoaded(Cursor cursor);

    void onCursorClosed(Cursor cursor);

    void onBatchResult(int token, Object cookie, ContentProviderResult[] results);

    void onCursorChanged(Cursor cursor, boolean isExists);
}
