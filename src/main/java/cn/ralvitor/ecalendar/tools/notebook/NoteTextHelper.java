/*
 * Turns notebook and schedule fields into display strings and converts between the stored
 * encodings of repeats and reminders. Dates pass from formatDate through formatDateWithYear into
 * formatDateFull, which, like formatDateShort, picks solar or lunar text and reads lunar names
 * from CnNongLiManager and LunarCalendarHelper. Reminder offsets, in seconds, become labels from
 * the notice_name arrays, flag arrays that flagsToReminders turns back into offsets, or
 * formatAdvanceTime text; getReminderSummary picks among these per record. Repeat helpers remap
 * code and parameter pairs and parse semicolon-separated FREQ/BYDAY rule strings into a record's
 * cycle and cycleWeek. Much of the text comes from the one static resources field.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataRecordBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataFlightBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.PeopleItem;
import cn.ralvitor.ecalendar.tools.lunar.LunarCalendarHelper;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoteTextHelper {

	/**
	 * Read once when the class loads, so ApplicationManager.appContext must be set before first use.
	 */
	private static Resources resources = ApplicationManager.appContext.getResources();

	/**
	 * 格式化日期 yyyy年M月d日 yyyy年一月初一
	 */
	public static String formatDate(int year, int month, int date, boolean isSolar) {
		// Always picks the Chinese unit strings rather than "-" separators.
		return formatDateWithYear(year, month, date, isSolar, true);
	}

	/**
	 * 格式化日期 yyyy年M月d日 yyyy年一月初一
	 */
	public static String formatDateWithYear(int year, int month, int date, boolean isSolar, boolean isChinese) {
		// getMonthIndex receives leap_month 0 for every call made through this method and
		// formatDate.
		return formatDateFull(year, month, date, isSolar, isChinese, 0);
	}

	/**
	 * 格式化日期 yyyy年M月d日 yyyy年一月初一
	 */
	public static String formatDateFull(int year, int month, int date, boolean isSolar, boolean isChinese, int leap_month) {
		// For solar dates a year of 0 or less means no year is shown: with isChinese the month and
		// day are followed by the str_month and str_day units, otherwise they are joined by "-".
		// Month and day pass through CalendarUtils.formatTwoDigits in every solar branch.
		String sMore = null;
		if (isSolar) {
			if (year <= 0) {
				if (isChinese)
					sMore = CalendarUtils.formatTwoDigits(month) + resources.getString(R.string.str_month) + CalendarUtils.formatTwoDigits(date) + resources.getString(R.string.str_day);
				else
					sMore = CalendarUtils.formatTwoDigits(month) + "-" + CalendarUtils.formatTwoDigits(date);
			} else {
				if (isChinese)
					sMore = year + resources.getString(R.string.str_year) + CalendarUtils.formatTwoDigits(month) + resources.getString(R.string.str_month) + CalendarUtils.formatTwoDigits(date) + resources.getString(R.string.str_day);
				else
					sMore = year + "-" + CalendarUtils.formatTwoDigits(month) + "-" + CalendarUtils.formatTwoDigits(date);
			}
		} else {
			String sMonth = "";
			String sDay = "";
			// A lunar date with a month or day of 0 or less yields the empty string rather than a
			// partial name.
			if (month <= 0 || date <= 0) {
				sMore = "";
			} else {
				// The clamps keep the table indices month-1 and date-1 at most 11 and 29; for
				// example day 31 is read as lunarDate[29], the same name as day 30.
				if (month > 12) {
					month = 12;
				}
				if (date > 30) {
					date = 30;
				}
				sMonth = CnNongLiManager.lunarMonth[month - 1];
				sDay = CnNongLiManager.lunarDate[date - 1];
				// Without a year the month name comes from lunarMonth; with a year it comes from
				// that year's own name list, at the index getMonthIndex computes from year, month
				// and leap_month.
				if (year <= 0) {
					sMore = sMonth + sDay;
				} else {
					String[] monthNames = LunarCalendarHelper.getMonthNames(year);
					String sYearUnit = resources.getString(R.string.str_year);
					String sMonthName = monthNames[LunarCalendarHelper.getMonthIndex(year, month, leap_month)];
					sMore = year + sYearUnit + sMonthName + sDay;
				}
			}
		}
		return sMore;
	}

	/**
	 * 格式化日期，不含年份数字 年M月d日 年一月初一
	 */
	public static String formatDateShort(int year, int month, int date, boolean isSolar, boolean isChinese, int leap_month) {
		// Follows the same branches as formatDateFull but leaves out the year number: with a year
		// above 0 only the str_year unit, or for non-Chinese solar text the leading "-", stands
		// where the number would be.
		String sMore = null;
		if (isSolar) {
			if (year <= 0) {
				if (isChinese)
					sMore = CalendarUtils.formatTwoDigits(month) + resources.getString(R.string.str_month) + CalendarUtils.formatTwoDigits(date) + resources.getString(R.string.str_day);
				else
					sMore = CalendarUtils.formatTwoDigits(month) + "-" + CalendarUtils.formatTwoDigits(date);
			} else {
				if (isChinese)
					sMore = resources.getString(R.string.str_year) + CalendarUtils.formatTwoDigits(month) + resources.getString(R.string.str_month) + CalendarUtils.formatTwoDigits(date) + resources.getString(R.string.str_day);
				else
					sMore = "-" + CalendarUtils.formatTwoDigits(month) + "-" + CalendarUtils.formatTwoDigits(date);
			}
		} else {
			String sMonth = "";
			String sDay = "";
			if (month <= 0 || date <= 0) {
				sMore = "";
			} else {
				if (month > 12) {
					month = 12;
				}
				if (date > 30) {
					date = 30;
				}
				sMonth = CnNongLiManager.lunarMonth[month - 1];
				sDay = CnNongLiManager.lunarDate[date - 1];
				if (year <= 0) {
					sMore = sMonth + sDay;
				} else {
					String[] monthNames = LunarCalendarHelper.getMonthNames(year);
					String sYearUnit = resources.getString(R.string.str_year);
					String sMonthName = monthNames[LunarCalendarHelper.getMonthIndex(year, month, leap_month)];
					sMore = sYearUnit + sMonthName + sDay;
				}
			}
		}
		return sMore;
	}

	public static String getWeekdayName(int year, int month, int date, boolean isSolar) {
		// Calendar.getInstance starts at the current moment and set changes only year, month and
		// day, so the time of day is kept; the month is shifted to Calendar's 0-based months.
		// Lunar input is first converted with nongliToGongli, whose result holds year, month and
		// day at indices 0 to 2.
		Calendar c = Calendar.getInstance();
		if (isSolar) {
			c.set(year, month - 1, date);
		} else {
			CnNongLiManager lm = new CnNongLiManager();
			long[] lGongli = lm.nongliToGongli(year, month, date, false);
			c.set((int) lGongli[0], (int) lGongli[1] - 1, (int) lGongli[2]);
		}
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so each case reads zhouX at index
		// day-1 and entry 0 of that array is the one shown for Sunday.
		int day = c.get(Calendar.DAY_OF_WEEK);
		String result = "";
		final String[] zhou = resources.getStringArray(R.array.zhouX);
		switch (day) {
		case 1:
			result = zhou[0];
			break;
		case 2:
			result = zhou[1];
			break;
		case 3:
			result = zhou[2];
			break;
		case 4:
			result = zhou[3];
			break;
		case 5:
			result = zhou[4];
			break;
		case 6:
			result = zhou[5];
			break;
		case 7:
			result = zhou[6];
			break;
		}
		return result;
	}

	/**
	 * Builds a seven-character string with "1" only at position dayOfWeek and "0" elsewhere, then
	 * hands it to CalendarUtils.parseBinaryString; for example 2 gives "0010000", and any value
	 * outside 0 to 6 gives "0000000".
	 */
	public static int weekdayMask(int dayOfWeek) {
		int[] weekRepeat = new int[7];
		switch (dayOfWeek) {
		case 0:
			weekRepeat[0] = 1;
			break;
		case 1:
			weekRepeat[1] = 1;
			break;
		case 2:
			weekRepeat[2] = 1;
			break;
		case 3:
			weekRepeat[3] = 1;
			break;
		case 4:
			weekRepeat[4] = 1;
			break;
		case 5:
			weekRepeat[5] = 1;
			break;
		case 6:
			weekRepeat[6] = 1;
			break;
		}
		StringBuilder sb = new StringBuilder();
		for (int j = 0; j < weekRepeat.length; j++) {
			if (weekRepeat[j] == 1) {
				sb.append("1");
			} else {
				sb.append("0");
			}
		}
		return CalendarUtils.parseBinaryString(sb.toString());
	}

	/**
	 * Translates a code with its day and week-of-month values into a {repeatCode, repeatParam}
	 * pair; codes not listed, such as 6, fall to the default and give {0, 0}.
	 */
	public static int[] mapRepeatCode(int code, int dayOfMonth, int weekOfMonth) {
		int repeatCode = 0;
		int repeatParam = 0;
		switch (code) {
		case 0:
			repeatCode = 0;
			repeatParam = 0;
			break;
		case 1:
			repeatCode = 1;
			repeatParam = 0;
			break;
		case 2:
			// Code 2 becomes repeat code 4 only when weekOfMonth is 1 and dayOfMonth is not 0,
			// with the parameter shifted up by one: mapRepeatCode(2, 3, 1) returns {4, 4}, while
			// mapRepeatCode(2, 0, 1) returns {2, 0}.
			if (weekOfMonth == 1 && dayOfMonth != 0) {
				repeatCode = 4;
				repeatParam = dayOfMonth + 1;
			} else {
				repeatCode = 2;
				repeatParam = 0;
			}
			break;
		case 3:
			repeatCode = 3;
			// Code 3 converts a single weekday index from 0 to 6 into its mask through weekdayMask
			// before storing it.
			repeatParam = weekdayMask(dayOfMonth);
			break;
		case 4:
			repeatCode = 5;
			repeatParam = dayOfMonth + 1;
			break;
		case 5:
			// 参数原样保留
			repeatCode = 3;
			repeatParam = dayOfMonth;
			break;
		case 7:
			repeatCode = 7;
			repeatParam = dayOfMonth + 1;
			break;
		default:
			break;
		}
		return new int[] { repeatCode, repeatParam };
	}

	/**
	 * Repeat code 4 becomes 2, 3 becomes 5 and 5 becomes 4, and the parameter drops by one for
	 * every code except 3; the result is then clamped at 0. For example {4, 4} becomes {2, 3}, and
	 * {0, 0} becomes {0, -1} and then {0, 0}.
	 */
	public static int[] adjustRepeatCode(int repeatCode, int repeatParam) {
		if (repeatCode == 4) {
			repeatCode = 2;
			repeatParam -= 1;
		} else if (repeatCode == 3) {
			repeatCode = 5;
		} else if (repeatCode == 5) {
			repeatCode = 4;
			repeatParam -= 1;
		} else {
			repeatParam -= 1;
		}

		if (repeatParam < 0) {
			repeatParam = 0;
		}

		return new int[] { repeatCode, repeatParam };
	}

	/**
	 * Reads column 4 of the first matching group row; a missing row, null cursor or empty name all
	 * fall back to the defaultgroup string. The cursor is closed whether or not a row was found.
	 */
	public static String getGroupName(Context context, int groupId) {
		String groupName = "";
		CalendarDatabase db = CalendarDatabase.getInstance(context);
		Cursor cursor = db.queryNoteBookGroupById(groupId);
		if (cursor != null && cursor.moveToFirst()) {
			groupName = cursor.getString(4);
		}
		if (cursor != null) {
			cursor.close();
		}
		if (TextUtils.isEmpty(groupName)) {
			groupName = context.getResources().getString(R.string.defaultgroup);
		}
		return groupName;
	}

	/**
	 * Concatenates "航班", the flight field, the departure city, "-" and the destination city;
	 * flight.from and flight.dst are dereferenced without checks, so both must be set. A null
	 * flight gives "".
	 */
	public static String getFlightDescription(DataFlightBean flight) {
		if (flight != null) {
			StringBuilder sb = new StringBuilder();
			sb.append("航班");
			sb.append(flight.fight);
			sb.append(flight.from.city);
			sb.append("-");
			sb.append(flight.dst.city);
			return sb.toString();
		}
		return "";
	}

	/**
	 * url must be non-null. The query is cut off before decoding, so an encoded "%3F" in the path
	 * is not taken as the separator; a decoding failure is logged and the raw text kept. The part
	 * after the last "/" is returned, or the whole string when there is none, since lastIndexOf
	 * gives -1: "/files/a%20b.jpg?v=2" yields "a b.jpg".
	 */
	public static String getFileNameFromUrl(String url) {
		if (url.contains("?")) {
			url = url.substring(0, url.indexOf("?"));
		}
		try {
			url = URLDecoder.decode(url, "utf-8");
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return url.substring(url.lastIndexOf("/") + 1);
	}

	/**
	 * Offsets are in seconds and only exact matches get a fixed label: negative reads index 0, 0
	 * index 1, and one, two, three and seven days indices 2 to 5; anything else, such as 12 hours,
	 * is spelled out by formatAdvanceTime.
	 */
	public static String getAllDayReminderText(long advanceTime) {
		String[] allDayReminderTime = resources.getStringArray(R.array.notice_name_arr_allday);
		if (advanceTime < 0) {
			return allDayReminderTime[0];
		} else if (advanceTime == 0) {
			return allDayReminderTime[1];
		} else if (advanceTime == 24 * 3600) {
			return allDayReminderTime[2];
		} else if (advanceTime == 2 * 24 * 3600) {
			return allDayReminderTime[3];
		} else if (advanceTime == 3 * 24 * 3600) {
			return allDayReminderTime[4];
		} else if (advanceTime == 7 * 24 * 3600) {
			return allDayReminderTime[5];
		} else {
			return formatAdvanceTime(advanceTime);
		}
	}

	/**
	 * Arrays.sort reorders the caller's array in place, which puts any negative value first so the
	 * loop adds array[0] and stops. Only the first array.length offsets are read. Each known
	 * offset adds its label and "，", with the tiqian prefix written once before the first
	 * recognised positive one; unknown offsets add nothing. For {3600, 300} the text is tiqian,
	 * min_5, "，", hour_1 once the final comma is cut. Any exception, such as a null array, returns
	 * "".
	 */
	public static String getReminderText(long[] advance) {
		try {
			String[] array = resources.getStringArray(R.array.notice_name_arr);
			int size = advance.length > array.length ? array.length : advance.length;
			boolean isShowTiqian = false;
			if (advance.length > 0) {
				Arrays.sort(advance);
			}
			String text = "";
			for (int i = 0; i < size; i++) {
				if (advance[i] < 0) {
					text += array[0] + "，";
					break;
				} else if (advance[i] == 0) {
					text += array[1] + "，";
				} else {
					if (advance[i] == 5 * 60) {
						if (!isShowTiqian) {
							text += resources.getString(R.string.tiqian);
							isShowTiqian = true;
						}
						text += resources.getString(R.string.min_5) + "，";
					} else if (advance[i] == 15 * 60) {
						if (!isShowTiqian) {
							text += resources.getString(R.string.tiqian);
							isShowTiqian = true;
						}
						text += resources.getString(R.string.min_15) + "，";
					} else if (advance[i] == 30 * 60) {
						if (!isShowTiqian) {
							text += resources.getString(R.string.tiqian);
							isShowTiqian = true;
						}
						text += resources.getString(R.string.min_30) + "，";
					} else if (advance[i] == 1 * 3600) {
						if (!isShowTiqian) {
							text += resources.getString(R.string.tiqian);
							isShowTiqian = true;
						}
						text += resources.getString(R.string.hour_1) + "，";
					} else if (advance[i] == 1 * 24 * 3600) {
						if (!isShowTiqian) {
							text += resources.getString(R.string.tiqian);
							isShowTiqian = true;
						}
						text += resources.getString(R.string.day_1) + "，";
					} else if (advance[i] == 2 * 24 * 3600) {
						if (!isShowTiqian) {
							text += resources.getString(R.string.tiqian);
							isShowTiqian = true;
						}
						text += resources.getString(R.string.day_2) + "，";
					} else if (advance[i] == 3 * 24 * 3600) {
						if (!isShowTiqian) {
							text += resources.getString(R.string.tiqian);
							isShowTiqian = true;
						}
						text += resources.getString(R.string.day_3) + "，";
					}
				}
			}
			// When nothing matched, including an empty array, the text falls back to array[1];
			// otherwise the trailing comma is removed.
			if (TextUtils.isEmpty(text)) {
				text = array[1];
			} else {
				text = text.substring(0, text.length() - 1);
			}
			return text;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The same exact-match lookup as getAllDayReminderText but for timed items: 5, 15 and 30
	 * minutes, one hour and one to three days map to indices 2 to 8 of notice_name_arr, the order
	 * remindersToFlags also uses for its slots.
	 */
	public static String getTimedReminderText(long advanceTime) {
		String[] reminderTime = resources.getStringArray(R.array.notice_name_arr);
		if (advanceTime < 0) {
			return reminderTime[0];
		} else if (advanceTime == 0) {
			return reminderTime[1];
		} else if (advanceTime == 5 * 60) {
			return reminderTime[2];
		} else if (advanceTime == 15 * 60) {
			return reminderTime[3];
		} else if (advanceTime == 1800) {
			return reminderTime[4];
		} else if (advanceTime == 3600) {
			return reminderTime[5];
		} else if (advanceTime == 24 * 3600) {
			return reminderTime[6];
		} else if (advanceTime == 2 * 24 * 3600) {
			return reminderTime[7];
		} else if (advanceTime == 3 * 24 * 3600) {
			return reminderTime[8];
		} else {
			return formatAdvanceTime(advanceTime);
		}
	}

	/**
	 * Splits seconds into the two largest units with integer division: 90000 gives "提前1天1小时", 5400
	 * gives "提前1小时30分钟" and 90 gives "提前1分钟". Zero or negative gives "不提醒".
	 */
	public static String formatAdvanceTime(long advanceTime) {
		String advance = "";
		if (advanceTime >= 24 * 3600) {
			advance = "提前" + (advanceTime / (24 * 3600)) + "天";
			advance += advanceTime % (24 * 3600) == 0 ? "" : (advanceTime % (24 * 3600)) / 3600 + "小时";
		} else if (advanceTime >= 3600 && advanceTime < 24 * 3600) {
			advance = "提前" + (advanceTime / 3600) + "小时";
			advance += advanceTime % 3600 == 0 ? "" : (advanceTime % 3600) / 60 + "分钟";
		} else if (advanceTime > 0) {
			advance = "提前" + advanceTime / 60 + "分钟";
		} else {
			advance = "不提醒";
		}
		return advance;
	}

	/**
	 * 获取 记录提醒概括
	 */
	public static String getReminderSummary(EcalendarTableDataRecordBean record) {
		// An all-day record always takes the all-day labels for advanceMillis; a timed record uses
		// its advances list when non-empty and advanceMillis otherwise, and a record without
		// recordData is handled as timed. advances must be non-null for timed records.
		String advanceStr = "";
		if (record.recordData != null) {
			boolean isAllDay = record.recordData.is_allday == 1;
			if (isAllDay) {
				advanceStr = NoteTextHelper.getAllDayReminderText(record.advanceMillis);
			} else {
				long[] advanceTime = record.recordData.advances;
				if (advanceTime.length > 0) {
					advanceStr = NoteTextHelper.getReminderText(advanceTime);
				} else {
					advanceStr = NoteTextHelper.getTimedReminderText(record.advanceMillis);
				}
			}
		} else {
			advanceStr = NoteTextHelper.getTimedReminderText(record.advanceMillis);
		}
		return advanceStr;
	}

	/**
	 * One slot per fixed offset of getAllDayReminderText, in its order: negative, 0, then one,
	 * two, three and seven days. Any other offset returns all false.
	 */
	public static boolean[] reminderToFlags(long advanceTime) {
		boolean[] flagArr = new boolean[] { false, false, false, false, false, false };
		if (advanceTime < 0) {
			flagArr = new boolean[] { true, false, false, false, false, false };
		} else if (advanceTime == 0) {
			flagArr = new boolean[] { false, true, false, false, false, false };
		} else if (advanceTime == 1 * 24 * 3600) {
			flagArr = new boolean[] { false, false, true, false, false, false };
		} else if (advanceTime == 2 * 24 * 3600) {
			flagArr = new boolean[] { false, false, false, true, false, false };
		} else if (advanceTime == 3 * 24 * 3600) {
			flagArr = new boolean[] { false, false, false, false, true, false };
		} else if (advanceTime == 7 * 24 * 3600) {
			flagArr = new boolean[] { false, false, false, false, false, true };
		}
		return flagArr;
	}

	/**
	 * Nine slots for negative, 0, 5, 15 and 30 minutes, one hour and one to three days, matching
	 * the table in flagsToReminders. An empty list pre-sets slot 0 when isAllDay is 0 and slot 1
	 * otherwise; a negative value sets slot 0 and stops, and unlisted offsets are ignored. For
	 * {3600, 0}, slots 1 and 5 are set, and flagsToReminders turns them back into {0, 3600}.
	 */
	public static boolean[] remindersToFlags(long[] reminders, int isAllDay) {
		boolean[] flagArr;
		if (isAllDay==0) {
			flagArr = new boolean[] { (reminders.length)<=0, false, false, false, false, false,false,false,false};
		} else {
			flagArr = new boolean[] {false, (reminders.length)<=0, false, false,false, false, false,false,false };
		}
		for (int i = 0; i < reminders.length; i++) {
			if (reminders[i] < 0) {
				flagArr[0] = true;
				break;
			} else if (reminders[i] == 0) {
				flagArr[1] = true;
			} else if (reminders[i] == 300) {
				flagArr[2] = true;
			} else if (reminders[i] == 900) {
				flagArr[3] = true;
			} else if (reminders[i] == 1800) {
				flagArr[4] = true;
			} else if (reminders[i] == 3600) {
				flagArr[5] = true;
			} else if (reminders[i] == 24 * 3600) {
				flagArr[6] = true;
			} else if (reminders[i] == 2 * 24 * 3600) {
				flagArr[7] = true;
			} else if (reminders[i] == 3 * 24 * 3600) {
				flagArr[8] = true;
			}
		}
		return flagArr;
	}

	/**
	 * adTime is in milliseconds; only when it is positive is a date plus "前" written, as solar
	 * text when isAllDay is 1 and otherwise converted with calGongliToNongli and written as a
	 * lunar date. The getCalendarTypeText result is always appended, so a zero adTime yields that
	 * text alone.
	 */
	public static String formatAdvanceDateTime(int calendarType, int leapMonth, long adTime, int isAllDay) {
		Calendar ca = Calendar.getInstance();
		String time = "";
		if (adTime > 0) {
			ca.setTimeInMillis(adTime);
			if (isAllDay == 1) {
				time = NoteTextHelper.formatDate(ca.get(Calendar.YEAR), ca.get(Calendar.MONTH) + 1, ca.get(Calendar.DATE), true) + "前";
			} else {
				CnNongLiManager cnNongLiManager = new CnNongLiManager();
				long[] cn = cnNongLiManager.calGongliToNongli(ca.get(Calendar.YEAR), ca.get(Calendar.MONTH) + 1, ca.get(Calendar.DATE));
				time = NoteTextHelper.formatDate((int) cn[0], (int) cn[1], (int) cn[2], false) + "前";
			}
		}
		time += CalendarUtils.getCalendarTypeText(calendarType, leapMonth);
		return time;
	}

	/**
	 * An empty or null rule leaves the record unchanged, as does a FREQ other than the four
	 * handled. Each ";" part is matched by substring, and the offsets 5, 6 and 9 skip the key and
	 * its "=", so "FREQ=WEEKLY" gives "WEEKLY". A non-numeric COUNT or INTERVAL value throws
	 * NumberFormatException out of this method.
	 */
	public static void parseRepeatRule(String rule, EcalendarTableDataRecordBean record) {
		if (TextUtils.isEmpty(rule)) {
			return;
		}
		String[] params = rule.split(";");

		String freq = "";
		String tempByDay = "";
		for (int i = 0; i < params.length; i++) {
			if (params[i].contains("FREQ")) {
				freq = params[i].substring(5);
			} else if (params[i].contains("COUNT")) {
				Integer.parseInt(params[i].substring(6));
			} else if (params[i].contains("UNTIL")) {
				params[i].substring(6);
			} else if (params[i].contains("INTERVAL")) {
				Integer.parseInt(params[i].substring(9));
			} else if (params[i].contains("BYDAY")) {
				tempByDay = params[i].substring(6);
			}
		}

		// cycleWeek is a seven-bit mask; the fixed patterns below put Monday at 64 down to Friday
		// at 4, and 127 sets all seven days.
		if ("DAILY".equals(freq)) { // 天
			record.cycle = 3;
			record.cycleWeek = 127;
		} else if ("MONTHLY".equals(freq)) { // 月
			record.cycle = 2;
		} else if ("WEEKLY".equals(freq)) { // 周
			record.cycle = 3;
			if (!"".equals(tempByDay)) {
				if ("MO,TU,WE,TH,FR".equals(tempByDay)) { // 工作日
					record.cycleWeek = 124;
				} else if ("MO,WE,FR".equals(tempByDay)) {
					record.cycleWeek = 84;
				} else if ("TU,TH".equals(tempByDay)) {
					record.cycleWeek = 40;
				} else if ("SU,MO,TU,WE,TH,FR,SA".equals(tempByDay)) { // 每天
					record.cycleWeek = 127;
				} else {
					record.cycleWeek = weekdaysToBits(tempByDay);
				}
			} else { // 无BYDAY时取开始日期所在的星期
				// With no BYDAY the mask holds only the start date's weekday: getDayOfWeek minus
				// one, from 0 to 6, selects 64 down to 1, and any other value leaves cycleWeek as
				// it was.
				int weekday = CalendarUtils.getDayOfWeek(record.startYear, record.startMonth, record.startDate);
				switch (weekday - 1) {
				case 0:
					record.cycleWeek = 64;
					break;
				case 1:
					record.cycleWeek = 32;
					break;
				case 2:
					record.cycleWeek = 16;
					break;
				case 3:
					record.cycleWeek = 8;
					break;
				case 4:
					record.cycleWeek = 4;
					break;
				case 5:
					record.cycleWeek = 2;
					break;
				case 6:
					record.cycleWeek = 1;
					break;
				default:
					break;
				}
			}
		} else if ("YEARLY".equals(freq)) { // 年
			record.cycle = 1;
		}
	}

	/**
	 * Each recognised two-letter day fills its slot once, so repeats and unknown tokens change
	 * nothing. Slot i adds 2 << (5 - i) for Monday to Saturday, 64 down to 2, and Sunday adds 1:
	 * "MO,SA" gives 66 and "SA,SU" gives 3.
	 */
	private static int weekdaysToBits(String tempByDay) {
		String[] weekArr = tempByDay.split(",");
		String[] weed = new String[7];
		for (String string : weekArr) {
			if ("MO".equals(string)) {
				weed[0] = "MO";
			} else if ("TU".equals(string)) {
				weed[1] = "TU";
			} else if ("WE".equals(string)) {
				weed[2] = "WE";
			} else if ("TH".equals(string)) {
				weed[3] = "TH";
			} else if ("FR".equals(string)) {
				weed[4] = "FR";
			} else if ("SA".equals(string)) {
				weed[5] = "SA";
			} else if ("SU".equals(string)) {
				weed[6] = "SU";
			}
		}
		int result = 0;
		for (int i = 0, count = 5; i < weed.length; i++, count--) {
			if (weed[i] != null && !"".equals(weed)) {
				if (count >= 0) {
					result += 2 << count;
				} else {
					result += 1;
				}
			}
		}

		return result;
	}

	/**
	 * A set slot 0, the negative entry, returns an empty array whatever else is set. Otherwise the
	 * set slots are counted and copied in slot order from the nine-entry table, so flagArr may
	 * hold at most nine entries: {false, true, false, false, false, true} gives {0, 3600}.
	 */
	public static long[] flagsToReminders(boolean[] flagArr) {
		if (flagArr[0]) {
			return new long[] {};
		}
		long[] reminders = { -1, 0, 300, 900, 1800, 3600, 1 * 24 * 3600, 2 * 24 * 3600, 3 * 24 * 3600 };
		int length = 0;
		for (int i = 0; i < flagArr.length; i++) {
			if (flagArr[i]) {
				length += 1;
			}
		}
		long[] params = new long[length];
		for (int i = 0, j = 0; i < flagArr.length; i++) {
			if (flagArr[i]) {
				params[j] = reminders[i];
				j++;
			}
		}
		return params;
	}

	/**
	 * Returns {title, content, place}. From the JSON in cursorData.data, place is the place name
	 * or, when that is empty, its address; medias whose action is "D" are skipped, type 1 (also
	 * the default) counts as an image and adds its path to imagePathList when one is given, and
	 * type 2 counts as voice. A JSON error is logged and the counts gathered so far are kept.
	 */
	public static String[] extractNoteFields(Context context, EcalendarTableDataBean cursorData, ArrayList<String> imagePathList) {
		int imageCount = 0;
		int voiceCount = 0;
		String place = "";
		if (!TextUtils.isEmpty(cursorData.data)) {
			try {
				JSONObject data = new JSONObject(cursorData.data);
				JSONObject placeObj = data.optJSONObject("place");
				if (placeObj != null) {
					String name = placeObj.optString("name", "");
					if (TextUtils.isEmpty(name)) {
						place = placeObj.optString("address", "");
					} else {
						place = name;
					}
				}
				JSONArray medias = data.optJSONArray("medias");
				int mediaSize = medias != null ? medias.length() : 0;
				for (int i = 0; i < mediaSize; i++) {
					JSONObject media = medias.optJSONObject(i);
					if (media != null && !TextUtils.equals(media.optString("action"), "D")) {
						int mediaType = media.optInt("type", 1);
						switch (mediaType) {
						case 1:
							if (imagePathList != null) {
								imagePathList.add(media.optString("path", ""));
							}
							imageCount++;
							break;
						case 2:
							voiceCount++;
							break;
						default:
							break;
						}
					}
				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		String title = cursorData.title;
		String content = cursorData.note;
		// A missing title is replaced by the note with line breaks turned into spaces, and content
		// is cleared since the note now serves as the title; cursorData.note must be non-null in
		// that case.
		if (TextUtils.isEmpty(title)) {
			title = cursorData.note.replace("\n", " ");
			content = "";
		}
		// For lineType 1 or 8 a blank title becomes picNote when there are images but no voice,
		// voiceNote when there is voice but no images, and notitleNote when there are both or
		// neither. lineType 10 gets article_empty_title and any other type its category name from
		// subCatId.
		if (TextUtils.isEmpty(title.trim())) {
			if (cursorData.lineType == 1 || cursorData.lineType == 8) {
				if (voiceCount > 0 || imageCount <= 0) {
					if (imageCount > 0 || voiceCount <= 0) {
						title = context.getString(R.string.notitleNote);
					} else {
						title = context.getString(R.string.voiceNote);
					}
				} else {
					title = context.getString(R.string.picNote);
				}
			} else {
				if (cursorData.lineType == 10) {
					title = context.getString(R.string.article_empty_title);
				} else {
					title = CalendarUtils.getCategoryName(context, cursorData.subCatId);
				}
			}

		}
		return new String[] { title, content, place };
	}

	/**
	 * Today, tomorrow and the day after are matched on the raw year, month and day numbers and
	 * named with their strings; any other date in the current year has its year set to 0, which
	 * makes formatDateFull leave the year out.
	 */
	public static String formatRelativeDay(int year, int month, int day, boolean isSolar, boolean isChinese) {
		int[] today = CalendarUtils.getCurrentDateTime();
		int[] tomorrow = CalendarUtils.getTomorrowDate();
		int[] dayAfterTomorrow = CalendarUtils.getNextDate(tomorrow[0], tomorrow[1], tomorrow[2]);
		if (today[0] == year && today[1] == month && today[2] == day) {
			return ApplicationManager.appContext.getString(R.string.today);
		} else if (tomorrow[0] == year && tomorrow[1] == month && tomorrow[2] == day) {
			return ApplicationManager.appContext.getString(R.string.tomorrow);
		} else if (dayAfterTomorrow[0] == year && dayAfterTomorrow[1] == month && dayAfterTomorrow[2] == day) {
			return ApplicationManager.appContext.getString(R.string.thedayaftertomorrow);
		} else {
			if (year == today[0]) {
				year = 0;
			}
		}
		return formatDateWithYear(year, month, day, isSolar, isChinese);
	}

	/**
	 * The repeat text of a schedule: the repeat kind, then "至" and the last date when the repeat
	 * has a stop date (milliseconds, 0 for none). A lunar schedule's repeat is marked as such.
	 */
	public static String getCycleText(int cycle, int cycleWeek, long stopDate, int isNormal) {
		String text = CalendarUtils.getCycleText(cycle, cycleWeek);
		// A record with cycle 0 returns the base text before the nongli prefix or stop date can be
		// added.
		if (cycle == 0) {
			return text;
		}
		if (isNormal == 0) {
			text = resources.getString(R.string.nongli) + text;
		}
		if (stopDate > 0) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(stopDate);
			text += " 至" + formatDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), true);
		}
		return text;
	}

	/**
	 * Marks a record read from the phone's calendar as such; every event type is shown as a
	 * system calendar item.
	 */
	public static void fillSystemEvent(int eventType, EcalendarTableDataRecordBean record) {
		record.isSysCalendar = true;
	}

	public static String formatTime(int hour, int minute) {
		return CalendarUtils.formatTwoDigits(hour) + ":" + CalendarUtils.formatTwoDigits(minute);
	}

	/**
	 * Names are joined with "," and no trailing separator, so items named "A" and "B" give "A,B";
	 * a null or empty list gives "".
	 */
	public static String joinPeopleNames(ArrayList<PeopleItem> people) {
		if (people == null || people.size() <= 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		int length = people.size();
		for (int i = 0; i < length; i++) {
			sb.append(people.get(i).name);
			if (i != length - 1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	/**
	 * A lunar date is converted to solar first; DAY_OF_WEEK values 1 and 7 are Sunday and
	 * Saturday.
	 */
	public static boolean isWeekend(int y, int m, int d, boolean isSolar) {
		Calendar calendar = Calendar.getInstance();
		if (isSolar) {
			calendar.set(y, m - 1, d);
		} else {
			CnNongLiManager lm = new CnNongLiManager();
			long[] lGongli = lm.nongliToGongli(y, m, d, false);
			calendar.set((int) lGongli[0], (int) lGongli[1] - 1, (int) lGongli[2]);
		}
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		if (day == 1 || day == 7) {
			return true;
		}
		return false;
	}
}
