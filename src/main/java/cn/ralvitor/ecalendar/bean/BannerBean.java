/*
 * Fills one banner entry from a JSON object, and keeps every field's default when the object is
 * null.
 */
package cn.ralvitor.ecalendar.bean;

import org.json.JSONObject;

public class BannerBean {
	public String title = "";
	public int id;
	public String actionUrl = "";
	public String banner = "";
	public String key = "";
	public String startTime = ""; 
	public String stopTime = ""; 
	public boolean isShowAlways = false;
	public int requireUserid = 0;
	public int isAnchor = 0;
	
	public void parseJson(JSONObject obj){
		if(obj == null){
			return;
		}
		
		try {
			title = obj.optString("title");				
			id = obj.optInt("id");
			actionUrl = obj.optString("actionUrl");
			banner = obj.optString("banner");
			key = obj.optString("key");
			isShowAlways = obj.optBoolean("isShowAlways");

			// These reads pass explicit fallbacks, so a missing key gives an empty string or 0.
			// The anchor flag is read from the snake_case key is_anchor.
			startTime = obj.optString("startTime", "");
			stopTime = obj.optString("stopTime", "");
			requireUserid = obj.optInt("requireUserid", 0);
			isAnchor = obj.optInt("is_anchor", 0);
		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
	}

}
