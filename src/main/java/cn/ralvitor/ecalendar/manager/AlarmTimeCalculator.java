package cn.ralvitor.ecalendar.manager;

import android.content.Context;

import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataAlarmBean;
import cn.ralvitor.ecalendar.tools.alarm.PollAlarmBean;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * When an alarm-clock record rings next: at a date, on chosen week days, on the next workday
 * (holiday data decides which days are off), or by a polling cycle of per-day times.
 */
public class AlarmTimeCalculator {
    /** calcRemindTime: dateOrDays is a date "yyyy-M-d". */
    public static final int TYPE_DATE = 1;
    /** calcRemindTime: dateOrDays is week-day text as CalendarUtils.getWeekDaysText writes it. */
    public static final int TYPE_WEEK_DAYS = 2;

    private static AlarmTimeCalculator instance;
    private final Context context;
    private boolean active;

    private AlarmTimeCalculator(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AlarmTimeCalculator getInstance(Context context) {
        if (instance == null) {
            instance = new AlarmTimeCalculator(context);
        }
        return instance;
    }

    /** Set while NoticesReceiver handles a ringing alarm. */
    public void setActive(boolean active) {
        this.active = active;
    }

    private static int[] parseTime(String time) {
        String[] p = time.trim().split(":");
        return new int[]{Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim())};
    }

    /**
     * The next ring time in epoch ms. TYPE_DATE: that date at time ("H:m"). TYPE_WEEK_DAYS: the
     * first of the listed week days, at time, that lies after now (today counts unless
     * skipToday). 0 when nothing can be read.
     */
    public static long calcRemindTime(int type, String dateOrDays, String time, boolean skipToday) {
        try {
            int[] hm = parseTime(time);
            Calendar c = Calendar.getInstance();
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            if (type == TYPE_DATE) {
                String[] d = dateOrDays.trim().split("-");
                c.set(Integer.parseInt(d[0].trim()), Integer.parseInt(d[1].trim()) - 1,
                        Integer.parseInt(d[2].trim()), hm[0], hm[1]);
                return c.getTimeInMillis();
            }
            boolean[] days = weekDays(dateOrDays);
            long now = System.currentTimeMillis();
            c.set(Calendar.HOUR_OF_DAY, hm[0]);
            c.set(Calendar.MINUTE, hm[1]);
            for (int i = 0; i < 8; i++) {
                if (!(i == 0 && skipToday)) {
                    int dow = CalendarUtils.getDayOfWeek(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                            c.get(Calendar.DAY_OF_MONTH));
                    if (days[dow - 1] && c.getTimeInMillis() > now) {
                        return c.getTimeInMillis();
                    }
                }
                c.add(Calendar.DATE, 1);
            }
        } catch (Exception e) {
            CalendarUtils.log("AlarmTimeCalculator", "unreadable " + dateOrDays + " " + time);
        }
        return 0;
    }

    /** Which week days (Monday first) week-day text names; "每天" names all. */
    static boolean[] weekDays(String text) {
        boolean[] days = new boolean[7];
        for (int i = 0; i < 7; i++) {
            days[i] = "每天".equals(text) || text.contains(CalendarUtils.WEEK_SHORT[i]);
        }
        return days;
    }

    /**
     * The next ring time of a polling alarm in epoch ms: the cycle's days repeat from the start
     * date, day k of the cycle ringing pollTime minutes after midnight (none when negative).
     * 0 when no day of the cycle rings.
     */
    public static long calcPollingRemindTime(EcalendarTableDataAlarmBean bean) {
        if (bean.dataAlarmBean == null || bean.dataAlarmBean.pollAlarmBeans.isEmpty()) {
            return 0;
        }
        ArrayList<PollAlarmBean> polls = bean.dataAlarmBean.pollAlarmBeans;
        int size = polls.size();
        long now = System.currentTimeMillis();
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        int offset = CalendarUtils.getDayOffset(bean.startYear, bean.startMonth, bean.startDate,
                day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
        if (offset < 0) {
            day.add(Calendar.DATE, -offset);
            offset = 0;
        }
        for (int i = 0; i <= size; i++) {
            int minutes = polls.get((offset + i) % size).pollTime;
            if (minutes >= 0) {
                long t = day.getTimeInMillis() + minutes * 60000L;
                if (t > now) {
                    return t;
                }
            }
            day.add(Calendar.DATE, 1);
        }
        return 0;
    }

    /**
     * The first workday, as "yyyy-M-d", from the given date (that date only while hour:minute is
     * still ahead). A day is a workday when the holiday data marks it as one (1), or marks
     * nothing (-1) and it is Monday to Friday; days marked off (0) and weekends are skipped.
     */
    public String findNextWorkday(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, day, hour, minute, 0);
        if (c.getTimeInMillis() <= System.currentTimeMillis()) {
            c.add(Calendar.DATE, 1);
        }
        String where = AppPreferences.getInstance(context).getWhereFes();
        for (int i = 0; i < 366; i++) {
            int y = c.get(Calendar.YEAR);
            int m = c.get(Calendar.MONTH) + 1;
            int d = c.get(Calendar.DAY_OF_MONTH);
            int flag = HolidayManager.queryHolidayFlag(context, y, m, d, where);
            if (flag == 1 || (flag == -1 && CalendarUtils.getDayOfWeek(y, m, d) <= 5)) {
                return y + "-" + m + "-" + d;
            }
            c.add(Calendar.DATE, 1);
        }
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }
}
