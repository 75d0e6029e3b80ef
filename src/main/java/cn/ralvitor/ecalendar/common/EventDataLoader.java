/*
 * Builds the day cells of one Gregorian month for a calendar view, then places stored events on
 * those cells, and separately answers which events fall on a single date. Per-day arrays from
 * CnNongLiManager become CalendarEventBean entries carrying solar date, weekday, lunar or rokuyō
 * labels, ganzhi, solar terms and holiday flags. fillMonthEvents and fillCursorEvents map
 * CalendarDatabase cursor rows to EcalendarTableDataBean objects and pass each one to
 * addEventToDays, which expands its repeat rule over the month and indexes the list by day. The
 * month list must hold one entry per day starting at day 1, in order, because positions are
 * computed as day minus one. Both fields are assigned as side effects of these calls.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.CalendarEventBean;
import cn.ralvitor.ecalendar.bean.EcalendarNoticeLightBean;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.HolidayManager;
import cn.ralvitor.ecalendar.nongliManager.CnJieQiManager;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataRecordBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Month-view calendar data loading and indexing.
 */
public class EventDataLoader {
	/**
	 * AppPreferences instance. It stays null until fillMonthEvents sets it on first need or
	 * fillDayNotices assigns it, and fillMonthEvents reads the traditional-calendar switch from
	 * it.
	 */
	private AppPreferences settingsManager;
	/**
	 * AppSettings instance, assigned by fillCursorEvents and fillDayNotices. fillMonthEvents uses
	 * a local AppSettings instead of this field.
	 */
	private AppSettings preferenceManager;
	/**
	 * 组装月信息
	 */
	public ArrayList<CalendarEventBean> buildMonthInfo(Context context, int year, int month) {
		// Light month build: one cell per Gregorian day with solar date, weekday and lunar labels,
		// but no ganzhi, solar terms, holidays or events. Cells are filled in the order
		// calNongliByMonth returns its arrays while c1 moves one day per array, so the two must
		// stay in step.
		ArrayList<CalendarEventBean> result = new ArrayList<CalendarEventBean>();
		String[] lunarDateStr = null;
		Calendar c1 = Calendar.getInstance();
		// Calendar months are zero-based, hence month - 1. For example, year 2024 and month 3
		// point c1 at 1 March 2024.
		c1.set(year, month - 1, 1);

		// lang picks the label scheme: 0 or 1 gives Chinese lunar month and day text, and 2 gives
		// rokuyō labels. Any other value leaves the lunar text fields unset.
		int lang = ApplicationManager.getLanguageType();
		CnNongLiManager mCNongLiManager = new CnNongLiManager();
		// Each long[] is one day: index 0 is the lunar year, 1 the lunar month, 2 the lunar day
		// and 6 the leap-month flag. buildMonthInfoDetailed also reads indices 3 to 5 as ganzhi
		// cycle indices.
		ArrayList<long[]> cMonthInfo = mCNongLiManager.calNongliByMonth(year, month);

		int[] lunarDays = null;
		if (lang == 2) {
			// Six labels, indexed by the values getMonthIndices returns for each day, so every
			// value in lunarDays must lie in 0..5.
			lunarDateStr = new String[] { "先勝", "友引", "先負", "仏滅", "大安", "赤口" };
			RokuyoCalculator rokuyo = new RokuyoCalculator();
			lunarDays = rokuyo.getMonthIndices(year, month);
		}
		int i = 0;
		for (long[] lunars : cMonthInfo) {
			CalendarEventBean cMonthGezi = new CalendarEventBean();
			cMonthGezi.year = year;
			cMonthGezi.month = month;
			cMonthGezi.day = c1.get(Calendar.DAY_OF_MONTH);
			// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one gives 0..6.
			cMonthGezi.weekDay = c1.get(Calendar.DAY_OF_WEEK) - 1;// 0是周日 ，1是周一 ，2是周二

			cMonthGezi.lunarYear = (int) lunars[0];
			cMonthGezi.lunarMonth = (int) lunars[1];
			cMonthGezi.lunarDay = (int) lunars[2];
			cMonthGezi.isLeapMonth = (lunars[6] == 1 ? true : false);

			if (lang <= 1) {
				cMonthGezi.lunarYearText = String.valueOf(cMonthGezi.lunarYear);
				// A leap month gets the "闰" prefix. Both text tables are indexed from zero, so
				// lunar month 1 reads entry 0 and lunar day 30 reads entry 29.
				cMonthGezi.lunarMonthText = (lunars[6] == 1 ? "闰" : "") + CnNongLiManager.lunarMonth[(int) (cMonthGezi.lunarMonth - 1)];
				cMonthGezi.lunarDate = CnNongLiManager.lunarDate[(int) (cMonthGezi.lunarDay - 1)];
			} else if (lang == 2) {
				// i counts the days already processed, so it equals the day of month minus one,
				// which is the matching position in lunarDays.
				cMonthGezi.lunarDate = lunarDateStr[lunarDays[i]];
			}
			result.add(cMonthGezi);
			// c1 advances one day after each cell, so day and weekDay follow the lunar array they
			// are paired with.
			c1.add(Calendar.DATE, 1);
			i++;
		}
		// The per-day arrays are cleared once they have been copied into beans; result holds
		// everything the caller needs.
		cMonthInfo.clear();
		return result;
	}
	/**
	 * 组装月信息（含干支、节气、节日及日程）
	 */
	public ArrayList<CalendarEventBean> buildMonthInfoDetailed(Context context, int year, int month,
			boolean hasTrips, boolean hasGoodBad) {
		// Same per-day walk as buildMonthInfo, plus a localized weekday name, zodiac animal year,
		// ganzhi text and indices, the month's two solar terms and a holiday flag. Events are
		// added afterwards only when hasTrips is set, and ShuJiu/ShuFu names come last, only for
		// the Chinese label schemes.
		ArrayList<CalendarEventBean> result = new ArrayList<CalendarEventBean>();
		int dayIndex = 0;
		int dayOfMonth = 0;
		int[] lunarDays = null;
		String[] lunarDateStr = null;
		Calendar c1 = Calendar.getInstance();
		c1.set(year, month - 1, 1);
		// zhouX is indexed by weekDay 0..6, so it must hold seven names starting with Sunday.
		String[] weekd = context.getResources().getStringArray(R.array.zhouX);
		int lang = ApplicationManager.getLanguageType();

		CnNongLiManager mCNongLiManager = new CnNongLiManager();

		// Solar terms are numbered twice per Gregorian month. For March (month 3) the indices are
		// 4 and 5, and j1 and j2 hold the days of the month on which those terms fall.
		int j1 = mCNongLiManager.getJieqi(year, (month - 1) * 2);
		int j2 = mCNongLiManager.getJieqi(year, (month - 1) * 2 + 1);

		ArrayList<long[]> cMonthInfo = mCNongLiManager.calNongliByMonth(year, month);
		if (lang == 2) {
			lunarDateStr = new String[] { "先勝", "友引", "先負", "仏滅", "大安", "赤口" };
			RokuyoCalculator rokuyo = new RokuyoCalculator();
			lunarDays = rokuyo.getMonthIndices(year, month);
		}

		final int dateObjYear = year;
		final int dateObjMonth = month;
		// The festival region (the holidays' fromWhere code) is read through the field, but
		// getInstance is static, as its call in fillMonthEvents shows. So this line works even
		// before settingsManager has been assigned.
		String quhunfes = settingsManager.getInstance(context).getWhereFes();

		for (long[] lunars : cMonthInfo) {
			CalendarEventBean cMonthGezi = new CalendarEventBean();
			cMonthGezi.year = dateObjYear;
			cMonthGezi.month = dateObjMonth;

			cMonthGezi.day = c1.get(Calendar.DAY_OF_MONTH);

			cMonthGezi.weekDay = c1.get(Calendar.DAY_OF_WEEK) - 1;// 0是周日，1是周一，2是周二
			cMonthGezi.weekName = weekd[cMonthGezi.weekDay];

			cMonthGezi.lunarYear = (int) lunars[0];
			cMonthGezi.lunarMonth = (int) lunars[1];
			cMonthGezi.lunarDay = (int) lunars[2];
			cMonthGezi.isLeapMonth = (lunars[6] == 1 ? true : false);

			if (lang <= 1) {
				cMonthGezi.lunarYearText = String.valueOf(cMonthGezi.lunarYear);
				cMonthGezi.lunarMonthText = (lunars[6] == 1 ? "闰" : "") + CnNongLiManager.lunarMonth[(int) (cMonthGezi.lunarMonth - 1)];
				cMonthGezi.lunarDate = CnNongLiManager.lunarDate[(int) (cMonthGezi.lunarDay - 1)];
				// Only the Chinese schemes get an animal year; rokuyō cells leave it unset.
				cMonthGezi.animalYear = mCNongLiManager.AnimalsYear((int) lunars[0]);
			} else if (lang == 2) {
				cMonthGezi.lunarDate = lunarDateStr[lunarDays[dayIndex]];
			}

			// Ganzhi text and indices are set for every language, because lunars[3..5] are read
			// regardless of lang.
			cMonthGezi.ganzhiYear = mCNongLiManager.cyclicalm((int) lunars[3]);
			cMonthGezi.ganzhiMonth = mCNongLiManager.cyclicalm((int) lunars[4]);
			cMonthGezi.ganzhiDay = mCNongLiManager.cyclicalm((int) lunars[5]);
			cMonthGezi.ganzhiYearIndex = (int) lunars[3];
			cMonthGezi.ganzhiMonthIndex = (int) lunars[4];
			cMonthGezi.ganzhiDayIndex = (int) lunars[5];
			// A day equal to j1 gets the first term's name. For example, 5 March with j1 = 5 gets
			// jieqi[4]. The else branch leaves each cell with at most one term.
			if (cMonthGezi.day == j1) {
				cMonthGezi.solarTerm = mCNongLiManager.jieqi[(month - 1) * 2];
			} else if (cMonthGezi.day == j2) {
				cMonthGezi.solarTerm = mCNongLiManager.jieqi[(month - 1) * 2 + 1];
			}

			// The holiday flag is looked up day by day against the festival region read above.
			cMonthGezi.holidayFlag = cn.ralvitor.ecalendar.manager.HolidayManager.queryHolidayFlag(context, cMonthGezi.year, cMonthGezi.month,
					cMonthGezi.day, quhunfes);
			result.add(cMonthGezi);
			c1.add(Calendar.DATE, 1);
			dayIndex++;
		}
		cMonthInfo.clear();

		if (hasTrips) {
			// Events are placed only after every cell exists, because fillMonthEvents reads the
			// first and last two cells to work out the lunar months in view.
			fillMonthEvents(context, result, hasGoodBad);
		}

		if (lang <= 1) {
			// This check skips building a CnJieQiManager for months that contain no such days.
			if (CnJieQiManager.isHaveShuJiuOrShufu(year, month)){
				CnJieQiManager jieqi = new CnJieQiManager(year, month);
				for (int i = 0; i < result.size(); i++) {
					// Each day is tried separately, so an exception on one day leaves only that
					// day's shuJiuName and shuJiuDay unset, and the loop continues.
					try {
						dayOfMonth = result.get(i).day;
						if (dayOfMonth > 0) {
							String[] jieqi_ = jieqi.getShuJiuOrShufu(dayOfMonth);
							// Element 0 is the name and element 1 is the day text.
							result.get(i).shuJiuName = jieqi_[0];
							result.get(i).shuJiuDay = jieqi_[1];
						}
					} catch (Exception ex) {
					}
				}
			}
		}

		return result;
	}

