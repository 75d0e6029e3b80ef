/*
 * Fills EcalendarTableDataFestivalBean objects either from an in-memory EcalendarTableDataBean or
 * from a database row fetched by id. Both paths apply the same steps: tag-like spans are removed
 * from the title, startDate is capped at 30 when isNormal is 0, data is passed to applyExtraData,
 * and a 1004 entry with no year or cycle gets cycle 1. ensureName fills a missing serverId from
 * the stored row. getFestivalTitle reads the application's month cache rather than the database
 * and builds a label of at most four characters for one event.
 */
package cn.ralvitor.ecalendar.tools.notice;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.CalendarEventBean;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataFestivalBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

public class FestivalDataLoader {

	/**
	 * Copies every field one to one, so the two load paths stay equal only while this method and
	 * loadById list the same fields.
	 */
	public static void copyBean(Context context,EcalendarTableDataFestivalBean dest,EcalendarTableDataBean src){
		dest.eventId = src.eventId;
		dest.serverId = src.serverId;
		dest.flag = src.flag;
		dest.isSync = src.isSync;
		dest.txTime = src.txTime;
		dest.lineType = src.lineType;
		// The non-greedy pattern removes each tag-like span on its own, so "<b>Spring</b> Day"
		// becomes "Spring Day"; a greedy pattern would drop everything from the first < to the
		// last >.
		dest.title = src.title.replaceAll("<.*?>", "");
		dest.note = src.note;
		dest.catId = src.catId;
		dest.isRing = src.isRing;
		dest.ring = src.ring;
		dest.isNormal = src.isNormal;
		dest.startYear = src.startYear;
		dest.startMonth = src.startMonth;
		dest.startDate = src.startDate;
		dest.startHour = src.startHour;
		dest.startMinute = src.startMinute;
		dest.nextYear = src.nextYear;
		dest.nextMonth = src.nextMonth;
		dest.nextDate = src.nextDate;
		dest.nextHour = src.nextHour;
		dest.nextMinute = src.nextMinute;
		dest.advanceMillis = src.advanceMillis;
		dest.cycle = src.cycle;
		dest.cycleWeek = src.cycleWeek;
		dest.data = src.data;
		dest.otherData = src.otherData;
		dest.time = src.time;
		dest.subCatId = src.subCatId;
		dest.formatVersion = src.formatVersion;
		dest.updateTime = src.updateTime;
		// isNormal 0 is the case the date dialog treats as non-solar; a stored startDate of 31
		// there becomes 30.
		if(dest.isNormal==0&&dest.startDate>30){
			dest.startDate = 30;
		}
		// Runs after the plain copy, so nothing it derives from data is overwritten by the
		// assignments above.
		dest.applyExtraData(dest.data);
		// 1004 类且未设年份、未设重复时，将重复方式置为 1
		if (dest.subCatId==1004&&dest.cycle==0&&dest.startYear==0) {
			dest.cycle=1;
		}
	}
	
