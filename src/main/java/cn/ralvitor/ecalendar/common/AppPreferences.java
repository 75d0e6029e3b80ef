/*
 * Stores and reads the app's settings, cached server text and one-off flags as key-value pairs in
 * one SharedPreferences file, through a lazily built singleton reached with getInstance. Nearly
 * every accessor first runs the same guard, then reads through the shared prefs object or writes
 * through the one shared editor and flushes it. Most keys are fixed strings; some append an id,
 * type or url, which gives one entry per value. A few methods chain several reads and writes: two
 * time getters pick and store a random value on first read, setDailyRemindTime clears the remind
 * date, setWhereFes re-registers push topics when the region changes, and the festival-notice and
 * search-hint methods keep JSON text.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.gson.know.KnowSearchHintKeywordsBean;
import cn.ralvitor.ecalendar.push.PushRegistrar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton over the single SharedPreferences file named ECalendarPreferences. Each getter reads
 * one key with a fixed default, used whenever the key is absent. Renaming a key or changing a
 * default changes what existing installs read, because values stored under the old key are no
 * longer found. The generic setters and a few others flush with apply, which updates memory at
 * once and writes to disk in the background. Most named setters flush with commit, which writes
 * before returning; its result is ignored.
 */
public class AppPreferences {
	/**
	 * Every getter and setter resolves to this file name; values written under any other name form
	 * a separate store that none of these methods can see.
	 */
	private String prefsName = "ECalendarPreferences";
	/**
	 * Kept from the first getInstance call; setWhereFes also hands it to AppSettings and
	 * PushRegistrar.
	 */
	Context context;
	/**
	 * Opened once in the constructor and read by every getter; a value put through editor is
	 * visible here as soon as commit or apply has run.
	 */
	SharedPreferences prefs;
	/**
	 * One Editor is shared by every method. Each write puts a value and then flushes; a put left
	 * without a commit or apply would be written by whichever method flushes next.
	 */
	SharedPreferences.Editor editor;
	/**
	 * Set only inside getInstance while the class lock is held; it then holds the same object for
	 * the rest of the process.
	 */
	private static AppPreferences instance;

	/**
	 * Private, so getInstance is the only way to build one; the file must be opened before edit
	 * can be called on it.
	 */
	private AppPreferences(Context c) {
		context = c;
		// From API 11 the file is opened with MODE_MULTI_PROCESS; below that with mode 0, which is
		// MODE_PRIVATE.
		prefs = context.getSharedPreferences(prefsName, Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : 0);
		// No later method calls edit again, so every put and flush goes through this one editor.
		editor = prefs.edit();
	}

	/**
	 * Lazily creates the single instance under a class lock, with a second null check so that
	 * concurrent first calls build it once. The context from the first call is kept for the life
	 * of the process; later arguments are ignored. A null context falls back to
	 * ApplicationManager.appContext.
	 */
	public static AppPreferences getInstance(Context mContext) {
		// This unlocked check lets every call after the first return without taking the class
		// lock.
		if (instance == null) {
			synchronized (AppPreferences.class) {
				if (instance == null) {
					if (mContext == null) {
						// Used when the caller passes null; if appContext is also null,
						// getSharedPreferences in the constructor throws a NullPointerException.
						instance = new AppPreferences(ApplicationManager.appContext);
					} else {
						instance = new AppPreferences(mContext);
					}
				}
			}
		}
		return instance;
	}

	public String getString(String key, String defaultValue) {
		// The guard only makes sure a singleton exists; the result of getInstance is discarded, so
		// the read below still goes through this object's own prefs field.
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// defaultValue is returned for an absent key and may itself be null; a key stored with
		// another type, such as an int, makes getString throw ClassCastException.
		return prefs.getString(key, defaultValue);
	}