	/**
	 * Turns a JSON object whose "times" field is a comma-separated list of minute-of-day values
	 * into formatted clock times joined by commas. For example, {"times":"90,600"} becomes
	 * formatMinutes(90) + "," + formatMinutes(600).
	 */
	public String formatTimeList(String mTimes){
		StringBuffer sb = new StringBuffer();
		try {
			JSONObject oj = new JSONObject(mTimes);
			String[] stimes = oj.getString("times").split(",");
			for(String stime:stimes){
				int itime = Integer.parseInt(stime);
				sb.append(formatMinutes(itime) + ",");
			}
		} catch (JSONException | NumberFormatException e) {
			// Errors are only printed, and the method still returns whatever it had built.
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
		// Cuts the trailing comma. If nothing was appended, for example when the JSON fails to
		// parse, an empty string is returned. A non-numeric entry stops the list at that entry.
		int cut = sb.lastIndexOf(",");
		return cut < 0 ? "" : sb.substring(0, cut);
	}

	/**
	 * Splits minutes since midnight into hours and minutes: 125 gives h = 2 and m = 5. Values of
	 * 1440 or more give h of 24 or more, because no wrap is applied.
	 */
	public String formatMinutes(int iminutes) {
		int h = iminutes / 60;
		int m = iminutes % 60;
		return cn.ralvitor.ecalendar.manager.CalendarUtils.formatTime(h, m);
	}

	/**
	 * 刷新月信息
	 * 
	 * @param context
	 * @param result
	 * @param hasTrips 是否包含日程
	 */
	public void refreshMonthData(Context context, ArrayList<CalendarEventBean> result, boolean hasTrips) {
		// Only a null list returns early. fillMonthEvents reads the first and last two entries, so
		// the list needs at least two cells.
		if (result == null) {
			return;
		}
		int count = result.size();
		// Counts, records and categories are reset on every cell first, because the fill methods
		// only add to them. Refreshing without this step would count each event twice.
		for (int i = 0; i < count; i++) {
			CalendarEventBean item = result.get(i);
			item.count = 0;
			if(item.records!=null){
				item.records.clear();
			}
			if(item.categories!=null){
				item.categories.clear();
			}
		}
		// Regular events are always refilled, with hasGoodBad true. hasTrips controls only the
		// second pass, which places queryAdMonthEvents rows through fillCursorEvents.
		fillMonthEvents(context, result, true);
		if(hasTrips){
			fillCursorEvents(context, result);
		}
	}

	/**
	 * 标记一个月所有与事件有关的天
	 */
	private void fillMonthEvents(Context context, ArrayList<CalendarEventBean> dates, boolean hasGoodBad) {
		// Queries cyclic events for the Gregorian month, the lunar month of the first cell and a
		// second lunar month chosen below. It then filters and maps each row and places it through
		// addEventToDays. Holiday notices and pushed month events are added after the cursor is
		// closed.
		ApplicationManager appManager = ApplicationManager.getInstance();
		// ready matters only while the lock is on. Otherwise it stays false and the stricter row
		// filter below is off.
		boolean lockState = ApplicationManager.getInstance().getLockedManager().isLocked();
		boolean ready = false;
		if (lockState) {
			ready = appManager.ready;
		}

		// All cells share one Gregorian year and month, so the first cell supplies them. The list
		// needs at least two entries because the last two are read next.
		int newYear = dates.get(0).year;
		int newMonth = dates.get(0).month;
		// 列表中第一个日期的农历日期
		int year1 = dates.get(0).lunarYear;
		int month1 = dates.get(0).lunarMonth;
		int day1 = dates.get(0).lunarDay;
		int leap1 = dates.get(0).isLeapMonth ? 1 : 0;
		// 列表中第二个农历月份所在的日期
		int cur;
		// Chooses the cell whose lunar month is treated as the second one. With 31 cells and the
		// first in lunar month 5: if the last two are in month 6, cur is the last cell. If the
		// second-to-last is still in month 5, cur is also the last cell. If the last two are
		// months 6 and 7, cur is the second-to-last cell, so month2 becomes 6.
		if (dates.get(dates.size() - 1).lunarMonth == dates.get(dates.size() - 2).lunarMonth) {// 如果最后一个农历的月份跟倒数第二个月份相同，
			cur = dates.size() - 1;
		} else {// 两者不相同，如果倒数第二个与第一个的农历月份相同 取最后一个
			if (month1 == dates.get(dates.size() - 2).lunarMonth) {
				cur = dates.size() - 1;
			} else {// 不等。倒数第二个
				cur = dates.size() - 2;
			}
		}
		int year2 = dates.get(cur).lunarYear;
		int month2 = dates.get(cur).lunarMonth;
		int leap2 = dates.get(cur).isLeapMonth ? 1 : 0;
		int siz = dates.size();
		// 获得第一个农历月份的天数
		int glastday = cn.ralvitor.ecalendar.manager.CalendarUtils.getMonthDays(false, year1, month1, leap1);
		// 获得第二个农历月份的天数
		int lastday = cn.ralvitor.ecalendar.manager.CalendarUtils.getMonthDays(false, year2, month2, leap2);
		// Columns are read by fixed position below, so this query's column order must match those
		// positions.
		Cursor cursor = CalendarDatabase.getInstance(context).queryMonthCycleEvents(newYear, newMonth, year1, month1, year2,
				month2);

		// The field is filled only on first use and reused on later calls.
		if (settingsManager == null)
			settingsManager = AppPreferences.getInstance(context);
		String[] xzsBase = context.getResources().getStringArray(R.array.astro_name);
		AppSettings appSettings = AppSettings.getInstance(context);
		// These settings are read once before the loop, so every row uses the same values.
		boolean isSettingFortyOne = appSettings.isSettingFortyOne();
		boolean isVipVer = appSettings.isSupported();
		boolean isShowTraditionalFestval = settingsManager.isShowTraditionalCalendar();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				int type = cursor.getInt(5);
				int catid = cursor.getInt(8);
				int subcatid = cursor.getInt(28);
				// Rows with sub-category 5001 or 5017, or with type 4, are always skipped. When
				// the lock is on and ready is set, sub-category 8002 and types 1 and 10 are
				// skipped as well.
				if (subcatid == 5001 || subcatid == 5017 || type == 4 || (ready && (8002 == subcatid || 1 == type || 10 == type)))
					continue;
				// With the traditional-calendar switch off, sub-categories 998 and 999 are left
				// out.
				if (!isShowTraditionalFestval && (subcatid == 999 || subcatid == 998))
					continue;
				// createBean picks the bean class from type and sub-category before any field is
				// set.
				EcalendarTableDataBean bean = EcalendarDateHelper.createBean(type, subcatid);
				bean.eventId = cursor.getInt(0);
				bean.serverId = cursor.getString(1);
				bean.flag = cursor.getInt(2);
				bean.isSync = cursor.getInt(3);
				bean.lineType = type;
				bean.title = cursor.getString(6);
				// extraTitle keeps the raw column text even when title is replaced by a category
				// name a few lines below.
				bean.extraTitle = cursor.getString(6);
				bean.note = cursor.getString(7);
				bean.catId = catid;
				bean.subCatId = subcatid;
				// A null or blank title falls back to the category name for the sub-category.
				bean.title = bean.title == null || TextUtils.isEmpty(bean.title.trim()) ? cn.ralvitor.ecalendar.manager.CalendarUtils.getCategoryName(context, bean.subCatId) : bean.title;
				bean.isRing = cursor.getInt(9);
				bean.isNormal = cursor.getInt(11);
				bean.startYear = cursor.getInt(12);
				bean.startMonth = cursor.getInt(13);
				bean.startDate = cursor.getInt(14);
				bean.startHour = cursor.getInt(15);
				bean.startMinute = cursor.getInt(16);
				bean.advanceMillis = cursor.getLong(22);
				bean.cycle = cursor.getInt(23);
				bean.cycleWeek = cursor.getInt(24);
				bean.data = cursor.getString(25);
				bean.otherData = cursor.getString(26);
				bean.updateTime = cursor.getLong(27);
				bean.star = cursor.getInt(31);

				// isAllDay becomes true when the data JSON has isAllDayTask set to true or
				// is_allday equal to 1. A parse failure leaves the bean's default value.
				if (!TextUtils.isEmpty(bean.data)) {
					try {
						JSONObject jo = new JSONObject(bean.data);
						bean.isAllDay = jo.optBoolean("isAllDayTask", false);
						if (!bean.isAllDay) {
							bean.isAllDay = jo.optInt("is_allday", 0) == 1;
						}
					} catch (Exception e) {
					}

				}

				// For type 1 the displayed title becomes the note column, and the note becomes the
				// formatted title text. The swap comes after the blank-title fallback, so the
				// fallback name can end up in the note.
				if (type == 1) {// 笔记，文本有所不同
					String temp = cn.ralvitor.ecalendar.manager.CalendarUtils.formatText(bean.title.trim());
					bean.title = bean.note;
					bean.note = temp;
				}
				// Ringing is kept for sub-categories 998 and 999 only when isSettingFortyOne is
				// on. For other sub-categories it requires isSupported.
				if (subcatid == 999 || subcatid == 998) {
					if (!isSettingFortyOne)
						bean.isRing = 0;
				} else {
					if (!isVipVer && bean.subCatId != 5001) {
						bean.isRing = 0;
					}
				}
				// For lineType 2 the stored start date is copied into a three-int array here,
				// before addEventToDays can overwrite the start fields.
				if (bean.lineType == 2) {
					bean.lunarDateParts = new int[] { bean.startYear, bean.startMonth, bean.startDate };
				}

				// addEventToDays may rewrite the bean's start fields and title while placing it.
				addEventToDays(bean, dates, newYear, newMonth, siz, year1, month1, glastday, year2, month2, lastday, day1,
						xzsBase);
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
		//节日提醒
		ArrayList<EcalendarNoticeLightBean> noticeLight = HolidayManager.getHolidayNotices(context, newYear, newMonth);
		if(noticeLight!=null){
			for(EcalendarTableDataBean db:noticeLight){
				dates.get(db.startDate - 1).count++;
				dates.get(db.startDate - 1).addOccurrence(db);
				dates.get(db.startDate - 1).addCategory(db.title, db.subCatId, db.eventId);
			}
		}
		// Pushed events for the month raise the count and add an occurrence, but unlike notices
		// they add no category.
		ArrayList<EcalendarTableDataBean> pushList = cn.ralvitor.ecalendar.manager.CalendarUtils.getMonthEvents(newYear, newMonth);
		if(pushList!=null&&pushList.size()>0){
			for(EcalendarTableDataBean db:pushList){
				dates.get(db.startDate - 1).count++;
				dates.get(db.startDate - 1).addOccurrence(db);
			}
		}
	}

	/**
	 * 根据返回的数据 ，标识此日期的相关事件，节日等
	 */
	private void fillCursorEvents(Context context, ArrayList<CalendarEventBean> dates) {
		// Same lunar-span setup as fillMonthEvents, but the rows come from queryAdMonthEvents.
		// Each row becomes a plain EcalendarTableDataBean flagged isSysCalendar and is registered
		// with ApplicationManager by its date key before it is placed.
		int newYear = dates.get(0).year;
		int newMonth = dates.get(0).month;
		// 列表中第一个日期的农历日期
		int year1 = dates.get(0).lunarYear;
		int month1 = dates.get(0).lunarMonth;
		int day1 = dates.get(0).lunarDay;
		int leap1 = dates.get(0).isLeapMonth ? 1 : 0;
		// 列表中第二个农历月份所在的日期
		int cur;
		// Uses the same rule as fillMonthEvents for choosing cur.
		if (dates.get(dates.size() - 1).lunarMonth == dates.get(dates.size() - 2).lunarMonth) {// 如果最后一个农历的月份跟倒数第二个月份相同，
			cur = dates.size() - 1;
		} else {// 两者不相同，如果倒数第二个与第一个的农历月份相同 取最后一个
			if (month1 == dates.get(dates.size() - 2).lunarMonth) {
				cur = dates.size() - 1;
			} else {// 不等。倒数第二个
				cur = dates.size() - 2;
			}
		}
		int year2 = dates.get(cur).lunarYear;
		int month2 = dates.get(cur).lunarMonth;
		int leap2 = dates.get(cur).isLeapMonth ? 1 : 0;
		int siz = dates.size();
		// 获得第一个农历月份的天数
		int glastday = cn.ralvitor.ecalendar.manager.CalendarUtils.getMonthDays(false, year1, month1, leap1);
		// 获得第二个农历月份的天数
		int lastday = cn.ralvitor.ecalendar.manager.CalendarUtils.getMonthDays(false, year2, month2, leap2);
		Cursor cursor = CalendarDatabase.getInstance(context).queryAdMonthEvents(newYear, newMonth, year1, month1, year2,
				month2);
		String[] xzsBase = context.getResources().getStringArray(R.array.astro_name);
		// The field is assigned on each call, and the two settings read next come from it.
		preferenceManager = AppSettings.getInstance(context);
		boolean isSettingFortyOne = preferenceManager.isSettingFortyOne();
		boolean isVipVer = preferenceManager.isSupported();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				EcalendarTableDataBean bean = new EcalendarTableDataBean();
				bean.isSysCalendar = true;
				bean.eventId = cursor.getInt(0);
				bean.serverId = cursor.getString(1);
				bean.flag = cursor.getInt(2);
				bean.isSync = cursor.getInt(3);
				bean.lineType = cursor.getInt(5);
				bean.title = cursor.getString(6);
				bean.extraTitle = cursor.getString(6);
				bean.note = cursor.getString(7);
				bean.catId = cursor.getInt(8);
				// sub_catid is found by column name here, whereas fillMonthEvents reads it at
				// position 28. In this cursor, position 28 holds the date key.
				bean.subCatId = cursor.getInt(cursor.getColumnIndex("sub_catid"));
				bean.title = bean.title == null || TextUtils.isEmpty(bean.title.trim()) ? cn.ralvitor.ecalendar.manager.CalendarUtils.getCategoryName(context, bean.subCatId) : bean.title;
				bean.isRing = cursor.getInt(9);
				bean.isNormal = cursor.getInt(11);
				bean.startYear = cursor.getInt(12);
				bean.startMonth = cursor.getInt(13);
				bean.startDate = cursor.getInt(14);
				bean.startHour = cursor.getInt(15);
				bean.startMinute = cursor.getInt(16);
				bean.advanceMillis = cursor.getLong(22);
				bean.cycle = cursor.getInt(23);
				bean.cycleWeek = cursor.getInt(24);
				bean.data = cursor.getString(25);
				bean.otherData = cursor.getString(26);

				bean.dateKey = cursor.getString(28);

				// Same ringing rule as in fillMonthEvents.
				if (bean.subCatId == 999 || bean.subCatId == 998) {
					if (!isSettingFortyOne)
						bean.isRing = 0;
				} else {
					if (!isVipVer && bean.subCatId != 5001) {
						bean.isRing = 0;
					}
				}
				// The date is registered before placement, so it uses the start fields as stored
				// in the row, not the values addEventToDays may write.
				ApplicationManager.addDateEvent(bean.startYear, bean.startMonth, bean.startDate, bean.dateKey);
				addEventToDays(bean, dates, newYear, newMonth, siz, year1, month1, glastday, year2, month2, lastday, day1,
						xzsBase);
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
	}

	/**
	 * 将事件数据加入数组
	 * 
	 * @param bean EcalendarTableDataBean
	 * @param dates ArrayList
	 */
	public void addEventToDays(EcalendarTableDataBean bean, ArrayList<CalendarEventBean> dates, int newYear,
			int newMonth, int siz, int year1, int month1, int glastday, int year2, int month2, int lastday, int day1,
			String[] xzsBase) {
		// Places one bean on every cell where it occurs in the viewed month. Gregorian beans
		// (isNormal 1) are indexed by day minus one; lunar beans (isNormal 0) are indexed by their
		// offset from the first cell's lunar day. Repeating beans get their start fields moved
		// into the viewed month as they are placed. Any exception ends handling of this bean
		// silently, keeping whatever was already added.
		try {
			if (bean.isNormal == 1) { // 公历时
				// cycle selects the repeat rule: 0 none, 1 yearly, 2 monthly, 3 by weekday through
				// matchesWeekday, 4 every N months, 5 and 6 every N days, and 7 every N weeks. N
				// is cycleWeek.
				switch (bean.cycle) {
				case 0:// 无重复
					// A one-off event counts only if its day exists in this month. Sub-category
					// 5001 is added to the cell without raising the cell's count.
					if (bean.startDate <= siz) {
						if (bean.lineType == 2)
							dates.get(bean.startDate - 1).addCategory(bean.title, bean.subCatId, bean.eventId);
						if (bean.subCatId != 5001)
							dates.get(bean.startDate - 1).count++;
						dates.get(bean.startDate - 1).addOccurrence(bean);
					}
					break;
				case 1:// 每年
					// A yearly date past the month's end moves to the last day, so a 31st in a
					// 30-day month lands on day 30. The clamped value is written into the bean.
					if (bean.startDate > siz)
						bean.startDate = siz;
					// Nothing is shown for years before the start year.
					if (newYear >= bean.startYear) {
						if (bean.lineType == 2) {
							try {
								dates.get(bean.startDate - 1).addCategory(bean.title, bean.subCatId, bean.eventId);
								// Sub-category 1003 titles get the years elapsed, the original
								// date and a constellation name; for example, startYear 1990
								// viewed in 2024 passes 34 to getYearCountText. Sub-category 1004
								// gets only the year count. extraTitle keeps the plain title.
								if (bean.subCatId == 1003) {
									bean.extraTitle = bean.title;
									if (bean.startYear > 0) {
										String date = cn.ralvitor.ecalendar.manager.CalendarUtils.formatDate(bean.startYear, bean.startMonth, bean.startDate, bean.isNormal);
										String xzs = cn.ralvitor.ecalendar.manager.CalendarUtils.getConstellation(xzsBase, bean.startYear, bean.startMonth, bean.startDate, bean.isNormal, bean.data);
										bean.title = bean.title + " " + cn.ralvitor.ecalendar.manager.CalendarUtils.getYearCountText(newYear - bean.startYear, 1003) + "("
												+ date + ")" + xzs;
									}
								} else if (bean.subCatId == 1004) {
									bean.extraTitle = bean.title;
									bean.title = bean.title + (bean.startYear > 0 ? cn.ralvitor.ecalendar.manager.CalendarUtils.getYearCountText(newYear - bean.startYear, 1004) : "");
								}
							} catch (Exception e) {
								com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
							}

						}
						// The start fields now name the viewed month, while the day stays the
						// clamped original.
						bean.startYear = newYear;
						bean.startMonth = newMonth;
						dates.get(bean.startDate - 1).count++;
						dates.get(bean.startDate - 1).addOccurrence(bean);
					}
					break;
				case 2:// 每月
					// A monthly repeat applies from its start month onward, on the same day
					// number, clamped to the month length.
					if (newYear > bean.startYear || (newYear == bean.startYear && newMonth >= bean.startMonth)) {
						if (bean.startDate > siz)
							bean.startDate = siz;
						if (bean.lineType == 2)
							dates.get(bean.startDate - 1).addCategory(bean.title, bean.subCatId, bean.eventId);
						bean.startYear = newYear;
						bean.startMonth = newMonth;
						dates.get(bean.startDate - 1).count++;
						dates.get(bean.startDate - 1).addOccurrence(bean);
					}
					break;
				case 3:// 按星期
					// Weekly: the start day itself is placed in the start month. Other cells whose
					// weekday passes matchesWeekday are placed too, but in the start month only
					// days after the start day.
					if (newYear > bean.startYear || (newYear == bean.startYear && newMonth >= bean.startMonth)) {
						for (CalendarEventBean date : dates) {
							if (newYear == bean.startYear && newMonth == bean.startMonth && date.day == bean.startDate) {
								if (bean.lineType == 2)
									dates.get(bean.startDate - 1).addCategory(bean.title, bean.subCatId, bean.eventId);
								if (bean.subCatId != 5001)
									dates.get(bean.startDate - 1).count++;
								dates.get(bean.startDate - 1).addOccurrence(bean);
							} else {
								if (EcalendarDateHelper.matchesWeekday(date.weekDay, bean.cycleWeek)) {
									if (newYear == bean.startYear && newMonth == bean.startMonth) {
										if (date.day > bean.startDate) {
											// Each match overwrites the bean's start fields, so
											// after the loop they hold the month's last matched
											// day. The start-month test above compares against the
											// latest match.
											bean.startYear = date.year;
											bean.startMonth = date.month;
											bean.startDate = date.day;
											if (bean.lineType == 2)
												dates.get(bean.startDate - 1).addCategory(bean.title, bean.subCatId, bean.eventId);
											if (bean.subCatId != 5001)
												dates.get(bean.startDate - 1).count++;
											dates.get(bean.startDate - 1).addOccurrence(bean);
										}
									} else {
										bean.startYear = date.year;
										bean.startMonth = date.month;
										bean.startDate = date.day;
										if (bean.lineType == 2)
											dates.get(bean.startDate - 1).addCategory(bean.title, bean.subCatId, bean.eventId);
										if (bean.subCatId != 5001)
											dates.get(bean.startDate - 1).count++;
										dates.get(bean.startDate - 1).addOccurrence(bean);
									}
								}
							}
						}
					}
					break;
				case 4://每隔几月
					if (newYear > bean.startYear || (newYear == bean.startYear && newMonth >= bean.startMonth)) {
						// ones is the distance in months from the start month. Starting November
						// 2023 and viewing May 2024 gives 1*12 + 5 - 11 = 6, so the event shows
						// with cycleWeek 3 but not with cycleWeek 4.
						int ones = ((newYear - bean.startYear) * 12 + newMonth - bean.startMonth);
						// A zero interval is treated as one so the modulo never divides by zero.
						// This also writes 1 into the bean.
						if (bean.cycleWeek == 0) {
							bean.cycleWeek = 1;
						}
						if (ones % bean.cycleWeek == 0) {
							if (bean.startDate > siz)
								bean.startDate = siz;
							bean.startYear = newYear;
							bean.startMonth = newMonth;
							dates.get(bean.startDate - 1).count++;
							dates.get(bean.startDate - 1).addOccurrence(bean);
						}
					}
					break;
				case 5:// 每隔几天
					if (newYear > bean.startYear || (newYear == bean.startYear && newMonth >= bean.startMonth)) {
						for (CalendarEventBean date : dates) {
							// calcRepeatDate's first value, taken between the start date and this
							// cell, must be a multiple of cycleWeek. With cycleWeek 3, values 0, 3
							// and 6 match, while 1 and 2 are skipped.
							int[] datas = EcalendarDateHelper.calcRepeatDate(true, bean.startYear, bean.startMonth, bean.startDate, false, date.year, date.month, date.day, 0, 0);
							int days = datas[0];
							if (bean.cycleWeek == 0) {
								bean.cycleWeek = 1;
							}
							if (days % bean.cycleWeek != 0) {
								continue;
							}
							// In the start month only cells on or after the start day count.
							// Because the start fields move to each match, later cells are
							// measured from the last placed day rather than the original start.
							if (newYear == bean.startYear && newMonth == bean.startMonth) {
								if (date.day >= bean.startDate) {
									bean.startYear = date.year;
									bean.startMonth = date.month;
									bean.startDate = date.day;
									dates.get(bean.startDate - 1).count++;
									dates.get(bean.startDate - 1).addOccurrence(bean);
								}
							} else {
								bean.startYear = date.year;
								bean.startMonth = date.month;
								bean.startDate = date.day;
								dates.get(bean.startDate - 1).count++;
								dates.get(bean.startDate - 1).addOccurrence(bean);
							}
						}
					}
					break;
				// Cycle 6 runs the same interval test as cycle 5 here.
				case 6:
					if (newYear > bean.startYear || (newYear == bean.startYear && newMonth >= bean.startMonth)) {
						for (CalendarEventBean date : dates) {
							int[] datas = EcalendarDateHelper.calcRepeatDate(true, bean.startYear, bean.startMonth, bean.startDate, false, date.year, date.month, date.day, 0, 0);
							int days = datas[0];
							if (bean.cycleWeek == 0) {
								bean.cycleWeek = 1;
							}
							if (days % bean.cycleWeek != 0) {
								continue;
							}
							if (newYear == bean.startYear && newMonth == bean.startMonth) {
								if (date.day >= bean.startDate) {
									bean.startYear = date.year;
									bean.startMonth = date.month;
									bean.startDate = date.day;
									dates.get(bean.startDate - 1).count++;
									dates.get(bean.startDate - 1).addOccurrence(bean);
								}
							} else {
								bean.startYear = date.year;
								bean.startMonth = date.month;
								bean.startDate = date.day;
								dates.get(bean.startDate - 1).count++;
								dates.get(bean.startDate - 1).addOccurrence(bean);
							}
						}
					}
					break;
				case 7:// 每几周
					if (newYear > bean.startYear || (newYear == bean.startYear && newMonth >= bean.startMonth)) {
						for (CalendarEventBean date : dates) {
							int[] datas = EcalendarDateHelper.calcRepeatDate(true, bean.startYear, bean.startMonth, bean.startDate, false, date.year, date.month, date.day, 0, 0);
							if (bean.cycleWeek == 0) {
								bean.cycleWeek = 1;
							}
							// The interval is counted in weeks: with cycleWeek 2 the value is
							// taken modulo 14, so 0 and 14 match and 7 does not.
							int weeks = datas[0] % (bean.cycleWeek * 7);
							if (weeks != 0) {
								continue;
							}
							if (newYear == bean.startYear && newMonth == bean.startMonth) {
								if (date.day >= bean.startDate) {
									bean.startYear = date.year;
									bean.startMonth = date.month;
									bean.startDate = date.day;
									dates.get(bean.startDate - 1).count++;
									dates.get(bean.startDate - 1).addOccurrence(bean);
								}
							} else {
								bean.startYear = date.year;
								bean.startMonth = date.month;
								bean.startDate = date.day;
								dates.get(bean.startDate - 1).count++;
								dates.get(bean.startDate - 1).addOccurrence(bean);
							}
						}
					}
					break;
				}
			} else if (bean.isNormal == 0) {// 农历
				switch (bean.cycle) {
				case 0:// 无重复
					// A one-off in the first lunar month sits at position startDate - day1. If the
					// first cell is lunar day 20 and the event falls on day 25, idx is 5, the
					// sixth cell. Days past the month length are clamped first.
					if (bean.startYear == year1 && bean.startMonth == month1) { // 如果第一个农历月份和此事件对应月份相同
						if (bean.startDate > glastday) {
							bean.startDate = glastday;
						}
						// A negative idx means the lunar day comes before the first cell, and an
						// idx of siz or more falls after the last cell.
						int idx = bean.startDate - day1;
						if (idx >= 0) {
							if (idx < siz) {
								if (bean.lineType == 2)
									dates.get(idx).addCategory(bean.title, bean.subCatId, bean.eventId);
								dates.get(idx).count++;
								dates.get(idx).addOccurrence(bean);
							}
						}
					}
					if (bean.startYear == year2 && bean.startMonth == month2) {
						if (bean.startDate > lastday) {
							bean.startDate = lastday;
						}
						// In the second lunar month the rest of the first month comes first. With
						// glastday 30, day1 20 and an event on day 3, idx is 3 + 30 - 20 = 13:
						// lunar day 30 is cell 10 and the new month's day 1 is cell 11.
						int idx = bean.startDate + glastday - day1;
						if (idx >= 0) {
							if (idx < siz) {
								if (bean.lineType == 2)
									dates.get(idx).addCategory(bean.title, bean.subCatId, bean.eventId);
								dates.get(idx).count++;
								dates.get(idx).addOccurrence(bean);
							}
						}
					}
					break;
				case 1:// 每年
					// Yearly lunar events are tested against both lunar months in view. This first
					// test also needs the first month's lunar year to be no earlier than the start
					// year.
					if (bean.startMonth == month1 && year1 >= bean.startYear) { // 如果第一个农历月份和此事件对应月份相同
						if (bean.startDate > glastday) {
							bean.startDate = glastday;
						}
						int idx = bean.startDate - day1;
						if (idx >= 0) {
							if (idx < siz) {
								try {
									if (bean.lineType == 2) {
										CalendarEventBean cb = dates.get(idx);
										// On a leap ninth-month cell this break leaves the whole
										// switch, so the bean is neither added here nor checked
										// against the second lunar month.
										if (cb.isLeapMonth && cb.lunarMonth == 9) {
											break;
										}
										cb.addCategory(bean.title, bean.subCatId, bean.eventId);
										if (bean.subCatId == 1003) {
											if (bean.startYear > 0) {
												String date = cn.ralvitor.ecalendar.manager.CalendarUtils.formatDate(bean.startYear, bean.startMonth, bean.startDate, bean.isNormal);
												String xzs = cn.ralvitor.ecalendar.manager.CalendarUtils.getConstellation(xzsBase, bean.startYear, bean.startMonth, bean.startDate, bean.isNormal, bean.data);
												// The year count uses the lunar year of the month
												// shown, so a start of 1990 in lunar year 2024 gives
												// 34.
												bean.title = bean.title + " " + cn.ralvitor.ecalendar.manager.CalendarUtils.getYearCountText(year1 - bean.startYear, 1003)
														+ "(" + date + ")" + xzs;
											}
										} else if (bean.subCatId == 1004) {
											bean.title = bean.title + (bean.startYear > 0 ? cn.ralvitor.ecalendar.manager.CalendarUtils.getYearCountText(year1 - bean.startYear, 1004) : "");
										}
									}
								} catch (Exception e) {
								}
								// The count and occurrence are added whether or not the title step
								// threw, because its exception is caught just above.
								dates.get(idx).count++;
								dates.get(idx).addOccurrence(bean);
							}
						}
					}
					// The second lunar month uses the same year test against year2 and the same
					// position offset as the one-off case.
					if (bean.startMonth == month2 && year2 >= bean.startYear) {
						if (bean.startDate > lastday) {
							bean.startDate = lastday;
						}
						int idx = bean.startDate + glastday - day1;
						if (idx >= 0) {
							if (idx < siz) {
								try {
									if (bean.lineType == 2) {
										dates.get(idx).addCategory(bean.title, bean.subCatId, bean.eventId);
										if (bean.subCatId == 1003) {
											if (bean.startYear > 0) {
												String date = cn.ralvitor.ecalendar.manager.CalendarUtils.formatDate(bean.startYear, bean.startMonth, bean.startDate, bean.isNormal);
												String xzs = cn.ralvitor.ecalendar.manager.CalendarUtils.getConstellation(xzsBase, bean.startYear, bean.startMonth, bean.startDate, bean.isNormal, bean.data);
												bean.title = bean.title + " " + cn.ralvitor.ecalendar.manager.CalendarUtils.getYearCountText(year2 - bean.startYear, 1003)
														+ "(" + date + ")" + xzs;
											}
										} else if (bean.subCatId == 1004) {
											bean.title = bean.title + (bean.startYear > 0 ? cn.ralvitor.ecalendar.manager.CalendarUtils.getYearCountText(year2 - bean.startYear, 1004) : "");
										}
									}
								} catch (Exception e) {
								}
								dates.get(idx).count++;
								dates.get(idx).addOccurrence(bean);
							}
						}
					}
					break;
				case 2:// 每月
					// Monthly lunar repeats start at the start month and apply to both lunar
					// months in view, on the clamped lunar day.
					if (year1 > bean.startYear || (year1 == bean.startYear && month1 >= bean.startMonth)) {
						if (bean.startDate > glastday) {
							bean.startDate = glastday;
						}
						int idx = bean.startDate - day1;
						if (idx >= 0) {
							if (idx < siz) {
								if (bean.lineType == 2)
									dates.get(idx).addCategory(bean.title, bean.subCatId, bean.eventId);
								dates.get(idx).count++;
								dates.get(idx).addOccurrence(bean);
							}
						}
					}
					if (year2 > bean.startYear || (year2 == bean.startYear && month2 >= bean.startMonth)) {
						if (bean.startDate > lastday) {
							bean.startDate = lastday;
						}
						int idx = bean.startDate + glastday - day1;
						if (idx >= 0) {
							if (idx < siz) {
								if (bean.lineType == 2)
									dates.get(idx).addCategory(bean.title, bean.subCatId, bean.eventId);
								dates.get(idx).count++;
								dates.get(idx).addOccurrence(bean);
							}
						}
					}
					break;
				// Weekly repeats are not placed for lunar beans.
				case 3:
					break;
				}
			}
		} catch (Exception ex) {
		}
	}
	/**
	 * 查询某天所包含的日程
	 */
	public ArrayList<EcalendarTableDataBean> getDayEvents(Context context, int newYear, int newMonth, int newDay) {
		// Collects the events on one Gregorian day. It reads candidate rows by the day's solar and
		// lunar dates, checks each repeat rule against that exact day and adds holiday notices. If
		// the day is today, timed events already past are dropped, and the rest are sorted.
		ArrayList<EcalendarTableDataBean> dbList = new ArrayList<EcalendarTableDataBean>();

		Calendar c1 = Calendar.getInstance();
		c1.set(newYear, newMonth - 1, newDay);
		// week runs from 0 for Sunday to 6 for Saturday, the form matchesWeekday takes.
		int week = c1.get(Calendar.DAY_OF_WEEK) - 1;

		// Gregorian month length, used to clamp start days past the end; for example, 30 for
		// April.
		int days_ = cn.ralvitor.ecalendar.manager.CalendarUtils.getMonthDays(true, newYear, newMonth, 0);

		CnNongLiManager lnl = new CnNongLiManager();
		long[] lunars = lnl.calGongliToNongli(newYear, newMonth, newDay);
		int year2 = (int) lunars[0];
		int month2 = (int) lunars[1];
		int day2 = (int) lunars[2];
		// Length of the day's lunar month, taking the leap flag in lunars[6] into account, used
		// for the same clamp on lunar events.
		int days2_ = cn.ralvitor.ecalendar.manager.CalendarUtils.getMonthDays(false, year2, month2, (int) lunars[6]);

		Cursor cursor;

		Calendar mc = Calendar.getInstance();
		// dStart is this day at second 59 past midnight. A stop_date earlier than that means the
		// repeat ended before this day.
		mc.set(newYear, newMonth - 1, newDay, 00, 00, 59);
		long dStart = mc.getTimeInMillis();

		try {
			CalendarDatabase calendardb = CalendarDatabase.getInstance(context);
			// The column positions below follow this query's layout, with sub-category at position
			// 28.
			cursor = calendardb.queryLunarCycleEvents(newYear, newMonth, newDay, year2, month2, day2);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					int type = cursor.getInt(5);
					int subcatid = cursor.getInt(28);
					EcalendarTableDataBean bean = EcalendarDateHelper.createBean(type, subcatid);
					bean.eventId = cursor.getInt(0);
					bean.serverId = cursor.getString(1);
					bean.flag = cursor.getInt(2);
					bean.isSync = cursor.getInt(3);
					bean.txTime = cursor.getLong(4);
					bean.lineType = cursor.getInt(5);
					bean.title = cursor.getString(6);
					bean.subCatId = subcatid;

					// Only a null or empty title falls back to the category name here; a title of
					// spaces is kept.
					int titleLenth = bean.title == null ? 0 : bean.title.length();
					if (titleLenth < 1) {
						bean.title = cn.ralvitor.ecalendar.manager.CalendarUtils.getCategoryName(context, bean.subCatId);
					}
					bean.note = cursor.getString(7);
					bean.catId = cursor.getInt(8);
					bean.isRing = cursor.getInt(9);
					bean.ring = cursor.getString(10);
					bean.isNormal = cursor.getInt(11);
					bean.startYear = cursor.getInt(12);
					bean.startMonth = cursor.getInt(13);
					bean.startDate = cursor.getInt(14);
					bean.startHour = cursor.getInt(15);
					bean.startMinute = cursor.getInt(16);
					bean.nextYear = cursor.getInt(17);
					bean.nextMonth = cursor.getInt(18);
					bean.nextDate = cursor.getInt(19);
					bean.nextHour = cursor.getInt(20);
					bean.nextMinute = cursor.getInt(21);
					bean.advanceMillis = cursor.getLong(22);
					bean.cycle = cursor.getInt(23);
					bean.cycleWeek = cursor.getInt(24);
					bean.data = cursor.getString(25);
					bean.otherData = cursor.getString(26);
					bean.updateTime = cursor.getLong(27);
					if (!TextUtils.isEmpty(bean.data)) {
						try {
							JSONObject jo = new JSONObject(bean.data);
							long stopDate;
							// stop_date is optional, and 0 or absent means no end. continue in
							// this do-while jumps to moveToNext, so only this row is skipped.
							if (jo.has("stop_date")) {
								stopDate = jo.getLong("stop_date");
							} else {
								stopDate = 0;
							}
							if (stopDate > 0) {
								if (stopDate < dStart) {
									continue;
								}
							}
							bean.isAllDay = jo.optBoolean("isAllDayTask", false);
							if (!bean.isAllDay) {
								bean.isAllDay = jo.optInt("is_allday", 0) == 1;
							}
						} catch (Exception e) {
						}

					}

					if (bean.isNormal == 1) { // 公历时
						switch (bean.cycle) {
						case 0:// 无重复
							// A one-off event must match the stored date exactly.
							if (bean.startDate == newDay && bean.startMonth == newMonth && bean.startYear == newYear) {
								dbList.add(bean);
							}
							break;
						case 1:// 每年
							// Yearly: a start day past this month's end is clamped, so a 31st
							// shows on the 30th of a 30-day month when the month matches.
							if (bean.startDate > days_) {
								bean.startDate = days_;
							}
							if (bean.startYear <= newYear && bean.startMonth == newMonth && bean.startDate == newDay) {
								dbList.add(bean);
							}
							break;
						case 2:// 每月
							if (bean.startDate > days_) {
								bean.startDate = days_;
							}
							// Monthly from the start month onward. startMonth is rewritten to this
							// month, and the year is left as stored.
							if (bean.startYear < newYear || (bean.startYear == newYear && bean.startMonth <= newMonth)) {
								if (bean.startDate == newDay) {
									bean.startMonth = newMonth;
									dbList.add(bean);
								}
							}
							break;
						case 3:// 按星期
							// Weekly: the weekday must match and the day must be on or after the
							// start date.
							if (EcalendarDateHelper.matchesWeekday(week, bean.cycleWeek)) {
								if (bean.startYear < newYear || (bean.startYear == newYear && (bean.startMonth < newMonth || (bean.startMonth == newMonth && bean.startDate <= newDay)))) {
									bean.startMonth = newMonth;
									bean.startDate = newDay;
									dbList.add(bean);
								}
							}
							break;
						case 4:// 每隔几月
							if (bean.startDate > days_) {
								bean.startDate = days_;
							}
							if (bean.startYear < newYear || (bean.startYear == newYear && bean.startMonth <= newMonth)) {
								// Same month-distance test as in addEventToDays, but here the day
								// number must also match.
								int ones = ((newYear - bean.startYear) * 12 + newMonth - bean.startMonth);
								if (bean.cycleWeek == 0) {
									bean.cycleWeek = 1;
								}
								if (ones % bean.cycleWeek == 0 && bean.startDate == newDay) {
									bean.startYear = newYear;
									bean.startMonth = newMonth;
									dbList.add(bean);
								}
							}
							break;
						case 5:// 每隔几天
							if (bean.startYear < newYear || (bean.startYear == newYear && (bean.startMonth < newMonth || (bean.startMonth == newMonth && bean.startDate <= newDay)))) {
								// Every N days: calcRepeatDate's first value, from the start date
								// to this day, must be a multiple of cycleWeek.
								int[] datas = EcalendarDateHelper.calcRepeatDate(true, bean.startYear, bean.startMonth, bean.startDate, false, newYear, newMonth, newDay, 0, 0);
								int days = datas[0];
								if (bean.cycleWeek == 0) {
									bean.cycleWeek = 1;
								}
								if (days % bean.cycleWeek == 0) {
									bean.startYear = newYear;
									bean.startMonth = newMonth;
									bean.startDate = newDay;
									dbList.add(bean);
								}
							}
							break;
						case 6:// 每天
							// Daily: any day on or after the start date qualifies.
							if (bean.startYear < newYear || (bean.startYear == newYear && (bean.startMonth < newMonth || (bean.startMonth == newMonth && bean.startDate <= newDay)))) {
								bean.startYear = newYear;
								bean.startMonth = newMonth;
								bean.startDate = newDay;
								dbList.add(bean);
							}
							break;
						case 7:// 每几周
							if (bean.startYear < newYear || (bean.startYear == newYear && (bean.startMonth < newMonth || (bean.startMonth == newMonth && bean.startDate <= newDay)))) {
								int[] datas = EcalendarDateHelper.calcRepeatDate(true, bean.startYear, bean.startMonth, bean.startDate, false, newYear, newMonth, newDay, 0, 0);
								if (bean.cycleWeek == 0) {
									bean.cycleWeek = 1;
								}
								// Every N weeks: the value modulo 7 times N must be zero. With N =
								// 1, both 7 and 14 match.
								int weeks = datas[0] % (bean.cycleWeek * 7);
								if (weeks == 0) {
									bean.startYear = newYear;
									bean.startMonth = newMonth;
									bean.startDate = newDay;
									dbList.add(bean);
								}
							}
							break;
						}
					} else if (bean.isNormal == 0) {
						switch (bean.cycle) {
						case 0:// 无重复
							// Lunar rules compare against the day's lunar date year2, month2 and
							// day2.
							if (bean.startDate == day2 && bean.startMonth == month2 && bean.startYear == year2) {
								dbList.add(bean);
							}
							break;
						case 1:// 每年
							if (bean.startDate > days2_) {
								bean.startDate = days2_;
							}
							if (bean.startYear <= year2 && bean.startMonth == month2 && bean.startDate == day2) {
								// Yearly lunar events are not listed on day 9 of a leap ninth
								// lunar month.
								if (lunars[6] == 1 && month2 == 9 && day2 == 9) {
									break;
								}
								dbList.add(bean);
							}
							break;
						case 2:// 每月
							if (bean.startDate > days2_) {
								bean.startDate = days2_;
							}
							if (bean.startYear < year2 || (bean.startYear == year2 && bean.startMonth <= month2)) {
								if (bean.startDate == day2) {
									bean.startMonth = month2;
									dbList.add(bean);
								}
							}
							break;
						}
					}

				} while (cursor.moveToNext());
			}
			if (cursor != null)
				cursor.close();
			// Holiday notices for the day are added after the cursor is closed, and they also pass
			// through the time filter below.
			fillDayNotices(context, newYear, newMonth, newDay, dbList);
		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}

