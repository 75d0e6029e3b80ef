package cn.ralvitor.ecalendar.tools.lunar;

import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;

import java.util.ArrayList;

/**
 * The month names of a lunar year in order, its leap month ("闰" before the name) right after
 * the month it repeats, and where a month stands in that list.
 */
public class LunarCalendarHelper {
    private static final CnNongLiManager CALENDAR = new CnNongLiManager();

    public static String[] getMonthNames(int lunarYear) {
        int leap = CALENDAR.leapMonth(lunarYear);
        ArrayList<String> names = new ArrayList<>();
        for (int m = 1; m <= 12; m++) {
            names.add(CnNongLiManager.lunarMonth[m - 1]);
            if (m == leap) {
                names.add("闰" + CnNongLiManager.lunarMonth[m - 1]);
            }
        }
        return names.toArray(new String[0]);
    }

    /** Index of month (1-12) in getMonthNames(lunarYear); isLeap 1 picks the leap month. */
    public static int getMonthIndex(int lunarYear, int month, int isLeap) {
        int leap = CALENDAR.leapMonth(lunarYear);
        if (leap > 0 && (month > leap || (month == leap && isLeap == 1))) {
            return month;
        }
        return month - 1;
    }
}
