/*
 * Maps a calendar date, and for two of the methods an hour, to stem-branch strings. The hour
 * methods turn the clock hour into one of twelve two-hour slots and convert the date with
 * CnNongLiManager, first through nongliToGongli when isGarlendar is false. They take the day's
 * cyclical string from element 5 of the calGongliToNongli result and use its first character to
 * pick one of five rows in a 5×12 table of string resource ids, which ApplicationManager resolves.
 * getGanZhiDate joins the cyclicalm strings of elements 3, 4 and 5, and getCurrentShiChenIndex
 * applies the same slot mapping to the device clock. No state is shared between calls, and each
 * call makes its own CnNongLiManager.
 */
package cn.ralvitor.ecalendar.manager;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;

import java.util.Calendar;

public class GanZhiUtil {

	/**
	 * Takes the hour as text whose first two characters are the hour, so "14:30" gives 14, and
	 * returns an empty string when the hour or the day string cannot be mapped.
	 */
	public static String getHourGanZhi(boolean isGarlendar, int calendar_year, int calendar_month, int calendar_day, String now_hour) {

		// Rows are chosen by the day's first character, with two characters sharing each row, and
		// columns by the two-hour slot index; for example row 2, column 7 is R.string.yimo_str.
		// The table is rebuilt on every call.
		int[][] dayGanZhiStrArray = {
				{ R.string.jiazi_str, R.string.yichou_str, R.string.binyin_str, R.string.dinmao_str, R.string.wuchen_str, R.string.jisi_str, R.string.gengwu_str,
						R.string.xinmo_str, R.string.renshen_str, R.string.kuiyou_str, R.string.jiasi_str, R.string.yihai_str },
				{ R.string.binzi_str, R.string.dinchou_str, R.string.wuyin_str, R.string.jimao_str, R.string.gengchen_str, R.string.xinsi_str, R.string.renwu_str,
						R.string.kuimo_str, R.string.jiashen_str, R.string.yiyou_str, R.string.binsi_str, R.string.dinhai_str },
				{ R.string.wuzi_str, R.string.jichou_str, R.string.gengyin_str, R.string.xinmao_str, R.string.renchen_str, R.string.kuisi_str, R.string.jiawu_str,
						R.string.yimo_str, R.string.binshen_str, R.string.dinyou_str, R.string.wusi_str, R.string.jihai_str },
				{ R.string.gengzi_str, R.string.xinchou_str, R.string.renyin_str, R.string.kuimao_str, R.string.jiachen_str, R.string.yisi_str, R.string.binwu_str,
						R.string.dinmo_str, R.string.wushen_str, R.string.jiyou_str, R.string.gengsi_str, R.string.xinhai_str },
				{ R.string.renzi_str, R.string.kuichou_str, R.string.jiayin_str, R.string.yimao_str, R.string.binchen_str, R.string.dinsi_str, R.string.wuwu_str,
						R.string.jimo_str, R.string.gengshen_str, R.string.xinyou_str, R.string.rensi_str, R.string.kuihai_str } };
		CnNongLiManager mCnNongLiManager = new CnNongLiManager();

		// 获取时辰干支字符串
		int hourIndex = 0;
		// Stays 0, which falls into slot 0, when now_hour is null, empty, contains "-1" or fails
		// to parse; a parse failure is only logged.
		int hour = 0;
		try {
			if (!StringUtils.isEmptyOrNull(now_hour) && !now_hour.contains("-1")) {
				// substring(0, 2) throws for a one-character string, so "9" is caught and treated
				// as hour 0, while "09" parses to 9.
				hour = Integer.parseInt(now_hour.substring(0, 2));
			}
		} catch (Exception ex) {
			Logger.log("now_hour invalid value" + ex.getMessage());
		}

		// Slot 0 spans 23:00 to 00:59, and every later slot n starts at odd hour 2n−1 and covers
		// two hours, so hour 14 gives (14 + 1) / 2 = 7. Hours below 0 or above 24 reach the else
		// branch.
		if ((hour >= 23 && hour <= 24) || (hour >= 0 && hour < 1)) {
			hourIndex = 0;
		} else if (hour >= 1 && hour < 3) {
			hourIndex = 1;
		} else if (hour >= 3 && hour < 5) {
			hourIndex = 2;
		} else if (hour >= 5 && hour < 7) {
			hourIndex = 3;
		} else if (hour >= 7 && hour < 9) {
			hourIndex = 4;
		} else if (hour >= 9 && hour < 11) {
			hourIndex = 5;
		} else if (hour >= 11 && hour < 13) {
			hourIndex = 6;
		} else if (hour >= 13 && hour < 15) {
			hourIndex = 7;
		} else if (hour >= 15 && hour < 17) {
			hourIndex = 8;
		} else if (hour >= 17 && hour < 19) {
			hourIndex = 9;
		} else if (hour >= 19 && hour < 21) {
			hourIndex = 10;
		} else if (hour >= 21 && hour < 23) {
			hourIndex = 11;
		} else {
			Logger.log("now_hour invalid value");
			return "";
		}

		long gongliDate[] = null;
		// When isGarlendar is false, the inputs are passed through nongliToGongli, and its first
		// three elements replace year, month and day before calGongliToNongli runs.
		if (!isGarlendar) {
			gongliDate = mCnNongLiManager.nongliToGongli(calendar_year, calendar_month, calendar_day, false);
			calendar_year = (int) gongliDate[0];
			calendar_month = (int) gongliDate[1];
			calendar_day = (int) gongliDate[2];
		}
		long nongliDate[] = mCnNongLiManager.calGongliToNongli(calendar_year, calendar_month, calendar_day);
		// Element 5 is the same value that getGanZhiDate passes to cyclicalm for its day part.
		String everyDayStr = mCnNongLiManager.cyclicalm((int) nongliDate[5]);
		if (StringUtils.isEmptyOrNull(everyDayStr)) {
			return "";
		}

		int dayIndex = 0;
		// Each branch tests two possible leading characters and maps both to one table row; a
		// string starting with any other character returns an empty string.
		if (everyDayStr.startsWith("\u7532") || everyDayStr.startsWith("\u5df1")) {
			dayIndex = 0;
		} else if (everyDayStr.startsWith("\u4e59") || everyDayStr.startsWith("\u5e9a")) {
			dayIndex = 1;
		} else if (everyDayStr.startsWith("\u4e19") || everyDayStr.startsWith("\u8f9b")) {
			dayIndex = 2;
		} else if (everyDayStr.startsWith("\u4e01") || everyDayStr.startsWith("\u58ec")) {
			dayIndex = 3;
		} else if (everyDayStr.startsWith("\u620a") || everyDayStr.startsWith("\u7678")) {
			dayIndex = 4;
		} else {
			Logger.log("dayStr invalid value");
			return "";
		}

		// Both the row and the column were range-checked above, so the lookup stays inside the
		// 5×12 table.
		return ApplicationManager.getInstance().getString(dayGanZhiStrArray[dayIndex][hourIndex]);
	}

