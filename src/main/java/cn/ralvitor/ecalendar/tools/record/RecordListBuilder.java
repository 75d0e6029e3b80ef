package cn.ralvitor.ecalendar.tools.record;

import android.content.Context;
import android.database.Cursor;

import cn.ralvitor.ecalendar.bean.EcalendarNoticeLightBean;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.EventDataLoader;
import cn.ralvitor.ecalendar.common.EcalendarDateHelper;
import cn.ralvitor.ecalendar.manager.AlarmTimeCalculator;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataAlarmBean;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataTodoBean;
import cn.ralvitor.ecalendar.tools.notebook.NoteReminderScheduler;
import cn.ralvitor.ecalendar.tools.notebook.NoteTextHelper;
import cn.ralvitor.ecalendar.tools.notice.NoticeLightComparator;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordListBuilder {
	/**
	 * Used for every database query, string resource, settings lookup and scheduler this builder
	 * creates.
	 */
	private Context context;
	/**
	 * Created on the first scheduleNote call and reused by every later call.
	 */
	private NoteReminderScheduler noteScheduler;

	public RecordListBuilder(Context context) {
		this.context = context;
	}

	public void loadTodos(ArrayList<RecordItemData> items) {
		Cursor cursor = CalendarDatabase.getInstance(context)
				.queryTableByCategory(4001);
		if (cursor != null) {
			ArrayList<EcalendarTableDataTodoBean> todos = new ArrayList<EcalendarTableDataTodoBean>();
			// Column indexes are resolved by name once, before the loop, so each row is then read
			// by index.
			int idIndex = cursor.getColumnIndex("id");
			int serverIdIndex = cursor
					.getColumnIndex("sid");
			int flagIndex = cursor.getColumnIndex("flag");
			int isSynIndex = cursor.getColumnIndex("isSyn");
			int isRingIndex = cursor
					.getColumnIndex("isRing");
			int titleIndex = cursor.getColumnIndex("title");
			int catIdIndex = cursor.getColumnIndex("catId");
			int dataIndex = cursor.getColumnIndex("data");
			int timeIndex = cursor.getColumnIndex("time");
			int startYearIndex = cursor.getColumnIndex("syear");
			int startMonthIndex = cursor.getColumnIndex("smonth");
			int startDateIndex = cursor.getColumnIndex("sdate");
			int startHourIndex = cursor.getColumnIndex("shour");
			int startMinuteIndex = cursor.getColumnIndex("sminute");
			int nextYearIndex = cursor.getColumnIndex("nyear");
			int nextMonthIndex = cursor.getColumnIndex("nmonth");
			int nextDateIndex = cursor.getColumnIndex("ndate");
			int nextHourIndex = cursor.getColumnIndex("nhour");
			int nextMinuteIndex = cursor.getColumnIndex("nminute");
			int isNormalIndex = cursor.getColumnIndex("isNormal");
			int subCatIdIndex = cursor.getColumnIndex("sub_catid");

			while (cursor.moveToNext()) {
				EcalendarTableDataTodoBean bean = new EcalendarTableDataTodoBean();
				bean.eventId = cursor.getInt(idIndex);
				bean.serverId = cursor.getString(serverIdIndex);
				bean.catId = cursor.getInt(catIdIndex);
				bean.flag = cursor.getInt(flagIndex);
				bean.isSync = cursor.getInt(isSynIndex);
				bean.isRing = cursor.getInt(isRingIndex);
				bean.title = cursor.getString(titleIndex);
				bean.data = cursor.getString(dataIndex);
				bean.time = cursor.getLong(timeIndex);
				bean.startYear = cursor.getInt(startYearIndex);
				bean.startMonth = cursor.getInt(startMonthIndex);
				bean.startDate = cursor.getInt(startDateIndex);
				bean.startHour = cursor.getInt(startHourIndex);
				bean.startMinute = cursor.getInt(startMinuteIndex);
				bean.nextYear = cursor.getInt(nextYearIndex);
				bean.nextMonth = cursor.getInt(nextMonthIndex);
				bean.nextDate = cursor.getInt(nextDateIndex);
				bean.nextHour = cursor.getInt(nextHourIndex);
				bean.nextMinute = cursor.getInt(nextMinuteIndex);
				bean.isNormal = cursor.getInt(isNormalIndex);
				bean.subCatId = cursor.getInt(subCatIdIndex);
				bean.applyExtraData(bean.data);
				if (bean.todoData.isDone == 0) {
					todos.add(bean);
				}
			}
			Collections.sort(todos, todoComparator);
			cursor.close();
			if (todos.size() > 0) {
				RecordItemData item = new RecordItemData();
				item.type = 9;
				item.position = 0;
				item.selected = todos.size() > 4 ? true : false;
				items.add(item);
				for (int i = 0; i < todos.size() && i < 4; i++) {
					RecordItemData todoItem = new RecordItemData();
					todoItem.type = 0;
					todoItem.tag = todos.get(i);
					if (i == todos.size() - 1 || i == 3)
						todoItem.isLastInGroup = true;
					items.add(todoItem);
				}
			}
		}
	}

	Comparator<EcalendarTableDataTodoBean> todoComparator = new Comparator<EcalendarTableDataTodoBean>() {

		@Override
		public int compare(EcalendarTableDataTodoBean bean1,
				EcalendarTableDataTodoBean bean2) {
			if (bean1.todoData != null && bean2.todoData != null) {
				if (bean1.todoData.star < bean2.todoData.star) {
					return 1;
				} else if (bean1.todoData.star > bean2.todoData.star) {
					return -1;
				}
			}
			// Returns 1 when bean1 has the smaller time, which places it after bean2.
			if (bean1.time - bean2.time < 0) {
				return 1;
			} else if (bean1.time == bean2.time) {
				return 0;
			}
			return -1;
		}

	};

	/**
	 * Builds a request from the arguments, with isSilent false and empty text, and schedules it on
	 * the shared scheduler. The listener is replaced on every call.
	 */
	public void scheduleNote(int reminderType, int snoozeMinutes,
			NoteReminderScheduler.NoteScheduleListener listener) {
		NoteReminderScheduler.NoteReminderRequest request = new NoteReminderScheduler.NoteReminderRequest();
		request.value =  snoozeMinutes;
		request.mode = reminderType;
		request.isSilent = false;
		request.text = "";
		if (noteScheduler == null) {
			noteScheduler = new NoteReminderScheduler(context, null);
		}
		// Mode 1 clears the scheduler before the new request goes in. Other modes add to whatever
		// it already holds.
		if(reminderType == 1){
			noteScheduler.clear();
		}
		noteScheduler.setListener(listener);
		noteScheduler.schedule(context, request);
	}

	/**
	 * Loads notices and always appends the header with position 5. It then adds either up to four
	 * type 5 rows or, when there are no notices, a single type 6 row.
	 */
	public void loadNotices(ArrayList<RecordItemData> items) {
		// Today's month and date are used only to fill a zero start month or start date for
		// sub-category 1003.
		Calendar c = Calendar.getInstance();
		int curMonth = c.get(Calendar.MONTH) + 1;
		int curDate = c.get(Calendar.DATE);
		ArrayList<EcalendarNoticeLightBean> notices = new ArrayList<EcalendarNoticeLightBean>();
		Cursor cursor = CalendarDatabase.getInstance(context)
				.queryFestivalsByType(-8);
		// Columns are read by fixed position, so this depends on the column order
		// queryFestivalsByType returns. Column 5 is read after the sub-category handling and
		// column 19 is read separately.
		if (cursor != null && cursor.moveToFirst()) {

			do {
				EcalendarNoticeLightBean notice = new EcalendarNoticeLightBean();
				notice.lineType = 2;
				notice.eventId = cursor.getInt(0);
				notice.serverId = cursor.getString(1);
				notice.title = cursor.getString(2);
				notice.note = cursor.getString(3);
				notice.catId = cursor.getInt(4);
				notice.isNormal = cursor.getInt(6);
				notice.startYear = cursor.getInt(7);
				notice.startMonth = cursor.getInt(8);
				notice.startDate = cursor.getInt(9);
				notice.startHour = cursor.getInt(10);
				notice.startMinute = cursor.getInt(11);
				notice.nextYear = cursor.getInt(12);
				notice.nextMonth = cursor.getInt(13);
				notice.nextDate = cursor.getInt(14);
				notice.nextHour = cursor.getInt(15);
				notice.nextMinute = cursor.getInt(16);
				notice.cycle = cursor.getInt(17);
				notice.cycleWeek = cursor.getInt(18);
				notice.otherData = cursor.getString(20);
				notice.subCatId = cursor.getInt(21);
				notice.formatVersion = cursor.getInt(22);
				notice.updateTime = cursor.getLong(23);
				// For isNormal 0 the start date is capped at 30 (31 becomes 30), the same cap that
				// formatDateText applies.
				if (notice.isNormal == 0 && notice.startDate > 30) {
					notice.startDate = 30;
				}
				String data = cursor.getString(19);
				notice.data = data;
				// For sub-category 1003 the data JSON must hold a "peoples" object with an "icon"
				// string. If parsing fails, the stack trace is printed and otherData keeps its
				// column 20 value.
				if (notice.subCatId == 1003) {
					if (notice.startMonth == 0)
						notice.startMonth = curMonth;
					if (notice.startDate == 0)
						notice.startDate = curDate;
					try {
						JSONObject jo = new JSONObject(data);
						JSONObject people = jo.getJSONObject("peoples");
						String iconUri = people.getString("icon");
						notice.otherData = iconUri;
					} catch (JSONException e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
				notice.isRing = cursor.getInt(5);
				// Titles longer than 12 characters are cut. Sub-categories 1003 and 1004 keep 8
				// characters plus "...", and other notices keep 12 plus "...". A 15-character
				// title therefore becomes its first 12 characters plus "...".
				if (notice.title.length() > 12) {
					if (notice.subCatId == 1003
							|| notice.subCatId == 1004) {
						notice.title = notice.title.substring(0, 8) + "...";
					} else {
						notice.title = notice.title.substring(0, 12) + "...";
					}
				}
				notices.add(notice);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		notices.trimToSize();
		RecordItemData item = new RecordItemData();
		item.type = 9;
		item.position = 5;
		// Unlike loadTodos, this header is added even when no notice was found.
		item.selected = notices.size() > 4 ? true : false;
		items.add(item);
		if (notices.size() > 0) {
			// prepareNotices fills the next dates and reorders the list, so the four rows shown
			// are the first four after that sort.
			prepareNotices(notices);
			for (int i = 0; i < notices.size() && i < 4; i++) {
				RecordItemData noticeItem = new RecordItemData();
				noticeItem.type = 5;
				noticeItem.tag = notices.get(i);
				noticeItem.tableData = notices.get(i);
				if (i == notices.size() - 1 || i == 3)
					noticeItem.isLastInGroup = true;
				items.add(noticeItem);
			}
		} else {
			// An empty section gets a single type 6 row carrying the same position 5 as its
			// header.
			RecordItemData noticeItem = new RecordItemData();
			noticeItem.type = 6;
			noticeItem.position = 5;
			items.add(noticeItem);
		}

	}

	/**
	 * Reads and prepares notices exactly as loadNotices does. It appends no header and no
	 * empty-state row, and adds every notice instead of at most four.
	 */
	public void loadNoticeItems(ArrayList<RecordItemData> items) {
		Calendar c = Calendar.getInstance();
		int curMonth = c.get(Calendar.MONTH) + 1;
		int curDate = c.get(Calendar.DATE);
		ArrayList<EcalendarNoticeLightBean> notices = new ArrayList<EcalendarNoticeLightBean>();
		Cursor cursor = CalendarDatabase.getInstance(context)
				.queryFestivalsByType(-8);
		if (cursor != null && cursor.moveToFirst()) {

			do {
				EcalendarNoticeLightBean notice = new EcalendarNoticeLightBean();
				notice.lineType = 2;
				notice.eventId = cursor.getInt(0);
				notice.serverId = cursor.getString(1);
				notice.title = cursor.getString(2);
				notice.note = cursor.getString(3);
				notice.catId = cursor.getInt(4);
				notice.isNormal = cursor.getInt(6);
				notice.startYear = cursor.getInt(7);
				notice.startMonth = cursor.getInt(8);
				notice.startDate = cursor.getInt(9);
				notice.startHour = cursor.getInt(10);
				notice.startMinute = cursor.getInt(11);
				notice.nextYear = cursor.getInt(12);
				notice.nextMonth = cursor.getInt(13);
				notice.nextDate = cursor.getInt(14);
				notice.nextHour = cursor.getInt(15);
				notice.nextMinute = cursor.getInt(16);
				notice.cycle = cursor.getInt(17);
				notice.cycleWeek = cursor.getInt(18);
				notice.otherData = cursor.getString(20);
				notice.subCatId = cursor.getInt(21);
				notice.formatVersion = cursor.getInt(22);
				notice.updateTime = cursor.getLong(23);
				if (notice.isNormal == 0 && notice.startDate > 30) {
					notice.startDate = 30;
				}
				String data = cursor.getString(19);
				notice.data = data;
				if (notice.subCatId == 1003) {
					if (notice.startMonth == 0)
						notice.startMonth = curMonth;
					if (notice.startDate == 0)
						notice.startDate = curDate;
					try {
						JSONObject jo = new JSONObject(data);
						JSONObject people = jo.getJSONObject("peoples");
						String iconUri = people.getString("icon");
						notice.otherData = iconUri;
					} catch (JSONException e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
				notice.isRing = cursor.getInt(5);
				if (notice.title.length() > 12) {
					if (notice.subCatId == 1003
							|| notice.subCatId == 1004) {
						notice.title = notice.title.substring(0, 8) + "...";
					} else {
						notice.title = notice.title.substring(0, 12) + "...";
					}
				}
				notices.add(notice);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		notices.trimToSize();
		if (notices.size() > 0) {
			prepareNotices(notices);
			for (int i = 0; i < notices.size(); i++) {
				RecordItemData noticeItem = new RecordItemData();
				noticeItem.type = 5;
				noticeItem.tag = notices.get(i);
				noticeItem.tableData = notices.get(i);
				// isLastInGroup goes on the last notice, and also on index 3 whenever there are
				// more than four notices.
				if (i == notices.size() - 1 || i == 3)
					noticeItem.isLastInGroup = true;
				items.add(noticeItem);
			}
		}
	}

	/**
	 * Fills each notice's next occurrence relative to today and moves same-day notices whose time
	 * has passed to tomorrow. It then sorts the list and sets lunarYear, lunarMonth, lunarDate and
	 * vibrateOn. Both the beans and the list order change in place.
	 */
	private void prepareNotices(ArrayList<EcalendarNoticeLightBean> notices) {
		CnNongLiManager cnNongLiManager = new CnNongLiManager();
		Date now = new Date();
		int curYear = now.getYear() + 1900;
		int curMonth = now.getMonth() + 1;
		int curDate = now.getDate();
		// Elements 0 to 2 hold today's lunar year, month and date, and element 6 equal to 1 sets
		// isLeap. The value variable is reused below for other conversions.
		long[] value = cnNongLiManager.calGongliToNongli(curYear, curMonth,
				curDate);
		int curLunarYear = (int) value[0];
		int curLunarMonth = (int) value[1];
		int curLunarDate = (int) value[2];
		boolean isLeap = value[6] == 1;
		int hour = now.getHours();
		int minute = now.getMinutes();
		// If any notice throws, the method returns at once. The remaining notices stay unfilled,
		// the list is not sorted and the lunar fields are not set.
		try {
			for (int i = 0; i < notices.size(); i++) {
				EcalendarNoticeLightBean notice = notices.get(i);
				fillNoticeDates(notice, curYear, curMonth, curDate,
						curLunarYear, curLunarMonth, curLunarDate, isLeap,
						false);
			}
		} catch (Exception e) {
			return;
		}
		for (EcalendarNoticeLightBean notice : notices) {
			// Sub-categories 1003 and 1004 are never moved to tomorrow here.
			if (notice.subCatId != 1003
					&& notice.subCatId != 1004) {
				if (notice.lineType2 == 0) {
					// && binds tighter than ||, so a notice due today moves to tomorrow when its
					// hour is earlier, or when its hour matches and its minute is at or before
					// now. At 14:30, a 14:30 notice moves and a 14:31 notice stays.
					if (notice.startHour2 < hour || notice.startHour2 == hour
							&& notice.startMinute2 <= minute) {
						int[] tomorrow = tomorrowDate();
						value = cnNongLiManager.calGongliToNongli(tomorrow[0],
								tomorrow[1], tomorrow[2]);
						fillNoticeDates(notice, tomorrow[0], tomorrow[1],
								tomorrow[2], (int) value[0], (int) value[1],
								(int) value[2], value[6] == 1, true);
					}
				}
			}
		}
		// The display mode setting goes to NoticeLightComparator, so the sort order depends on it.
		int displayMode = AppSettings.getInstance(context).getDisplayMode();
		Collections.sort(notices, new NoticeLightComparator(displayMode));
		// Starting at -1 means the first notice never gets vibrateOn.
		int preYear = -1;
		for (EcalendarNoticeLightBean notice : notices) {
			if (notice.isNormal == 1) {
				notice.lunarYear = notice.startYear2;
				notice.lunarMonth = notice.startMonth2;
				notice.lunarDate = notice.startDate2;
			} else {
				// For isNormal 0 the lunar fields take the result of nongliToGongli on the
				// computed start date, with ringOn as the fourth argument.
				value = cnNongLiManager.nongliToGongli(notice.startYear2,
						notice.startMonth2, notice.startDate2, notice.ringOn);
				notice.lunarYear = (int) value[0];
				notice.lunarMonth = (int) value[1];
				notice.lunarDate = (int) value[2];
			}
			// vibrateOn is true when a notice has the same lunarYear as the one before it in
			// sorted order. Years 2024, 2024, 2025 give false, true, false.
			notice.vibrateOn = notice.lunarYear == preYear;
			preYear = notice.lunarYear;
		}
	}

	/**
	 * Sets lineType2, the start date and time fields ending in 2, title2 and note2 from the next
	 * occurrence relative to the given day. isNormal 1 works from the solar date passed in, and
	 * any other value works from the lunar date. isTomorrow marks a recomputation from tomorrow.
	 */
	private void fillNoticeDates(EcalendarNoticeLightBean notice, int curYear,
			int curMonth, int curDate, int curLunarYear, int curLunarMonth,
			int curLunarDate, boolean isLeap, boolean isTomorrow) {
		// The loader is created on every call but used only for sub-categories 5017 and 5018.
		EventDataLoader loader = new EventDataLoader();
		if (notice.isNormal == 1) {
			int[] jg = EcalendarDateHelper.calcRepeatDate(true, curYear, curMonth,
					curDate, false, notice.startYear, notice.startMonth,
					notice.startDate, notice.cycle, notice.cycleWeek);
			// A cycle 6 notice whose first result element is 0 takes its time from the data
			// "times" list instead of startHour and startMinute.
			if (notice.cycle == 6 && jg[0] == 0) {
				int[] timeArray = findNextTime(notice);
				// A flag of -1 means no listed time is left today, so the first listed time is
				// used on tomorrow's date with lineType2 1. Otherwise today's date is used with
				// lineType2 0. Minutes are split into hour and minute, so 510 gives 8:30.
				if (timeArray[0] == -1) {
					int[] tomorrow = tomorrowDate();
					notice.lineType2 = 1;
					notice.startYear2 = tomorrow[0];
					notice.startMonth2 = tomorrow[1];
					notice.startDate2 = tomorrow[2];
					notice.startHour2 = timeArray[1] / 60;
					notice.startMinute2 = timeArray[1] % 60;
				} else {
					notice.lineType2 = 0;
					notice.startYear2 = curYear;
					notice.startMonth2 = curMonth;
					notice.startDate2 = curDate;
					notice.startHour2 = timeArray[1] / 60;
					notice.startMinute2 = timeArray[1] % 60;
				}
			} else {
				notice.lineType2 = jg[0];
				notice.startYear2 = jg[1];
				notice.startMonth2 = jg[2];
				notice.startDate2 = jg[3];
				notice.startHour2 = notice.startHour;
				notice.startMinute2 = notice.startMinute;
			}
		} else {
			int[] jg = EcalendarDateHelper.calcRepeatDate(false, curLunarYear,
					curLunarMonth, curLunarDate, isLeap, notice.startYear,
					notice.startMonth, notice.startDate, notice.cycle,
					notice.cycleWeek);
			notice.lineType2 = jg[0];
			notice.startYear2 = jg[1];
			notice.startMonth2 = jg[2];
			notice.startDate2 = jg[3];
			notice.startHour2 = notice.startHour;
			notice.startMinute2 = notice.startMinute;
			// jg[4] equal to 1 sets ringOn. formatDateText later reads it as isRun, and
			// prepareNotices passes it to nongliToGongli.
			notice.ringOn = jg[4] == 1 ? true : false;
			// A zero year from calcRepeatDate falls back to today's lunar year.
			if (notice.startYear2 == 0) {
				notice.startYear2 = curLunarYear;
			}
		}
		notice.title2 = CalendarUtils.getCategoryName(context, notice.subCatId);
		// Sub-categories 5017 and 5018 build note2 from the data text through formatTimeList. All
		// others get a formatted date.
		switch (notice.subCatId) {
		case 5017:
		case 5018:
			notice.note2 = loader.formatTimeList(notice.data);
			break;
		default:
			notice.note2 = formatDateText(notice.isNormal == 1,
					notice.startYear2, notice.startMonth2, notice.startDate2,
					notice.ringOn);
			break;
		}
		// When recomputed for tomorrow, enabled is true only for cycle 0, and lineType2 rises by
		// one after all other fields are set.
		if (isTomorrow) {
			if (notice.cycle == 0)
				notice.enabled = true;
			else
				notice.enabled = false;
			notice.lineType2++;
		}
	}

	/**
	 * Builds year, month and day text from string resources. With isGongliMode true the month and
	 * day are numeric. With it false they come from the lunarMonth and lunarDate tables, indexed
	 * from 1, so month and date must be at least 1.
	 */
	private String formatDateText(boolean isGongliMode, int year, int month,
			int date, boolean isRun) {
		if (!isGongliMode) {
			// A date of 31 is capped to 30 before indexing the lunar date table.
			if (date == 31)
				date = 30;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(year).append(context.getResources().getString(R.string.str_year));
		if (isGongliMode) {
			sb.append(CalendarUtils.formatTwoDigits(month))
					.append(context.getResources().getString(R.string.str_month));
		} else {
			// isRun puts the R.string.run text before the lunar month name.
			if (isRun) {
				sb.append(context.getResources().getString(R.string.run));
			}
			sb.append(CnNongLiManager.lunarMonth[month - 1]);
		}
		if (isGongliMode) {
			sb.append(CalendarUtils.formatTwoDigits(date));
			sb.append(context.getResources().getString(R.string.str_day));
		} else {
			sb.append(CnNongLiManager.lunarDate[date - 1]);
		}
		return sb.toString();
	}

	/**
	 * Returns {flag, minutes}. The first value in the "times" list, in list order, that is later
	 * than the current minute of the day gives {0, value}. If no value is later, the result is
	 * {-1, first value}. At 9:00 (540) with "480,720" the result is {0,720}; at 13:00 (780) it is
	 * {-1,480}.
	 */
	private int[] findNextTime(EcalendarNoticeLightBean notice) {
		int[] result = new int[2];
		int currentMinutes = 0;
		Date now = Calendar.getInstance().getTime();
		currentMinutes = now.getHours() * 60 + now.getMinutes();
		String[] times = null;
		try {
			JSONObject jo = new JSONObject(notice.data);
			String data = jo.getString("times");
			times = data.split(",");
			for (String timeStr : times) {
				int time = Integer.parseInt(timeStr);
				// The comparison is strictly greater, so a time equal to the current minute counts
				// as passed.
				if (time > currentMinutes) {
					result[0] = 0;
					result[1] = time;
					return result;
				}
			}
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
		// times stays null only when the JSON could not be read, and then {0, 0} is returned.
		if(times != null){
			result[0] = -1;
			result[1] = Integer.parseInt(times[0]);
			return result;
		}
		return result;
	}

	/**
	 * Calendar.add rolls over month and year ends, so 31 December gives 1 January of the next
	 * year. The month in the result is 1-based.
	 */
	static int[] tomorrowDate() {
		int[] result = new int[3];
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		result[0] = c.get(Calendar.YEAR);
		result[1] = c.get(Calendar.MONTH) + 1;
		result[2] = c.get(Calendar.DAY_OF_MONTH);
		return result;
	}

	/**
	 * Loads current-month records through MonthRecordLoader with at most 5 records. Only when at
	 * least one record exists does it append a header at position 1 and up to four type 1 rows.
	 */
	public void loadEvents(ArrayList<RecordItemData> items) {
		MonthRecordLoader loader = new MonthRecordLoader(context);
		loader.setMaxRecordCount(5);
		loader.setLimits(2, 2);
		Calendar c = Calendar.getInstance();
		ArrayList<EcalendarTableDataBean> events = loader.loadMonthRecords(
				c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, -2, 1, false,
				false);
		if (events.size() > 0) {
			RecordItemData item = new RecordItemData();
			item.type = 9;
			item.position = 1;
			item.selected = events.size() > 4 ? true : false;
			items.add(item);
			for (int i = 0; i < events.size() && i < 4; i++) {
				RecordItemData eventItem = new RecordItemData();
				eventItem.type = 1;
				eventItem.tag = events.get(i);
				eventItem.tableData = events.get(i);
				if (i == events.size() - 1 || i == 3)
					eventItem.isLastInGroup = true;
				items.add(eventItem);
			}
		}
	}

	/**
	 * Runs the same query with at most 10 records and different limits, and shows up to limit
	 * rows. isLastInGroup is not set on these rows.
	 */
	public void loadEventsWithLimit(ArrayList<RecordItemData> items, int limit) {
		MonthRecordLoader loader = new MonthRecordLoader(context);
		loader.setMaxRecordCount(10);
		loader.setLimits(3, 10);
		Calendar c = Calendar.getInstance();
		ArrayList<EcalendarTableDataBean> events = loader.loadMonthRecords(
				c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, -2, 1, false,
				false);
		if (events.size() > 0) {
			RecordItemData item = new RecordItemData();
			item.type = 9;
			item.position = 1;
			// With limit 3 and 5 records, selected is true and 3 rows are added.
			item.selected = events.size() > limit ? true : false;
			items.add(item);
			for (int i = 0; i < events.size() && i < limit; i++) {
				RecordItemData eventItem = new RecordItemData();
				eventItem.type = 1;
				eventItem.tag = events.get(i);
				eventItem.tableData = events.get(i);
				items.add(eventItem);
			}
		}
	}

	/**
	 * Reads every alarm row except flag 7 rows and computes each one's next reminder time, day gap
	 * and display fields. Returns them sorted, or an empty list when the cursor is null or empty.
	 */
	public List<EcalendarTableDataAlarmBean> loadAlarms() {
		List<EcalendarTableDataAlarmBean> list = new ArrayList<EcalendarTableDataAlarmBean>();
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int date = c.get(Calendar.DATE);
		Cursor cursor = CalendarDatabase.getInstance(context)
				.queryAlarmEvents();
		// startDate includes the current time of day, so an alarm starting today (midnight) is not
		// after it and falls to the later branches.
		Date startDate = new Date();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				EcalendarTableDataAlarmBean bean = new EcalendarTableDataAlarmBean();
				bean.eventId = cursor.getInt(0);
				bean.serverId = cursor.getString(1);
				bean.flag = cursor.getInt(2);
				// continue inside a do-while still evaluates moveToNext, so a skipped row does not
				// end the loop.
				if (bean.flag == 7) {
					continue;
				}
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
				// A zero weekday mask forces cycle 0, so the alarm is handled as non-repeating.
				if (bean.cycleWeek == 0) {
					bean.cycle = 0;
				}
				bean.data = cursor.getString(25);
				bean.otherData = cursor.getString(26);
				bean.time = cursor.getLong(27);
				bean.subCatId = cursor.getInt(28);
				bean.parseSnoozeAtTime();
				bean.applyExtraData(bean.data);
				int[] jiangeDays = null;
				// Alarms without dataAlarmBean, with is_polling other than 1, or with no polling
				// entries take this path. Only the rest use calcPollingRemindTime.
				if (bean.dataAlarmBean == null
						|| bean.dataAlarmBean.is_polling != 1
						|| bean.dataAlarmBean.pollAlarmBeans.size() <= 0) {
					Date calDate = new Date(bean.startYear - 1900,
							bean.startMonth - 1, bean.startDate);
					// When the start date is still ahead, the reminder falls on the start date at
					// the start time.
					if (calDate.after(startDate)) {
						jiangeDays = EcalendarDateHelper.calcRepeatDate(true,
								year, month, date, false,
								calDate.getYear() + 1900,
								calDate.getMonth() + 1, calDate.getDate(),
								bean.cycle, bean.cycleWeek);
						bean.nextRemindTimeMills = AlarmTimeCalculator
								.calcRemindTime(1,
										bean.startYear + "-" + bean.startMonth
												+ "-" + bean.startDate, bean.startHour
												+ ":" + bean.startMinute, false);
					} else if (bean.cycle == 0) {
						// For a one-off alarm whose next date and time are at or before now, only
						// isTodayAlarmButPassed is set and nextRemindTimeMills keeps its prior
						// value. Otherwise the reminder uses the next date with the start time.
						if (new Date(bean.nextYear - 1900, bean.nextMonth - 1,
								bean.nextDate, bean.nextHour, bean.nextMinute)
								.getTime() <= System.currentTimeMillis()) {
							bean.isTodayAlarmButPassed = true;
						} else {
							bean.nextRemindTimeMills = AlarmTimeCalculator
									.calcRemindTime(1,
											bean.nextYear + "-" + bean.nextMonth
													+ "-" + bean.nextDate,
											bean.startHour + ":"
													+ bean.startMinute, false);
						}
						jiangeDays = EcalendarDateHelper.calcRepeatDate(true,
								year, month, date, false, bean.nextYear,
								bean.nextMonth, bean.nextDate, bean.cycle,
								bean.cycleWeek);

					} else {
						// Repeating alarms that skip holidays take the date from findNextWorkday
						// counted from today. Others pass the weekday text from binaryToText with
						// mode 2.
						if(bean.dataAlarmBean != null && (bean.dataAlarmBean.skip_holiday == 1 || bean.dataAlarmBean.custom_skip_holidays == 1)){
							bean.nextRemindTimeMills = AlarmTimeCalculator.calcRemindTime(1,
									AlarmTimeCalculator.getInstance(context).findNextWorkday(year, month, date, bean.startHour, bean.startMinute),
									bean.startHour + ":" + bean.startMinute, false);
						}else{
							bean.nextRemindTimeMills = AlarmTimeCalculator
									.calcRemindTime(2,
											binaryToText(bean.cycleWeek),
											bean.startHour + ":" + bean.startMinute,
											false);
						}
						// The day gap is measured from today to the date of the computed reminder.
						Date nextDate = new Date(bean.nextRemindTimeMills);
						jiangeDays = EcalendarDateHelper.calcRepeatDate(true,
								year, month, date, false,
								nextDate.getYear() + 1900,
								nextDate.getMonth() + 1, nextDate.getDate(),
								bean.cycle, bean.cycleWeek);
					}
				} else {
					bean.nextRemindTimeMills = AlarmTimeCalculator.calcPollingRemindTime(bean);
					Date nextDate = new Date(bean.nextRemindTimeMills);
					jiangeDays = EcalendarDateHelper.calcRepeatDate(true, year,
							month, date, false, nextDate.getYear() + 1900,
							nextDate.getMonth() + 1, nextDate.getDate(), 0, 0);
					// Polling alarms overwrite startHour and startMinute with the computed
					// reminder's time.
					bean.startHour = nextDate.getHours();
					bean.startMinute = nextDate.getMinutes();
				}
				// Every branch above assigns jiangeDays, and its first element is stored as the
				// day gap.
				bean.jiangeDays = jiangeDays[0];
				// All fields ending in 2, and nextString, are derived from nextRemindTimeMills
				// through the deprecated Date getters, so they follow the default time zone.
				Date nextAlarmDate = new Date(bean.nextRemindTimeMills);
				bean.nextYear2 = nextAlarmDate.getYear() + 1900;
				bean.nextMonth2 = nextAlarmDate.getMonth() + 1;
				bean.nextDate2 = nextAlarmDate.getDate();
				bean.nextHour2 = nextAlarmDate.getHours();
				bean.nextMinute2 = nextAlarmDate.getMinutes();
				bean.nextString = NoteTextHelper.formatRelativeDay(bean.nextYear2,
						bean.nextMonth2, bean.nextDate2, true, true);
				list.add(bean);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		// The order uses only the time of day; see AlarmTimeComparator.
		Collections.sort(list, new AlarmTimeComparator());
		return list;
	}

	/**
	 * Converts the weekday bit mask to text. toBinaryString turns 5 into "101", which
	 * formatWeekBits and getWeekDaysText then turn into the text calcRemindTime receives.
	 */
	private String binaryToText(int cycleWeek) {
		String binary = Integer.toBinaryString(cycleWeek);
		binary = CalendarUtils.formatWeekBits(binary);
		return CalendarUtils.getWeekDaysText(binary);
	}

	/**
	 * The raw Object method casts both arguments and delegates to the typed overload, so any other
	 * element type throws ClassCastException.
	 */
	class AlarmTimeComparator implements Comparator {

		@Override
		public int compare(Object arg0, Object arg1) {
			return compare((EcalendarTableDataAlarmBean) arg0,
					(EcalendarTableDataAlarmBean) arg1);
		}

		/**
		 * Compares only nextHour2, then nextMinute2, and ignores the date, so an alarm tomorrow at
		 * 07:00 sorts before one today at 09:00.
		 */
		public int compare(EcalendarTableDataAlarmBean noticeA,
				EcalendarTableDataAlarmBean noticeB) {
			int aHours = noticeA.nextHour2;
			int aMinutes = noticeA.nextMinute2;
			int bHours = noticeB.nextHour2;
			int bMinutes = noticeB.nextMinute2;
			if (aHours < bHours) {
				return -1;
			} else if (aHours == bHours) {
				if (aMinutes < bMinutes) {
					return -1;
				} else if (aMinutes == bMinutes) {
					return 0;
				} else {
					return 1;
				}
			} else {
				return 1;
			}

		}
	};
}
