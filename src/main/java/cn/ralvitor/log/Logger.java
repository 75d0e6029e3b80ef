/*
 * Static logger whose methods all funnel into debug, info or error. Those three write to Android's
 * Log at the matching level under the shared tag, and only while logging is enabled. The other
 * methods are aliases for them. The tag and the switch are static, so setTag and setEnabled affect
 * every caller.
 */
package cn.ralvitor.log;

import android.util.Log;

/**
 * The app's log: one tag for every message, switched off as a whole by setEnabled(false).
 */
public class Logger {

    private static String tag = "Logger";
    private static boolean enabled = true;

    public static void setTag(String newTag) {
        tag = newTag;
    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static void debug(String msg) {
        if (enabled) {
            // String.valueOf turns a null message into the text "null" instead of passing null to
            // Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void error(String msg) {
        if (enabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        debug(msg);
    }

    public static void i(String msg) {
        info(msg);
    }

    public static void e(String msg) {
        error(msg);
    }

    public static void log(String msg) {
        debug(msg);
    }

    public static void logDebug(String msg) {
        debug(msg);
    }

    public static void logError(String msg) {
        error(msg);
    }

    public static void print(String msg) {
        info(msg);
    }
}
