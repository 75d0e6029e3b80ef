package cn.ralvitor.ecalendar.common;

/** The log tags of the app's parts. */
public class LogTag {
    public static final String TAG = "ECalendarNotice";
}
