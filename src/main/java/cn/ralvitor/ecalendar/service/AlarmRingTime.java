package cn.ralvitor.ecalendar.service;

import java.util.Calendar;

/**
 * When an alarm clock rings next. Without repeat (cycle 0, or no days in cycleWeek) it rings
 * once, at its start date and time; a repeating one rings at its time on the week days of
 * cycleWeek, a 7-bit mask with Monday in the highest bit and Sunday in the lowest (127 every day,
 * 124 Monday to Friday).
 */
public class AlarmRingTime {

    /** The first ring time after now in epoch ms (months 1-12), or 0 when it rings no more. */
    public static long next(long now, int year, int month, int day, int hour, int minute, int cycle, int cycleWeek) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (cycle == 0 || cycleWeek == 0) {
            c.set(year, month - 1, day, hour, minute);
            return c.getTimeInMillis() > now ? c.getTimeInMillis() : 0;
        }
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        for (int i = 0; i < 8; i++) {
            // Calendar counts Sunday as 1; the mask's bit 6 is Monday and bit 0 Sunday.
            int mondayFirst = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            if (c.getTimeInMillis() > now && ((cycleWeek >> (6 - mondayFirst)) & 1) == 1) {
                return c.getTimeInMillis();
            }
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return 0;
    }
}
