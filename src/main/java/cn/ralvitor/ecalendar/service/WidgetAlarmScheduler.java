/*
 * Schedules one exact wake-up alarm that broadcasts a widget-refresh action at the earliest record
 * time still ahead today. scheduleRefresh first cancels any pending alarm, loads the current
 * month's records through a loader it keeps and reuses, picks the record whose next occurrence is
 * today and later than the current minute, and passes its hour and minute to setAlarm. Both
 * methods build the PendingIntent from the same action and request code -20000, so the cancel and
 * the new alarm refer to the same pending broadcast. The singleton holds only the application
 * context.
 */
package cn.ralvitor.ecalendar.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.BroadcastUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.tools.record.MonthRecordLoader;

import java.util.ArrayList;
import java.util.Calendar;

public class WidgetAlarmScheduler {
    private Context context;
    private MonthRecordLoader recordManager;
    /**
     * Created on the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    private static WidgetAlarmScheduler instance;

    private WidgetAlarmScheduler(Context context) {
        this.context = context;
    }

    public static WidgetAlarmScheduler getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context stops the long-lived singleton from holding an
            // Activity.
            instance = new WidgetAlarmScheduler(context.getApplicationContext());
        }
        return instance;
    }

    public void scheduleRefresh() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = BroadcastUtils.createActionIntent(context,
                "cn.ralvitor.ecalendar_ACTION_WIDGET_NEED_REFRESH_TASK");
        PendingIntent sender = PendingIntent.getBroadcast(this.context,
                -20000,
                intent, PendingIntent.FLAG_IMMUTABLE);
        // Cancelling before the search means that when no record qualifies, no earlier alarm is
        // left to fire.
        alarmManager.cancel(sender);

        // The loader is built on the first run and reset on later runs, so state from a previous
        // load does not carry over.
        if (recordManager == null) {
            recordManager = new MonthRecordLoader(context);
        } else {
            recordManager.resetState();
        }
        recordManager.setLimits(2, 2);
        // Index 0 is the year, 1 the month and 2 the day, matching the comparison with nextYear,
        // nextMonth and nextDate below.
        int[] today = CalendarUtils.getCurrentDateTime();

        ArrayList<EcalendarTableDataBean> data = new ArrayList<>();

        ArrayList<EcalendarTableDataBean> huangliList = recordManager.loadMonthRecords(today[0], today[1],
                -2, 1, false, true,
                false);
        if (huangliList != null) {
            data.addAll(huangliList);
        }

        // Only an entry whose next occurrence falls later today sets an alarm; the earliest such
        // entry is chosen. If none matches, the alarm cancelled above stays cancelled.
        if (data.size() > 0) {
            EcalendarTableDataBean e = null;
            Calendar now = Calendar.getInstance();
            // Minutes since midnight, e.g. 14:30 gives 14*60+30 = 870.
            int nowMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);

            for (EcalendarTableDataBean element : data) {
                if (element != null) {
                    // A record at 15:05 gives 905, which is greater than 870 and qualifies; a
                    // record at exactly 14:30 does not, because the test is strict.
                    int elementMinutes = element.nextHour * 60 + element.nextMinute;
                    if (element.nextYear == today[0] && element.nextMonth == today[1]
                            && element.nextDate == today[2] && elementMinutes > nowMinutes
                            && (e == null || elementMinutes < e.nextHour * 60 + e.nextMinute)) {
                        e = element;
                    }
                }
            }

            if (e != null) {
                setAlarm(context, e.nextHour, e.nextMinute);
            }
        }
    }

    private void setAlarm(Context context, int hour, int minute) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = BroadcastUtils.createActionIntent(this.context,
                "cn.ralvitor.ecalendar_ACTION_WIDGET_NEED_REFRESH_TASK");
        // FLAG_CANCEL_CURRENT drops any existing PendingIntent with this request code before
        // creating the new one.
        PendingIntent sender = PendingIntent.getBroadcast(context,
                -20000,
                intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The Calendar starts at the current instant, so the alarm date stays today; seconds are
        // zeroed but milliseconds keep their current value.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);

        CalendarUtils.setExactAlarm(alarmManager, AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(), sender);
    }
}
