package cn.ralvitor.ecalendar.refactoring.bean.data;

import android.net.Uri;

/**
 * Where a record lives in the system calendar: the calendar, its account and the event's address.
 */
public class SysCalendarDataBean {
    public long calendarId = -1;
    public String calendarAccount = "";
    public Uri mUri;
}
