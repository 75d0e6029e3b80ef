package cn.ralvitor.ecalendar.tools.task.util;

import android.content.Context;

import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataRecordBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes a schedule's repeat as an iCalendar RRULE for the phone's calendar: cycle 1 yearly, 2
 * monthly, 3 weekly on the days of cycleWeek (Monday in bit 6 ... Sunday in bit 0; all seven is
 * daily), none for cycle 0. A stop date becomes UNTIL.
 */
public class RepeatRuleBuilder {
    private static final String[] DAYS = {"MO", "TU", "WE", "TH", "FR", "SA", "SU"};

    public static String buildRepeatRule(Context context, EcalendarTableDataRecordBean bean) {
        String rule;
        switch (bean.cycle) {
            case 1:
                rule = "FREQ=YEARLY";
                break;
            case 2:
                rule = "FREQ=MONTHLY";
                break;
            case 3:
                if ((bean.cycleWeek & 127) == 127) {
                    rule = "FREQ=DAILY";
                } else {
                    StringBuilder days = new StringBuilder();
                    for (int i = 0; i < 7; i++) {
                        if (((bean.cycleWeek >> (6 - i)) & 1) == 1) {
                            days.append(days.length() > 0 ? "," : "").append(DAYS[i]);
                        }
                    }
                    rule = days.length() > 0 ? "FREQ=WEEKLY;BYDAY=" + days : "FREQ=WEEKLY";
                }
                break;
            default:
                return "";
        }
        long stop = bean.recordData == null ? 0 : bean.recordData.stop_date;
        if (stop > 0) {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            rule += ";UNTIL=" + f.format(new Date(stop));
        }
        return rule;
    }
}
