package cn.ralvitor.ecalendar.bean;

/**
 * A day of the period tracker's month.
 */
public class DayInfo {
    public int year;
    public int month;
    public int date;
    /** the day's state of the cycle, an index of the state colours */
    public int sortMinute;
    /** the day's number in the cycle */
    public int sortIndex;
}
