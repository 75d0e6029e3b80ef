/*
 * Holds moon data for one date and round-trips it through a JSON string. beanToString writes each
 * field under its own name and stringToBean reads the same keys back, so a new field must be added
 * to both. isToday parses date as yyyyMMdd and compares it with the current time.
 */
package cn.ralvitor.ecalendar.bean.net.weather;

import cn.ralvitor.ecalendar.common.util.DateUtil;
import cn.ralvitor.ecalendar.common.util.StringUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherMoonBean {
	public String date;
	public String rise_time;
	public String fall_time;
	public String img;
	public String name;
	public String moon_icon;
	public String notice;
	public int type;
	public int rise_time_flag, fall_time_flag;//0今天， 1明天， -1昨天
	public static final int TIME_FLAG_YESTERDAY = -1, TIME_FLAG_TODAY = 0, TIME_FLAG_TOMORROW = 1;

	public String beanToString() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("date", date);
			jsonObj.put("fall_time", fall_time);
			jsonObj.put("img", img);
			jsonObj.put("name", name);
			jsonObj.put("rise_time", rise_time);
			jsonObj.put("type", type);
			jsonObj.put("notice", notice);
			jsonObj.put("moon_icon", moon_icon);
			jsonObj.put("rise_time_flag", rise_time_flag);
			jsonObj.put("fall_time_flag", fall_time_flag);
		} catch (JSONException e) {
			// A put failure is only logged, and the object built so far is still returned as a
			// string.
			ThrowableExtension.printStackTrace(e);
		}
		return jsonObj.toString();
	}

	/**
	 * Empty or null input leaves the bean unchanged. A malformed string throws in the JSONObject
	 * constructor before any field is assigned, so the bean also stays unchanged then. Missing
	 * keys become empty strings or 0 through optString and optInt.
	 */
	public void stringToBean(String str) {
		if (StringUtils.isEmptyOrNull(str))
			return;

		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(str);
			date = jsonObj.optString("date");
			fall_time = jsonObj.optString("fall_time");
			img = jsonObj.optString("img");
			name = jsonObj.optString("name");
			rise_time = jsonObj.optString("rise_time");
			moon_icon = jsonObj.optString("moon_icon");
			notice = jsonObj.optString("notice");
			type = jsonObj.optInt("type");
			rise_time_flag = jsonObj.optInt("rise_time_flag");
			fall_time_flag = jsonObj.optInt("fall_time_flag");
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Returns false for an empty or null date; otherwise the eight-digit year-month-day string is
	 * compared with now by calendar day.
	 */
	public boolean isToday() {
		if (!StringUtils.isEmptyOrNull(date)) {
			return DateUtil.isSameDay(DateUtil.parseTime(date, "yyyyMMdd"), System.currentTimeMillis());
		}
		return false;
	}
}
