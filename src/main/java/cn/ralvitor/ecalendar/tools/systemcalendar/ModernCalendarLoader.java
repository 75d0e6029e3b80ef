package cn.ralvitor.ecalendar.tools.systemcalendar;

import android.content.Context;

import java.util.ArrayList;

/**
 * The phone's calendar events of one day, given as "yyyyMMdd" (other characters are ignored, so
 * "yyyy-MM-dd" works too). An unreadable date finds none.
 */
public class ModernCalendarLoader extends CalendarEventLoader {

    public ModernCalendarLoader(Context context) {
        super(context);
    }

    public ArrayList<SystemCalendarEvent> queryEventsByDate(String date) {
        int[] ymd = parseDate(date);
        if (ymd == null) {
            return new ArrayList<>();
        }
        return queryEvents(ymd[0], ymd[1], ymd[2], ymd[0], ymd[1], ymd[2]);
    }

    /** {year, month, day} from the digits of a date, or null. */
    static int[] parseDate(String date) {
        if (date == null) {
            return null;
        }
        String digits = date.replaceAll("[^0-9]", "");
        if (digits.length() != 8) {
            return null;
        }
        return new int[]{Integer.parseInt(digits.substring(0, 4)), Integer.parseInt(digits.substring(4, 6)),
                Integer.parseInt(digits.substring(6, 8))};
    }
}
