/*
 * Turns the banner response text into a WishData. It reads status and desc from the top level,
 * then cheats_url and the list from the data object, with each list entry read by WishItem.parse.
 * Any exception while parsing gives null, the same as empty text.
 */
package cn.ralvitor.ecalendar.tools.astro.wishing;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The garden's banner: the wishes it shows and the address of the garden's tips page.
 */
public class WishData {
	public int status;
	public String desc = "";
	public String cheatsUrl = "";
	public boolean fromCache;
	public ArrayList<WishItem> wishList = new ArrayList<WishItem>();

	/** Null for empty or unreadable text. */
	public static WishData parse(String result, boolean fromCache) {
		if (TextUtils.isEmpty(result)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(result);
			WishData data = new WishData();
			data.fromCache = fromCache;
			data.status = json.optInt("status");
			data.desc = json.optString("desc");
			JSONObject body = json.optJSONObject("data");
			// A response without a data object still yields a WishData, with cheatsUrl empty and
			// wishList empty.
			if (body != null) {
				data.cheatsUrl = body.optString("cheats_url");
				JSONArray list = body.optJSONArray("list");
				for (int i = 0; list != null && i < list.length(); i++) {
					WishItem item = WishItem.parse(list.optJSONObject(i));
					// Non-object entries give null from optJSONObject and then from
					// WishItem.parse, so they are dropped; e.g. a list of three with one number in
					// it keeps two wishes.
					if (item != null) {
						data.wishList.add(item);
					}
				}
			}
			return data;
		} catch (Exception e) {
			return null;
		}
	}
}
