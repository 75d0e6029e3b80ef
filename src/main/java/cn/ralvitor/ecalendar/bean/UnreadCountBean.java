/*
 * parseCounts reads status and a nested "data" value whose upper-case keys hold the per-category
 * counts, then returns this for chaining.
 */
package cn.ralvitor.ecalendar.bean;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

public class UnreadCountBean extends BaseResultBean {
	public int noteCount = 0;
	public int festivalCount = 0;
	public int eventCount = 0;
	public int status = 0;//返回码 1正常 0无
	public int alertCount = 0;
	public int todoCount = 0;
	public int recCount = 0;
	public int articleCount = 0;
	
	public UnreadCountBean parseCounts(String json){
		try {
			JSONObject jObj = new JSONObject(json);
			status = jObj.optInt("status");
			String data = jObj.optString("data");
			// data is read as text and parsed again; when it is absent, all counts keep their
			// previous values.
			if(!TextUtils.isEmpty(data)){
				JSONObject dataObj = new JSONObject(data);
				// Each missing key gives 0 through optInt.
				festivalCount = dataObj.optInt("FESTIVAL");
				noteCount = dataObj.optInt("NOTE");
				eventCount = dataObj.optInt("EVENT");

				alertCount = dataObj.optInt("ALERT");
				todoCount = dataObj.optInt("TODO");

				recCount = dataObj.optInt("REC");

				articleCount = dataObj.optInt("ARTICLE");
			}
			
		} catch (JSONException e) {
            // Malformed JSON is logged, and counts set before the failure keep their new values.
            ThrowableExtension.printStackTrace(e);
		}//end try catch
		return this;
	}
	
	public UnreadCountBean(){}

}
