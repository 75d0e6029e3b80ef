/*
 * Keeps a single wake-up alarm for the period reminder. checkPeriodTips builds the same broadcast
 * PendingIntent on every call, so set replaces the earlier alarm and cancel removes it.
 * nextTipTime steps forward one day at a time, asking PeriodConstants.daysToNextPeriod, and
 * returns 9:00 of the first day that lies one day before a period start and is still after now.
 */
package cn.ralvitor.ecalendar.tools.mc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.service.NoticesReceiver;

import java.util.Calendar;

/**
 * 经期提醒：开启“提前提醒”并设置过经期时，在下次经期前一天 9 点发出提醒（NoticesReceiver 的
 * Period 动作）；否则取消提醒。
 */
public class NotifyHelper {

	/**
	 * The request code of the PendingIntent. It must stay the same between calls so that cancel
	 * and set act on the same alarm.
	 */
	public static final int NOTIFY_ID = 1036;
	static final String ACTION_PERIOD = "cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_Period";

	public static void checkPeriodTips(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(ACTION_PERIOD);
		intent.setClass(context, NoticesReceiver.class);
		// FLAG_UPDATE_CURRENT reuses the existing PendingIntent. Newer Android versions require an
		// explicit mutability flag such as FLAG_IMMUTABLE.
		PendingIntent pending = PendingIntent.getBroadcast(context, NOTIFY_ID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		String settings = AppSettings.getInstance(context).getSettingThirtySix();
		if (TextUtils.isEmpty(settings) || !AppPreferences.getInstance(context).isMcAlarmAdvance()) {
			alarmManager.cancel(pending);
			return;
		}
		long time = nextTipTime(settings, Calendar.getInstance());
		// A result of 0 means no time was found, and no alarm is set.
		if (time > 0) {
			alarmManager.set(AlarmManager.RTC_WAKEUP, time, pending);
		}
	}

	/** 9:00 of the day before the next period start that is still ahead of now; 0 without settings. */
	static long nextTipTime(String settings, Calendar now) {
		// Works on a clone so that now stays unchanged for the after comparison.
		Calendar day = (Calendar) now.clone();
		// Allows 47 days. That covers the case where today is the day before a period but 9:00 has
		// passed: the next match is then one cycle (at most 45 days) ahead.
		for (int i = 0; i <= PeriodConstants.MAX_CYCLE + 1; i++) {
			int days = PeriodConstants.daysToNextPeriod(settings, day.get(Calendar.YEAR),
					day.get(Calendar.MONTH) + 1, day.get(Calendar.DATE));
			// -1 comes from settings that are not valid JSON.
			if (days < 0) {
				return 0;
			}
			if (days == 1) {
				day.set(Calendar.HOUR_OF_DAY, 9);
				day.set(Calendar.MINUTE, 0);
				day.set(Calendar.SECOND, 0);
				day.set(Calendar.MILLISECOND, 0);
				// Today's 9:00 is skipped once it has passed, and the loop moves on to the next
				// cycle.
				if (day.after(now)) {
					return day.getTimeInMillis();
				}
			}
			day.add(Calendar.DATE, 1);
		}
		return 0;
	}
}
