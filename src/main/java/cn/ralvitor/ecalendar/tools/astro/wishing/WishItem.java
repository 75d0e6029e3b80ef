package cn.ralvitor.ecalendar.tools.astro.wishing;

import org.json.JSONObject;

/**
 * One wish of the wishing garden: its text, flower (color, level, growth toward the next level,
 * state 0 growing, 1 blooming, 2 withered) and what the user did today (praised, watered, shifei:
 * 1 when done).
 */
public class WishItem {
	public long id;
	public String content = "";
	public String shareUrl = "";
	public String trackInfo = "";
	public int color;
	public int state;
	public int level;
	public int growth;
	public int levelTarget;
	public int levelProgress;
	public int praised;
	public int watered;
	public int shifei;
	/** Set after the level rose through this user's action, so the page plays the level-up. */
	public boolean levelUp;
	/** Set on a wish just published here, so the garden shows it with the add animation. */
	public boolean justAdded;

	/** Null for a null object. */
	public static WishItem parse(JSONObject json) {
		if (json == null) {
			return null;
		}
		WishItem item = new WishItem();
		item.id = json.optLong("id");
		item.content = json.optString("content");
		item.shareUrl = json.optString("share_url");
		item.trackInfo = json.optString("track_info");
		item.color = json.optInt("color");
		item.state = json.optInt("state");
		item.level = json.optInt("level");
		item.growth = json.optInt("growth");
		item.levelTarget = json.optInt("level_target");
		item.levelProgress = json.optInt("level_progress");
		item.praised = json.optInt("praised");
		item.watered = json.optInt("watered");
		item.shifei = json.optInt("shifei");
		item.levelUp = json.optBoolean("level_up");
		return item;
	}

	/** Copies the server's state of a wish onto the one the page shows. */
	public static void copyData(WishItem to, WishItem from) {
		to.content = from.content;
		to.shareUrl = from.shareUrl;
		to.color = from.color;
		to.state = from.state;
		to.level = from.level;
		to.growth = from.growth;
		to.levelTarget = from.levelTarget;
		to.levelProgress = from.levelProgress;
		to.praised = from.praised;
		to.watered = from.watered;
		to.shifei = from.shifei;
		to.levelUp = from.levelUp;
	}
}
