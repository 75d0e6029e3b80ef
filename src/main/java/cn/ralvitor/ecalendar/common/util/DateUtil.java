/*
 * Formats and parses epoch-millisecond times with SimpleDateFormat in the default locale, and
 * tests whether two instants fall on the same local calendar day. Parse failures are logged and
 * returned as -1 instead of being thrown.
 */
package cn.ralvitor.ecalendar.common.util;

import cn.ralvitor.ecalendar.common.MLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    public static final SimpleDateFormat DEFAULT_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * 格式化时间
     */
    public static String formatTime(long time, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return formatTimeWithFormat(time, sdf);
    }

    public static String formatTimeWithFormat(long time, SimpleDateFormat sdf) {
        return sdf.format(new Date(time));
    }

    /**
     * Returns -1 when the text does not match the format.
     */
    public static long parseTimeWithFormat(String time, SimpleDateFormat sdf) {
        try {
            Date date = sdf.parse(time);
            return date.getTime();
        } catch (ParseException e) {
            MLog.w(e.getMessage());
        }
        return -1;
    }

    public static long parseTime(String time, String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
            Date date = sdf.parse(time);
            return date.getTime();
        } catch (ParseException e) {
            MLog.w(e.getMessage());
        }
        return -1;
    }

    public static Date parseDate(String time, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        // A failed parse gives new Date(-1), never null.
        return new Date(parseTimeWithFormat(time, sdf));
    }

    /**
     * 格式化日期
     */
    public static String formatDate(Date date, SimpleDateFormat sdf) {
        return sdf.format(date);
    }

    public static String formatNow(SimpleDateFormat sdf) {
        return formatDate(new Date(), sdf);
    }

    public static boolean isSameDay(long time1, long time2){
        // Pairs 24 hours or more apart are rejected before the day numbers are compared, and the
        // rest must also map to the same local epoch day.
        return time1-time2 < 24*60*60*1000 && time1-time2 > -24*60*60*1000
                && toEpochDay(time1) == toEpochDay(time2);
    }

    public static long toEpochDay(long epochMillis){
        TimeZone defaultTimeZone = TimeZone.getDefault();
        long offset = defaultTimeZone.getOffset(epochMillis);

        // The offset is taken at that instant, so daylight saving is included; at UTC+8 the offset
        // is 28,800,000, and 57,600,000 ms plus it is 86,400,000, which divides to day 1, local
        // midnight of the next day.
        return (epochMillis +offset)/ (24 * 60 * 60 * 1000);
    }
}
