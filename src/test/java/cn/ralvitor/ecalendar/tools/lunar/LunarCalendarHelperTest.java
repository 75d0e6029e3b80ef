/*
 * Checks the lunar month-name list and its index lookup: a year with a leap month gets 13 names,
 * with the leap month placed right after the month it repeats, and a plain year gets 12.
 */
package cn.ralvitor.ecalendar.tools.lunar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LunarCalendarHelperTest {

    @Test
    public void leapMonthFollowsTheMonthItRepeats() {
        // 2023 has a leap second month.
        String[] names = LunarCalendarHelper.getMonthNames(2023);
        assertEquals(13, names.length);
        // The third argument picks the leap month when 1 and the ordinary month when 0, so in 2023
        // month 3 falls one place past 闰二月.
        assertEquals("闰二月", names[LunarCalendarHelper.getMonthIndex(2023, 2, 1)]);
        assertEquals("二月", names[LunarCalendarHelper.getMonthIndex(2023, 2, 0)]);
        assertEquals("三月", names[LunarCalendarHelper.getMonthIndex(2023, 3, 0)]);
        assertEquals(12, LunarCalendarHelper.getMonthNames(2024).length);
        assertEquals("腊月", LunarCalendarHelper.getMonthNames(2024)[LunarCalendarHelper.getMonthIndex(2024, 12, 0)]);
    }
}