	/**
	 * Does the same lookup as getHourGanZhi but with a numeric hour; -1 is treated as hour 0, and
	 * other values outside 0 to 24 return an empty string.
	 */
	public static String getHourGanZhiByHour(boolean isGarlendar, int calendar_year, int calendar_month, int calendar_day, int hour) {

		int[][] dayGanZhiStrArray = {
				{ R.string.jiazi_str, R.string.yichou_str, R.string.binyin_str, R.string.dinmao_str, R.string.wuchen_str, R.string.jisi_str, R.string.gengwu_str,
						R.string.xinmo_str, R.string.renshen_str, R.string.kuiyou_str, R.string.jiasi_str, R.string.yihai_str },
				{ R.string.binzi_str, R.string.dinchou_str, R.string.wuyin_str, R.string.jimao_str, R.string.gengchen_str, R.string.xinsi_str, R.string.renwu_str,
						R.string.kuimo_str, R.string.jiashen_str, R.string.yiyou_str, R.string.binsi_str, R.string.dinhai_str },
				{ R.string.wuzi_str, R.string.jichou_str, R.string.gengyin_str, R.string.xinmao_str, R.string.renchen_str, R.string.kuisi_str, R.string.jiawu_str,
						R.string.yimo_str, R.string.binshen_str, R.string.dinyou_str, R.string.wusi_str, R.string.jihai_str },
				{ R.string.gengzi_str, R.string.xinchou_str, R.string.renyin_str, R.string.kuimao_str, R.string.jiachen_str, R.string.yisi_str, R.string.binwu_str,
						R.string.dinmo_str, R.string.wushen_str, R.string.jiyou_str, R.string.gengsi_str, R.string.xinhai_str },
				{ R.string.renzi_str, R.string.kuichou_str, R.string.jiayin_str, R.string.yimao_str, R.string.binchen_str, R.string.dinsi_str, R.string.wuwu_str,
						R.string.jimo_str, R.string.gengshen_str, R.string.xinyou_str, R.string.rensi_str, R.string.kuihai_str } };
		CnNongLiManager mCnNongLiManager = new CnNongLiManager();

		// 获取时辰干支字符串
		int hourIndex = 0;
		// Maps -1 onto slot 0; without this step it would reach the else branch and return an
		// empty string.
		if (hour == -1) {
			hour = 0;
		}
		if ((hour >= 23 && hour <= 24) || (hour >= 0 && hour < 1)) {
			hourIndex = 0;
		} else if (hour >= 1 && hour < 3) {
			hourIndex = 1;
		} else if (hour >= 3 && hour < 5) {
			hourIndex = 2;
		} else if (hour >= 5 && hour < 7) {
			hourIndex = 3;
		} else if (hour >= 7 && hour < 9) {
			hourIndex = 4;
		} else if (hour >= 9 && hour < 11) {
			hourIndex = 5;
		} else if (hour >= 11 && hour < 13) {
			hourIndex = 6;
		} else if (hour >= 13 && hour < 15) {
			hourIndex = 7;
		} else if (hour >= 15 && hour < 17) {
			hourIndex = 8;
		} else if (hour >= 17 && hour < 19) {
			hourIndex = 9;
		} else if (hour >= 19 && hour < 21) {
			hourIndex = 10;
		} else if (hour >= 21 && hour < 23) {
			hourIndex = 11;
		} else {
			Logger.log("now_hour invalid value");
			return "";
		}

		long gongliDate[] = null;
		if (!isGarlendar) {
			gongliDate = mCnNongLiManager.nongliToGongli(calendar_year, calendar_month, calendar_day, false);
			calendar_year = (int) gongliDate[0];
			calendar_month = (int) gongliDate[1];
			calendar_day = (int) gongliDate[2];
		}
		// From here on the steps match getHourGanZhi, so any change to the date conversion or the
		// row mapping has to be made in both methods.
		long nongliDate[] = mCnNongLiManager.calGongliToNongli(calendar_year, calendar_month, calendar_day);
		String dayStr = mCnNongLiManager.cyclicalm((int) nongliDate[5]);
		if (StringUtils.isEmptyOrNull(dayStr)) {
			return "";
		}
		int dayIndex = 0;
		if (dayStr.startsWith("\u7532") || dayStr.startsWith("\u5df1")) {
			dayIndex = 0;
		} else if (dayStr.startsWith("\u4e59") || dayStr.startsWith("\u5e9a")) {
			dayIndex = 1;
		} else if (dayStr.startsWith("\u4e19") || dayStr.startsWith("\u8f9b")) {
			dayIndex = 2;
		} else if (dayStr.startsWith("\u4e01") || dayStr.startsWith("\u58ec")) {
			dayIndex = 3;
		} else if (dayStr.startsWith("\u620a") || dayStr.startsWith("\u7678")) {
			dayIndex = 4;
		} else {
			Logger.log("dayStr invalid value");
			return "";
		}

		return ApplicationManager.getInstance().getString(dayGanZhiStrArray[dayIndex][hourIndex]);
	}

