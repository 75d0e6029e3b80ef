/*
 * Formats epoch milliseconds with the given pattern in the default locale, building a new
 * formatter on each call.
 */
package cn.ralvitor.ecalendar.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatUtil {

    /** The time (milliseconds) in the pattern. */
    public static String format(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }
}
