package cn.ralvitor.ecalendar.tools.mc;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.CalendarEventBean;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;

import java.util.ArrayList;

/**
 * Marks the period states on the main month calendar: each day's sortMinute becomes its state
 * (PeriodConstants.STATE_*) while "show in month" is on and the period is set.
 */
public class MonthDataHelper {

	public static void fillMonthData(Context context, int year, int month, ArrayList<CalendarEventBean> list) {
		if (list == null) {
			return;
		}
		String settings = AppSettings.getInstance(context).getSettingThirtySix();
		if (!AppPreferences.getInstance(context).isMcShowMonth() || TextUtils.isEmpty(settings)) {
			return;
		}
		for (CalendarEventBean day : list) {
			day.sortMinute = PeriodConstants.stateOf(settings, day.year, day.month, day.day);
		}
	}
}