	/**
	 * 获得指定日期的干支日期，isInfo 为 true 时附带年、月、日字样
	 */
	public static String getGanZhiDate(boolean isGarlendar, int calendar_year, int calendar_month, int calendar_day, boolean isInfo) {
		StringBuilder sBuilder = new StringBuilder();
		CnNongLiManager mCnNongLiManager = new CnNongLiManager();
		if (!isGarlendar) {
			long gongliDate[] = mCnNongLiManager.nongliToGongli(calendar_year, calendar_month, calendar_day, false);
			calendar_year = (int) gongliDate[0];
			calendar_month = (int) gongliDate[1];
			calendar_day = (int) gongliDate[2];
		}
		// Elements 3, 4 and 5 of the result are passed to cyclicalm for the year, month and day
		// parts.
		long nongliDate[] = mCnNongLiManager.calGongliToNongli(calendar_year, calendar_month, calendar_day);
		String now_year = mCnNongLiManager.cyclicalm((int) nongliDate[3]);
		String now_month = mCnNongLiManager.cyclicalm((int) nongliDate[4]);
		String now_day = mCnNongLiManager.cyclicalm((int) nongliDate[5]);
		// Each part is followed by two spaces, so the result always ends with two trailing spaces;
		// for example, parts A, B and C give "A年  B月  C日  " with isInfo and "A  B  C  " without
		// it.
		if (isInfo) {
			sBuilder.append(now_year).append("年  ");
			sBuilder.append(now_month).append("月  ");
			sBuilder.append(now_day).append("日  ");
		} else {
			sBuilder.append(now_year).append("  ");
			sBuilder.append(now_month).append("  ");
			sBuilder.append(now_day).append("  ");
		}
		return sBuilder.toString();
	}

	/**
	 * Returns the slot index, 0 to 11, for the current hour in the device's default time zone,
	 * using the same slot boundaries as the hour methods, so hours 23 and 0 both give 0.
	 */
	public static int getCurrentShiChenIndex() {
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		if ((hour >= 23 && hour <= 24) || (hour >= 0 && hour < 1)) {
			return 0;
		} else if (hour >= 1 && hour < 3) {
			return 1;
		} else if (hour >= 3 && hour < 5) {
			return 2;
		} else if (hour >= 5 && hour < 7) {
			return 3;
		} else if (hour >= 7 && hour < 9) {
			return 4;
		} else if (hour >= 9 && hour < 11) {
			return 5;
		} else if (hour >= 11 && hour < 13) {
			return 6;
		} else if (hour >= 13 && hour < 15) {
			return 7;
		} else if (hour >= 15 && hour < 17) {
			return 8;
		} else if (hour >= 17 && hour < 19) {
			return 9;
		} else if (hour >= 19 && hour < 21) {
			return 10;
		} else if (hour >= 21 && hour < 23) {
			return 11;
		}
		// HOUR_OF_DAY runs from 0 to 23 and every value matches a branch above; this fallback
		// gives the same slot as midnight.
		return 0;
	}
}
