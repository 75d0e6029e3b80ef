/*
 * Shortcut methods that report view, click and share events through AdEventTracker.trackEvent,
 * passing event type, view id, menu id and an extra number. The startup, secondary, back and
 * forward helpers fix menu 10 and specific negative view ids.
 */
package cn.ralvitor.ecalendar.common;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计事件快捷入口
 */
public class StatisticsHelper {

	public static void trackView(int menu, int view) {
		trackViewWithExtra(menu, view, 0);
	}

	public static void trackViewWithExtra(int menu, int view, int extra) {
		AdEventTracker.trackEvent("view", view, menu, extra, "", "");
	}

	public static void trackClick(int menu, int view) {
		AdEventTracker.trackEvent("click", view, menu, 0, "", "");
	}

	public static void trackStartupViews() {
		trackView(10, -103);
		trackView(10, -104);
		trackView(10, -202);
		trackView(10, -203);
	}

	public static void trackSecondaryView() {
		trackView(10, -105);
	}

	public static void trackBackClick() {
		StatisticsHelper.trackClick(10, -202);
	}

	public static void trackForwardClick() {
		StatisticsHelper.trackClick(10, -203);
	}

	public static void trackShare(String shareTo) {
		JSONObject object = new JSONObject();
		try {
			object.put("share_to", shareTo);
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
		// If the put fails, the JSON object is still sent without share_to.
		AdEventTracker.trackEvent("share", -2L, 10, 0, "", "" + object);
	}
}
