package cn.ralvitor.ecalendar.tools.astro.wishing;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One wish with its praise count, read from the wish detail endpoint.
 */
public class WishDetail {
	public int status;
	public String desc = "";
	public WishItem wish;
	public int praiseCount;

	/** Null for empty or unreadable text. */
	public static WishDetail parse(String result) {
		if (TextUtils.isEmpty(result)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(result);
			WishDetail detail = new WishDetail();
			detail.status = json.optInt("status");
			detail.desc = json.optString("desc");
			JSONObject data = json.optJSONObject("data");
			detail.wish = WishItem.parse(data);
			if (data != null) {
				detail.praiseCount = data.optInt("praise_count");
			}
			return detail;
		} catch (Exception e) {
			return null;
		}
	}
}
