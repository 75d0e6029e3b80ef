package cn.ralvitor.ecalendar.tools.systemcalendar.under4;

import android.content.Context;

import cn.ralvitor.ecalendar.tools.systemcalendar.ModernCalendarLoader;
import cn.ralvitor.ecalendar.tools.systemcalendar.SystemCalendarEvent;

import java.util.ArrayList;

/**
 * The loader for systems below API 14. The app's minimum SDK has the calendar provider, so it
 * reads it the same way as the modern loader.
 */
public class LegacyCalendarLoader extends ModernCalendarLoader {

    public LegacyCalendarLoader(Context context) {
        super(context);
    }

    public ArrayList<SystemCalendarEvent> loadEventsByDate(String date) {
        return queryEventsByDate(date);
    }

    /** Occurrences in the given number of days from startMillis. */
    public ArrayList<SystemCalendarEvent> loadEventsForDays(int days, long startMillis) {
        return queryRange(startMillis, startMillis + days * 24L * 3600 * 1000 - 1);
    }
}
