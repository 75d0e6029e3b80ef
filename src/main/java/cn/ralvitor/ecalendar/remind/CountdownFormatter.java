package cn.ralvitor.ecalendar.remind;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.play.R;

import java.util.Calendar;

/**
 * The countdown line of the reminder page: how many days until the item's next date ("还有N天"),
 * "就是今天" on the day itself, and nothing once it has passed.
 */
public class CountdownFormatter {

    public static String format(int year, int month, int day, int hour, int minute) {
        int days = daysUntil(Calendar.getInstance(), year, month, day);
        if (days < 0) {
            return "";
        }
        if (days == 0) {
            return ApplicationManager.appContext.getString(R.string.ugc_count_down_3_str);
        }
        return ApplicationManager.appContext.getString(R.string.andhave) + days
                + ApplicationManager.appContext.getString(R.string.day);
    }

    /** Whole days from now's date to year-month-day (month 1-12); negative once it has passed. */
    static int daysUntil(Calendar now, int year, int month, int day) {
        Calendar today = Calendar.getInstance();
        today.clear();
        today.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        Calendar target = Calendar.getInstance();
        target.clear();
        target.set(year, month - 1, day);
        long diff = target.getTimeInMillis() - today.getTimeInMillis();
        return (int) Math.round(diff / (24.0 * 3600 * 1000));
    }
}
