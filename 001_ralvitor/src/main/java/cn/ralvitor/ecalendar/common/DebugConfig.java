package cn.ralvitor.ecalendar.common;

/** Debug switches; all off in the app. */
public class DebugConfig {
    /** Lets the almanac read a database file put on the device for testing. */
    public static boolean enabled = false;
}
