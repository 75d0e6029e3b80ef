package cn.ralvitor.ecalendar.service;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class AlarmRingTimeTest {

    private static long at(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.MARCH, day, hour, minute, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void repeatingAlarmRingsOnItsNextWeekDay() {
        long wednesdayNine = at(6, 9, 0); // 2024-03-06 is a Wednesday
        // Monday to Friday (124): 08:00 has passed, so Thursday; 10:00 is still today.
        assertEquals(at(7, 8, 0), AlarmRingTime.next(wednesdayNine, 2024, 3, 1, 8, 0, 3, 124));
        assertEquals(at(6, 10, 0), AlarmRingTime.next(wednesdayNine, 2024, 3, 1, 10, 0, 3, 124));
        // Saturday and Sunday (3): Saturday. Every day (127): tomorrow.
        assertEquals(at(9, 8, 0), AlarmRingTime.next(wednesdayNine, 2024, 3, 1, 8, 0, 3, 3));
        assertEquals(at(7, 8, 0), AlarmRingTime.next(wednesdayNine, 2024, 3, 1, 8, 0, 3, 127));
        // Only Wednesday (bit 4): a week later.
        assertEquals(at(13, 8, 0), AlarmRingTime.next(wednesdayNine, 2024, 3, 1, 8, 0, 3, 16));
    }

    @Test
    public void oneOffAlarmRingsOnceAtItsDate() {
        long wednesdayNine = at(6, 9, 0);
        assertEquals(at(6, 18, 30), AlarmRingTime.next(wednesdayNine, 2024, 3, 6, 18, 30, 0, 0));
        assertEquals(0, AlarmRingTime.next(wednesdayNine, 2024, 3, 6, 8, 0, 0, 0));
        // A repeat without days does not repeat.
        assertEquals(0, AlarmRingTime.next(wednesdayNine, 2024, 3, 6, 8, 0, 3, 0));
    }
}
