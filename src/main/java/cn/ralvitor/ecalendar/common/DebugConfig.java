package cn.ralvitor.ecalendar.common;

/** App switches. */
public class DebugConfig {
    /** Lets the almanac open its database file (the shipped etouch_ecalendar.db); on in the app. */
    public static boolean enabled = true;
}
