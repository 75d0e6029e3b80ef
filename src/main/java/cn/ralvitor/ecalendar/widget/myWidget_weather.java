/*
 * Drives a home-screen widget that shows the time, the solar and lunar date, a three-day notice
 * and the weather. onReceive turns each broadcast into a refreshWidget call with flags for time,
 * date and weather. The worker thread fills the shared static WeatherData, optionally renders a
 * skin PNG with BackgroundRenderer, and posts message 5 to the handler. The handler then draws
 * either the standard layout (updateAllWidgets) or the skin layout with digit images
 * (updateCustomWidget). A minute alarm sends the CHECK broadcast, and refreshIfNeeded turns it
 * into the smallest refresh needed. Static fields keep state between broadcasts in one process;
 * the context field must be set by onReceive first.
 */
package cn.ralvitor.ecalendar.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;

import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.tools.find.ui.SearchActivity;
import cn.ralvitor.ecalendar.SplashLayout;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.bean.WeatherDay;
import cn.ralvitor.ecalendar.bean.WeatherInfo;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.BroadcastUtils;
import cn.ralvitor.ecalendar.common.EventDataLoader;
import cn.ralvitor.ecalendar.common.IconResources;
import cn.ralvitor.ecalendar.common.SystemCalendarManager;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.feature.PermissionUtils;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ShareIconManager;
import cn.ralvitor.ecalendar.nongliManager.CnJieQiManager;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.provider.WidgetSkinProvider;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataRecordBean;
import cn.ralvitor.ecalendar.service.MyService;
import cn.ralvitor.ecalendar.settings.skin.WidgetSettingsLoader;
import cn.ralvitor.ecalendar.tools.systemcalendar.SystemCalendarEvent;
import cn.ralvitor.ecalendar.tools.ugc.UGCDataAddActivity;
import cn.ralvitor.ecalendar.weather.WeatherLoader;
import cn.ralvitor.ecalendar.widget.skin.BackgroundRenderer;
import cn.ralvitor.ecalendar.widget.skin.SkinConfig;
import cn.ralvitor.ecalendar.widget.skin.WeatherData;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class myWidget_weather extends AppWidgetProvider {
	/**
	 * Solar and lunar years that buildEventText subtracts start years from. They read 2012 until
	 * updateLunarInfo or setCountYears writes them, and after buildDayNotice returns they hold the
	 * values of the day after tomorrow.
	 */
	private static int year = 2012;
	private static int lunarYear = 2012;
	/**
	 * Last formatted date (yyyy-MM-dd) and, in timeText, last formatted time (HH:mm).
	 * refreshIfNeeded compares them with the current values to spot a new day or a new minute.
	 */
	private static String dateText = "";
	private static String timeText = "";
	/**
	 * Assigned at the top of every onReceive. The worker thread, the handler, updateTimeInfo,
	 * updateLunarInfo and buildDayNotice all read it, so no refresh may start before it is set.
	 */
	private Context context;
	/**
	 * Indexed 0 to 11 by the two-hour slot computed in updateTimeInfo; weekNames is indexed by
	 * DAY_OF_WEEK minus 1, so Sunday (1) maps to index 0.
	 */
	String[] shichenNames = { "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥" };// 时辰
	String[] weekNames = new String[] { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
	/**
	 * Wall-clock milliseconds of the last weather reload; refreshIfNeeded reloads once this is
	 * more than three hours old.
	 */
	private static long lastUpdateTime;// 上次天气更新的时间
	/**
	 * Bitmap rendered by this instance's worker thread; updateCustomWidget uses it before decoding
	 * the saved file.
	 */
	private Bitmap weatherBitmap;
	/**
	 * Path of the last PNG posted to the handler. A non-empty value turns on the purge of old
	 * renders, and the path is posted again when no skin directory is set.
	 */
	private static String lastImagePath = "";// 上次天气背景图片路径
	/**
	 * Elapsed-realtime stamp of the last accepted CHECK broadcast, used for the 58-second
	 * throttle; resetting it to zero lets the next check through at once.
	 */
	private static long lastCheckTime;
	/**
	 * True between a SCREEN_OFF broadcast and the next screen-on, phone-state or accepted check;
	 * while true, a CHECK with no network is dropped.
	 */
	private static boolean screenOff;
	AppPreferences widgetSettings;
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	/**
	 * Shared skin settings; an empty bgPath tells the worker to reload them. weatherData is the
	 * single model that every drawing method reads.
	 */
	private static SkinConfig skinConfig = new SkinConfig();
	private static WeatherData weatherData = new WeatherData();
	/**
	 * Meridiem text from CalendarUtils, shown only by the standard layout below API 17 and only in
	 * 12-hour mode.
	 */
	private String amPm = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Kept in a field because the worker thread and handler run after this call and read
		// context from the instance.
		this.context = context;
		String action = intent.getAction();
		// A removed instance drops its stored background choice "widget"+id, which
		// updateAllWidgets otherwise creates with "00".
		if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) {
			int appWidgetId = Integer.valueOf(intent.getExtras().get(AppWidgetManager.EXTRA_APPWIDGET_ID).toString());
			if (widgetSettings == null)
				widgetSettings = AppPreferences.getInstance(context);
			widgetSettings.removeCommit("widget" + appWidgetId);
		} else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)) {
			// The last instance is gone: clear the throttle and screen flag and stop the minute
			// alarm so no further checks fire.
			lastCheckTime = 0L;
			screenOff = false;
			cancelAlarm(context);
		} else {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.context);
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this.context,
					myWidget_weather.class));
			// With no placed instances nothing is drawn and no alarm is touched, whatever the
			// action.
			if (appWidgetIds.length <= 0)
				return;
			if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
				// A system update request does a full refresh, records today's date for
				// refreshIfNeeded and starts the minute alarm chain.
				refreshWidget(true, true, true);
				dateText = dateFormat.format(new Date());
				scheduleAlarm(context);
			} else if (action.equals("android.intent.action.DATE_CHANGED")
					|| action.equals("cn.ralvitor.ecalendar_CC_ETOUC_CALENDAR_WIDGET_UPDATE")
					|| action.equals("android.intent.action.TIME_SET")
					|| action.equals("cn.ralvitor.ecalendar_ACTION_TORRALOR_ALARMWEATHER_SYNSUCCESS_OR_ClEARDATA")
					|| action.equals("cn.ralvitor.ecalendar_ACTION_WIDGET_NEED_REFRESH_TASK")) {
				// Date or time changes, sync results and refresh requests all force a full refresh
				// but leave the alarm as it is.
				refreshWidget(true, true, true);
				dateText = dateFormat.format(new Date());
			} else if (action.equals("android.intent.action.PHONE_STATE")
					|| action.equals("cn.ralvitor.ecalendar_ACTION_ETOUCH_WIDGET_SCREEN_ON")) {
				// Screen on (or phone state) clears screenOff and restarts the alarm that
				// SCREEN_OFF cancelled.
				screenOff = false;
				refreshWidget(true, true, true);
				scheduleAlarm(context);
				dateText = dateFormat.format(new Date());
			} else if (action.equals("cn.ralvitor.ecalendar_ACTION_ETOUCH_WIDGETNOTE4X2_STARDIALOG")) {
				refreshWidget(true, true, true);
				dateText = dateFormat.format(new Date());
			} else if (action.equals("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.WEATHER_HAS_UPDATE")
					|| action.equals("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.AUTO_LOCATION_CHANGED")) {
				// Weather or location changes redo everything; the date text is left for
				// refreshIfNeeded to compare.
				refreshWidget(true, true, true);
			} else if (action.equals("cn.ralvitor.ecalendar_CN_ETOUCH_ECALENDAR_WIDGET_SKIN_CHANGE")) {
				// Clearing bgPath makes the worker rebuild skinConfig through
				// WidgetSettingsLoader. Weather is not reloaded unless weatherText is empty.
				if (skinConfig != null)
					skinConfig.bgPath = "";
				refreshWidget(true, true, false);
			} else if (action.equals("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.WEATHERWIDGET.CHECK")) {
				// While the screen is marked off, a check without network is dropped and the alarm
				// is not rescheduled, so the chain stops until a screen-on broadcast.
				if (screenOff && !CalendarUtils.isNetworkAvailable(context))
					return;
				screenOff = false;
				// Throttle example: with lastCheckTime at 100000 ms, a check at 130000 ms (30000
				// ms later) is ignored, while one at 160000 ms passes and becomes the new stamp.
				if (SystemClock.elapsedRealtime() - lastCheckTime < 58000L)
					return;
				lastCheckTime = SystemClock.elapsedRealtime();
				refreshIfNeeded();
				// Each accepted check schedules the next one, which is what keeps the per-minute
				// chain going.
				scheduleAlarm(context);
			} else if (action.equals("cn.ralvitor.ecalendar_CN_ETOUCH_ECALENDAR_WEATHERWIDGET_SDCARD_CHANGE")) {
				// Records SD card state with setSettingFortyFive. When unmounted, a prompt
				// replaces the skin layout; when mounted, a full refresh redraws it.
				if (!ShareIconManager.isSdCardMounted()) {
					AppSettings.getInstance(context).setSettingFortyFive(false);
					showPromptView(context);
				} else {
					AppSettings.getInstance(context).setSettingFortyFive(true);
					refreshWidget(true, true, true);
				}
			} else if (action.equals("cn.ralvitor.ecalendar_ACTION_ETOUCH_WIDGET_SCREEN_OFF")) {
				// Screen off: reset the throttle, mark the flag and cancel the alarm so no checks
				// run while the screen is dark.
				lastCheckTime = 0L;
				screenOff = true;
				cancelAlarm(context);
			}
		}
	}

	/** Schedules the next check broadcast at the start of the next minute. */
	public void scheduleAlarm(Context context) {
		// When sdkVersion is 17 or more and the trimmed setting text is empty, no alarm is set;
		// cancelAlarm has the same guard, so in that case updates come only from the other
		// broadcasts.
		String settingTwentyTwo = AppSettings.getInstance(context)
				.getSettingTwentyTwoText().trim();
		if (ThemeColors.sdkVersion >= 17 && TextUtils.isEmpty(settingTwentyTwo)){
			return;
		}
		// Starting the service, if its currently not running
		try {
			startUpdateService(context);
			// Cancelling first and reusing request code 0 with the same action means the new
			// PendingIntent matches the old one, so at most one check alarm is pending.
			cancelAlarm(context);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0,
					BroadcastUtils.createActionIntent(context, "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.WEATHERWIDGET.CHECK"), 0);
			// The delay runs to the next whole wall-clock minute, added to the elapsed-realtime
			// base. Example: at 12:00:45.300 the remainder is 45300 ms, so the alarm fires 14700
			// ms later, at 12:01:00.
			CalendarUtils.setExactAlarm(am, AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()
					+ (60000L - System.currentTimeMillis() % 60000L), alarmIntent);
		} catch (Exception e) {
			// On any failure the error is logged and no alarm stays set for this round.
			ThrowableExtension.printStackTrace(e);
		}
	}

	public void cancelAlarm(Context context) {
		String settingTwentyTwo = AppSettings.getInstance(context)
				.getSettingTwentyTwoText().trim();
		if (ThemeColors.sdkVersion >= 17 && TextUtils.isEmpty(settingTwentyTwo)){
			return;
		}
		// Get the AlarmManager service
		try {
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Built exactly like the PendingIntent in scheduleAlarm so that AlarmManager.cancel
			// matches it.
			PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0,
					BroadcastUtils.createActionIntent(context, "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.WEATHERWIDGET.CHECK"), 0);
			am.cancel(alarmIntent);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	private void startUpdateService(Context context) {
		try {
			Intent intent = new Intent(context, MyService.class);
			// On API 26 and later the intent is built but not started, since those versions
			// restrict background startService.
			if (Build.VERSION.SDK_INT < 26){
				context.startService(intent);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	public void refreshIfNeeded() {
		// Three levels. A new day gives a full refresh; a changed city or weather older than three
		// hours gives time plus weather; a new minute alone gives time only.
		String todayDate = dateFormat.format(System.currentTimeMillis());
		if (!dateText.equals(todayDate)) {
			dateText = todayDate;
			refreshWidget(true, true, true);
		} else {
			boolean weatherChanged = false;
			// The stored second custom pair is what updateWeatherData saved as
			// weatherData.cityKey, so a mismatch means the user switched city since the last load.
			if (!AppSettings.getInstance(context).getCustomPairSecond()
					.equals(weatherData.cityKey)) {
				weatherChanged = true;
			}
			// (3600000/3)*9 = 1200000*9 = 10800000 ms, which is three hours.
			if (weatherChanged || ( System.currentTimeMillis() - lastUpdateTime > ( 3600000/3 )*9L) ) {
				// Stamped here and again by the worker, so a reload is not requested twice in a
				// row.
				lastUpdateTime = System.currentTimeMillis();
				refreshWidget(true, false, true);
			} else {
				String todayTime = timeFormat.format(System.currentTimeMillis());
				// Only a minute change redraws. The worker still renders and posts a fresh image
				// even though only the time and lunar flags are false.
				if (!timeText.equals(todayTime)) {
					timeText = todayTime;
					refreshWidget(true, false, false);
				}
			}
		}
	}

	/** 计算时辰 */
	public synchronized void updateTimeInfo() {
		// Reads the local hour and minute through the Date getters, in the device time zone.
		Date now = new Date(System.currentTimeMillis());
		int hour = now.getHours();
		int minute = now.getMinutes();
		// Two-hour slots starting at 23:00: hour 23 gives (24/2)%12 = 0, hour 0 gives 0, hour 1
		// gives 1, and hour 13 gives 7.
		int shichen = ((hour + 1) / 2) % 12;
		weatherData.shichenName = shichenNames[shichen] + context.getString(R.string.shijian_shi);
		amPm = CalendarUtils.getAmPmText(ApplicationManager.getInstance(),hour);
		if (DateFormat.is24HourFormat(ApplicationManager.getInstance())) {

			weatherData.hour = hour;
			weatherData.minute = minute;
			// amPmFlag is 1 before noon and 2 from noon on, in both clock modes.
			if (hour < 12)
				weatherData.amPmFlag = 1;
			else
				weatherData.amPmFlag = 2;
		} else {
			if (hour < 12)
				weatherData.amPmFlag = 1;
			else
				weatherData.amPmFlag = 2;
			// In 12-hour mode, hours below 13 stay as they are, so 0 stays 0 and 12 stays 12; 13
			// becomes 1 and 23 becomes 11.
			if (hour < 13)
				weatherData.hour = hour;
			else
				weatherData.hour = hour % 12;
			weatherData.minute = minute;
		}
	}

	public synchronized void updateLunarInfo() {
		CnNongLiManager cnl = new CnNongLiManager();
		Calendar c = Calendar.getInstance();
		int y = c.get(Calendar.YEAR);
		int m = c.get(Calendar.MONTH) + 1;
		int d = c.get(Calendar.DAY_OF_MONTH);
		// As read below, entries 0 to 2 are the lunar year, month and day (month and day are
		// 1-based), entries 3 to 5 are indices for cyclicalm, and entry 6 equal to 1 adds the run
		// prefix.
		long[] lunars = cnl.calGongliToNongli(y, m, d);
		weatherData.solarYear = y;
		weatherData.solarMonth = m;
		weatherData.solarDay = d;
		// DAY_OF_WEEK runs 1 (Sunday) to 7, hence the minus one.
		weatherData.weekName = weekNames[c.get(Calendar.DAY_OF_WEEK) - 1];
		// Sets today's solar and lunar years before buildDayNotice runs, so today's anniversaries
		// count against the current year.
		year = y;
		lunarYear = ((int) lunars[0]);
		String tempString = CnNongLiManager.lunarMonth[((int) lunars[1]) - 1];
		String mString = "";
		if (lunars[6] == 1) {
			mString = context.getString(R.string.run) + tempString;
		} else
			mString = tempString;
		String dString = CnNongLiManager.lunarDate[((int) lunars[2]) - 1];
		weatherData.lunarMonth = mString;
		weatherData.lunarDay = dString;
		weatherData.yearGanzhi = cnl.cyclicalm((int) lunars[3]);
		weatherData.monthGanzhi = cnl.cyclicalm((int) lunars[4]);
		weatherData.dayGanzhi = cnl.cyclicalm((int) lunars[5]);
		// buildDayNotice reloads events for three days and moves year and lunarYear forward as it
		// goes.
		weatherData.notice = buildDayNotice(y, m, d);
		// Reuses the array for nongliToGongli on the solar date with false; its first three
		// entries are formatted in mode 1 and suffixed with 年 into solarDate.
		lunars = cnl.nongliToGongli(weatherData.solarYear, weatherData.solarMonth, weatherData.solarDay, false);
		weatherData.solarDate = CalendarUtils.formatYearString((int) lunars[0], (int) lunars[1], (int) lunars[2], 1)
				+ "年";

	}

	/**
	 * Builds the notice line for today, tomorrow and the day after, each part prefixed once with
	 * its day label and ending with a space. If all three parts are empty, it falls back to the
	 * no_notice_no_task string.
	 */
	public String buildDayNotice(int year, int month, int day) {
		StringBuilder content = new StringBuilder();
		String todayText = "今天:";
		EventDataLoader Loader = new EventDataLoader();

		CnJieQiManager jm = new CnJieQiManager(year, month);
		// Today's app events; year and lunarYear were already set to today by updateLunarInfo.
		ArrayList<EcalendarTableDataBean> alldata = Loader.getDayEventsOpt(context,
				year, month, day, true, false);
		// When showing the system calendar is enabled, its events are converted to table beans;
		// only those with isRing not 0 and flag not 7 are added.
		if(AppPreferences.getInstance(context).isShowSystemCalendar()){
	        ArrayList<SystemCalendarEvent> systemEvent = SystemCalendarManager.getInstance(context).getEventsForDate(year, month ,day);
	        if(systemEvent != null && systemEvent.size() > 0){
	            for (SystemCalendarEvent event:systemEvent) {
	                EcalendarTableDataBean bean = CalendarUtils.toTableData(event, context);
	                if ( bean.isRing != 0&&bean.flag!=7) {
	                    alldata.add(bean);
	                }
	            }
	        }
		}
		// Today's solar term name, trimmed so that a blank result means none.
		String jqName = jm.getJieQi(day).trim();
		if (alldata.isEmpty() && jqName.equals("")) {
			// With no events and no solar term, the second entry of getShuJiuOrShufu is shown
			// instead, if there is one and it is non-empty.
			String[] shushuName = jm.getShuJiuOrShufu(day);
			if (shushuName != null && shushuName.length > 1 && !shushuName[1].equals("")) {
				content.append(todayText);
				content.append(shushuName[1]);
				content.append(" ");
			}
		} else {
			// The 今天: prefix is written once: before the solar term if there is one, otherwise
			// before the events. A term X with events A and B gives "今天:X A B ".
			String noticeToday = buildEventText(alldata).trim();
			if(!TextUtils.isEmpty(jqName)){
				content.append(todayText);
				content.append(jqName);
				content.append(" ");
			}
			if (!noticeToday.equals("") && noticeToday.length() > 0) {
				if (!TextUtils.isEmpty(jqName)) {
					content.append(noticeToday);
					content.append(" ");
				}else{
					content.append(todayText);
					content.append(noticeToday);
					content.append(" ");
				}
			}

		}

		// 获取明天的事件

		Calendar tcal = Calendar.getInstance();
		// Starts from today; Calendar.add rolls over months and years, so Dec 31 becomes Jan 1 of
		// the next year.
		tcal.set(year, month - 1, day);
		tcal.add(Calendar.DAY_OF_MONTH, 1);

		// Tomorrow's birthdays and anniversaries count to tomorrow's year (Dec 31 -> Jan 1).
		setCountYears(tcal);
		ArrayList<EcalendarTableDataBean> alldataTomorrow = Loader.getDayEventsOpt(context,
				tcal.get(Calendar.YEAR), tcal.get(Calendar.MONTH) + 1, tcal.get(Calendar.DAY_OF_MONTH), true, false);
		CnJieQiManager jm2;
		// The solar-term manager is rebuilt only when tomorrow falls in another month, as on Jan
		// 31 to Feb 1.
		if ((tcal.get(Calendar.MONTH) + 1) != month) {
			jm2 = new CnJieQiManager(tcal.get(Calendar.YEAR), tcal.get(Calendar.MONTH) + 1);
		} else {
			jm2 = jm;
		}
		// A solar term tomorrow is labelled with the literal 明天; events alone use the tomorrow
		// string resource.
		String jqName2 = jm2.getJieQi(tcal.get(Calendar.DAY_OF_MONTH)).trim();
		if (!alldataTomorrow.isEmpty() || !jqName2.equals("")) {
			String noticeTomorrow = buildEventText(alldataTomorrow).trim();
			if (!jqName2.equals("") && jqName2.length() > 0) {
				content.append("明天:" + jqName2 + " ");
			}
			if (!noticeTomorrow.equals("") && noticeTomorrow.length() > 0) {
				if (!jqName2.equals("") && jqName2.length() > 0) {
					content.append(noticeTomorrow + " ");
				} else
					content.append(context.getString(R.string.tomorrow) + ":" + noticeTomorrow + " ");
			}

		}

		{

			// Captures tomorrow's month, the month jm2 was built for, before moving on. From Jan
			// 30, tomorrow is Jan 31 and the day after is Feb 1, so jm2 is rebuilt for February.
			int monthForCheckJieQi = tcal.get(Calendar.MONTH) + 1;
			// 获取后天的事件
			tcal.add(Calendar.DAY_OF_MONTH, 1);

			// Must run before loading and formatting these events so that year counts use the day
			// after tomorrow's years.
			setCountYears(tcal);
			ArrayList<EcalendarTableDataBean> theDayAfterTomorrow = Loader.getDayEventsOpt(context,
					tcal.get(Calendar.YEAR), tcal.get(Calendar.MONTH) + 1, tcal.get(Calendar.DAY_OF_MONTH), true, false);

			if ((tcal.get(Calendar.MONTH) + 1) != monthForCheckJieQi) {
				jm2 = new CnJieQiManager(tcal.get(Calendar.YEAR), tcal.get(Calendar.MONTH) + 1);
			}
			String jqName3 = jm2.getJieQi(tcal.get(Calendar.DAY_OF_MONTH)).trim();

			if (!theDayAfterTomorrow.isEmpty() || !jqName3.equals("")) {
				String noticeTomorrow = buildEventText(theDayAfterTomorrow).trim();

				if (!jqName3.equals("") && jqName3.length() > 0) {
					content.append(context.getString(R.string.thedayaftertomorrow) + ":" + jqName3 + " ");
				}
				if (!noticeTomorrow.equals("") && noticeTomorrow.length() > 0) {
					if (!jqName3.equals("") && jqName3.length() > 0)
						content.append(noticeTomorrow + " ");
					else
						content.append(context.getString(R.string.thedayaftertomorrow) + ":" + noticeTomorrow + " ");
				}

			}
		}

		// Reached only when no part produced any text.
		if (content.length() == 0) {

			content.append(context.getString(R.string.no_notice_no_task));
		}
		return content.toString();
	}

	/** Sets the solar and lunar year that buildEventText counts years to: those of the given day. */
	private static void setCountYears(Calendar day) {
		// Overwrites the shared statics; the lunar year is entry 0 of the conversion of that same
		// day.
		year = day.get(Calendar.YEAR);
		lunarYear = (int) new CnNongLiManager().calGongliToNongli(year, day.get(Calendar.MONTH) + 1,
				day.get(Calendar.DAY_OF_MONTH))[0];
	}

	public String buildEventText(ArrayList<EcalendarTableDataBean> datas) {
		StringBuilder builder = new StringBuilder();
		// Walks the list from its last entry to its first, so later events appear first. Types
		// 1003 to 1005 get year handling; 1000 and 8001 get a start-time prefix; 8002 adds
		// nothing; others add the title.
		for (int i = datas.size() - 1; i >= 0; i--) {
			EcalendarTableDataBean data = datas.get(i);
			if ( data.subCatId != 1003 && data.subCatId != 1004 && data.subCatId != 1005) {
				if(data.subCatId == 1000){
					boolean isAllDay = false;
					// The data field is read as JSON. An isAllDayTask of true puts the fixed
					// "10:00" before the title; a parse error is logged and the entry is treated
					// as timed, e.g. "09:05-title" for 9:05.
					try {
						JSONObject obj = new JSONObject(data.data);
						if(obj.has("isAllDayTask") && obj.getBoolean("isAllDayTask"))
							isAllDay = true;
					} catch (JSONException e) {
						ThrowableExtension.printStackTrace(e);
					}
					if(isAllDay)
						builder.append("10:00"+datas.get(i).title+ " ");
					else
						builder.append( CalendarUtils.formatTwoDigits( data.startHour ) + ":" + CalendarUtils.formatTwoDigits( data.startMinute ) + "-" + datas.get( i).title + " ");
				}else if (data.subCatId == 8001) {
					// Records are cast to the record bean. All-day records (is_allday 1) show the
					// title, or the note when the title is empty; others get the HH:MM- prefix.
					EcalendarTableDataRecordBean record = (EcalendarTableDataRecordBean) data;
					if (record.recordData != null && record.recordData.is_allday == 1)
						builder.append((!TextUtils.isEmpty(record.title)?record.title:record.note) + " ");
					else
						builder.append(CalendarUtils.formatTwoDigits(record.startHour) + ":"
								+ CalendarUtils.formatTwoDigits(record.startMinute) + "-"
								+ (!TextUtils.isEmpty(record.title)?record.title:record.note) + " ");
				}else if(data.subCatId != 8002)
					builder.append(datas.get(i).title + " ");
			} else if (data.subCatId == 1003) {

				// isNormal 1 counts on the solar year, anything else on the lunar year. With
				// startYear 1990 and year 2024, 34 is passed to getYearCountText.
				int showYear = data.isNormal == 1 ? year : lunarYear;
				
				builder.append( datas.get(i).title );
				// A start year of 0 or less means no count; only a space follows the title.
				if ( datas.get(i).startYear > 0 ) {
					builder.append( CalendarUtils.getYearCountText( showYear- datas.get(i).startYear, datas.get(i).subCatId ) );
				}
				else {
					builder.append(" ");
				}
				
			} else if (data.subCatId == 1004) {
				int showYear = data.isNormal == 1 ? year : lunarYear;
				// An empty title is replaced on the bean itself, so the default stays on that
				// object after this call.
				if (TextUtils.isEmpty(data.title))
					data.title = context.getString(R.string.catid_name5);
				if ( datas.get(i).startYear > 0 ) {
					builder.append(datas.get(i).title+ CalendarUtils.getYearCountText( showYear- datas.get( i).startYear, datas.get( i).subCatId ));	
				}
				else {
					builder.append(datas.get(i).title);
				}
				
			} else {
				// Only 1005 reaches this branch, since 1003 and 1004 are handled above.
				builder.append(datas.get(i).title + " ");
			}
		}
		return builder.toString();
	}

	public synchronized void updateWeatherData(String key, String city) {
		// The first argument becomes cityName and the second cityKey; both must be non-empty for
		// any load.
		weatherData.cityName = key;
		weatherData.cityKey = city;
		WeatherInfo weather;
		if (!weatherData.cityName.equals("") && !weatherData.cityKey.equals("")) {
			try {
				// Tries getWeatherCached first and falls back to getCachedWeather if it throws; if
				// both fail, weather is null.
				weather = WeatherLoader.getWeatherCached(context, key, city);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
				try {
					weather = WeatherLoader.getCachedWeather(context, city);
				} catch (Exception e1) {
					ThrowableExtension.printStackTrace(e1);
					weather = null;
				}
			}
		} else {
			weather = null;
		}
		if (weather == null) {
			// A fresh WeatherInfo stands in for a missing load so the forecast check below can
			// run.
			weather = new WeatherInfo();
		}

		if (weather.forecast15.size() > 0) {
			int curDayNum = weather.getTodayIndex();
			// If today's index is past the forecast list, none of the fields change and the
			// previous weather stays on screen.
			if (curDayNum < weather.forecast15.size()) {
				boolean isDay = true;
				WeatherDay item = weather.forecast15.get(curDayNum);
				isDay = CalendarUtils.isDaytime(item);

				// Wind text is direction followed by power, whichever branch runs.
				if (isDay)
					weatherData.wind = weather.windDirection + weather.windPower;
				else
					weatherData.wind = weather.windDirection + weather.windPower;

				weatherData.updateTime = weather.updateTime;
				weatherData.extraFlag = weather.extraFlag;
				if (weather.airQuality != null)
					weatherData.aqiText = weather.airQuality.quality;
				else
					weatherData.aqiText = "";
				// Unit suffixes are stripped so the values parse as integers; "28℃" becomes "28".
				weatherData.highTemp = item.high.replace("°C", "").replace("℃", "");
				weatherData.lowTemp = item.low.replace("°C", "").replace("℃", "");

				weatherData.currentTemp = ( weather.temp );
				// Clamps the reading into low..high in weather.temp: with high 28 a reading of 30
				// becomes 28, and with low 18 a reading of 15 becomes 18. Any unparsable number
				// skips the clamp.
				try {
					int temp = Integer.parseInt( weather.temp);
					int tempH = Integer.parseInt( weatherData.highTemp);
					if ( temp > tempH ) {
						temp = tempH;
					}
					else {
						int tempL = Integer.parseInt( weatherData.lowTemp);
						if ( temp < tempL ) {
							temp = tempL;
						}
					}
					weather.temp = ("" + temp);
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
				if (weather.airQuality != null)
					weatherData.aqiValue = weather.airQuality.aqi;
				else
					weatherData.aqiValue = "";
				// Only the second entry of getSunTimes is shown.
				weatherData.sunInfo = weather.getSunTimes()[1];
				weatherData.humidity = weather.humidity;

				weatherData.isDaytime = isDay;

				int resIndex = -1;
				// When current weather text exists, the current type is used for both icon keys;
				// otherwise the forecast day and night types are used, picked by isDay.
				if (!TextUtils.isEmpty(weather.weather)) {
					weatherData.weatherText = weather.weather;
					weatherData.iconKey = weather.weatherType;
					weatherData.iconKeyNight = weather.weatherType;
					resIndex = IconResources.getWeatherIconIndex(weather.weatherType, weather.weather, isDay);
				} else {

					weatherData.iconKey = item.dayType;
					weatherData.iconKeyNight = item.nightType;
					if (isDay)
						weatherData.weatherText = item.dayWeather;
					else
						weatherData.weatherText = item.nightWeather;
					resIndex = IconResources.getWeatherIconIndex(isDay ? weatherData.iconKey : weatherData.iconKeyNight,
							weatherData.weatherText, isDay);
				}
				// The index from getWeatherIconIndex selects the drawable in weatherIcons.
				weatherData.weatherIconRes = IconResources.weatherIcons[resIndex];
			}
		} else {
			// No forecast at all: show the update prompt and the no-weather icon, leaving other
			// fields as they were.
			weatherData.weatherText = "请更新天气";
			weatherData.weatherIconRes = R.drawable.weather_no;
		}
	}

	public synchronized void refreshWidget(boolean updateTime, boolean updateDate, boolean updateWeather)
	{
		// Always passes forceRerender as false.
		refreshWidgetAsync(updateTime, updateDate, updateWeather, false);
	}

	/**
	 * Recomputes the widget data on a background thread, renders the skin image
	 * and posts its path to the handler.
	 */
	public synchronized void refreshWidgetAsync(final boolean updateTime, final boolean updateDate, final boolean updateWeather, final boolean forceRerender)
	{
		// Each call starts a new thread, and synchronized covers only starting it. The update
		// methods the thread calls are synchronized on this instance, so two refreshes do not
		// interleave inside them.
		new Thread(new Runnable() {
			@Override
			public void run() {
				CalendarUtils.log("update................"+updateTime+"  "+updateDate+"  "+updateWeather);
				try {
					// A zero hour or a zero day is read as never computed and forces the step.
					// This includes the real hour 0, so between midnight and 1:00 the time is
					// recomputed on every refresh.
					if (updateTime || weatherData.hour == 0) {

						// Formats with new instances here rather than the shared dateFormat and
						// timeFormat fields.
						timeText = new SimpleDateFormat("HH:mm").format(System.currentTimeMillis());
						updateTimeInfo();
					}
					if (updateDate || weatherData.solarDay == 0) {
						dateText = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());

						updateLunarInfo();
					}
				}catch (ArrayIndexOutOfBoundsException e){
					CalendarUtils.log("SimpleDateFormat ArrayIndexOutOfBoundsException not solved");
					ThrowableExtension.printStackTrace(e);
				}
				// Weather also reloads when weatherText was never filled, so the first refresh
				// after a skin change still gets weather.
				if (updateWeather || weatherData.weatherText == null || weatherData.weatherText.equals(""))
				{
					lastUpdateTime = System.currentTimeMillis();
					updateWeatherData(  AppSettings.getInstance(context)
							.getCustomPairFirst(),  AppSettings.getInstance(context)
							.getCustomPairSecond() );
				}

				String settingTwentyTwo = AppSettings.getInstance(context)
						.getSettingTwentyTwoText();

				// A non-empty skin directory setting selects the rendered-image path; the PNG is
				// named by the current millis under that text plus ".temp/".
				if (!settingTwentyTwo.equals("")) {
					String imagePath = System.currentTimeMillis() + ".png";
					String pth = settingTwentyTwo + ".temp/" + imagePath;

					DisplayMetrics m = context.getResources().getDisplayMetrics();

					// The skin is rebuilt when missing or when a skin change cleared bgPath.
					if (skinConfig == null || "".equals(skinConfig.bgPath)) {
						int screenWidth = m.widthPixels;
						int screenHeight = m.heightPixels;
						// Passes portrait dimensions whatever the orientation: 1920x1080 becomes
						// width 1080 and height 1920.
						if (screenWidth > screenHeight) {
							int t = screenWidth;
							screenWidth = screenHeight;
							screenHeight = t;
						}
						skinConfig = new WidgetSettingsLoader(context, settingTwentyTwo, screenWidth, screenHeight).loadWidgetSettings();
					}
					// Deletes earlier renders before writing. Only names as long as the new one
					// (13-digit millis plus ".png", 17 characters) go, so short digit images such
					// as h10.png stay.
					if (lastImagePath != null && !lastImagePath.equals("")) {
						File file = new File(settingTwentyTwo + ".temp/");
						File[] files = file.listFiles();
						// An unreadable directory ends the run here without posting, so this
						// refresh draws nothing.
						if (files == null)
							return;
						for (File ff : files)
							if (ff.getName().length() == imagePath.length() && !ff.getName().equals(imagePath))
								ff.delete();

					}
					try {
						// Stored in the field so updateCustomWidget can show it without reading
						// the file back.
						weatherBitmap = new BackgroundRenderer().render(context, settingTwentyTwo, skinConfig, weatherData);
						int cnt = 0;
						File file1 = new File(settingTwentyTwo + ".temp/");
						if (!file1.exists())
							file1.mkdirs();
						File f = new File(pth);
						OutputStream outStream = null;
						outStream = new FileOutputStream(f);
						// Compresses at full quality, repeating only while the file is still
						// absent, for at most 10 passes.
						do {
							cnt++;
							weatherBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
							outStream.flush();
						} while (f.exists() == false && cnt < 10);
						outStream.close();
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}

					// Message 5 carries the path; lastImagePath is updated after sending, for the
					// next purge.
					Message msg = new Message();
					msg.what = 5;
					msg.obj = pth;
					handler.sendMessage(msg);
					lastImagePath = pth;
				} else {
					// With no skin directory the old path is posted; the handler sees the empty
					// setting and draws the standard layout instead.
					Message msg = new Message();
					msg.what = 5;
					msg.obj = lastImagePath;
					handler.sendMessage(msg);
				}
	        }
		}).start();
	}

	/**
	 * Created without a Looper argument, so it is bound to the thread that built this receiver;
	 * the worker's message 5 is handled there and the widget update runs off the worker.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Messages 1 and 2 show fetching and error toasts, and 3 rebroadcasts the
			// weather-updated action.
			case 1:
				CalendarUtils.showToast(context, context.getString(R.string.getweathering));
				break;
			case 2:
				CalendarUtils.showToast(context,context.getString(R.string.getweathererror));
				break;
			case 3:
				BroadcastUtils.sendBroadcastAction(context, "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.WEATHER_HAS_UPDATE");
				break;
			case 4:
				// Opens the main activity with startActivityWhenFinish 2 and a time-stamped
				// action; message 6 does the same with another prefix.
				Intent weatherIntent5 = new Intent(context, ECalendar.class);
				weatherIntent5.putExtra( ECalendar.EXTRA_TARGET_CLASS, getClass().getName());
				weatherIntent5.putExtra( "startActivityWhenFinish" , 2);
				weatherIntent5.setAction("action_weather4_" + System.currentTimeMillis());
				weatherIntent5.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(weatherIntent5);
				break;

			case 5:
				String settingTwentyTwo = AppSettings.getInstance(context)
						.getSettingTwentyTwoText();
				// Trims, unlike the worker's check, so a setting of only spaces is rendered there
				// but drawn here as the standard layout.
				if(TextUtils.isEmpty(settingTwentyTwo.trim())){
					updateAllWidgets(context);
					return;
				}
				updateCustomWidget(context, (String) msg.obj);
				break;
			case 6:
				Intent weatherIntent6 = new Intent(context, ECalendar.class);
				weatherIntent6.putExtra(ECalendar.EXTRA_TARGET_CLASS , getClass().getName());
				weatherIntent6.putExtra("startActivityWhenFinish", 2);
				weatherIntent6.setAction("action_weather5_" + System.currentTimeMillis());
				weatherIntent6.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(weatherIntent6);
				break;

			}
		}

	};

	public synchronized void showPromptView(Context context) {
		// Does nothing when no skin directory is set, since the prompt belongs to the skin layout.
		if (AppSettings.getInstance(context).getSettingTwentyTwo().equals(""))
			return;

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_weather_custom);
		// Hides the four digit images and shows the prompt text in their place.
		remoteViews.setImageViewResource(R.id.imageView_widget_weather_bg, 8);
		remoteViews.setViewVisibility(R.id.imageView1, View.GONE);
		remoteViews.setViewVisibility(R.id.imageView2, View.GONE);
		remoteViews.setViewVisibility(R.id.imageView3, View.GONE);
		remoteViews.setViewVisibility(R.id.imageView4, View.GONE);
		remoteViews.setViewVisibility(R.id.linearLayout_widget_prompt, View.VISIBLE);
		remoteViews.setTextViewText(R.id.textView_prompt, this.context.getText(R.string.widget_prompt));

		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// Updates every instance at once through the component name.
		manager.updateAppWidget(new ComponentName(context, myWidget_weather.class), remoteViews);
	}

	public synchronized void updateAllWidgets(Context context) {
		// Each placed instance gets its own background from the stored "widget"+id value; all
		// other content comes from the shared weatherData.
		if (this.widgetSettings == null)
			this.widgetSettings = AppPreferences.getInstance(context);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, myWidget_weather.class));
		for (int i = 0; i < appWidgetIds.length; i++) {
			int appWidgetId = appWidgetIds[i];
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_weather);
			// The stored value is one kind character, 0 or 1, followed by an alpha number from 0
			// to 255.
			String value = this.widgetSettings.getStringByKey("widget" + appWidgetId);
			if(!TextUtils.isEmpty(value)){
				String kind = value.substring(0, 1);
				String alph = "";
				if (value.length() > 1)
					alph = value.substring(1, value.length());
				int alpha = 0;
				try {
					// Scales alpha to percent. "1128" gives kind 1 and 128*100/255 = 50, which
					// picks widget_b_5; an empty or bad number leaves 0 and the plain widget_0.
					alpha = Integer.valueOf(alph).intValue() * 100 / 255;
				} catch (Exception e) {
				}
				// Kind 0 uses the widget_w set in ten-percent steps and kind 1 the widget_b set;
				// 95 and above picks the tenth image. Any other kind sets no background.
				if (kind.equals("0")) {
					if (alpha == 0) {
						remoteViews.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_0);
					} else if (alpha > 0 && alpha < 15) {
						remoteViews.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_w_1);
					} else if (alpha > 14 && alpha < 25) {
						remoteViews.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_w_2);
					} else if (alpha > 24 && alpha < 35) {
						remoteViews.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_w_3);
					} else if (alpha > 34 && alpha < 45) {
						remoteViews.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_w_4);
					} else if (alpha > 44 && alpha < 55) {
						remoteViews.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_w_5);
					} else if (alpha > 54 && alpha < 65) {
						remoteViews.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_w_6);
					} else if (alpha > 64 && alpha < 75) {
						remoteViews.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_w_7);
					} else if (alpha > 74 && alpha < 85) {
						remoteViews.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_w_8);
					} else if (alpha > 84 && alpha < 95) {
						remoteViews.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_w_9);
					} else{
						remoteViews.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_w_10);
					}
				} else if (kind.equals("1")) {
					if (alpha == 0) {
						remoteViews.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_0);
					} else if (alpha > 0 && alpha < 15) {
						remoteViews.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_b_1);
					} else if (alpha > 14 && alpha < 25) {
						remoteViews.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_b_2);
					} else if (alpha > 24 && alpha < 35) {
						remoteViews.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_b_3);
					} else if (alpha > 34 && alpha < 45) {
						remoteViews.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_b_4);
					} else if (alpha > 44 && alpha < 55) {
						remoteViews.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_b_5);
					} else if (alpha > 54 && alpha < 65) {
						remoteViews.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_b_6);
					} else if (alpha > 64 && alpha < 75) {
						remoteViews.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_b_7);
					} else if (alpha > 74 && alpha < 85) {
						remoteViews.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_b_8);
					} else if (alpha > 84 && alpha < 95) {
						remoteViews.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_b_9);
					} else{
						remoteViews.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_b_10);
					}
				}
			} else {
				// A missing value gets the plain background and is saved as "00", so the next pass
				// reads kind 0 with alpha 0.
				remoteViews.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_0);
				this.widgetSettings.commitString("widget" + appWidgetId, "00");
			}

			// Air-quality labels, indexed by the level from getAqiLevel.
			String[] levels = this.context.getResources().getStringArray(R.array.time_line_weather_enviroment_level);
			
			remoteViews.setTextViewText(R.id.tv_nl_date, weatherData.lunarMonth + weatherData.lunarDay);
			remoteViews.setTextViewText(R.id.tv_notice, weatherData.notice);
			try {
				// Date, time, meridiem and weekday text are set only below API 17; on later
				// versions this code leaves those views unchanged.
				if(ThemeColors.sdkVersion<17){
					remoteViews.setTextViewText(R.id.tv_date, weatherData.solarMonth + "月" + weatherData.solarDay + "日");
					remoteViews.setTextViewText(R.id.tv_now_time, CalendarUtils.formatTwoDigits(weatherData.hour)+ ":"
							+ CalendarUtils.formatTwoDigits(weatherData.minute));
					remoteViews.setTextViewText(R.id.tv_amorpm,DateFormat.is24HourFormat(ApplicationManager.getInstance())?"":amPm);
					remoteViews.setTextViewText(R.id.tv_week, weatherData.weekName);
	
	
				}
			} catch (Exception e) {ThrowableExtension.printStackTrace(e);}
			remoteViews.setTextViewText(R.id.tv_shichen, weatherData.shichenName);
			// City views are filled only when both name and key are set; the cursor decides
			// whether the location marker shows and is always closed.
			if (!weatherData.cityName.equals("") && !weatherData.cityKey.equals("")) {
				remoteViews.setTextViewText(R.id.tv_city, weatherData.cityName);
				Cursor citiesCursor = CalendarDatabase.getInstance(context).queryWeatherCacheByKeyAndLocation(weatherData.cityKey, "1");

				if (citiesCursor != null && citiesCursor.moveToNext())
					remoteViews.setViewVisibility(R.id.img_local, View.VISIBLE);
				else
					remoteViews.setViewVisibility(R.id.img_local, View.GONE);
				if (citiesCursor != null)
					citiesCursor.close();

				remoteViews.setViewVisibility(R.id.tv_wendu, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.tv_aqi, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.tv_tianqi, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.tv_fengli, View.VISIBLE);

				int aqIndex = 6;
				String aqText = "";
				// Levels of 6 or more produce empty text; lower levels show the label with the raw
				// quality in brackets.
				aqIndex = CalendarUtils.getAqiLevel(weatherData.aqiText);
				if (aqIndex < 6)
					aqText = levels[aqIndex] + "[" + weatherData.aqiText + "]";
				remoteViews.setTextViewText(R.id.tv_aqi, aqText);
				try {
					// Applies the same low..high clamp to the displayed reading; a parse error
					// leaves the weather text view unchanged.
					int temp = Integer.parseInt( weatherData.currentTemp);
					int tempH = Integer.parseInt( weatherData.highTemp);
					if ( temp > tempH ) {
						temp = tempH;
					}
					else {
						int tempL = Integer.parseInt( weatherData.lowTemp);
						if ( temp < tempL ) {
							temp = tempL;
						}
					}
					remoteViews.setTextViewText(R.id.tv_tianqi, "" + ( temp ) + "° " + weatherData.weatherText);
				} catch (Exception e) {
				}
				remoteViews.setTextViewText(R.id.tv_fengli, weatherData.wind);

				remoteViews.setTextViewText(R.id.tv_wendu, weatherData.lowTemp+"/"+weatherData.highTemp+ "°");
				remoteViews.setImageViewResource(R.id.iv_weather, weatherData.weatherIconRes);
			} else {
				// With no city, a 添加城市 label is shown and the four weather views are hidden but
				// keep their space.
				remoteViews.setTextViewText(R.id.tv_city, "添加城市");
				remoteViews.setViewVisibility(R.id.img_local, View.GONE);
				remoteViews.setViewVisibility(R.id.tv_wendu, View.INVISIBLE);
				remoteViews.setViewVisibility(R.id.tv_aqi, View.INVISIBLE);
				remoteViews.setViewVisibility(R.id.tv_tianqi, View.INVISIBLE);
				remoteViews.setViewVisibility(R.id.tv_fengli, View.INVISIBLE);
			}

			// ========点击事件======================
			Intent calendar_intent = new Intent(context, ECalendar.class);
			// Each click intent gets a time-stamped action because PendingIntent equality compares
			// actions; with a shared request code 0, equal intents would collapse into one
			// PendingIntent.
			calendar_intent.putExtra( ECalendar.EXTRA_TARGET_CLASS, getClass().getName() );
			calendar_intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
			calendar_intent.setAction("widget_weather" + System.currentTimeMillis());
			PendingIntent calendar_pi = PendingIntent.getActivity(context, 0, calendar_intent, 0);
			remoteViews.setOnClickPendingIntent(R.id.rl_date, calendar_pi);

			Intent weatherIntent = new Intent(context, ECalendar.class);
			weatherIntent.putExtra( SplashLayout.startActivityWhenFinishKey, 2);
			weatherIntent.putExtra( ECalendar.EXTRA_TARGET_CLASS , getClass().getName() );
			weatherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			weatherIntent.setAction("widget_weather1" + System.currentTimeMillis());
			PendingIntent weather_pi = PendingIntent.getActivity(context, 0, weatherIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.rl_weather, weather_pi);

			Intent taskIntent = new Intent(context, ECalendar.class);
			taskIntent.setAction("widget_weather2" + System.currentTimeMillis());
			taskIntent.putExtra(ECalendar.EXTRA_TARGET_CLASS, getClass().getName());
			taskIntent.putExtra(SplashLayout.startActivityWhenFinishKey, 100);
			taskIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent task_pi = PendingIntent.getActivity(context, 0, taskIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.ll_task, task_pi);

			// setIconAndHideRedPoint returns null on every path, so the fallback is always built.
			// It goes to UGCDataAddActivity directly with write permission, or through the main
			// activity with extra 7 and the page class without it.
			Intent intent = setIconAndHideRedPoint(remoteViews, R.id.bt_widget_note,R.id.red_point1, 1);
			if(intent==null||intent.getComponent() == null||TextUtils.isEmpty(intent.getComponent().getClassName())){
				if(PermissionUtils.hasWriteStoragePermission(context))
					intent = new Intent(context, UGCDataAddActivity.class);
				else{
					intent = new Intent(context, ECalendar.class);
					intent.putExtra(SplashLayout.startActivityWhenFinishKey, 7);
					intent.putExtra(SplashLayout.pageGoToKey, UGCDataAddActivity.class);
				}
				intent.putExtra("selectType", 0);
			}
			intent.putExtra("widget_value", "note_widget_4");
			intent.setAction("widgte_weather" + System.currentTimeMillis());
			PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
			remoteViews.setOnClickPendingIntent(R.id.rl_widget_note, pi);

			Intent remindIntent = setIconAndHideRedPoint(remoteViews, R.id.bt_widget_remind,R.id.red_point2, 2);
			if(remindIntent==null||remindIntent.getComponent() == null||TextUtils.isEmpty(remindIntent.getComponent().getClassName())){
				if(PermissionUtils.hasWriteStoragePermission(context))
					remindIntent = new Intent(context, UGCDataAddActivity.class);
				else{
					remindIntent = new Intent(context, ECalendar.class);
					remindIntent.putExtra(SplashLayout.startActivityWhenFinishKey, 7);
					remindIntent.putExtra(SplashLayout.pageGoToKey, UGCDataAddActivity.class);
				}
				remindIntent.putExtra("selectType", 1);
			}

			remindIntent.putExtra("widget_value", "schedule_widget_4");
			remindIntent.setAction("widgte_weather2_" + System.currentTimeMillis());
			PendingIntent data_pi2 = PendingIntent.getActivity(context, 0, remindIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.rl_widget_remind, data_pi2);

			Intent widget_todo = setIconAndHideRedPoint(remoteViews, R.id.bt_widget_todo,R.id.red_point3, 3);
			if(widget_todo==null||widget_todo.getComponent() == null||TextUtils.isEmpty(widget_todo.getComponent().getClassName())){
				if(PermissionUtils.hasWriteStoragePermission(context))
					widget_todo = new Intent(context, UGCDataAddActivity.class);
				else{
					widget_todo = new Intent(context, ECalendar.class);
					widget_todo.putExtra(SplashLayout.startActivityWhenFinishKey, 7);
					widget_todo.putExtra(SplashLayout.pageGoToKey, UGCDataAddActivity.class);
				}
				widget_todo.putExtra("selectType", 6);
			}
			widget_todo.setAction("widgte_weather3_" + System.currentTimeMillis());
			widget_todo.putExtra("widget_value", "todo_widget_4");
			PendingIntent data_pi4 = PendingIntent.getActivity(context, 0, widget_todo, 0);
			remoteViews.setOnClickPendingIntent(R.id.rl_widget_todo, data_pi4);

			Intent widget_fes = setIconAndHideRedPoint(remoteViews, R.id.bt_widget_fes,R.id.red_point4, 4);
			if(widget_fes==null||widget_fes.getComponent() == null||TextUtils.isEmpty(widget_fes.getComponent().getClassName())){
				if(PermissionUtils.hasWriteStoragePermission(context))
					widget_fes = new Intent(context, UGCDataAddActivity.class);
				else{
					widget_fes = new Intent(context, ECalendar.class);
					widget_fes.putExtra(SplashLayout.startActivityWhenFinishKey, 7);
					widget_fes.putExtra(SplashLayout.pageGoToKey, UGCDataAddActivity.class);
				}
				widget_fes.putExtra("selectType", 2);
			}

			// Set after the fallback, so the fes button always carries extra 7 and the page class,
			// even when the intent targets UGCDataAddActivity directly.
			widget_fes.putExtra(SplashLayout.startActivityWhenFinishKey, 7);
			widget_fes.putExtra(SplashLayout.pageGoToKey, UGCDataAddActivity.class);
			widget_fes.setAction("widgte_weather4_" + System.currentTimeMillis());
			widget_fes.putExtra("widget_value", "birthday_widget_4");
			PendingIntent data_pi3 = PendingIntent.getActivity(context, 0, widget_fes, 0);
			remoteViews.setOnClickPendingIntent(R.id.rl_widget_fes, data_pi3);


			Intent widget_search=setIconAndHideRedPoint(remoteViews, R.id.bt_widget_search,R.id.red_point6, 6);

			// The search fallback uses SearchActivity and adds neither selectType nor
			// widget_value.
			if(widget_search==null||widget_search.getComponent() == null||TextUtils.isEmpty(widget_search.getComponent().getClassName())){
				if(PermissionUtils.hasWriteStoragePermission(context))
					widget_search = new Intent(context, SearchActivity.class);
				else{
					widget_search = new Intent(context, ECalendar.class);
					widget_search.putExtra(SplashLayout.startActivityWhenFinishKey, 7);
					widget_search.putExtra(SplashLayout.pageGoToKey, SearchActivity.class);
				}
			}
			PendingIntent pi_search = PendingIntent.getActivity(context, 0, widget_search, 0);
			remoteViews.setOnClickPendingIntent(R.id.rl_widget_search, pi_search);

			try {
				// An update failure for one instance is logged and the loop goes on to the next.
				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * Draws the skin layout for all instances at once. An empty path returns before anything is
	 * updated.
	 */
	public synchronized void updateCustomWidget(Context context, String path) {
		if (this.widgetSettings == null)
			this.widgetSettings = AppPreferences.getInstance(context);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName thisWidget = new ComponentName(context, myWidget_weather.class);
		if (TextUtils.isEmpty(path))
			return;
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_weather_custom);

		// With a city set, the prompt is hidden and the rendered background and four digit images
		// are shown.
		if (!weatherData.cityName.equals("") && !weatherData.cityKey.equals(""))
		{
			remoteViews.setViewVisibility(R.id.linearLayout_widget_prompt, View.GONE);
			File f = new File(path);
			Bitmap bit = null;
			// Prefers the bitmap this instance rendered and decodes the file only when it has
			// none.
			if(weatherBitmap==null)
				bit = BitmapFactory.decodeFile(f.getAbsolutePath());
			else{
				bit = weatherBitmap;
			}
			remoteViews.setViewVisibility(R.id.imageView_widget_weather_bg, View.VISIBLE);
			if(bit==null){
				// When no bitmap is available, a file URI is used below API 24 and a
				// WidgetSkinProvider content URI from 24 on, since file URIs cannot be passed to
				// other apps there.
				remoteViews.setImageViewUri(R.id.imageView_widget_weather_bg, Build.VERSION.SDK_INT < 24? android.net.Uri.fromFile(f):android.net.Uri.parse(WidgetSkinProvider.CONTENT_PREFIX+path));
			}else {
				remoteViews.setImageViewBitmap(R.id.imageView_widget_weather_bg, bit);
			}
			// Digit images are read from the same ".temp/" folder, built from getSettingTwentyTwo.
			String tempPath = AppSettings.getInstance(this.context).getSettingTwentyTwo()+".temp/";
			// ============小时图片展示====================================================
			String hpth = tempPath + "h1" + weatherData.hour / 10 + ".png";
			File hf0 = new File(hpth);
			Bitmap ibip0 = BitmapFactory.decodeFile(hf0.getAbsolutePath());
			remoteViews.setViewVisibility(R.id.imageView1, View.VISIBLE);
			if(ibip0==null)
				remoteViews.setImageViewUri(R.id.imageView1, Build.VERSION.SDK_INT < 24? android.net.Uri.fromFile(hf0):android.net.Uri.parse(WidgetSkinProvider.CONTENT_PREFIX+hpth));
			else
				remoteViews.setImageViewBitmap(R.id.imageView1, ibip0);
			hpth = tempPath + "h0" + weatherData.hour % 10 + ".png";
			File hf1 = new File(hpth);
			Bitmap ibip1 = BitmapFactory.decodeFile(hf1.getAbsolutePath());
			remoteViews.setViewVisibility(R.id.imageView2, View.VISIBLE);

			if(ibip1==null)
				remoteViews.setImageViewUri(R.id.imageView2, Build.VERSION.SDK_INT < 24? android.net.Uri.fromFile(hf1):android.net.Uri.parse(WidgetSkinProvider.CONTENT_PREFIX+hpth));
			else
				remoteViews.setImageViewBitmap(R.id.imageView2, ibip1);

			/** 刷新分钟图片 */
			String mpth = tempPath + "m1" + weatherData.minute / 10 + ".png";
			{
				File mf0 = new File(mpth);
				Bitmap mbip0 = BitmapFactory.decodeFile(mf0.getAbsolutePath());
				remoteViews.setViewVisibility(R.id.imageView3, View.VISIBLE);

				if(mbip0==null)
					remoteViews.setImageViewUri(R.id.imageView3, Build.VERSION.SDK_INT < 24? android.net.Uri.fromFile(mf0):android.net.Uri.parse(WidgetSkinProvider.CONTENT_PREFIX+mpth));
				else
					remoteViews.setImageViewBitmap(R.id.imageView3, mbip0);
			}
			mpth = tempPath + "m0" + weatherData.minute % 10 + ".png";
			{
				File mf1 = new File(mpth);
				Bitmap mbip1 = BitmapFactory.decodeFile(mf1.getAbsolutePath());
				remoteViews.setViewVisibility(R.id.imageView4, View.VISIBLE);

				if(mbip1==null)
					remoteViews.setImageViewUri(R.id.imageView4, Build.VERSION.SDK_INT < 24? android.net.Uri.fromFile(mf1):android.net.Uri.parse(WidgetSkinProvider.CONTENT_PREFIX+mpth));
				else
					remoteViews.setImageViewBitmap(R.id.imageView4, mbip1);
			}

		} else {
			// With no city, the prompt links to the weather page and the digit images are hidden.
			remoteViews.setViewVisibility(R.id.linearLayout_widget_prompt, View.VISIBLE);
			remoteViews.setTextViewText(R.id.textView_prompt, this.context.getText(R.string.widget_noCity));
			Intent clickWeatherIntent1 = new Intent(context, ECalendar.class);
			clickWeatherIntent1.putExtra(ECalendar.EXTRA_TARGET_CLASS, getClass().getName());
			clickWeatherIntent1.putExtra("startActivityWhenFinish", 2);
			clickWeatherIntent1.setAction("action_weather0_" + System.currentTimeMillis());
			clickWeatherIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pi1 = PendingIntent.getActivity(context, 0, clickWeatherIntent1, 0);
			remoteViews.setOnClickPendingIntent(R.id.textView_prompt, pi1);

			remoteViews.setImageViewResource(R.id.imageView_widget_weather_bg, 8);
			remoteViews.setViewVisibility(R.id.imageView1, View.GONE);
			remoteViews.setViewVisibility(R.id.imageView2, View.GONE);
			remoteViews.setViewVisibility(R.id.imageView3, View.GONE);
			remoteViews.setViewVisibility(R.id.imageView4, View.GONE);
		}

		// ========点击事件======================
		Intent clickCalendatIntent = new Intent(context, ECalendar.class);
		// The four text areas open the calendar, the weather page (extra 2), the calendar again,
		// and the remind editor with selectType 1; each has a time-stamped action so their
		// PendingIntents stay distinct.
		clickCalendatIntent.putExtra(  ECalendar.EXTRA_TARGET_CLASS, getClass().getName() );
		clickCalendatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		clickCalendatIntent.setAction("action_weather1_" + System.currentTimeMillis());
		PendingIntent pi1 = PendingIntent.getActivity(context, 0, clickCalendatIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.textView1, pi1);

		Intent clickWeatherIntent2 = new Intent(context, ECalendar.class);
		clickWeatherIntent2.putExtra( ECalendar.EXTRA_TARGET_CLASS, getClass().getName());
		clickWeatherIntent2.putExtra("startActivityWhenFinish", 2);
		clickWeatherIntent2.setAction("action_weather2_" + System.currentTimeMillis());
		clickWeatherIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi2 = PendingIntent.getActivity(context, 0, clickWeatherIntent2, 0);
		remoteViews.setOnClickPendingIntent(R.id.textView2, pi2);

		Intent clickJiazhongIntent = new Intent(context, ECalendar.class);
		clickJiazhongIntent.putExtra( ECalendar.EXTRA_TARGET_CLASS , getClass().getName() );
		clickJiazhongIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
		clickJiazhongIntent.setAction("action_weather3_" + System.currentTimeMillis());
		PendingIntent pi3 = PendingIntent.getActivity(context, 0, clickJiazhongIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.textView3, pi3);

		Intent clickIntent = null;
		// Without write permission, the editor is reached through the main activity with extra 7
		// and the page class.
		if( PermissionUtils.hasWriteStoragePermission( context)){
			clickIntent = new Intent(context, UGCDataAddActivity.class);
		}else{
			clickIntent = new Intent(context, ECalendar.class);
			clickIntent.putExtra(	SplashLayout.startActivityWhenFinishKey, 7 );
			clickIntent.putExtra(SplashLayout.pageGoToKey, UGCDataAddActivity.class);
		}
		clickIntent.putExtra("selectType", 1);
		clickIntent.setAction("action_weather_" + System.currentTimeMillis());
		clickIntent.putExtra("widget_value","schedule_widget_4");
		PendingIntent pi4 = PendingIntent.getActivity(context, 0, clickIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.textView4, pi4);
		try {
			// Failure is logged; the skin widget keeps its previous look.
			appWidgetManager.updateAppWidget(thisWidget, remoteViews);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	private int[] funIcons = new int[] { R.drawable.ic_fun_note, R.drawable.ic_fun_remind, R.drawable.ic_fun_todo, R.drawable.ic_fun_birthday, R.drawable.ic_fun_sns,R.drawable.ic_fun_search };

	/** Sets the function icon and hides its red point; no custom click intent is provided. */
	private Intent setIconAndHideRedPoint(RemoteViews remoteViews, int ftImg, int redView, int index) {
		// The catch repeats the same two calls once, and the outer catch swallows anything that
		// retry throws; every exit returns null.
		try {
			try {
				remoteViews.setImageViewResource(ftImg, funIcons[index - 1]);
				remoteViews.setViewVisibility(redView, View.INVISIBLE);
				return null;
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
				remoteViews.setImageViewResource(ftImg, funIcons[index - 1]);
				remoteViews.setViewVisibility(redView, View.INVISIBLE);
				return null;
			}
		} catch (Throwable e) {
		}
		return  null;
	}
}
