/*
 * parseLogin fills the fields from a login response and returns this. status and desc sit at the
 * top level, while uid, acctk, is_ssy_binding and openId sit inside a nested "data" value.
 */
package cn.ralvitor.ecalendar.bean;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResultBean extends BaseResultBean {
	public String status = "";
	public String desc = "";
	public String uid = "";
	public String accessToken = "";
	public String isSsyBinding = "";// -1:需要同步，0：不需要同步 默认1
    public String openId = "";

	public LoginResultBean parseLogin(String json){
		try {
			JSONObject jObj = new JSONObject(json);
			status = jObj.optString("status");
			desc = jObj.optString("desc");
			String data = jObj.optString("data");
			// optString returns a nested object as its JSON text, which is parsed again. If data
			// is absent, the user fields stay untouched.
			if(!TextUtils.isEmpty(data)){
				JSONObject dataObj = new JSONObject(data);
				uid = dataObj.optString("uid");
				accessToken = dataObj.optString("acctk");
				// Falls back to "1" when the key is absent.
				isSsyBinding = dataObj.optString("is_ssy_binding","1");
                openId = dataObj.optString("openId");
			}
		} catch (JSONException e) {
            // Malformed JSON is logged, and fields set before the failure keep their new values.
            ThrowableExtension.printStackTrace(e);
		}
		return this;
	}
	
	public LoginResultBean(){}

}
