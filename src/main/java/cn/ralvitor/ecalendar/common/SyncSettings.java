package cn.ralvitor.ecalendar.common;

/** State of the system sync switch that the app changed for its sync account. */
public class SyncSettings {
    /** Set when the app turned the system's master sync on; the app turns it off again on exit. */
    public static boolean syncChanged;
}
