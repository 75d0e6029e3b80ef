/*
 * Checks the calendar helpers as pure functions: weekday bit masks and their Chinese texts,
 * day-of-week numbering, request signing, MD5, star-sign boundaries, day offsets and month
 * lengths.
 */
package cn.ralvitor.ecalendar.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarUtilsTest {

    @Test
    public void weekdayMasksReadMondayFirst() {
        // 124 is Monday to Friday, the mask the alarm list calls working days.
        assertEquals("1111100", CalendarUtils.toBinaryString(124));
        assertEquals(124, CalendarUtils.parseBinaryString("1111100"));
        assertEquals("周一 周二 周三 周四 周五", CalendarUtils.getWeekDaysText("1111100"));
        // A shorter string counts from the right, so "1" is taken as the last digit, Sunday.
        assertEquals("日", CalendarUtils.getWeekDaysText("1"));
        assertEquals("每天", CalendarUtils.getWeekDaysText("1111111"));
        // 0b0010000 is 16, the string "0010000" with only its third digit set, hence Wednesday.
        assertEquals("每周三", CalendarUtils.getCycleText(3, 0b0010000));
        assertEquals("每3天", CalendarUtils.getCycleText(5, 3));
        // 2024-06-17 was a Monday and 2024-06-23 a Sunday.
        assertEquals(1, CalendarUtils.getDayOfWeek(2024, 6, 17));
        // Monday is 1 and Sunday 7, unlike java.util.Calendar, where Sunday is 1.
        assertEquals(7, CalendarUtils.getDayOfWeek(2024, 6, 23));
        // The last argument picks the long 星期 form (0) or the short 周 form (1).
        assertEquals("星期日", CalendarUtils.getWeekText(2024, 6, 23, 0));
        assertEquals("周一", CalendarUtils.getWeekText(2024, 6, 17, 1));
    }

    @Test
    public void signsAndDatesFollowTheirRules() {
        HashMap<String, String> a = new HashMap<String, String>();
        a.put("uid", "7");
        a.put("app_ts", "123");
        HashMap<String, String> b = new HashMap<String, String>(a);
        b.put("app_sign", "old");
        // An existing app_sign entry is left out of the sign, so signing a map that already
        // carries one gives the same value.
        assertEquals(CalendarUtils.getAppSign(a), CalendarUtils.getAppSign(b));
        b.put("uid", "8");
        assertNotEquals(CalendarUtils.getAppSign(a), CalendarUtils.getAppSign(b));
        // The standard MD5 digest of "abc", as lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CalendarUtils.md5Hex("abc".getBytes()));

        // Signs change on their first day, both sides of the year end included.
        assertEquals(0, CalendarUtils.getAstroIndex(3, 21));
        assertEquals(11, CalendarUtils.getAstroIndex(3, 20));
        assertEquals(9, CalendarUtils.getAstroIndex(1, 1));
        assertEquals(9, CalendarUtils.getAstroIndex(12, 22));
        assertEquals("05", CalendarUtils.formatTwoDigits(5));
        // 2024 is a leap year: 29 days from 31 January to 29 February, then 1 and 2 March make 31.
        assertEquals(31, CalendarUtils.getDayOffset(2024, 1, 31, 2024, 3, 2));
        // Lunar 2023 has a leap second month of 29 days after a 30-day second month.
        assertEquals(29, CalendarUtils.getMonthDays(false, 2023, 2, 1));
        assertEquals(30, CalendarUtils.getMonthDays(false, 2023, 2, 0));
        // With true, February 2024 counts 29 days, the leap-year length.
        assertEquals(29, CalendarUtils.getMonthDays(true, 2024, 2, 0));
        assertTrue(CalendarUtils.isToday(System.currentTimeMillis()));
        assertFalse(CalendarUtils.isToday(System.currentTimeMillis() - 2L * 24 * 3600 * 1000));
        assertTrue(CalendarUtils.isExpired(0));
    }
}
