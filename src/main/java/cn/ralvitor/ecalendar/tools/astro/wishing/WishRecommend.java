/*
 * Parses a page of recommended wishes. It reads status, desc, page and timestamp from the top
 * level, then passes each object of the data array through WishItem.parse into items. Empty text
 * or any exception gives null.
 */
package cn.ralvitor.ecalendar.tools.astro.wishing;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A page of other users' wishes recommended in the garden.
 */
public class WishRecommend {
	public int status;
	public String desc = "";
	public int page;
	public long timestamp;
	public ArrayList<WishItem> items = new ArrayList<WishItem>();

	/** Null for empty or unreadable text. */
	public static WishRecommend parse(String result) {
		if (TextUtils.isEmpty(result)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(result);
			WishRecommend recommend = new WishRecommend();
			recommend.status = json.optInt("status");
			recommend.desc = json.optString("desc");
			recommend.page = json.optInt("page");
			recommend.timestamp = json.optLong("timestamp");
			// Here data is an array, unlike the banner response, where it is an object; a missing
			// or non-array data leaves items empty.
			JSONArray list = json.optJSONArray("data");
			for (int i = 0; list != null && i < list.length(); i++) {
				WishItem item = WishItem.parse(list.optJSONObject(i));
				// Null results, from elements that are not objects, are skipped.
				if (item != null) {
					recommend.items.add(item);
				}
			}
			return recommend;
		} catch (Exception e) {
			return null;
		}
	}
}
