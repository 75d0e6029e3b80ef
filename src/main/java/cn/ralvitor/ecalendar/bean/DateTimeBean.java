/*
 * Holds a start split into fields and derives the matching end fields. The end comes either from a
 * time in milliseconds or from the start itself.
 */
package cn.ralvitor.ecalendar.bean;

import java.util.Calendar;

/**
 * The start and end a schedule's time picker edits.
 */
public class DateTimeBean {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int endYear;
    public int endMonth;
    public int endDay;
    public int endHour;
    public int endMinute;
    /** 1 Gregorian, 0 lunar */
    public int dateType;
    public boolean isAllDay;

    /** An end time of 0 ends an hour after the start. */
    public DateTimeBean(int year, int month, int day, int hour, int minute, long endMillis, int dateType,
                        boolean isAllDay) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.dateType = dateType;
        this.isAllDay = isAllDay;
        Calendar end = Calendar.getInstance();
        if (endMillis > 0) {
            // An end given in milliseconds is read in the device's default time zone.
            end.setTimeInMillis(endMillis);
        } else {
            // Month is 1-based in the fields but 0-based in Calendar, hence the -1 here and the +1
            // below. A start at 23:30 ends at 00:30 of the next day, because add carries into the
            // day, month and year.
            end.set(year, month - 1, day, hour, minute);
            end.add(Calendar.HOUR_OF_DAY, 1);
        }
        endYear = end.get(Calendar.YEAR);
        endMonth = end.get(Calendar.MONTH) + 1;
        endDay = end.get(Calendar.DAY_OF_MONTH);
        endHour = end.get(Calendar.HOUR_OF_DAY);
        endMinute = end.get(Calendar.MINUTE);
    }
}
