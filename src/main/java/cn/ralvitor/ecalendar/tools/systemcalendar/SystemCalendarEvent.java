package cn.ralvitor.ecalendar.tools.systemcalendar;

/**
 * One occurrence of an event of the phone's calendar (a row of CalendarContract.Instances).
 * Julian days count whole days; key names the occurrence (event id and start).
 */
public class SystemCalendarEvent {
    public long rowId;
    public long eventId = -1;
    public long calendarId = -1;
    public String title = "";
    public String description = "";
    public String location = "";
    public long startMillis;
    public long endMillis;
    public boolean allDay;
    public int startJulianDay;
    public int endJulianDay;
    public int eventType;
    public String key = "";
}
