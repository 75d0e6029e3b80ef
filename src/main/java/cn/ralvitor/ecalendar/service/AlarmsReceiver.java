package cn.ralvitor.ecalendar.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import cn.ralvitor.ecalendar.common.BroadcastUtils;
import cn.ralvitor.ecalendar.manager.AlarmTimeCalculator;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataAlarmBean;
import cn.ralvitor.ecalendar.tools.ugc.EventBeans;

import java.util.Calendar;


/**
 * Arms the AlarmManager alarms of the alarm-clock records (sub_catid 5001) at their next ring
 * time. Each alarm fires NoticesReceiver with the GETNEEDREMINDID action and the record id as
 * "alarmId"; NoticesReceiver then sends READNEXTALARM, on which (and at boot) every alarm is armed
 * again, so a repeating alarm moves on to its next day.
 */
public class AlarmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final Context app = context.getApplicationContext();
        final PendingResult result = goAsync();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                scheduleAll(app);
                result.finish();
            }
        });
    }

    /** Arms every alarm clock record. */
    public static void scheduleAll(Context context) {
        Cursor cursor = CalendarDatabase.getInstance(context).queryAlarmEvents();
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            scheduleAlarm(context, cursor.getInt(0), true);
        }
        cursor.close();
    }

    /**
     * Arms the alarm of one record at its next ring time; replace cancels a pending one first. A
     * deleted or switched-off record, or one that rings no more, gets no alarm.
     */
    public static void scheduleAlarm(Context context, int id, boolean replace) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = BroadcastUtils.createActionIntent(context,
                "cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_GETNEEDREMINDID");
        intent.putExtra("alarmId", id);
        int code = CalendarUtils.getRequestCode(context, id, 1);
        if (replace) {
            am.cancel(PendingIntent.getBroadcast(context, code, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        EcalendarTableDataAlarmBean bean = EventBeans.loadAlarmBean(context, id);
        if (bean == null || bean.flag == 7 || bean.isRing == 0) {
            return;
        }
        long time = nextRingTime(context, bean, System.currentTimeMillis());
        if (time <= 0) {
            return;
        }
        PendingIntent pi = PendingIntent.getBroadcast(context, code, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        CalendarUtils.setExactAlarm(am, AlarmManager.RTC_WAKEUP, time, pi);
    }

    /**
     * The next time after now that the alarm rings, or 0 for none. A pending snooze comes first,
     * a polling alarm follows its cycle, a repeating one that skips holidays rings on the next
     * workday (as the alarm list shows it), any other goes by its date, time and repeat days
     * (AlarmRingTime).
     */
    static long nextRingTime(Context context, EcalendarTableDataAlarmBean bean, long now) {
        bean.parseSnoozeAtTime();
        try {
            long snooze = Long.parseLong(bean.snoozeAtTime);
            if (snooze > now) {
                return snooze;
            }
        } catch (NumberFormatException ignored) {
        }
        if (bean.dataAlarmBean != null && bean.dataAlarmBean.is_polling == 1) {
            return AlarmTimeCalculator.calcPollingRemindTime(bean);
        }
        if (bean.cycle != 0 && bean.cycleWeek != 0 && bean.dataAlarmBean != null
                && (bean.dataAlarmBean.skip_holiday == 1 || bean.dataAlarmBean.custom_skip_holidays == 1)) {
            Calendar today = Calendar.getInstance();
            today.setTimeInMillis(now);
            return AlarmTimeCalculator.calcRemindTime(AlarmTimeCalculator.TYPE_DATE,
                    AlarmTimeCalculator.getInstance(context).findNextWorkday(today.get(Calendar.YEAR),
                            today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH), bean.startHour, bean.startMinute),
                    bean.startHour + ":" + bean.startMinute, false);
        }
        return AlarmRingTime.next(now, bean.startYear, bean.startMonth, bean.startDate, bean.startHour,
                bean.startMinute, bean.cycle, bean.cycleWeek);
    }

}
