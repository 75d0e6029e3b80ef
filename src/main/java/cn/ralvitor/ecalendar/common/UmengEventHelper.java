/*
 * Sends analytics events through the Umeng MobclickAgent. Each helper puts a single key/value pair
 * in a new map and reports it under its own fixed event name, such as "life", "home" or
 * "settings". Most helpers then write a debug line through CalendarUtils.log. The static methods
 * share no state, so they can be called in any order. getStartTypeName and buildStartParams send
 * nothing: the first turns a numeric type into a start label, and the second packs a start type
 * and the stored start count into JSON.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.manager.CalendarUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UmengEventHelper {
	/**
	 * Here eventId is the map key, key the map value, and value the numeric duration passed to
	 * onEventValue.
	 */
	static public void onSyncStart(Context context, String eventId, String key, int value) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(eventId, key);
		MobclickAgent.onEventValue(context, "sync", map, value);
		// The log labels do not match the map roles: "key:" prints eventId and "value:" prints
		// key.
		CalendarUtils.log("umeng sync_start--key:" + eventId + "---value:" + key + "---duration:" + value);
	}

	/**
	 * HashMap accepts null keys and values, so nothing here checks them before they reach
	 * MobclickAgent.
	 */
	static public void onLifeStart(Context context, String key, String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		MobclickAgent.onEvent(context, "life", map);
		CalendarUtils.log("umeng life_start--key:" + key + "---value:" + value);
	}

	static public void onAccountStart(Context context, String key, String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		MobclickAgent.onEvent(context, "account", map);
		CalendarUtils.log("umeng account_start--key:" + key + "---value:" + value);
	}

	static public void onLaunchStart(Context context, String key, String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		MobclickAgent.onEvent(context, "launch", map);
		CalendarUtils.log("umeng launch_start--key:" + key + "---value:" + value);
	}

	/**
	 * Reported under "launch" with key "widget".
	 */
	static public void onWidgetStart(Context context, String value) {
		onLaunchStart(context, "widget", value);
	}

	static public void onHomeStart(Context context, String key, String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		MobclickAgent.onEvent(context, "home", map);
		CalendarUtils.log("umeng home_start--key:" + key + "---value:" + value);
	}

	/**
	 * Shares the "events" name with onEventsStartWithSuffix, which checks value and adds a suffix
	 * before sending.
	 */
	static public void onEventsStart(Context context, String key, String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		MobclickAgent.onEvent(context, "events", map);
		CalendarUtils.log("umeng events_start--key:" + key + "---value:" + value);
	}

	/**
	 * Skips null or empty value. The suffix is appended by plain concatenation, so a null suffix
	 * becomes "null".
	 */
	static public void onEventsStartWithSuffix(Context context, String key, String value, String suffix) {
		if (TextUtils.isEmpty(value)) {
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		// Example: value "share" with suffix "_2" is sent as "share_2" under the given key.
		map.put(key, value + suffix);
		MobclickAgent.onEvent(context, "events", map);
		CalendarUtils.log("umeng events_start--key:" + key + "---value:" + value + suffix);
	}

	/**
	 * The duration goes to onEventValue as the numeric value but is left out of the log line.
	 */
	static public void onSplashScreenShowClick(Context context, String key, String value, int duration) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		MobclickAgent.onEventValue(context, "splashscreen", map, duration);
		CalendarUtils.log("umeng splash_screen_show_click--key:" + key + "---value:" + value);
	}

	static public void onSplashScreenExit(Context context, String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		// The key is always "exit", so only value tells one exit from another in the
		// "splashscreen" event.
		map.put("exit", value);
		MobclickAgent.onEvent(context, "splashscreen", map);
		CalendarUtils.log("umeng splash_screen_exit---value:" + value);
	}

	/**
	 * Unlike most helpers here, onMessage, onFeedInfiniteStart and onPostDetail write no debug
	 * log.
	 */
	static public void onMessage(Context context, String key, String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		MobclickAgent.onEvent(context, "message", map);
	}

	static public void onSettingsStart(Context context, String key, String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		MobclickAgent.onEvent(context, "settings", map);
		CalendarUtils.log("umeng settings_start--key:" + key + "---value:" + value);
	}

	static public void onFeedInfiniteStart(Context context, String key, String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		MobclickAgent.onEvent(context, "feedInfinite", map);
	}

	/**
	 * Returns "" for any type not listed. For 1000/8001/8002 a non-empty refer.url in json gives
	 * "scheduleAct". Missing, empty or malformed json gives "schedule".
	 */
	static public String getStartTypeName(int type, String json) {
		String start_act = "";
		// Several types share a label: 998 and 999 both give "festivalSys", and 1003 to 1005 all
		// give "festival". Example: 8001 with json {"refer":{"url":"a"}} gives "scheduleAct",
		// while 1000 with json {} gives "schedule".
		switch (type) {
		case 999:
		case 998:
			start_act = "festivalSys";
			break;
		case 1000:
		case 8001:
		case 8002:
			String festivalInfo = "";
			// Null or empty json skips parsing, so festivalInfo stays "" and the label becomes
			// "schedule".
			if (!TextUtils.isEmpty(json)) {
				try {
					JSONObject object = new JSONObject(json);
					JSONObject refer = object.optJSONObject("refer");
					if (null != refer) {
						// optString yields "" when url is absent, which falls back to "schedule".
						festivalInfo = refer.optString("url");
					}
				} catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
			// Only an absent or empty url counts as missing. Any non-empty url string, whatever it
			// holds, selects "scheduleAct".
			if (TextUtils.isEmpty(festivalInfo)) {
				start_act = "schedule";
			} else {
				start_act = "scheduleAct";
			}
			break;
		case 1003:
		case 1004:
		case 1005:
			start_act = "festival";
			break;
		case 4001:
			start_act = "todo";
			break;
		case 5001:
			start_act = "alarm";
			break;
		}
		return start_act;
	}

	static public void onPostDetail(Context context, String key, String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		MobclickAgent.onEvent(context, "postdetail", map);
	}

	/**
	 * On a JSONException the object is returned with whatever fields were put before the failure.
	 */
	public static JSONObject buildStartParams(String start_type){
		JSONObject object = new JSONObject();
		try {
			object.put("start_type", start_type);
			// The start count is read through the static ApplicationManager.appContext, not a
			// context from the caller, so this runs only after that field has been assigned.
			object.put("start_num", AppPreferences.getInstance(ApplicationManager.appContext).getAppStartNum());
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
		return object;
	}
}
