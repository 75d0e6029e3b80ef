/*
 * Reads events from the device calendar for a month, a single day or a date string, picking a
 * loader by API level: CalendarEventLoader or ModernCalendarLoader from ICE_CREAM_SANDWICH on,
 * LegacyCalendarLoader below it. Each public query first returns an empty list when the stored
 * launch count is 1 or less or READ_CALENDAR is not granted. Month results go into a static table
 * keyed by the year followed by CalendarUtils.formatTwoDigits(month). The loaders and caches are
 * static, so they outlive any instance until clearCache or release empties them. The public
 * queries never return null.
 */
package cn.ralvitor.ecalendar.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.format.Time;

import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.tools.systemcalendar.CalendarEventLoader;
import cn.ralvitor.ecalendar.tools.systemcalendar.ModernCalendarLoader;
import cn.ralvitor.ecalendar.tools.systemcalendar.SystemCalendarEvent;
import cn.ralvitor.ecalendar.tools.systemcalendar.under4.LegacyCalendarLoader;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONObject;

public class SystemCalendarManager {
	private static SystemCalendarManager instance;
	private Context context;
	private CnNongLiManager nongliManager = null;
	private static CalendarEventLoader systemCalendarLoader;
	private static LegacyCalendarLoader legacyCalendarLoader;
	private static Hashtable<String, ArrayList<SystemCalendarEvent>> monthCache = new Hashtable<String, ArrayList<SystemCalendarEvent>>();
	private static ArrayList<JSONObject> jsonCache = new ArrayList<JSONObject>();

	/**
	 * The constructor is public, so separate instances can exist. They all share the static
	 * loaders and caches, but each keeps its own context and nongliManager.
	 */
	public SystemCalendarManager(Context context) {
		this.context = context;
	}

	public static SystemCalendarManager getInstance(Context context) {
		if (instance == null) {
			// getInstance keeps whichever context was passed on the first call.
			instance = new SystemCalendarManager(context);
		}
		return instance;
	}

	public static void clearCache() {
		try {
			monthCache.clear();
			jsonCache.clear();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	public void release() {
		// With the loaders dropped, the next query builds new ones with the calling instance's
		// context.
		systemCalendarLoader = null;
		legacyCalendarLoader = null;
		monthCache.clear();
		jsonCache.clear();
		System.gc();
	}






	public ArrayList<SystemCalendarEvent> getMonthEvents(int year, int month) {
		// The gated result is a fresh list that is never cached, so granting the permission later
		// takes effect on the next call.
		if (AppPreferences.getInstance(context).getAppLunchTime() <= 1 || ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR)
				!= PackageManager.PERMISSION_GRANTED) {
			return new ArrayList<>();
		}

		String key = year + CalendarUtils.formatTwoDigits(month);
		if (monthCache.containsKey(key)) {
			// A cache hit returns the stored list object itself, so a caller that modifies it also
			// changes the cache.
			return monthCache.get(key);
		}
		ArrayList<SystemCalendarEvent> result = loadMonthEvents(year, month);
		if (result == null)
			result = new ArrayList<SystemCalendarEvent>();
		return result;
	}

	public ArrayList<SystemCalendarEvent> getEventsByDate(String date) {

		//如果用户不允许系统权限则返回空数据
		if (AppPreferences.getInstance(context).getAppLunchTime() <= 1 || ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR)
				!= PackageManager.PERMISSION_GRANTED) {
			return new ArrayList<>();
		}

		ArrayList<SystemCalendarEvent> result = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ModernCalendarLoader loader = new ModernCalendarLoader(context);
			// On this path a new ModernCalendarLoader is built on every call instead of keeping a
			// shared one.
			result = loader.queryEventsByDate(date);
		} else {
			if (legacyCalendarLoader == null) {
				legacyCalendarLoader = new LegacyCalendarLoader(context);
			}
			result = legacyCalendarLoader.loadEventsByDate(date);
		}
		if (result == null)
			result = new ArrayList<SystemCalendarEvent>();
		return result;
	}

	private ArrayList<SystemCalendarEvent> loadMonthEvents(int year, int month) {
		ArrayList<SystemCalendarEvent> result = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

			if (systemCalendarLoader == null) {
				systemCalendarLoader = new CalendarEventLoader(context);
			}
			if (nongliManager == null) {
				nongliManager = new CnNongLiManager();
			}
			// Queries from day 1 to the month's last day, with the day count taken from
			// getGongliOneMonthDays.
			result = systemCalendarLoader.queryEvents(year, month, 1, year, month,
			nongliManager.getGongliOneMonthDays(year, month));

		} else {
			if (legacyCalendarLoader == null) {
				legacyCalendarLoader = new LegacyCalendarLoader(context);
			}
			if (nongliManager == null) {
				nongliManager = new CnNongLiManager();
			}
			Time time = new Time();
			// Time uses 0-based months, hence month - 1. normalize(true) ignores the DST flag and
			// returns milliseconds for local midnight on the 1st.
			time.set(1, month - 1, year);
			time.hour = 0;
			time.minute = 0;
			time.second = 0;
			long startMillis = time.normalize(true);
			int day = nongliManager.getGongliOneMonthDays(year, month);
			// Loads day-many days starting from that midnight, so the whole month is covered.
			result = legacyCalendarLoader.loadEventsForDays(day, startMillis);
		}
		if (result == null)
			result = new ArrayList<SystemCalendarEvent>();
		String key = year + CalendarUtils.formatTwoDigits(month);
		// Even an empty list is stored, so a month without events is not queried again until the
		// cache is cleared.
		monthCache.put(key, result);
		return result;
	}

	/**
	 * Unlike the month query, results here are never cached. The start and end are the same day.
	 */
	public ArrayList<SystemCalendarEvent> getEventsForDate(int year, int month, int day) {
		if (AppPreferences.getInstance(context).getAppLunchTime() <= 1 || ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR)
				!= PackageManager.PERMISSION_GRANTED) {
			return new ArrayList<>();
		}
		ArrayList<SystemCalendarEvent> result = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (systemCalendarLoader == null) {
				systemCalendarLoader = new CalendarEventLoader(context);
			}
			if (nongliManager == null) {
				nongliManager = new CnNongLiManager();
			}
			result = systemCalendarLoader.queryEvents(year, month, day, year, month, day);
		} else {
			if (legacyCalendarLoader == null) {
				legacyCalendarLoader = new LegacyCalendarLoader(context);
			}
			if (nongliManager == null) {
				nongliManager = new CnNongLiManager();
			}
			Time time = new Time();
			time.set(day, month - 1, year);
			time.hour = 0;
			time.minute = 0;
			time.second = 0;
			long startMillis = time.normalize(true);
			// A count of 1 loads only the 24 hours starting at that day's local midnight.
			result = legacyCalendarLoader.loadEventsForDays(1, startMillis);
		}
		if (result == null)
			result = new ArrayList<SystemCalendarEvent>();
		return result;
	}
}
