/*
 * Holds one shift-cycle slot, made of a type index and a time of day in minutes, and converts it
 * to and from JSON under the keys poll_type and poll_time. getDataStr and toJsonObject build the
 * same object, one returned as text and one as a JSONObject, and json2DataBean reads either form
 * back into the fields.
 */
package cn.ralvitor.ecalendar.tools.alarm;

import android.text.TextUtils;

import cn.ralvitor.ecalendar.refactoring.bean.data.DataBaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class PollAlarmBean extends DataBaseBean
{
	/**
	 * Index into the list view's type-name array; values outside 0–3 are reset to 0 when the slot
	 * is drawn.
	 */
	public int pollType = 0;
	/**
	 * 精确到分
	 */
	public int pollTime = 450;
	@Override
	public String getDataStr ()
	{
		JSONObject object = new JSONObject();
		try
		{
			object.put("poll_type", pollType);
			object.put("poll_time", pollTime);
			
		}
		catch (JSONException e)
		{
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
		return object.toString();
	}
	public JSONObject toJsonObject(){
		JSONObject object = new JSONObject();
		try
		{
			object.put("poll_type", pollType);
			object.put("poll_time", pollTime);
			
		}
		catch (JSONException e)
		{
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
		return object;
	}
	@Override
	public void json2DataBean (String mJsonData)
	{

		// Null or empty input returns early and leaves both fields as they were.
		if (TextUtils.isEmpty(mJsonData))
		{
			return;
		}
		try
		{
			JSONObject js_data = new JSONObject(mJsonData);
			// optInt gives 0 for a missing or non-numeric key, so a missing poll_time becomes 0
			// (00:00), not the default 450.
			pollType = js_data.optInt("poll_type");
			pollTime = js_data.optInt("poll_time");
		}
		catch (Exception e)
		{
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
	
	}
}
