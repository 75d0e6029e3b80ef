package cn.ralvitor.ecalendar.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;

import cn.ralvitor.ecalendar.bean.DayInfo;

/** The days of a month for the period tracker's pages, which fill in each day's cycle state. */
public class CalendarHelper {

    /** One day a day of the month, from the 1st; the flags ask for no extra data here. */
    public ArrayList<DayInfo> buildMonthInfoDetailed(Context context, int year, int month, boolean hasTrips,
                                                     boolean hasGoodBad) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        ArrayList<DayInfo> list = new ArrayList<>();
        for (int day = 1; day <= days; day++) {
            DayInfo info = new DayInfo();
            info.year = year;
            info.month = month;
            info.date = day;
            list.add(info);
        }
        return list;
    }
}
