/*
 * Schedules one broadcast alarm per day, at a random time in the evening, for the per-day update
 * action. scheduleAdUpdate reads two date strings from AdUpdatePreferences: the day an alarm was
 * last set and the day the update last ran. If either equals today it returns early. Otherwise it
 * builds the broadcast PendingIntent, sets the exact alarm and stores today as the alarm date, so
 * later calls on the same day do nothing.
 */
package cn.ralvitor.ecalendar.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import cn.ralvitor.ecalendar.manager.CalendarUtils;

import java.util.Calendar;
import java.util.Random;

public class AdUpdateScheduler {
    /**
     * Today is written as year, month and day joined by hyphens from plain int concatenation, so
     * no zero padding is added. The stored string must use the same format to match.
     */
    private static boolean hasUpdatedToday(Context context) {
        int[] today = CalendarUtils.getCurrentDateTime();
        if (AdUpdatePreferences.getInstance(context).getAdUpdateDate().equals(today[0] + "-" + today[1] + "-" + today[2]))
            return true;
        else {
            return false;
        }
    }

    private static boolean hasScheduledToday(Context context) {
        int[] today = CalendarUtils.getCurrentDateTime();
        if (AdUpdatePreferences.getInstance(context).getAdStartAlarmDate().equals(today[0] + "-" + today[1] + "-" + today[2]))
            return true;
        else {
            return false;
        }
    }

    public static void scheduleAdUpdate(Context context) {
        if(hasScheduledToday(context))
            return;
        if(hasUpdatedToday(context))
            return;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // With the fixed request code -30000 and FLAG_CANCEL_CURRENT, any pending intent with the
        // same code and action is cancelled and replaced.
        PendingIntent pi = PendingIntent.getBroadcast(context, -30000, BroadcastUtils.createActionIntent(context, "cn.ralvitor.ecalendar_ACTION_UPDATE_AD_PER_DAY"), PendingIntent.FLAG_CANCEL_CURRENT);
        Random random = new Random();
        // hours is 0..3 and minutes is 0..59, so the trigger falls between 19:00 and 22:59 of the
        // current day. The day is never moved forward, even when that time has already passed.
        int minutes = random.nextInt(60);
        int hours = random.nextInt(4);
        Calendar triggerTime = Calendar.getInstance();
        triggerTime.set(Calendar.HOUR_OF_DAY, 19 + hours);
        triggerTime.set(Calendar.MINUTE, minutes);
        triggerTime.set(Calendar.SECOND, 0);
        // Type 0 is AlarmManager.RTC_WAKEUP, so the trigger is wall-clock milliseconds and wakes
        // the device.
        CalendarUtils.setExactAlarm(am, 0, triggerTime.getTimeInMillis(), pi);
        int[] today = CalendarUtils.getCurrentDateTime();
        AdUpdatePreferences.getInstance(context).setAdStartAlarmDate(today[0] + "-" + today[1] + "-" + today[2]);
    }

}