	public void setString(String key, String value) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// A null value removes the key, as the SharedPreferences editor documents for putString,
		// so later reads return their default.
		editor.putString(key, value);
		// apply makes the value visible to reads at once and writes the file asynchronously.
		editor.apply();
	}

	public void setInt(String key, int value) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putInt(key, value);
		editor.apply();
	}

	public int getInt(String key, int defaultValue) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Throws ClassCastException if the key holds a value of another type, for example one
		// written by setLong, so a key must be read back with the same type it was written with.
		return prefs.getInt(key, defaultValue);
	}

	public void setLong(String key, long value) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Stored as a long; reading the same key with getInt would throw, so read it only with
		// getLong.
		editor.putLong(key, value);
		editor.apply();
	}

	public long getLong(String key, long defaultValue) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		return prefs.getLong(key, defaultValue);
	}

	public void setBoolean(String key, boolean value) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putBoolean(key, value);
		editor.apply();
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		return prefs.getBoolean(key, defaultValue);
	}

	public void remove(String key) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Removing a key that is absent leaves it absent; afterwards every getter for it returns
		// its default.
		editor.remove(key);
		editor.apply();
	}

	/**
	 * 判断是否为当日
	 */
	public boolean isToday(String key) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Compares against a key built exactly as saveToday builds it, so the two methods must
		// stay identical. If saveToday was never called, the default is returned, and it never
		// matches a built key.
		String currentDay = prefs.getString(key, "");
		// Calendar.getInstance uses the device's default time zone, so the day rolls over at local
		// midnight and a time zone change can change the result for the same stored key.
		Calendar today = Calendar.getInstance();
		int year = today.get(Calendar.YEAR);
		int month = today.get(Calendar.MONTH);
		int day = today.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, and the parts are joined with no separator or padding.
		// Year Y, month index 2 (the third month) and day 5 give Y followed by "25".
		String checkDay = String.valueOf(year) + month + day;
		// TextUtils.equals treats two nulls as equal, but checkDay is never null here, so only an
		// exact string match with the stored text returns true.
		return TextUtils.equals(checkDay, currentDay);
	}

	/**
	 * 存储当日
	 */
	public void saveToday(String key) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Uses the same default-time-zone Calendar as isToday, so a value saved here matches there
		// until local midnight.
		Calendar today = Calendar.getInstance();
		int year = today.get(Calendar.YEAR);
		int month = today.get(Calendar.MONTH);
		int day = today.get(Calendar.DAY_OF_MONTH);
		// This must build the same string as isToday, or stored days will never match.
		String currentDay = String.valueOf(year) + month + day;
		// Flushed with apply, so an isToday call on this key right after sees the new day even
		// before the file is written.
		editor.putString(key, currentDay);
		editor.apply();
	}

	public void setShowSystemCalendar(boolean isNeed) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Read back by isShowSystemCalendar, which defaults to true, so storing false is the only
		// way to turn this off.
		editor.putBoolean("IsNeedShowSystemCalendar", isNeed);
		editor.commit();
	}

	public boolean isShowSystemCalendar() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		return prefs.getBoolean("IsNeedShowSystemCalendar", true);
	}

	public void setShowTraditionalCalendar(boolean isNeed) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Read back by isShowTraditionalCalendar with a default of true; until this stores false
		// it reads as on.
		editor.putBoolean("IsNeedShowTraditionalCalendar", isNeed);
		editor.commit();
	}

	public boolean isShowTraditionalCalendar() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		return prefs.getBoolean("IsNeedShowTraditionalCalendar", true);
	}

	public boolean isShowAddDataDialog() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// True until setShowAddDataDialog stores false; both methods use the key
		// IsShowAddDataDialog.
		return prefs.getBoolean("IsShowAddDataDialog", true);
	}

	public void setShowAddDataDialog(boolean issh) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Written with commit, so isShowAddDataDialog in any later session reads this value.
		editor.putBoolean("IsShowAddDataDialog", issh);
		editor.commit();
	}

	public void setWidgetDialogShow(boolean isshow) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Written under IsWidgetDialogShow with commit, which writes before returning.
		editor.putBoolean("IsWidgetDialogShow", isshow);
		editor.commit();
	}

	public String getAlarmSetDate() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Empty string when no date has been set; passing null to setAlarmSetDate removes the key,
		// which also reads back as empty.
		return prefs.getString("alarmSetDate", "");
	}

	public void setAlarmSetDate(String alarmSetDate) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putString("alarmSetDate", alarmSetDate);
		editor.commit();
	}

	public String getTempAlarmRingPath() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Empty when unset; the stored text is returned exactly as given, with no path checks
		// here.
		return prefs.getString("tempAlarmRingPath", "");
	}

	public void setTempAlarmRingPath(String ringPath) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putString("tempAlarmRingPath", ringPath);
		editor.commit();
	}

	public void setTempAlarmRingTitle(String ringTitle) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Kept beside tempAlarmRingPath but flushed by its own commit, so the two keys can hold
		// values from different calls.
		editor.putString("tempAlarmRingTitle", ringTitle);
		editor.commit();
	}

	public String getStringByKey(String key) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Same as getString with an empty default, so a key that is absent and one that holds an
		// empty string look alike to callers.
		return prefs.getString(key, "");
	}

	public void commitString(String key, String value) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putString(key, value);
		// Unlike setString, this flushes with commit, so the value is on disk once the call
		// returns.
		editor.commit();
	}

	public void removeCommit(String key) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.remove(key);
		// Synchronous counterpart of remove: the key is gone from the file before this returns.
		editor.commit();
	}

	public void setBooleanCommit(String key, boolean value) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putBoolean(key, value);
		// Synchronous counterpart of setBoolean, flushed with commit rather than apply.
		editor.commit();
	}

	public boolean getBooleanOrTrue(String key) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Same as getBoolean with a default of true, so a key never written reads true.
		return prefs.getBoolean(key, true);
	}

	/**
	 * Stores under "daoshuri" + jieqi. removeDaoshuri deletes the same key, after which
	 * getDaoshuriValue falls back to -11.
	 */
	public void setDaoshuriValue(int jieqi, int days) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Each jieqi value gets its own key, so jieqi 3 and jieqi 12 are stored independently
		// under daoshuri3 and daoshuri12.
		editor.putInt("daoshuri" + jieqi, days);
		editor.commit();
	}

	public int getDaoshuriValue(int jieqi) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Returns -11 when no value is stored for this jieqi. Each jieqi has its own key, e.g.
		// jieqi 3 reads daoshuri3.
		return prefs.getInt("daoshuri" + jieqi, -11);
	}

	public void removeDaoshuri(int jieqi) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// After this removal getDaoshuriValue returns -11 for this jieqi until it is set again.
		editor.remove("daoshuri" + jieqi);
		editor.commit();
	}

	public void setFirstStartWeatherFromNotification(boolean is) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// The numeric suffix is part of the key. Changing it makes every install read the default
		// true again.
		editor.putBoolean("isFirstStartWeatherFromNotification451", is);
		editor.commit();
	}

	public boolean isFirstStartWeatherFromNotification() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Reads the same suffixed key as the setter; it stays true until
		// setFirstStartWeatherFromNotification stores false.
		return prefs.getBoolean("isFirstStartWeatherFromNotification451", true);
	}

	public int getCurVersionCode() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// 0 when never stored, which is lower than any positive version code read back from a real
		// install.
		return prefs.getInt("curVersionCode", 0);
	}

	public void setCurVersionCode(int curVersionCode) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Written with commit, so the stored code is on disk before this returns.
		editor.putInt("curVersionCode", curVersionCode);
		editor.commit();
	}

	public String getServerDefaultBg() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Empty string until setServerDefaultBg stores a value.
		return prefs.getString("ServerDefaultBg", "");
	}

	public void setServerDefaultBg(String serverDefaultBg) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// The text is stored as given; nothing here parses or checks it.
		editor.putString("ServerDefaultBg", serverDefaultBg);
		editor.commit();
	}

	public boolean hasGames() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Only a stored 1 counts. An absent key (default 0) or any other number gives false.
		return prefs.getInt("games", 0) == 1;
	}

	public boolean isAdEnabled(long marketId) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Each marketId has its own key, e.g. 42 reads ad42. An id that was never written reads
		// true.
		return prefs.getBoolean(getAdKey(marketId), true);
	}

	private String getAdKey(long marketId) {
		// Builds the per-market key read by isAdEnabled; changing the prefix would make every
		// market read true again, since the old keys would no longer be found.
		return "ad" + marketId;
	}

	public int getNowVersionCode() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Kept under nowVersionCode, apart from curVersionCode; both default to 0 and each is
		// written only by its own named setter here.
		return prefs.getInt("nowVersionCode", 0);
	}

	public void setLastChannel(String lastChannel) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Written with commit under last_channel, the key getLastChannel reads.
		editor.putString("last_channel", lastChannel);
		editor.commit();
	}

	public String getLastChannel() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Empty until setLastChannel runs; a null passed there removes the key and also reads back
		// as empty.
		return prefs.getString("last_channel", "");
	}

	public void setLastVersionName(String lastVersionName) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putString("last_version_name", lastVersionName);
		editor.commit();
	}

	public String getLastVersionName() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Empty until setLastVersionName stores a value.
		return prefs.getString("last_version_name", "");
	}

	public void setNowVersionCode(int nowVersionCode) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putInt("nowVersionCode", nowVersionCode);
		editor.commit();
	}

	public boolean isShowAlmanacAndWeatherInMyday() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// True until something stores false under isShowAlmanacAndWeatherInMyday.
		return prefs.getBoolean("isShowAlmanacAndWeatherInMyday", true);
	}

	public void setDefaultBgInfoFromNet(String json) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Stores the text as given; nothing here parses it or checks that it is JSON.
		editor.putString("defaultBgInfoFromNet", json);
		editor.commit();
	}

	public String getDefaultBgInfoFromNet() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Empty string when never stored, so any caller that parses the result must handle empty
		// text.
		return prefs.getString("defaultBgInfoFromNet", "");
	}

	public int getDailyRemindWay() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// 0 when no way has been stored.
		return prefs.getInt("DailyRemindWay", 0);
	}

	public void setDailyRemindWay(int way) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// The put and commit are chained on the shared editor; the effect is the same as two
		// separate calls.
		editor.putInt("DailyRemindWay", way).commit();
	}

	/**
	 * Expects month * 100 + day, the packing that getSystemFestivalMonth and getSystemFestivalDay
	 * undo.
	 */
	public void setSystemFestival(int systemFestival) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// The value is stored as given; month and day are derived only when read, so a value not
		// packed as month * 100 + day unpacks oddly, for example 45 gives month 0 and day 45.
		editor.putInt("systemFestival", systemFestival);
		editor.commit();
	}

	public int getSystemFestival() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// -1 is the default when nothing is stored. The month and day getters test for exactly
		// this value.
		return prefs.getInt("systemFestival", -1);
	}

	/**
	 * The festival is packed as month * 100 + day, so 1230 gives month 12 here and day 30 in
	 * getSystemFestivalDay. The -1 meaning "nothing stored" maps to month 10.
	 */
	public int getSystemFestivalMonth() {
		// Java integer division truncates toward zero, so a stored -205 gives month -2; only
		// exactly -1 takes the default branch.
		return getSystemFestival() == -1 ? 10 : getSystemFestival() / 100;
	}

	/**
	 * The day is the last two decimal digits of the packed value. The -1 meaning "nothing stored"
	 * maps to day 0.
	 */
	public int getSystemFestivalDay() {
		// Java's remainder keeps the sign of the dividend, so a stored -205 gives day -5, not 95.
		return getSystemFestival() == -1 ? 0 : getSystemFestival() % 100;
	}

	public void setSystemFestivalTime(int time) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Writes the key that getSystemFestivalTimePart fills with a random value on first use;
		// storing -1 here makes the next such call pick a fresh random value.
		editor.putInt("SystemFestivalTime_703", time);
		editor.commit();
	}

	/**
	 * Returns one part of a time or of a date, depending on whether a festival value is stored.
	 * With nothing stored, the getters give month 10 and day 0, and the result comes from
	 * SystemFestivalTime_703: the hour for part 1 and the minute for any other part. Otherwise it
	 * returns the stored month for part 1 and the stored day for any other part. A stored value of
	 * exactly 1000 also unpacks to month 10, day 0, so it takes the time branch too.
	 */
	public int getSystemFestivalTimePart(int part) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		int month = getSystemFestivalMonth();
		int day = getSystemFestivalDay();
		if (month == 10 && day == 0) {
			// -1 means no time has been chosen yet.
			int systemFestivalTime = prefs.getInt("SystemFestivalTime_703", -1);
			if (systemFestivalTime == -1) {
				// nextInt(20) yields 0..19, so the chosen value lies in 591..610. It is written
				// back at once, so every later call returns this value rather than a new random
				// one. For 600, part 1 gives 10 and the other part gives 0; for 591 they give 9
				// and 51.
				systemFestivalTime = 610 - new Random().nextInt(20);
				// setSystemFestivalTime commits, so the picked value is on disk before this call
				// returns.
				setSystemFestivalTime(systemFestivalTime);
				if (part == 1) {
					return systemFestivalTime / 60;
				} else {
					return systemFestivalTime % 60;
				}
			} else {
				// A value that is already stored is split the same way: value / 60 for part 1,
				// value % 60 otherwise.
				if (part == 1) {
					return systemFestivalTime / 60;
				} else {
					return systemFestivalTime % 60;
				}
			}
		} else {
			// part 1 selects the month and any other part the day, mirroring the hour and minute
			// split above: a stored 1230 gives 12 for part 1 and 30 for part 2.
			if (part == 1) {
				return month;
			} else {
				return day;
			}
		}
	}

	public void setLocalMoreToolsToDB(boolean is) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putBoolean("LocalMoreToolsToDB", is);
		editor.commit();
	}

	public boolean isLocalMoreToolsToDB() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Reads false until setLocalMoreToolsToDB stores true.
		return prefs.getBoolean("LocalMoreToolsToDB", false);
	}

	public void setTodayInfo(String todayInfo) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// The _658 suffix is part of the key text, shared with getTodayInfo; both must use the
		// same string.
		editor.putString("todayInfo_658", todayInfo);
		editor.commit();
	}

	public String getTodayInfo() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Empty when setTodayInfo has never stored anything.
		return prefs.getString("todayInfo_658", "");
	}

	public void setAdJsCache(long time, String adStr){
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// The time and the text are put together and flushed by one commit, so both land in the
		// same write.
		editor.putLong("ADJsTime_v2", time);
		editor.putString("ADJsStr", adStr);
		editor.commit();
	}

	public String getAdJsStr(){
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Empty when no cache has been stored; setAdJsCache writes this together with ADJsTime_v2.
		return prefs.getString("ADJsStr", "");
	}

	public long getAdJsTime(){
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// 0 when never stored, so a caller comparing it with the current time sees the cache as
		// very old.
		return prefs.getLong("ADJsTime_v2", 0);
	}

    public void setForbidden(String forbiddenIds) {
        if (prefs == null || editor == null) {
            getInstance(ApplicationManager.appContext);
        }
        // The id text is stored as given, with no splitting or checks here.
        editor.putString("Forbidden", forbiddenIds);
        editor.commit();
    }

    public void setHotcityRequestTime(long time) {
        if (prefs == null || editor == null) {
            getInstance(ApplicationManager.appContext);
        }
        editor.putLong("hotcity_request_time", time);
        editor.commit();
    }

    public long getHotcityRequestTime() {
        if (prefs == null || editor == null) {
            getInstance(ApplicationManager.appContext);
        }
        // 0 when no request time has been stored.
        return prefs.getLong("hotcity_request_time", 0);
    }

	public void setFestivalsData(String data) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Overwrites any earlier festivals text in one commit.
		editor.putString("FestivalsData", data);
		editor.commit();
	}

	public String getFestivalsData() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Empty string when setFestivalsData has never run.
		return prefs.getString("FestivalsData", "");
	}


	/**
	 * Changing the region also re-registers push topics. The old value is read before the write,
	 * and the stored topic list is sent to PushRegistrar only when the new value differs. Saving
	 * the same region again does nothing beyond the commit.
	 */
	public void setWhereFes(String where) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// getWhereFes never returns null, because a stored string cannot be null and the default
		// is cn, so the equals call below cannot throw.
		String whereOld = getWhereFes();
		editor.putString("whereFes", where);
		// The value is committed before topics are re-registered, so any read of whereFes from
		// here on returns the new value.
		editor.commit();
		// A null where is never equal to the old value, so it triggers re-registration; the put
		// above then removed the key, so later reads return cn.
		if (!whereOld.equals(where)) {
			// The topic list comes from AppSettings, a separate store, and is expected to be JSON
			// array text.
			String topicList = AppSettings.getInstance(context).getPushTopicList();
			// An empty or absent topic list skips re-registration. A list that is not a JSON array
			// is printed and also skips it.
			if (!TextUtils.isEmpty(topicList)) {
				try {
					// Throws JSONException for text that is not a JSON array, which the catch
					// below prints.
					JSONArray array = new JSONArray(topicList);
					int length = array.length();
					ArrayList<String> topicsList = new ArrayList<>();
					for (int i = 0; i < length; i++) {
						// Entries are passed on as strings, in the order they appear in the array.
						topicsList.add(array.optString(i));
					}
					// setTopics receives the full stored list each time; an empty JSON array
					// passes an empty list.
					PushRegistrar.setTopics(context, topicsList);
				} catch (JSONException e) {
					com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
				}
			}
		}
	}

	public String getWhereFes() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Defaults to "cn" when nothing is stored, so setWhereFes always has a non-null old value
		// to compare.
		return prefs.getString("whereFes", "cn");
	}

	public void setDailyRemind(boolean what) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Read by isDailyRemind, which defaults to true.
		editor.putBoolean("IsDailyRemind", what);
		editor.commit();
	}

	public boolean isDailyRemind() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		return prefs.getBoolean("IsDailyRemind", true);
	}

	public void setOperationDailyRemind(int what) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Stored under IsOperationDailyRemind as an int, although the name reads like a flag; read
		// it back only as an int.
		editor.putInt("IsOperationDailyRemind", what);
		editor.commit();
	}

	public int getOperationDailyRemind() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// -1 when nothing is stored.
		return prefs.getInt("IsOperationDailyRemind", -1);
	}

	/**
	 * Setting a time also resets DailyRemindDate to an empty string, so a date recorded against
	 * the previous time is dropped.
	 */
	public void setDailyRemindTime(int time) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Stored before the date is cleared; each of the two writes has its own commit.
		editor.putInt("DailyRemindTime", time);
		editor.commit();
        // This reset runs on every time change, including the first random pick made by
        // getDailyRemindTime.
        setDailyRemindDate("");
	}

	public int getDailyRemindTime() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// -1 means no time has been stored yet.
		int val = prefs.getInt("DailyRemindTime", -1);
		if (val == -1) {
			// nextInt(21) yields 0..20, so the first read picks a value in 350..370 and stores it.
			// Because it goes through setDailyRemindTime, that first read also clears
			// DailyRemindDate. Later reads return the stored value unchanged.
			val = new Random().nextInt(21) + 350;
			setDailyRemindTime(val);
		}
		return val;
	}

	public void setDailyRemindDate(String date) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// setDailyRemindTime writes an empty string here after every time change, including the
		// first random pick.
		editor.putString("DailyRemindDate", date);
		editor.commit();
	}

	public String getDailyRemindDate() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Empty both when never set and after setDailyRemindTime has reset it, so callers cannot
		// tell these two cases apart.
		return prefs.getString("DailyRemindDate", "");
	}

	public int getMonthWidget4X3Month() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// 0 when never stored.
		return prefs.getInt("monthWidget4X3Month", 0);
	}

	public void setMonthWidget4X3Month(int month) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Month and year sit under separate keys with separate commits, so a reader between
		// setMonthWidget4X3Month and setMonthWidget4X3Year can see a new month paired with the old
		// year.
		editor.putInt("monthWidget4X3Month", month);
		editor.commit();
	}

	public int getMonthWidget4X3Year() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// 0 when no year has been stored.
		return prefs.getInt("monthWidget4X3Year", 0);
	}

	public void setMonthWidget4X3Year(int year) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putInt("monthWidget4X3Year", year);
		editor.commit();
	}

	public void setNeedQiangzhiRefreshHolidaysInfo(boolean isNeedQiangzhiRefreshHolidaysInfo) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Written with commit; isNeedQiangzhiRefreshHolidaysInfo reads it with a default of true.
		editor.putBoolean("isNeedQiangzhiRefreshHolidaysInfo", isNeedQiangzhiRefreshHolidaysInfo);
		editor.commit();
	}

	public boolean isNeedQiangzhiRefreshHolidaysInfo() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Reads true until something explicitly stores false.
		return prefs.getBoolean("isNeedQiangzhiRefreshHolidaysInfo", true);
	}

	public void setFeedBackIconShow(boolean isshow) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putBoolean("FeedBackIconShow", isshow);
		editor.commit();
	}

	public boolean isFeedBackIconShow() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// True until setFeedBackIconShow stores false.
		return prefs.getBoolean("FeedBackIconShow", true);
	}

	/**
	 * Stores under "MessageType" + type, e.g. type 3 writes MessageType3. isMessageTypeEnabled
	 * reads only MessageType1 and MessageType10000.
	 */
	public void setMessageType(int type, boolean show) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Any int forms its own key, so values for types other than 1 and 10000 are kept but not
		// read by isMessageTypeEnabled.
		editor.putBoolean("MessageType" + type, show);
		editor.commit();
	}

	/**
	 * Types resolve as follows: 6 and 7 are always off, 4 follows the weather alarm setting, 8 is
	 * always on, and 1 has its own key. Every other type shares MessageType10000, which defaults
	 * to on. Of the values written by setMessageType, only those for type 1 and type 10000 affect
	 * this result.
	 */
	public boolean isMessageTypeEnabled(int type) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		if (type == 6 || type == 7) {
			return false;
		} else if (type == 4) {
			// Shares WeatherAlarmNotice with setWeatherAlarmNotice, so turning that notice off
			// also disables type 4 here.
			return isWeatherAlarmNotice();
		} else if (type == 8) {
			return true;
		} else if (type == 1) {
			// For type 1 this reads MessageType1, which defaults to true until setMessageType(1,
			// false) runs.
			return prefs.getBoolean("MessageType" + type, true);
		} else {
			return prefs.getBoolean("MessageType10000", true);
		}
	}

    public void setHaveNewMsg(boolean haveNewMsg) {
        if (prefs == null || editor == null) {
            getInstance(ApplicationManager.appContext);
        }
        editor.putBoolean("ifHaveNewMsg", haveNewMsg);
        editor.commit();
    }

    public boolean hasNewMsg() {
        if (prefs == null || editor == null) {
            getInstance(ApplicationManager.appContext);
        }
        // False until setHaveNewMsg stores true.
        return prefs.getBoolean("ifHaveNewMsg", false);
    }

	public void setLastGetMsgStopTime(String message_uniqueid) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Stores the message unique id under a key named LastGetMsgStopTime; getLastGetMsgStopTime
		// returns the same text.
		editor.putString("LastGetMsgStopTime", message_uniqueid);
		editor.commit();
	}

	public String getLastGetMsgStopTime() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Empty when nothing has been stored.
		return prefs.getString("LastGetMsgStopTime", "");
	}

	public int getLastSelectCatId() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// -1 when nothing is stored.
		return prefs.getInt("lastSelectCatId", -1);
	}

	public void setLastSelectCatId(int id) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putInt("lastSelectCatId", id);
		// Written with commit; getLastSelectCatId returns -1 until this runs.
		editor.commit();
	}

	/** Whether the charging screen protects the battery while charging; on until turned off. */
	public boolean isChargingProtectionEnabled() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		return prefs.getBoolean("chargingProtectionEnabled", true);
	}

	public void setChargingProtectionEnabled(boolean enabled) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Writes the key isChargingProtectionEnabled reads; it is flushed apart from
		// chargingProtectionTime, so the two may be written by different calls.
		editor.putBoolean("chargingProtectionEnabled", enabled);
		editor.commit();
	}

	/** When the protection was last changed (0: reset). */
	public void setChargingProtectionTime(long time) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Stored as a long under chargingProtectionTime with its own commit.
		editor.putLong("chargingProtectionTime", time);
		editor.commit();
	}

	public int getLastSelectAddUGCDataTypeNewest() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// 0 when no type has been stored.
		return prefs.getInt("LastSelectAddUGCDataTypeNewest", 0);
	}

	public void setLastSelectAddUGCDataTypeNewest(int datatype) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putInt("LastSelectAddUGCDataTypeNewest", datatype);
		editor.commit();
	}

	public void setNeedShowGuide(int docshow) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Stored as an int under a key whose name reads like a flag; reading it with getBoolean
		// would throw ClassCastException, so use getNeedShowGuide.
		editor.putInt("isNeedShowGuide_703", docshow);
		editor.commit();
	}

	public int getNeedShowGuide() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// 0 when never stored.
		return prefs.getInt("isNeedShowGuide_703", 0);
	}

	public void setMainPageRedPointIdAndTime(String msg) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Setter and getter share the exact key text MainPageRedPointIDAndTime, with ID in
		// capitals, whatever the method names spell.
		editor.putString("MainPageRedPointIDAndTime", msg);
		editor.commit();
	}

	public String getMainPageRedPointIDAndTime() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Empty until setMainPageRedPointIdAndTime stores a value.
		return prefs.getString("MainPageRedPointIDAndTime", "");
	}

	public void setWeatherRedPointIdAndTime(long cityId, String msg) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// One entry per cityId: WeatherRedPointIdAndTime_ followed by the id.
		editor.putString("WeatherRedPointIdAndTime_" + cityId, msg);
		editor.commit();
	}

	public String getWeatherRedPointIdAndTime(long cityId) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Each city is independent; a city id never written reads empty.
		return prefs.getString("WeatherRedPointIdAndTime_" + cityId, "");
	}

	public long getLastShowSplashSuccessId() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// -1 when nothing is stored under the V2 key.
		return prefs.getLong("LastShowSplashSuccessIDV2", -1);
	}

	public void setLastShowSplashSuccessId(long id) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putLong("LastShowSplashSuccessIDV2", id);
		editor.commit();
	}

	public String getRecentFesRecordDate() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Empty when no date has been recorded.
		return prefs.getString("RecentFesRecordDate", "");
	}

	public void setRecentFesRecordDate(String date) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// The date text is stored as given, with no format checks.
		editor.putString("RecentFesRecordDate", date);
		editor.commit();
	}

	public int getAppStartNum() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Defaults to 1, not 0, when nothing has been stored.
		return prefs.getInt("app_start_num", 1);
	}

	public void setAppStartNum(int num) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// apply exists from API 9; earlier versions fall back to the synchronous commit.
		if (Build.VERSION.SDK_INT >= 9) {
			editor.putInt("app_start_num", num).apply();

		} else {
			editor.putInt("app_start_num", num).commit();
		}
	}

	public void setHuangLiFeedInfo(String result) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Kept apart from HuangLiFeedInfo_New; writing one key leaves the other unchanged.
		editor.putString("HuangLiFeedInfo", result);
		editor.commit();
	}

	public String getHuangLiFeedInfo() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		return prefs.getString("HuangLiFeedInfo", "");
	}

	public void setHuangLiFeedInfoNew(String result) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// The _New suffix makes this a separate key from HuangLiFeedInfo, each with its own
		// getter.
		editor.putString("HuangLiFeedInfo_New", result);
		editor.commit();
	}

	public String getHuangLiFeedInfoNew() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		return prefs.getString("HuangLiFeedInfo_New", "");
	}

	public String getUserAgent() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Empty when no user agent has been stored.
		return prefs.getString("UserAgent", "");
	}

	public void setUserAgent(String userAgent) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putString("UserAgent", userAgent);
		editor.commit();
	}

	public void setSplashGetNetDataTime(long flag) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// The long passed as flag is stored under SplashGetNetDataTime; getSplashGetNetDataTime
		// returns 0 until then.
		editor.putLong("SplashGetNetDataTime", flag);
		editor.commit();
	}

	public long getSplashGetNetDataTime() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		return prefs.getLong("SplashGetNetDataTime", 0);
	}

	public void setNeedLoadUserInfo(boolean needLoadUserInfo) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// The _650 suffix is part of the key; the getter defaults to true until this stores false.
		editor.putBoolean("isNeedLoadUserInfo_650", needLoadUserInfo);
		editor.commit();
	}

	public boolean isNeedLoadUserInfo() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		return prefs.getBoolean("isNeedLoadUserInfo_650", true);
	}

	public void setNeedHomeGuide(boolean isTrue) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// The key has no underscore before 650, unlike isNeedLoadUserInfo_650; setter and getter
		// must keep the same text.
		editor.putBoolean("isNeedHomeGuide650", isTrue);
		editor.commit();
	}

	public boolean isNeedHomeGuide() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		return prefs.getBoolean("isNeedHomeGuide650", true);
	}

	public boolean isUserChangeDefaultBg() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// True until setUserChangeDefaultBg stores false.
		return prefs.getBoolean("UserChangeDefaultBg", true);
	}

	public void setUserChangeDefaultBg(boolean isTrue) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putBoolean("UserChangeDefaultBg", isTrue);
		editor.commit();
	}

	public void setHomeImageIsShow(long resId, boolean isShowed) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// One flag per resId under HomeImageIsShow_ followed by the id, e.g. resId 7 writes
		// HomeImageIsShow_7.
		editor.putBoolean("HomeImageIsShow_" + resId, isShowed);
		editor.commit();
	}

	public boolean isHomeImageShow(long resId) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// One flag per resId. An id never written reads false.
		return prefs.getBoolean("HomeImageIsShow_" + resId, false);
	}

	public void setToolsRed(long markId, long time) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// One timestamp per markId under tools_red_ plus the id. An id never written reads 0.
		editor.putLong("tools_red_" + markId, time);
		editor.commit();
	}

	public long getToolsRed(long markId) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// 0 for an id never written.
		return prefs.getLong("tools_red_" + markId, 0);
	}

	public void setLifeCircleLastUpdateTime(long time) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Stored as a long with its own commit.
		editor.putLong("LifeCircleLastUpdateTime", time);
		editor.commit();
	}

	public void setLastUpgradeOrInstallTime(long time) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Keep the key text exactly as written; getLastUpgradeOrInstallTime reads the same string.
		editor.putLong("LastUptadeOrInstallTime", time);
		editor.commit();
	}

	public long getLastUpgradeOrInstallTime() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// 0 when no time has been stored, under the same key text the setter writes.
		return prefs.getLong("LastUptadeOrInstallTime", 0);
	}

	public void setAppLunchTime(int time) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Stored as an int under AppLunchTime; getAppLunchTime reads 0 until then.
		editor.putInt("AppLunchTime", time);
		editor.commit();
	}

	public int getAppLunchTime() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		return prefs.getInt("AppLunchTime", 0);
	}

	public void setLastMonthScreen(int lastMonthScreen) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Written with commit; getLastMonthScreen reads 0 until the first call.
		editor.putInt("LastMonthScreen", lastMonthScreen);
		editor.commit();
	}

	public int getLastMonthScreen() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		return prefs.getInt("LastMonthScreen", 0);
	}

	public void setStartHomeScreenStatus(int status) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// getStartHomeScreenStatus returns -1 until this stores a status.
		editor.putInt("StartHomeScreenStatus", status);
		editor.commit();
	}

	public int getStartHomeScreenStatus() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// -1 when nothing is stored.
		return prefs.getInt("StartHomeScreenStatus", -1);
	}

	public void setUserTotalCredits(int userTotalCredits) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// A stored count; the getter returns 0 both when unset and when zero was stored.
		editor.putInt("UserTotalCredits", userTotalCredits);
		editor.commit();
	}

	public int getUserTotalCredits() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		return prefs.getInt("UserTotalCredits", 0);
	}

	public void setGdtAdLoadNum(int adLoadNum) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// The key text is GDTADLoadNum in capitals, not the casing of the method name.
		editor.putInt("GDTADLoadNum", adLoadNum);
		editor.commit();
	}

	public void setOneAdShowTimes(int time) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// getOneAdShowTimes returns 2 until this stores a value.
		editor.putInt("OneAdShowTimes", time);
		editor.commit();
	}

	public int getOneAdShowTimes() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Defaults to 2 when nothing is stored.
		return prefs.getInt("OneAdShowTimes", 2);
	}

	public void setCrosser(String data) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// The text is stored under the key crosser as given.
		editor.putString("crosser", data);
		editor.commit();
	}

	public boolean isDelGpsCity() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// False until setDelGpsCity stores true.
		return prefs.getBoolean("IsDelGPSCity", false);
	}

	public void setDelGpsCity(boolean isDelGpsCity) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putBoolean("IsDelGPSCity", isDelGpsCity);
		editor.commit();
	}

	public int getChooseCityId() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// -1 when no city has been stored.
		return prefs.getInt("ChooseCityId", -1);
	}

	public void setChooseCityId(int id) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putInt("ChooseCityId", id);
		// Written with commit; getChooseCityId returns -1 until then.
		editor.commit();
	}

	public boolean isNeedShowRenameDialog() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// True until setNeedShowRenameDialog stores false.
		return prefs.getBoolean("IsNeedShowRenameDialog", true);
	}

	public void setNeedShowRenameDialog(boolean IsNeedShowRenameDialog) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putBoolean("IsNeedShowRenameDialog", IsNeedShowRenameDialog);
		editor.commit();
	}

	public void setAstroPairString(String string) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putString("AstroPairString", string);
		editor.commit();
	}

	public String getAstroPairString() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Empty when no pair string has been stored.
		return prefs.getString("AstroPairString", "");
	}

	public int getWishPublishDate() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Stored as an int; 0 when no date has been stored.
		return prefs.getInt("WishPublishDate", 0);
	}

	public void setWishPublishDate(int date) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putInt("WishPublishDate", date);
		editor.commit();
	}

	/**
	 * 根据类型 判断愿望向导是否展示过
	 */
	public boolean isWishGuideShown(int type) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Only types 1, 2 and 3 have a flag; any other type reads false.
		if (type == 1) {
			// Type 1 maps to WishGuideIsShowAdd, the key setWishGuideShown writes for type 1; the
			// three type-to-key mappings must match in both methods.
			return prefs.getBoolean("WishGuideIsShowAdd", false);
		} else if (type == 2) {
			return prefs.getBoolean("WishGuideIsShowPraise", false);
		} else if (type == 3) {
			return prefs.getBoolean("WishGuideIsShowOtherPraise", false);
		}
		return false;
	}

	/**
	 * 设置愿望向导是否展示过 类型 1, 2, 3
	 */
	public void setWishGuideShown(int type, boolean isshow) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Any type other than 1, 2 or 3 writes nothing.
		if (type == 1) {
			editor.putBoolean("WishGuideIsShowAdd", isshow);
			editor.commit();
		} else if (type == 2) {
			editor.putBoolean("WishGuideIsShowPraise", isshow);
			editor.commit();
		} else if (type == 3) {
			editor.putBoolean("WishGuideIsShowOtherPraise", isshow);
			editor.commit();
		}
	}

	public void setWeatherAlarmNotice(boolean notice) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Also decides isMessageTypeEnabled for type 4, which returns this value.
		editor.putBoolean("WeatherAlarmNotice", notice);
		editor.commit();
	}

	public boolean isWeatherAlarmNotice() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// True until setWeatherAlarmNotice stores false, so type 4 messages count as enabled by
		// default.
		return prefs.getBoolean("WeatherAlarmNotice", true);
	}

	public long getDeleteMoreCacheFromCloseAd() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// 0 when no time has been stored.
		return prefs.getLong("DeleteMoreCacheFromCloseAd", 0);
	}

	public void setDeleteMoreCacheFromCloseAd(long time) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putLong("DeleteMoreCacheFromCloseAd", time);
		editor.commit();
	}

	public void setGradeNum(int num) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putInt("gradeNum", num);
		editor.commit();
	}

	public int getGradeNum() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// 0 when no grade number has been stored.
		return prefs.getInt("gradeNum", 0);
	}

	/** Whether the weather page may ask to turn notifications on; on unless set off. */
	public boolean shouldShowNoticeDialog() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		return prefs.getBoolean("ShowNoticeDialog", true);
	}

	public void setNeedGrade(boolean needGrade) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// isNeedGrade returns true until this stores false.
		editor.putBoolean("isNeedGrade", needGrade);
		editor.commit();
	}

	public boolean isNeedGrade() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		return prefs.getBoolean("isNeedGrade", true);
	}

	public void setShared(boolean shared) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Read by isShared, which defaults to true.
		editor.putBoolean("isShared", shared);
		editor.commit();
	}

	public boolean isShared() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		return prefs.getBoolean("isShared", true);
	}

	public boolean isAddUgc() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// True until setAddUgc stores false.
		return prefs.getBoolean("isAddUgc", true);
	}

	public void setAddUgc(boolean isbol) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putBoolean("isAddUgc", isbol);
		editor.commit();
	}

	public int getLockJump() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// 0 when nothing is stored under lockjump.
		return prefs.getInt("lockjump", 0);
	}

	public boolean isDownloadTheme(long markid) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// One flag per markid. A theme never written reads false.
		return prefs.getBoolean("download_theme_" + markid, false);
	}

	public void setDownloadTheme(long markid, boolean download) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// One flag per theme under download_theme_ followed by the markid.
		editor.putBoolean("download_theme_" + markid, download);
		editor.commit();
	}

	public long getHuangDaXianQianTime() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Separate from UserHuangDaXianQianTime; each time and id pair is written by its own
		// setters and defaults to 0 for times.
		return prefs.getLong("HuangDaXianQianTime", 0);
	}

	public void setHuangDaXianQianTime(long time) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putLong("HuangDaXianQianTime", time);
		editor.commit();
	}

	public long getUserHuangDaXianQianTime() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// 0 when no user time has been stored.
		return prefs.getLong("UserHuangDaXianQianTime", 0);
	}

	public void setUserHuangDaXianQianTime(long time) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putLong("UserHuangDaXianQianTime", time);
		editor.commit();
	}

	public int getHuangDaXianQianId() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// -1 when no id is stored.
		return prefs.getInt("HuangDaXianQianId", -1);
	}

	public void setHuangDaXianQianId(int id) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putInt("HuangDaXianQianId", id);
		editor.commit();
	}

	public int getUserHuangDaXianQianId() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// -1 when no id is stored.
		return prefs.getInt("UserHuangDaXianQianId", -1);
	}

	public void setUserHuangDaXianQianId(int id) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Kept apart from HuangDaXianQianId, which has its own key and setter.
		editor.putInt("UserHuangDaXianQianId", id);
		editor.commit();
	}

	public void setNeedCheckUpdateTheme(boolean updatetheme) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putBoolean("isNeedCheckUpdateTheme", updatetheme);
		editor.commit();
	}

	public boolean isNeedCheckUpdateTheme() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// False until setNeedCheckUpdateTheme stores true.
		return prefs.getBoolean("isNeedCheckUpdateTheme", false);
	}

	public boolean isMcShowMonth() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// False until setMcShowMonth stores true.
		return prefs.getBoolean("IsMcShowMonth", false);
	}

	public void setMcShowMonth(boolean isShowMonth) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putBoolean("IsMcShowMonth", isShowMonth);
		editor.commit();
	}

	public boolean isMcAlarmAdvance() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// False until setMcAlarmAdvance stores true.
		return prefs.getBoolean("IsMcAlarmAdvance", false);
	}

	public void setMcAlarmAdvance(boolean isMcAlarmAdvance) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putBoolean("IsMcAlarmAdvance", isMcAlarmAdvance);
		editor.commit();
	}

	public void setMcAlarmAdvanceData(String data) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// The advance data and the IsMcAlarmAdvance flag use separate keys and separate commits.
		editor.putString("McAlarmAdvanceData", data);
		editor.commit();
	}

	public String getMcAlarmAdvanceData() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		return prefs.getString("McAlarmAdvanceData", "");
	}

	public int getDreamDatabaseVercode() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// 0 when no database version code has been stored.
		return prefs.getInt("DreamDatabaseVercode", 0);
	}

	public void setDreamDatabaseVercode(int dreamDatabaseVercode) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putInt("DreamDatabaseVercode", dreamDatabaseVercode);
		editor.commit();
	}

	public boolean isHuangDaXianPlaySoundWhileShake() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// True until setHuangDaXianPlaySoundWhileShake stores false.
		return prefs.getBoolean("HuangDaXianPlaySoundWhileShake", true);
	}

	public void setHuangDaXianPlaySoundWhileShake(boolean mHuangDaXianPlaySound) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putBoolean("HuangDaXianPlaySoundWhileShake", mHuangDaXianPlaySound);
		editor.commit();
	}

	public boolean isSaveImageDate() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// True until setSaveImageDate stores false.
		return prefs.getBoolean("IsSaveImageDate", true);
	}

	public void setSaveImageDate(boolean isShow) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putBoolean("IsSaveImageDate", isShow);
		editor.commit();
	}

	public boolean isSaveImageText() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// True until setSaveImageText stores false; date and text options are independent keys.
		return prefs.getBoolean("IsSaveImageText", true);
	}

	public void setSaveImageText(boolean isShow) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putBoolean("IsSaveImageText", isShow);
		editor.commit();
	}

	public boolean isRelationIndicator() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// True until setRelationIndicator stores false.
		return prefs.getBoolean("RelationIndicator", true);
	}

	public void setRelationIndicator(boolean isRelationActivity) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putBoolean("RelationIndicator", isRelationActivity);
		editor.commit();
	}

	public void setBlessNew(boolean include) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Written under BlessNew with commit.
		editor.putBoolean("BlessNew", include);
		editor.commit();
	}

	public boolean isInstallOrUpdateTo731() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Reads true until something explicitly stores false.
		return prefs.getBoolean("IsInstallOrUpdateTo731", true);
	}

	public void setInstallOrUpdateTo731(boolean isInstallOrUpdateTo731) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putBoolean("IsInstallOrUpdateTo731", isInstallOrUpdateTo731);
		editor.commit();
	}

	public boolean isInstallOrUpdateTo706() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Reads true until something explicitly stores false.
		return prefs.getBoolean("IsInstallOrUpdateTo706", true);
	}

	public void setInstallOrUpdateTo706(boolean isInstallOrUpdateTo706) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putBoolean("IsInstallOrUpdateTo706", isInstallOrUpdateTo706);
		editor.commit();
	}

	public void setSolarTermsData(String jieqiData) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// The text is stored as given; nothing here parses it.
		editor.putString("SolarTermsData", jieqiData);
		editor.commit();

	}

	public String getSolarTermsData() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Empty string when no solar terms data has been stored.
		return prefs.getString("SolarTermsData", "");
	}

	public int getAppOpenCount() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// 0 when no count has been stored.
		return prefs.getInt("AppOpenCount", 0);
	}

	public void setAppOpenCount(int count) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Clamped to at most 1000, so 1500 is stored as 1000. Negative values pass through
		// unchanged.
		editor.putInt("AppOpenCount", Math.min(count, 1000));
		editor.commit();
	}

	public boolean isShowGuideBirthday() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// True until setShowGuideBirthday stores false.
		return prefs.getBoolean("IsShowGuideBirthday", true);
	}

	public void setShowGuideBirthday(boolean show) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putBoolean("IsShowGuideBirthday", show);
		editor.commit();
	}

	public void setNeedUpdateMessageData(boolean need) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putBoolean("IsNeedUpdateMessageData", need);
		editor.commit();
	}

	public boolean isNeedUpdateMessageData() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// True until setNeedUpdateMessageData stores false.
		return prefs.getBoolean("IsNeedUpdateMessageData", true);
	}

	public long getLatestMsgTime4CommentAndReply() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// 0 when never stored; kept apart from the focus-and-praise time.
		return prefs.getLong("LatestMsgTime4CommentAndReply", 0);
	}

	public void setLatestMsgTime4CommentAndReply(long time) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putLong("LatestMsgTime4CommentAndReply", time);
		editor.commit();
	}

	public long getLatestMsgTime4FocusAndPraise() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// 0 when never stored; independent of LatestMsgTime4CommentAndReply.
		return prefs.getLong("LatestMsgTime4FocusAndPraise", 0);
	}

	public void setLatestMsgTime4FocusAndPraise(long time) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putLong("LatestMsgTime4FocusAndPraise", time);
		editor.commit();
	}

	public boolean isUserChangeAdSkinBg(long skinId) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// One flag per skinId. A skin never written reads false.
		return prefs.getBoolean("UserChangeAdSkinBg_" + skinId, false);
	}

	public void setUserChangeAdSkinBg(long skinId, boolean need) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// One flag per skinId under UserChangeAdSkinBg_ followed by the id.
		editor.putBoolean("UserChangeAdSkinBg_" + skinId, need);
		editor.commit();

	}

	public void setOldBgPicPath(String path) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putString("OldBgPicPath", path);
		editor.commit();
	}

	public String getOldBgPicPath() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Empty when no old path has been stored.
		return prefs.getString("OldBgPicPath", "");
	}

	public long getNowAdBgSkinId() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// -1 when nothing is stored under the V2 key.
		return prefs.getLong("NowAdBgSkinIdV2", -1);
	}

	public void setNowAdBgSkinId(long id) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putLong("NowAdBgSkinIdV2", id);
		editor.commit();
	}

	public boolean isShowChangeAdBgSkin() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// False until setShowChangeAdBgSkin stores true.
		return prefs.getBoolean("IsShowChangeAdBgSkin", false);
	}

	public void setShowChangeAdBgSkin(boolean isShowChangeAdBgSkin) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putBoolean("IsShowChangeAdBgSkin", isShowChangeAdBgSkin);
		editor.commit();
	}

	public String getInstallSuccessTrack(String url) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// The url itself forms part of the key, so each url has its own entry. A url never written
		// reads as empty.
		return prefs.getString("install_success_track_" + url, "");
	}

	public void setInstallSuccessTrack(String url, String trackUrl) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// The url is appended as text, so a null url gives a key ending in null, shared by every
		// null-url call.
		editor.putString("install_success_track_" + url, trackUrl);
		editor.commit();
	}


	public void setSplashLastIndex(int index) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putInt("SplashLastIndex", index);
		// getSplashLastIndex returns -1 until this stores an index.
		editor.commit();
	}

	public int getSplashLastIndex() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// -1 when nothing is stored.
		return prefs.getInt("SplashLastIndex", -1);
	}


	public void setLifeDetailKuaiMaApkPath(String apkPath) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putString("LifeDetailKuaiMaApkPath", apkPath);
		editor.commit();
	}

	public String getLifeDetailKuaiMaApkPath() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Empty when no path has been stored.
		return prefs.getString("LifeDetailKuaiMaApkPath", "");
	}

	public void setAlmanacFortuneCopyIndex(int index) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putInt("AlmanacFortuneCopyIndex", index);
		editor.commit();
	}

	public int getAlmanacFortuneCopyIndex() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// 0 when no index has been stored.
		return prefs.getInt("AlmanacFortuneCopyIndex", 0);
	}

	public void setUserWalletMoney(String money) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Money is kept as text, so the exact characters passed in, such as two decimal places,
		// are returned unchanged.
		editor.putString("UserWalletMoney", money);
		editor.commit();
	}

	public String getUserWalletMoney() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// The default is the text "0.00", not a number.
		return prefs.getString("UserWalletMoney", "0.00");
	}

	public void setNeedShowCollectSuccessDialog(boolean show) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putBoolean("IsNeedShowCollectSuccessDialog", show);
		editor.commit();
	}

	public boolean isNeedShowCollectSuccessDialog() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// True until setNeedShowCollectSuccessDialog stores false.
		return prefs.getBoolean("IsNeedShowCollectSuccessDialog", true);
	}

	public void setMainPageToutiao(long toutiao, long time) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// One value per toutiao id. An id never written reads 0.
		editor.putLong("main_page_toutiao_" + toutiao, time);
		editor.commit();
	}

	public long getMainPageToutiao(long toutiao) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// 0 for a toutiao id never written.
		return prefs.getLong("main_page_toutiao_" + toutiao, 0);
	}

	public void setWlttNewsIsDownload(boolean isDownload) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// The key is spelled WlttNewsISDownload, with IS in capitals.
		editor.putBoolean("WlttNewsISDownload", isDownload);
		editor.commit();
	}
	public void setDailyRemindActivityStarted(boolean isStart){
        if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Flushed with apply, unlike most neighbouring setters, so the disk write may finish after
		// this returns.
		editor.putBoolean("setDailyRemindActivityStarted", isStart).apply();
	}
	public boolean isDailyRemindActivityStarted(){
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Reads the key text setDailyRemindActivityStarted, the same string the setter writes;
		// false until then.
		return prefs.getBoolean("setDailyRemindActivityStarted", false);
	}

	public void setKnowSearchHistory(String string) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Stored as one string; no splitting or parsing happens here.
		editor.putString("KnowSearchHistory", string);
		editor.commit();
	}

	public String getKnowSearchHistory() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		return prefs.getString("KnowSearchHistory", "");
	}

	public void setLastFishPoolAutoShare(boolean share) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Flushed with apply, so the disk write may finish after this returns.
		editor.putBoolean("LastFishPoolAutoShare", share).apply();
	}

	public boolean isLastFishPoolAutoShare() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// True until setLastFishPoolAutoShare stores false.
		return prefs.getBoolean("LastFishPoolAutoShare", true);
	}

	public float getPageDetailHeight() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// 0 when no height has been stored; a key of another type would throw ClassCastException.
		return prefs.getFloat("PageDetailHeight", 0);
	}

	public void setPageDetailHeight(double height) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Preferences hold only float, so the double is narrowed and may lose precision.
		// getPageDetailHeight returns that float.
		editor.putFloat("PageDetailHeight", (float) height);
		editor.commit();
	}

	public void setShowSelfStartTips(int value, boolean showed) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// One flag per value. A value never written reads false.
		editor.putBoolean("ShowSelfStartTips_" + value, showed);
		editor.commit();
	}

	public boolean isShowSelfStartTips(int value) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Reads the same per-value key as the setter; an unwritten value reads false.
		return prefs.getBoolean("ShowSelfStartTips_" + value, false);
	}

	public String getKnowSearchHintDate() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Empty when no hint date has been stored.
		return prefs.getString("KnowSearchHintDate", "");
	}

	public void setKnowSearchHintDate(String date) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Stored apart from the hint words, with its own commit.
		editor.putString("KnowSearchHintDate", date);
		editor.commit();
	}


	public void setKnowSearchHintWords(ArrayList<KnowSearchHintKeywordsBean.HintDataBean> words) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// The TypeToken carries the element type, so Gson serializes each HintDataBean with its
		// fields. A null list is written as the JSON text null.
		Gson gson = new Gson();
		//转换成json数据，再保存
		String strJson = gson.toJson(words, new TypeToken<ArrayList<KnowSearchHintKeywordsBean.HintDataBean>>() {
		}.getType());
		// Written with commit, so the JSON is on disk when this returns.
		editor.putString("KnowSearchHintWords", strJson).commit();
	}

	public ArrayList<KnowSearchHintKeywordsBean.HintDataBean> getKnowSearchHintWords() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Empty when nothing is stored, which skips Gson entirely.
		String json = prefs.getString("KnowSearchHintWords", "");
		ArrayList<KnowSearchHintKeywordsBean.HintDataBean> words = null;
		// Never returns null: a missing value, text Gson cannot parse, or a stored JSON null all
		// end in a new empty list.
		if (!"".equals(json)) {
			try {
				Gson gson = new Gson();
				words = gson.fromJson(json, new TypeToken<ArrayList<KnowSearchHintKeywordsBean.HintDataBean>>() {
				}.getType());
			} catch (Exception e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
		}
		if (null == words) {
			return new ArrayList<>();
		}
		return words;
	}

    public void setHadConvUpload(boolean isHadConv) {
        if (prefs == null || editor == null) {
            getInstance(ApplicationManager.appContext);
        }
        editor.putBoolean("HadConvUpload", isHadConv);
        editor.commit();
    }

    public boolean isHadConvUpload() {
        if (prefs == null || editor == null) {
            getInstance(ApplicationManager.appContext);
        }
        // False until setHadConvUpload stores true.
        return prefs.getBoolean("HadConvUpload", false);
    }

    public void setCheckWlkkCoin(boolean hasCheck) {
        if (prefs == null || editor == null) {
            getInstance(ApplicationManager.appContext);
        }
        // The flag and CheckWlkkCoinDate are separate keys with separate commits.
        editor.putBoolean("CheckWlkkCoin", hasCheck);
        editor.commit();
    }

    public void setCheckWlkkCoinDate(String date) {
        if (prefs == null || editor == null) {
            getInstance(ApplicationManager.appContext);
        }
        // The date text is stored as given under CheckWlkkCoinDate.
        editor.putString("CheckWlkkCoinDate", date);
        editor.commit();
    }

	/**
	 * Records the dates already noticed for a festival. They live in one JSON object under
	 * FestivalHasNoticeDate, whose values are comma-joined date lists. Any exception, such as
	 * stored text that is not valid JSON, is printed and nothing is written.
	 */
	public void addFestivalNotice(String fesKeys, String dates) {
		try {
			if (prefs == null || editor == null) {
				getInstance(ApplicationManager.appContext);
			}
			// Returns early when hasFestivalNotice already finds the date, so repeating a call
			// with the same arguments does not append it again.
			if (hasFestivalNotice(fesKeys, dates)) {
				return;
			}
			String data = prefs.getString("FestivalHasNoticeDate", "");
			JSONObject obj;
			if (TextUtils.isEmpty(data)) {
				obj = new JSONObject();
			} else {
				obj = new JSONObject(data);
			}
			// A festival already present keeps its earlier dates: {"k":"d1"} plus dates "d2"
			// becomes {"k":"d1,d2"}.
			if (obj.has(fesKeys)) {
				String dateSaved = obj.optString(fesKeys);
				obj.put(fesKeys, dateSaved + "," + dates);
			} else {
				Iterator<String> it = obj.keys();
				while (it != null && it.hasNext()) {
					obj.remove(it.next());
				}
				// A new festival's value is dates alone, with no leading comma, so a later append
				// gives d1,d2.
				obj.put(fesKeys, dates);
			}
			// The whole object is serialized and written back with commit, replacing the earlier
			// text under the key.
			editor.putString("FestivalHasNoticeDate", obj.toString());
			editor.commit();

		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}

	}

	/**
	 * 这个节日 某个日期是否已经提醒过了
	 *
	 * @param fesKeys 节日的key
	 * @param date    该节日日期
	 */
	public boolean hasFestivalNotice(String fesKeys, String date) {
		try {
			if (prefs == null || editor == null) {
				getInstance(ApplicationManager.appContext);
			}
			// An empty or absent value means nothing has been noticed, so the result is false.
			String data = prefs.getString("FestivalHasNoticeDate", "");
			if (TextUtils.isEmpty(data)) {
				return false;
			} else {
				// Text that is not a JSON object throws here, and the method then returns false
				// from the end.
				JSONObject obj = new JSONObject(data);
				// A festival absent from the object reads as having no stored dates. The test is a
				// substring match over the comma-joined text, so date is found wherever it occurs
				// inside that text.
				String datesSaved = obj.optString(fesKeys);
				return datesSaved.contains(date);
			}
		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
		// Reached only after an exception, such as a null date or bad stored JSON, so any failure
		// reads as not yet noticed.
		return false;
	}

    public boolean isUgcSuccessDialog() {
        if (prefs == null || editor == null) {
            getInstance(ApplicationManager.appContext);
        }
        // False until setUgcSuccessDialog stores true.
        return prefs.getBoolean("ugc_success_dialog", false);
    }

    public void setUgcSuccessDialog(boolean value) {
        if (prefs == null || editor == null) {
            getInstance(ApplicationManager.appContext);
        }
        editor.putBoolean("ugc_success_dialog", value);
        editor.commit();
    }

	public void setAlbumIsFirstPlay(boolean isFirst){
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putBoolean("AlbumIsFirstPlay", isFirst);
		editor.commit();
	}
	public boolean isAlbumIsFirstPlay(){
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// True until setAlbumIsFirstPlay stores false.
		return prefs.getBoolean("AlbumIsFirstPlay", true);
	}

	public void setAlbumIsFirstSubmit(boolean isFirst){
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putBoolean("AlbumIsFirstSubmit", isFirst);
		editor.commit();
	}
	public boolean isAlbumIsFirstSubmit(){
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// True until setAlbumIsFirstSubmit stores false.
		return prefs.getBoolean("AlbumIsFirstSubmit", true);
	}

	public void setAlbumIsFirstDialog(boolean isFirstDialog){
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putBoolean("AlbumIsFirstDialog", isFirstDialog);
		editor.commit();
	}
	public boolean isAlbumIsFirstDialog(){
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// True until setAlbumIsFirstDialog stores false.
		return prefs.getBoolean("AlbumIsFirstDialog", true);
	}

	public void setFirstVideoPlay(boolean isFirst) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putBoolean("isFirstVideoPlay", isFirst);
		editor.commit();
	}
	public boolean isFirstVideoPlay(){
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// True until setFirstVideoPlay stores false.
		return prefs.getBoolean("isFirstVideoPlay", true);
	}

	public void setFirstVideoVoice(boolean isFirst){
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putBoolean("isFirstVideoVoice", isFirst);
		editor.commit();
	}
	public boolean isFirstVideoVoice(){
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// True until setFirstVideoVoice stores false; play and voice are separate keys.
		return prefs.getBoolean("isFirstVideoVoice", true);
	}

    public int getWebViewSize() {
        if (prefs == null || editor == null) {
            getInstance(ApplicationManager.appContext);
        }
        // Defaults to 100 when nothing is stored.
        return prefs.getInt("web_view_size", 100);
    }

    public void setWebViewSize(int capacity) {
        if (prefs == null || editor == null) {
            getInstance(ApplicationManager.appContext);
        }
        // getWebViewSize returns 100 until this stores a value.
        editor.putInt("web_view_size", capacity);
        editor.commit();
    }

	public void setHadMiitDevice(boolean had) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putBoolean("had_miit_device", had);
		editor.commit();
	}

	public boolean isHadMiitDevice() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// False until setHadMiitDevice stores true.
		return prefs.getBoolean("had_miit_device", false);
	}

    public void setVideoCalendarShowInfo(String info) {
        if (prefs == null || editor == null) {
            getInstance(ApplicationManager.appContext);
        }
        editor.putString("video_calendar_show_info", info);
        editor.commit();
    }

    public String getVideoCalendarShowInfo() {
        if (prefs == null || editor == null) {
            getInstance(ApplicationManager.appContext);
        }
        // Empty when no info has been stored.
        return prefs.getString("video_calendar_show_info", "");
    }

    public void setBlockLoadAds(boolean block) {
        if (prefs == null || editor == null) {
            getInstance(ApplicationManager.appContext);
        }
        editor.putBoolean("is_block_load_ads", block);
        editor.commit();
    }

    public boolean isBlockLoadAds() {
        if (prefs == null || editor == null) {
            getInstance(ApplicationManager.appContext);
        }
        // False until setBlockLoadAds stores true.
        return prefs.getBoolean("is_block_load_ads", false);
    }

    public boolean isAppClientConfig() {
        if (prefs == null || editor == null) {
            getInstance(ApplicationManager.appContext);
        }
        // False until setAppClientConfig stores true.
        return prefs.getBoolean("app_client_config", false);
    }

    public void setAppClientConfig(boolean current) {
        if (prefs == null || editor == null) {
            getInstance(ApplicationManager.appContext);
        }
        editor.putBoolean("app_client_config", current);
        editor.commit();
    }

    public boolean isKmAdCache() {
        if (prefs == null || editor == null) {
            getInstance(ApplicationManager.appContext);
        }
        // False until setKmAdCache stores true.
        return prefs.getBoolean("km_ad_cache", false);
    }

    public void setKmAdCache(boolean current) {
        if (prefs == null || editor == null) {
            getInstance(ApplicationManager.appContext);
        }
        editor.putBoolean("km_ad_cache", current);
        editor.commit();
    }

    public void setYunShiEnable(boolean yunShi) {
        if (prefs == null || editor == null) {
            getInstance(ApplicationManager.appContext);
        }
        editor.putBoolean("yun_shi_enable", yunShi);
        editor.commit();
    }

    public boolean isYunShiEnable() {
        if (prefs == null || editor == null) {
            getInstance(ApplicationManager.appContext);
        }
        // False until setYunShiEnable stores true.
        return prefs.getBoolean("yun_shi_enable", false);
    }

    public void setSyLogin(boolean login) {
        if (prefs == null || editor == null) {
            getInstance(ApplicationManager.appContext);
        }
        editor.putBoolean("sy_login", login);
        editor.commit();
    }

    public boolean isSyLogin() {
        if (prefs == null || editor == null) {
            getInstance(ApplicationManager.appContext);
        }
        // False until setSyLogin stores true.
        return prefs.getBoolean("sy_login", false);
    }

    public int getHomeIconLastIndex() {
        if (prefs == null || editor == null) {
            getInstance(ApplicationManager.appContext);
        }
        // -1 when nothing is stored.
        return prefs.getInt("HomeIconLastIndex", -1);
    }

    public void setHomeIconLastIndex(int index) {
        if (prefs == null || editor == null) {
            getInstance(ApplicationManager.appContext);
        }
        editor.putInt("HomeIconLastIndex", index);
        editor.commit();
    }

	public boolean isHadShowNoteZhiding() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// False until setHadShowNoteZhiding stores true.
		return prefs.getBoolean("HadShowNoteZhiding", false);
	}

	public void setHadShowNoteZhiding(boolean value) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		editor.putBoolean("HadShowNoteZhiding", value);
		editor.commit();
	}

    public boolean isHadWishShifei() {
        if (prefs == null || editor == null) {
            getInstance(ApplicationManager.appContext);
        }
        // False while nothing is stored under had_wish_shifei.
        return prefs.getBoolean("had_wish_shifei", false);
    }

    public void setNoteDraftData(String noteDraftData) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Each call overwrites the whole draft; passing null removes the key, so getNoteDraftData
		// returns empty.
		editor.putString("NoteDraftData", noteDraftData);
		editor.commit();
	}

	public String getNoteDraftData() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		return prefs.getString("NoteDraftData", "");
	}

	public void setCalendarCardList(String str) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Stored under calendar_card_list, a different key from calendar_card_cache.
		editor.putString("calendar_card_list", str);
		editor.commit();
	}

	public String getCalendarCardList() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		return prefs.getString("calendar_card_list", "");
	}

	public void setTrafficLimitCity(String trafficLimitCity) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// The city text is stored as given under traffic_limit_city.
		editor.putString("traffic_limit_city", trafficLimitCity);
		editor.commit();
	}

	public String getTrafficLimitCity() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		return prefs.getString("traffic_limit_city", "");
	}

	public void setCalendarCardCache(String data) {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Kept apart from calendar_card_list; writing one leaves the other unchanged.
		editor.putString("calendar_card_cache", data);
		editor.commit();
	}

	public String getCalendarCardCache() {
		if (prefs == null || editor == null) {
			getInstance(ApplicationManager.appContext);
		}
		// Empty string when no cache has been stored.
		return prefs.getString("calendar_card_cache", "");
	}
}
