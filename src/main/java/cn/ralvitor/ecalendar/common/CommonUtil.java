package cn.ralvitor.ecalendar.common;

import android.content.Context;

public class CommonUtil {

    /**
     * The daily push notices use the 24 ids up to this one (one an hour); the receiver shows them
     * only around their time of day.
     */
    public static final int maxNoticeId = 1999999999;

    /** Drops the months built for the old date or time zone, so the calendar builds them again. */
    public static void resetCalendarState(Context context) {
        ApplicationManager manager = ApplicationManager.getInstance();
        if (manager != null) {
            manager.getMonthCache().clear();
        }
    }
}