	public static  void loadById(Context context,EcalendarTableDataFestivalBean dest,int id){
		// Column indexes 0 to 30 are read in the same order as the fields in copyBean, which
		// relies on queryTableDataById returning exactly that column layout.
		Cursor cursor = CalendarDatabase.getInstance(context).queryTableDataById(id);
		// Only the first row is read; when no row matches, dest keeps its previous values and no
		// normalisation runs.
		if (cursor != null && cursor.moveToFirst()) {
			dest.eventId = cursor.getInt(0);
			dest.serverId = cursor.getString(1);
			dest.flag = cursor.getInt(2);
			dest.isSync = cursor.getInt(3);
			dest.txTime = cursor.getLong(4);
			dest.lineType = cursor.getInt(5);
			dest.title = cursor.getString(6).replaceAll("<.*?>", "");
			dest.note = cursor.getString(7);
			dest.catId = cursor.getInt(8);
			dest.isRing = cursor.getInt(9);
			dest.ring = cursor.getString(10);
			dest.isNormal = cursor.getInt(11);
			dest.startYear = cursor.getInt(12);
			dest.startMonth = cursor.getInt(13);
			dest.startDate = cursor.getInt(14);
			dest.startHour = cursor.getInt(15);
			dest.startMinute = cursor.getInt(16);
			dest.nextYear = cursor.getInt(17);
			dest.nextMonth = cursor.getInt(18);
			dest.nextDate = cursor.getInt(19);
			dest.nextHour = cursor.getInt(20);
			dest.nextMinute = cursor.getInt(21);
			dest.advanceMillis = cursor.getLong(22);
			dest.cycle = cursor.getInt(23);
			dest.cycleWeek = cursor.getInt(24);
			dest.data = cursor.getString(25);
			dest.otherData = cursor.getString(26);
			dest.time = cursor.getLong(27);
			dest.subCatId = cursor.getInt(28);
			dest.formatVersion = cursor.getInt(29);
			dest.updateTime = cursor.getLong(30);
			if(dest.isNormal==0&&dest.startDate>30){
				dest.startDate = 30;
			}
			dest.applyExtraData(dest.data);
			// 1004 类且未设年份、未设重复时，将重复方式置为 1
			if (dest.subCatId==1004&&dest.cycle==0&&dest.startYear==0) {
				dest.cycle=1;
			}
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Returns true at once when serverId is already set. Otherwise it reloads only serverId
	 * (column 1) and isSync (column 3) from the row for eventId, leaves every other field
	 * untouched, and reports whether a serverId is now present.
	 */
	public static boolean ensureName(Context context,EcalendarTableDataFestivalBean bean){
		if (!TextUtils.isEmpty(bean.serverId)) {
			return true;
		}
		if (TextUtils.isEmpty(bean.serverId)) {
			Cursor cursor = CalendarDatabase.getInstance(context).queryTableDataById(Integer.valueOf(bean.eventId+""));
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() >= 1){
				bean.serverId = cursor.getString(1);
				bean.isSync = cursor.getInt(3);
			}
			if (cursor != null) {
				cursor.close();
			}


		}
		if (TextUtils.isEmpty(bean.serverId)) {
			return false;
		}else{
			return true;
		}
	}

	/**
	 * lookID is a one-based position in the month's cached event list; a value of 0 or less
	 * returns an empty string. Any exception, including an index past the end of that list, is
	 * caught below and also yields an empty string.
	 */
	public static String getFestivalTitle(Context context, int year, int month, int lookID) {
		String festivalTitle = "";
		try {
			if (lookID <= 0)
				return festivalTitle;
			List<String> importFestivals;
			CalendarEventBean event;
			// Stays 999 when pickCategory returns null; in that case the title is still empty, so
			// the 999 branch below keeps only a title read from category data whose sub_catid is
			// 999.
			int subCatId = 999;

			String[] importantFestivals = context.getResources().getStringArray(R.array.important_festivals);
			importFestivals = Arrays.asList(importantFestivals);
			// The cache key is the year followed by CalendarUtils.formatTwoDigits(month).
			String key = year + CalendarUtils.formatTwoDigits(month);
			Hashtable<String, ArrayList<CalendarEventBean>> ht = ApplicationManager.getInstance().getMonthCache();
			if (ht == null || ht.isEmpty()) {
				return festivalTitle;
			}
			ArrayList<CalendarEventBean> events = ht.get(key);
			if (events == null || events.isEmpty()) {
				return festivalTitle;
			}

			event = events.get(lookID - 1);
			JSONObject eventFestivalData = event.pickCategory(false);
			try {
				if (eventFestivalData != null) {
					subCatId = eventFestivalData.getInt("sub_catid");
					if (subCatId != 998) {
						festivalTitle = eventFestivalData.optString("title");
						// Mapped short forms are used only for titles longer than four characters,
						// so a listed long title is replaced rather than cut by the final
						// truncation.
						if(festivalTitle.length() > 4 && FestivalShortNames.shortNames.containsKey(festivalTitle)) {
							festivalTitle = FestivalShortNames.shortNames.get(festivalTitle);
						}
					}
				}
			} catch (Exception e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}

			// Priority is a non-empty title listed in important_festivals, then eventType, then a
			// title from sub_catid 999, then extra, then tag; the empty branches keep
			// festivalTitle unchanged.
			if (importFestivals.contains(festivalTitle) && !StringUtils.isEmpty(festivalTitle)) {
			} else if (!TextUtils.isEmpty(event.eventType)) {
				festivalTitle = event.eventType;
			} else if (subCatId == 999 && !TextUtils.isEmpty(festivalTitle)) {
			} else if (!TextUtils.isEmpty(event.extra)) {
				festivalTitle = event.extra;
			} else {
				festivalTitle = event.tag;
			}

			// Caps the label at four characters, so a six-character name keeps only its first
			// four.
			if (!TextUtils.isEmpty(festivalTitle) && festivalTitle.length() > 4) {
				festivalTitle = festivalTitle.substring(0, 4);
			}

		} catch (Exception e) {
			Logger.error(e.getMessage());
			festivalTitle = "";
		}

		return festivalTitle;
	}

}
