package cn.ralvitor.ecalendar.tools.task.util;

import android.content.Context;
import android.database.Cursor;

import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataRecordBean;

/**
 * Reads a phone calendar event into a record for its detail page.
 */
public class TaskUtils {
    /** Fills the record from the event row and returns its title ("" when there is none). */
    public static String extractTitle(Context context, EcalendarTableDataRecordBean record, Cursor cursor,
                                      long eventId, long startTime) {
        String json = TaskDataHelper.fillRecordFromCursor(context, record, cursor, eventId, startTime);
        return json.isEmpty() ? "" : record.title;
    }
}
