package cn.ralvitor.ecalendar.common;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;

/** The constant festival that falls on a date. */
public class DayEventProvider {

    /** The solar term of the date as a festival, or null when the date has none. */
    public static EcalendarTableDataBean queryDayEvent(int year, int month, int day) {
        int id = FestivalIdUtils.getSolarTermId(year, month, day);
        return id == 0 ? null : FestivalDataHelper.getFestivalById(id, year, month, day);
    }
}
