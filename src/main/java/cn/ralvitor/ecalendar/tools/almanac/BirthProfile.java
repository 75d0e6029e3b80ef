/*
 * Holds a birth profile and converts it to and from a JSON string. sex and normalFlag use -1 for
 * unset, both in the constructor and when the keys are missing.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import org.json.JSONException;
import org.json.JSONObject;

public class BirthProfile {

	public int sex;

	public int normalFlag;

	public String name;

	public String birthDate;

	public String birthTime;

	public String address;

	public String birthAddress;

	public String avatar;

	public BirthProfile() {
		sex = -1;
		normalFlag = -1;
	}

	/**
	 * Malformed input is ignored and leaves every field as it was.
	 */
	public void parseJson(String jsonStr) {
		try {
			JSONObject o = new JSONObject(jsonStr);
			this.avatar = o.optString("avatar");
			this.sex = o.optInt("sex", -1);
			this.normalFlag = o.optInt("normal", -1);
			this.name = o.optString("name");
			this.birthDate = o.optString("birthDate");
			this.birthTime = o.optString("birthTime");
			this.address = o.optString("address");
			this.birthAddress = o.optString("birth_address");
		} catch (Exception e) {
		}
	}

	public String toJson() {
		JSONObject o = new JSONObject();
		try {
			o.put("avatar", avatar);
			// sex and normal are written as strings; optInt in parseJson converts numeric strings
			// back, so a round trip keeps their values.
			o.put("sex", "" + sex);
			o.put("normal", "" + normalFlag);
			o.put("name", name);
			o.put("birthDate", birthDate);
			o.put("birthTime", birthTime);
			o.put("address", address);
			o.put("birth_address", birthAddress);
		} catch (JSONException e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
		return o.toString();
	}
}
