/*
 * Checks AlarmTimeCalculator for three kinds of alarm: type 1 reads a date and a time, type 2
 * reads weekday text, and the polling alarm follows a cycle bean from its start day. Exact
 * instants are built with at() in the default time zone. Where the answer depends on the current
 * time, only bounds are asserted.
 */
package cn.ralvitor.ecalendar.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataAlarmBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataAlarmBean;
import cn.ralvitor.ecalendar.tools.alarm.PollAlarmBean;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlarmTimeCalculatorTest {

    /**
     * clear() wipes the seconds and milliseconds that getInstance takes from now, so two calls for
     * the same minute are equal. The month is given 1-based and shifted to the 0-based month of
     * Calendar.
     */
    private static Calendar at(int y, int m, int d, int h, int min) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d, h, min, 0);
        return c;
    }

    @Test
    public void dateAlarmRingsAtThatDateAndTime() {
        assertEquals(at(2030, 5, 1, 7, 30).getTimeInMillis(),
                AlarmTimeCalculator.calcRemindTime(1, "2030-5-1", "7:30", false));
        // Date text that cannot be parsed gives 0.
        assertEquals(0, AlarmTimeCalculator.calcRemindTime(1, "no date", "7:30", false));
    }

    @Test
    public void weekDayAlarmRingsOnTheNextListedDayAfterNow() {
        // The mask text the record list hands over: Monday and Friday (Monday first).
        String days = CalendarUtils.getWeekDaysText(CalendarUtils.toBinaryString(0b1000100));
        // This assertion fixes the exact text that the calculator then parses.
        assertEquals("周一 周五", days);
        long next = AlarmTimeCalculator.calcRemindTime(2, days, "8:15", false);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(next);
        assertTrue(next > System.currentTimeMillis());
        // One of the listed days always comes within a week, so the next ring lies after now and
        // at most seven days ahead.
        assertTrue(next - System.currentTimeMillis() <= 7L * 24 * 3600 * 1000);
        int dow = c.get(Calendar.DAY_OF_WEEK);
        assertTrue(dow == Calendar.MONDAY || dow == Calendar.FRIDAY);
        assertEquals(8, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, c.get(Calendar.MINUTE));
        // Every day: never more than a day ahead.
        long daily = AlarmTimeCalculator.calcRemindTime(2, "每天", "0:00", false);
        // Midnight every day means the next ring is never more than 24 hours away.
        assertTrue(daily - System.currentTimeMillis() <= 24L * 3600 * 1000);
    }

    @Test
    public void pollingAlarmFollowsTheCycleFromItsStart() {
        EcalendarTableDataAlarmBean bean = new EcalendarTableDataAlarmBean();
        Calendar today = Calendar.getInstance();
        // A two-day cycle that began yesterday: day 0 (yesterday) 07:30, day 1 (today) off, so
        // the next ring is tomorrow (day 0 again) at 07:30.
        Calendar start = (Calendar) today.clone();
        start.add(Calendar.DATE, -1);
        bean.startYear = start.get(Calendar.YEAR);
        bean.startMonth = start.get(Calendar.MONTH) + 1;
        bean.startDate = start.get(Calendar.DAY_OF_MONTH);
        bean.dataAlarmBean = new DataAlarmBean();
        PollAlarmBean on = new PollAlarmBean();
        // pollTime counts minutes after midnight: 7 * 60 + 30 = 450 is 07:30, and -1 marks a day
        // without a ring.
        on.pollTime = 7 * 60 + 30;
        PollAlarmBean off = new PollAlarmBean();
        off.pollTime = -1;
        bean.dataAlarmBean.pollAlarmBeans.add(on);
        bean.dataAlarmBean.pollAlarmBeans.add(off);
        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DATE, 1);
        // Tomorrow is two days after the start, and 2 % 2 = 0, so it falls on cycle day 0 at
        // 07:30. Today is day 1, the off day, so the answer does not depend on the time of day.
        assertEquals(at(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH) + 1,
                tomorrow.get(Calendar.DAY_OF_MONTH), 7, 30).getTimeInMillis(),
                AlarmTimeCalculator.calcPollingRemindTime(bean));
        bean.dataAlarmBean.pollAlarmBeans.clear();
        // With no entries in the cycle there is nothing to ring, and the result is 0.
        assertEquals(0, AlarmTimeCalculator.calcPollingRemindTime(bean));
    }
}
