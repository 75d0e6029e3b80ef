package cn.ralvitor.ecalendar.tools.task.util;

/**
 * One calendar of the phone's calendar provider.
 */
public class CalendarInfo {
    public long id;
    public String displayName = "";
    public int color;
    public boolean visible;
    public String ownerAccount = "";
    public String accountName = "";
}
