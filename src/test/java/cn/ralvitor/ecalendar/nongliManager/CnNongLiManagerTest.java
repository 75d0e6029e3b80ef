/*
 * Checks the Chinese lunar calendar conversions: solar to lunar and back, leap months, solar
 * terms, the winter nines and summer fu periods, and the cyclical hours of a day. Results are
 * compared as readable Chinese text, which lunarText builds from the long[] that calGongliToNongli
 * returns.
 */
package cn.ralvitor.ecalendar.nongliManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CnNongLiManagerTest {
    private final CnNongLiManager manager = new CnNongLiManager();

    /**
     * Reads the array as follows: nl[0] is the lunar year, nl[1] and nl[2] are the 1-based month
     * and day (hence the -1 into the name tables), nl[3] is the year's cyclical index and nl[6] is
     * the leap flag; for 2024-02-10 the text is 甲辰 + 龙 + 年 + 正月 + 初一.
     */
    private String lunarText(long[] nl) {
        return manager.cyclicalm((int) nl[3]) + manager.AnimalsYear((int) nl[0]) + "年"
                + (nl[6] == 1 ? "闰" : "") + CnNongLiManager.lunarMonth[(int) nl[1] - 1]
                + CnNongLiManager.lunarDate[(int) nl[2] - 1];
    }

    @Test
    public void knownDatesConvertBothWays() {
        long[] nl = manager.calGongliToNongli(2024, 2, 10);
        assertEquals("甲辰龙年正月初一", lunarText(nl));
        // nl[4] and nl[5] are further cyclical indices, here the month's 丙寅 and the day's 甲辰.
        assertEquals("丙寅", manager.cyclicalm((int) nl[4]));
        assertEquals("甲辰", manager.cyclicalm((int) nl[5]));
        nl = manager.calGongliToNongli(2000, 1, 1);
        assertEquals("己卯兔年冬月廿五", lunarText(nl));
        assertEquals("戊午", manager.cyclicalm((int) nl[5]));
        assertEquals("己亥猪年腊月初一", lunarText(manager.calGongliToNongli(1900, 1, 1)));
        // 1900-01-01 still falls in the previous lunar year, because lunar 1900 month 1 day 1
        // converts to 1900-01-31.
        assertArrayEquals(new long[]{1900, 1, 31}, manager.nongliToGongli(1900, 1, 1, false));
        assertArrayEquals(new long[]{2024, 2, 10}, manager.nongliToGongli(2024, 1, 1, false));
    }

    @Test
    public void leapMonths() {
        assertEquals(2, manager.leapMonth(2023));
        assertEquals(11, manager.leapMonth(2033));
        assertEquals(0, manager.leapMonth(2024));
        assertEquals("癸卯兔年闰二月初一", lunarText(manager.calGongliToNongli(2023, 3, 22)));
        // 2023-03-21 is 二月三十, so month 2 of 2023 has 30 days and the leap month starts the next
        // day, 2023-03-22; nongliToGongli chooses between the two by its last argument.
        assertEquals("癸卯兔年二月三十", lunarText(manager.calGongliToNongli(2023, 3, 21)));
        assertArrayEquals(new long[]{2023, 3, 22}, manager.nongliToGongli(2023, 2, 1, true));
        assertArrayEquals(new long[]{2023, 2, 20}, manager.nongliToGongli(2023, 2, 1, false));
        // the leap month follows its month: 2/1 to leap 2/1 is the 30 days of month 2
        assertEquals(30, manager.calNongliJiangeDays(2023, 2, 1, false, 2023, 2, 1, true));
        assertEquals(manager.leapDays(2023), manager.calNongliJiangeDays(2023, 2, 1, true, 2023, 3, 1, false));
        assertEquals("癸丑牛年闰冬月初一", lunarText(manager.calGongliToNongli(2033, 12, 22)));
    }

    @Test
    public void solarTermsAndNines() {
        // The second argument numbers the 24 terms (2 is lichun, 5 chunfen, 23 dongzhi), and the
        // result is that term's day of the month.
        assertEquals(4, manager.getJieqi(2024, 2));   // lichun 2024-02-04
        assertEquals(20, manager.getJieqi(2024, 5));  // chunfen 2024-03-20
        assertEquals(21, manager.getJieqi(2024, 23)); // dongzhi 2024-12-21
        assertEquals("冬至", new CnJieQiManager(2024, 12).getJieQi(21));
        assertEquals("", new CnJieQiManager(2024, 12).getJieQi(20));
        assertArrayEquals(new String[]{"一九", "一九第一天"}, new CnJieQiManager(2024, 12).getShuJiuOrShufu(21));
        // Counting dongzhi 2024-12-21 as day 1, day 81 is 2025-03-11 (11 days of December, 31 of
        // January, 28 of February, then 11), the last day of 九九; day 82 shows nothing.
        assertArrayEquals(new String[]{"九九", "九九第九天"}, new CnJieQiManager(2025, 3).getShuJiuOrShufu(11));
        assertArrayEquals(new String[]{"", ""}, new CnJieQiManager(2025, 3).getShuJiuOrShufu(12));
        assertArrayEquals(new String[]{"初伏", "初伏第一天"}, new CnJieQiManager(2024, 7).getShuJiuOrShufu(15));
        // July 15 to August 14 is 30 days, so 初伏 and 中伏 together take 30 days in 2024.
        assertArrayEquals(new String[]{"末伏", "末伏第一天"}, new CnJieQiManager(2024, 8).getShuJiuOrShufu(14));
    }

    @Test
    public void monthListFollowsTheSolarDays() {
        ArrayList<long[]> month = manager.calNongliByMonth(2024, 2);
        // February 2024 has 29 days with one entry each, so month.get(9) is February 10.
        assertEquals(29, month.size());
        assertEquals("甲辰龙年正月初一", lunarText(month.get(9)));
        assertEquals("癸卯兔年腊月廿二", lunarText(month.get(0)));
        // every day from 1900 to 2100 converts back to itself
        Calendar c = Calendar.getInstance();
        // clear() zeroes the time fields, so each add(DATE, 1) lands on the next calendar date;
        // the loop runs through 2100-12-31 and names any failing date in the assertion message.
        c.clear();
        c.set(1900, 0, 1);
        while (c.get(Calendar.YEAR) <= 2100) {
            int y = c.get(Calendar.YEAR), m = c.get(Calendar.MONTH) + 1, d = c.get(Calendar.DAY_OF_MONTH);
            long[] nl = manager.calGongliToNongli(y, m, d);
            assertArrayEquals(y + "-" + m + "-" + d, new long[]{y, m, d},
                    manager.nongliToGongli((int) nl[0], (int) nl[1], (int) nl[2], nl[6] == 1));
            c.add(Calendar.DATE, 1);
        }
    }

    @Test
    public void hoursOfADay() {
        // Each of the 12 entries holds h[0], the hour's cyclical index, and h[1], a 0 or 1 good
        // flag, in order from zi to hai.
        ArrayList<int[]> hours = manager.calDayTimeCyclical(2024, 2, 10);
        assertEquals(12, hours.size());
        assertEquals("甲子", manager.cyclicalm(hours.get(0)[0]));
        // a chen day: qinglong at chen, so chen, si, shen, you, hai and yin are good
        StringBuilder good = new StringBuilder();
        for (int[] h : hours) {
            good.append(h[1]);
        }
        // Reading from zi, positions 2 (yin), 4 (chen), 5 (si), 8 (shen), 9 (you) and 11 (hai) are
        // 1, matching the six good hours named above.
        assertEquals("001011001101", good.toString());
        assertEquals("冲马煞南", manager.calChongSha(0));
    }
}