		ArrayList<EcalendarTableDataBean> newDb = new ArrayList<EcalendarTableDataBean>();

		// The code reads elements 0 to 4 as the current year, month, day, hour and minute.
		int[] nowTime = cn.ralvitor.ecalendar.manager.CalendarUtils.getCurrentDateTime();
		// Time of day in HHMM form: 14:05 becomes 1405.
		int nowHourMin = nowTime[3] * 100 + nowTime[4];
		for (EcalendarTableDataBean temp : dbList) {
			// Sub-categories 998 and 999, all-day events and line type 4 skip both the day check
			// and the time check.
			if (temp.subCatId == 998 || temp.subCatId == 999 || temp.isAllDay || temp.lineType == 4) {
				newDb.add(temp);
			} else {

				boolean filterFlag = false;
				if (temp.isNormal == 1)// 阳历判断
				{
					// A timed event must still fall on this day after the repeat rules moved its
					// start fields: by Gregorian day for solar events, by lunar day for lunar
					// ones.
					if (temp.startDate == newDay)
						filterFlag = true;
				} else {// 阴历判断
					if (temp.startDate == day2)
						filterFlag = true;
				}

				if (filterFlag) {
					// Events are dropped only when the queried day is today and their start time
					// is at or before now. At 1405, an event at 13:30 (1330) is dropped and one at
					// 14:30 (1430) is kept; other days keep everything.
					if (!(nowTime[0] == newYear && nowTime[1] == newMonth && nowTime[2] == newDay && nowHourMin >= (temp.startHour * 100 + temp.startMinute))) {
						// 大于当前时间的加入
						// 小于当前时间的则丢弃
						newDb.add(temp);
					}
				}
			}
		}
		dbList.clear();
		// Ordering follows EventDateComparator.
		Collections.sort(newDb, new EventDateComparator());
		return newDb;
	}
	/**
	 * 查询某天的日程
	 */
	public ArrayList<EcalendarTableDataBean> getDayEventsOpt(Context context, int newYear, int newMonth, int newDay, boolean isSolarRemind, boolean isQueryOneDay) {
		// Calls getDayEventsFull with the regular query and with type 4 rows included.
		return getDayEventsFull(context, newYear, newMonth, newDay, isSolarRemind, isQueryOneDay, false, false);
	}
	/**
	 * 查询某天的日程
	 */
	public ArrayList<EcalendarTableDataBean> getDayEventsFull(Context context, int newYear, int newMonth, int newDay, boolean isSolarRemind, boolean isQueryOneDay, boolean isAd, boolean isExcludeCyclePush) {
		// Works like getDayEvents, with a choice of two queries, a switch that drops type 4 rows
		// and extra-data parsing on each bean. In one-day mode, listOccurrences expands each bean
		// instead of the inline repeat rules.
		ArrayList<EcalendarTableDataBean> dbList = new ArrayList<EcalendarTableDataBean>();

		Calendar c1 = Calendar.getInstance();
		c1.set(newYear, newMonth - 1, newDay);
		int week = c1.get(Calendar.DAY_OF_WEEK) - 1;

		int days_ = cn.ralvitor.ecalendar.manager.CalendarUtils.getMonthDays(true, newYear, newMonth, 0);

		CnNongLiManager lnl = new CnNongLiManager();
		long[] lunars = lnl.calGongliToNongli(newYear, newMonth, newDay);
		int year2 = (int) lunars[0];
		int month2 = (int) lunars[1];
		int day2 = (int) lunars[2];
		int days2_ = cn.ralvitor.ecalendar.manager.CalendarUtils.getMonthDays(false, year2, month2, (int) lunars[6]);

		Cursor cursor;

		Calendar mc = Calendar.getInstance();
		mc.set(newYear, newMonth - 1, newDay, 00, 00, 59);
		long dStart = mc.getTimeInMillis();

		try {
			CalendarDatabase calendardb = CalendarDatabase.getInstance(context);
			if (isAd) {
				// isAd selects queryUpcomingAdEvents over queryUpcomingSolarEvents; both take
				// isSolarRemind and the day's solar and lunar dates.
				cursor = calendardb.queryUpcomingAdEvents(newYear, newMonth, newDay, year2, month2, day2, isSolarRemind);
			} else {
				cursor = calendardb.queryUpcomingSolarEvents(newYear, newMonth, newDay, year2, month2, day2, isSolarRemind);
			}
			if (cursor != null && cursor.moveToFirst()) {
				do {
					int type = cursor.getInt(5);
					int subcatid = cursor.getInt(28);
					// This continue runs before any bean is built for the row.
					if (isExcludeCyclePush && type == 4) {
						continue;
					}
					EcalendarTableDataBean bean = EcalendarDateHelper.createBean(type, subcatid);
					bean.eventId = cursor.getInt(0);
					bean.serverId = cursor.getString(1);
					bean.flag = cursor.getInt(2);
					bean.isSync = cursor.getInt(3);
					bean.txTime = cursor.getLong(4);
					bean.lineType = cursor.getInt(5);
					bean.title = cursor.getString(6);
					bean.note = cursor.getString(7);
					bean.catId = cursor.getInt(8);
					bean.isRing = cursor.getInt(9);
					bean.ring = cursor.getString(10);
					bean.isNormal = cursor.getInt(11);
					bean.startYear = cursor.getInt(12);
					bean.startMonth = cursor.getInt(13);
					bean.startDate = cursor.getInt(14);
					bean.startHour = cursor.getInt(15);
					bean.startMinute = cursor.getInt(16);
					bean.nextYear = cursor.getInt(17);
					bean.nextMonth = cursor.getInt(18);
					bean.nextDate = cursor.getInt(19);
					bean.nextHour = cursor.getInt(20);
					bean.nextMinute = cursor.getInt(21);
					bean.advanceMillis = cursor.getLong(22);
					bean.cycle = cursor.getInt(23);
					bean.cycleWeek = cursor.getInt(24);
					bean.data = cursor.getString(25);
					bean.otherData = cursor.getString(26);
					bean.updateTime = cursor.getLong(27);

					bean.subCatId = subcatid;

					bean.title = bean.title == null || TextUtils.isEmpty(bean.title.trim()) ? cn.ralvitor.ecalendar.manager.CalendarUtils.getCategoryName(context, bean.subCatId) : bean.title;
					// applyExtraData runs on the raw data string before the stop_date check, so it
					// runs even for rows that check later skips.
					bean.applyExtraData(bean.data);
					// For line types 8 and 1 the bean is cast to EcalendarTableDataRecordBean, so
					// createBean must return that class for them. A ClassCastException would reach
					// the outer catch and stop reading further rows.
					if (bean.lineType == 8 || bean.lineType == 1) {
						((EcalendarTableDataRecordBean)bean).formatTextWithTitle();
					}
					if (!TextUtils.isEmpty(bean.data)) {
						try {
							JSONObject jo = new JSONObject(bean.data);
							long stopDate;
							if (jo.has("stop_date")) {
								stopDate = jo.getLong("stop_date");
							} else {
								stopDate = 0;
							}
							if (stopDate > 0) {
								if (stopDate < dStart) {
									continue;
								}
							}
							bean.isAllDay = jo.optBoolean("isAllDayTask", false);
							if (!bean.isAllDay) {
								bean.isAllDay = jo.optInt("is_allday", 0) == 1;
							}
						} catch (Exception e) {
							// Parse errors are logged, and the row is kept with its default
							// isAllDay.
							cn.ralvitor.ecalendar.manager.CalendarUtils.log("e异常：" + e.getMessage());
						}
					}
					// Without isQueryOneDay the same per-rule matching as getDayEvents runs,
					// except that monthly repeats also set startYear to the queried year.
					if (!isQueryOneDay) {
						if (bean.isNormal == 1) { // 公历时
							switch (bean.cycle) {
							case 0:// 无重复
								if (bean.startDate == newDay && bean.startMonth == newMonth && bean.startYear == newYear) {
									dbList.add(bean);
								}
								break;
							case 1:// 每年
								if (bean.startDate > days_) {
									bean.startDate = days_;
								}
								if (bean.startYear <= newYear && bean.startMonth == newMonth && bean.startDate == newDay) {
									dbList.add(bean);
								}
								break;
							case 2:// 每月
								if (bean.startDate > days_) {
									bean.startDate = days_;
								}
								if (bean.startYear < newYear || (bean.startYear == newYear && bean.startMonth <= newMonth)) {
									if (bean.startDate == newDay) {
										bean.startYear = newYear;
										bean.startMonth = newMonth;
										dbList.add(bean);
									}
								}
								break;
							case 3:// 按星期
								if (EcalendarDateHelper.matchesWeekday(week, bean.cycleWeek)) {
									if (bean.startYear < newYear || (bean.startYear == newYear && (bean.startMonth < newMonth || (bean.startMonth == newMonth && bean.startDate <= newDay)))) {
										bean.startYear = newYear;
										bean.startMonth = newMonth;
										bean.startDate = newDay;
										dbList.add(bean);
									}
								}
								break;
							case 4:// 每隔几月
								if (bean.startDate > days_) {
									bean.startDate = days_;
								}
								if (bean.startYear < newYear || (bean.startYear == newYear && bean.startMonth <= newMonth)) {
									int ones = ((newYear - bean.startYear) * 12 + newMonth - bean.startMonth);
									if (bean.cycleWeek == 0) {
										bean.cycleWeek = 1;
									}
									if (ones % bean.cycleWeek == 0 && bean.startDate == newDay) {
										bean.startYear = newYear;
										bean.startMonth = newMonth;
										dbList.add(bean);
									}
								}
								break;
							case 5:// 每隔几天
								if (bean.startYear < newYear || (bean.startYear == newYear && (bean.startMonth < newMonth || (bean.startMonth == newMonth && bean.startDate <= newDay)))) {
									int[] datas = EcalendarDateHelper.calcRepeatDate(true, bean.startYear, bean.startMonth, bean.startDate, false, newYear, newMonth, newDay, 0, 0);
									int days = datas[0];
									if (bean.cycleWeek == 0) {
										bean.cycleWeek = 1;
									}
									if (days % bean.cycleWeek == 0) {
										bean.startYear = newYear;
										bean.startMonth = newMonth;
										bean.startDate = newDay;
										dbList.add(bean);
									}
								}
								break;
							case 6:// 每天
								if (bean.startYear < newYear || (bean.startYear == newYear && (bean.startMonth < newMonth || (bean.startMonth == newMonth && bean.startDate <= newDay)))) {
									bean.startYear = newYear;
									bean.startMonth = newMonth;
									bean.startDate = newDay;
									dbList.add(bean);
								}
								break;
							case 7:// 每几周
								if (bean.startYear < newYear || (bean.startYear == newYear && (bean.startMonth < newMonth || (bean.startMonth == newMonth && bean.startDate <= newDay)))) {
									int[] datas = EcalendarDateHelper.calcRepeatDate(true, bean.startYear, bean.startMonth, bean.startDate, false, newYear, newMonth, newDay, 0, 0);
									if (bean.cycleWeek == 0) {
										bean.cycleWeek = 1;
									}
									int weeks = datas[0] % (bean.cycleWeek * 7);
									if (weeks == 0) {
										bean.startYear = newYear;
										bean.startMonth = newMonth;
										bean.startDate = newDay;
										dbList.add(bean);
									}
								}
								break;
							}
						} else if (bean.isNormal == 0) {
							switch (bean.cycle) {
							case 0:// 无重复
								if (bean.startDate == day2 && bean.startMonth == month2 && bean.startYear == year2) {
									dbList.add(bean);
								}
								break;
							case 1:// 每年
								if (bean.startDate > days2_) {
									bean.startDate = days2_;
								}
								// Same exclusion as in getDayEvents for day 9 of a leap ninth
								// lunar month, written into the condition.
								if (bean.startYear <= year2 && bean.startMonth == month2 && bean.startDate == day2
										&& (lunars[6] != 1 || month2 != 9 || day2 != 9)) {
									dbList.add(bean);
								}
								break;
							case 2:// 每月
								if (bean.startDate > days2_) {
									bean.startDate = days2_;
								}
								if (bean.startYear < year2 || (bean.startYear == year2 && bean.startMonth <= month2)) {
									if (bean.startDate == day2) {
										bean.startYear = year2;
										bean.startMonth = month2;
										dbList.add(bean);
									}
								}
								break;
							}
						}
					} else {
						// In one-day mode, the list listOccurrences builds from the bean, the
						// day's solar and lunar dates and the leap flag is added in full.
						boolean foundIsSolarRemind = lunars[6] == 1;
						dbList.addAll(EcalendarDateHelper.listOccurrences(bean, newYear, newMonth, newDay, year2, month2, day2, foundIsSolarRemind));
					}

				} while (cursor.moveToNext());
			}
			if (cursor != null)
				cursor.close();
			// Holiday notices are left out of ad queries.
			if (!isAd) {
				fillDayNotices(context, newYear, newMonth, newDay, dbList);
			}
		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}

		ArrayList<EcalendarTableDataBean> newDb = new ArrayList<EcalendarTableDataBean>();

		int[] nowTime = cn.ralvitor.ecalendar.manager.CalendarUtils.getCurrentDateTime();
		int nowHourMin = nowTime[3] * 100 + nowTime[4];
		for (EcalendarTableDataBean temp : dbList) {
			if (temp.subCatId == 998 || temp.subCatId == 999 || temp.isAllDay || temp.lineType == 4) {
				newDb.add(temp);
			} else {

				boolean filterFlag = false;
				if (temp.isNormal == 1)// 阳历判断
				{
					// A matching nextDate also places the event on this day.
					if (temp.startDate == newDay || temp.nextDate == newDay)
						filterFlag = true;
				} else {// 阴历判断
					if (temp.startDate == day2 || temp.nextDate == day2)
						filterFlag = true;
				}

				// In one-day mode the day check is skipped, but the past-time check for today
				// still applies.
				if (filterFlag || isQueryOneDay) {
					if (!(nowTime[0] == newYear && nowTime[1] == newMonth && nowTime[2] == newDay && nowHourMin >= (temp.startHour * 100 + temp.startMinute))) {
						// 大于当前时间的加入
						// 小于当前时间的则丢弃
						newDb.add(temp);
					}
				}
			}
		}
		dbList.clear();
		Collections.sort(newDb, new EventDateComparator());
		return newDb;
	}

	/**
	 * Adds the month's holiday notices whose startDate is this day, and assigns both fields as a
	 * side effect.
	 */
	private void fillDayNotices(Context context, int newYear, int newMonth, int newDay, ArrayList<EcalendarTableDataBean> dbList) {
		settingsManager = AppPreferences.getInstance(context);
		preferenceManager = AppSettings.getInstance(context);
		ArrayList<EcalendarNoticeLightBean> nl = cn.ralvitor.ecalendar.manager.HolidayManager.getHolidayNotices(context, newYear, newMonth);
		if (nl != null) {
			for (EcalendarNoticeLightBean bean:nl){
				if (bean.startDate == newDay){
					dbList.add(bean);
				}
			}
		}
	}


	/**
	 * Orders day lists by rank, then by time. Entries outside sub-categories 998/999 come before
	 * those inside; timed entries before all-day ones; and line types other than 4 before type 4.
	 * Within the same rank, later start times come first, so 14:00 precedes 09:30, and equal times
	 * compare as 0.
	 */
	private class EventDateComparator implements Comparator<EcalendarTableDataBean> {

		@Override
		public int compare(EcalendarTableDataBean lhs, EcalendarTableDataBean rhs) {
			return compareTasks(lhs, rhs);
		}
		/**
		 * A positive result places task1 after task2. For example, task1 all-day against task2 at
		 * 9:00 returns 1.
		 */
		public int compareTasks(EcalendarTableDataBean task1, EcalendarTableDataBean task2) {
			if ((task1.subCatId == 998 || task1.subCatId == 999) && !(task2.subCatId == 998 || task2.subCatId == 999)) {
				return 1;
			} else if (!(task1.subCatId == 998 || task1.subCatId == 999) && (task2.subCatId == 998 || task2.subCatId == 999)) {
				return -1;
			} else if (task1.isAllDay && !task2.isAllDay) {
				return 1;
			} else if (!task1.isAllDay && task2.isAllDay) {
				return -1;
			} else if (task1.lineType == 4 && task2.lineType != 4) {
				return 1;
			} else if (task2.lineType == 4 && task1.lineType != 4) {
				return -1;
			} else if (task1.startHour > task2.startHour) {
				return -1;
			} else if (task1.startHour < task2.startHour) {
				return 1;
			} else if (task1.startMinute > task2.startMinute) {
				return -1;
			} else if (task1.startMinute < task2.startMinute) {
				return 1;
			} else {
				return 0;
			}
		}
	}
}
