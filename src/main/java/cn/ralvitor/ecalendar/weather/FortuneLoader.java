/*
 * Fetches fortune JSON from the server, parses it into a FortuneBean and keeps the last
 * status-1000 reply in CacheManager under one fixed key. loadCachedFortune reads that entry back
 * and judges its freshness from the stored timestamp with CalendarUtils.isExpired.
 */
package cn.ralvitor.ecalendar.weather;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.FortuneBean;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.manager.CacheManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.NetworkManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Hashtable;

import org.json.JSONObject;

public class FortuneLoader {

	public static boolean	requesting;
	private CacheManager	cache;
	private Context			context;

	private final String	fortuneUrl	= ApiUrls.getServer() + "/api/query/fortune";

	public FortuneLoader(Context context) {
		this.context = context;
		cache = CacheManager.getInstance(context);
	}

	/**
	 * Returns null without making a request when no network is available, and also returns null
	 * when parsing fails.
	 */
	public FortuneBean fetchFortune(Hashtable<String, String> paramsMap) {
		FortuneBean fortune = null;
		if (NetworkManager.isNetworkAvailable(context)) {
			String result = NetworkManager.getInstance().doGet(fortuneUrl, paramsMap);
			fortune = parseFortune(result);
			requesting = false;
		}
		return fortune;
	}

	public FortuneBean parseFortune(String result) {
		FortuneBean fortune = null;
		try {
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = new JSONObject(result);
				int status = json.optInt("status");
				// Only status 1000 replies are cached, but a bean is built for any parseable JSON.
				// Because loadCachedFortune also parses through here, a cached 1000 reply is
				// written back with the current time.
				if (status == 1000) {
					cache.saveCache("AlmanacView_YUNSHI", result, System.currentTimeMillis());
				}
				fortune = new FortuneBean();
				fortune.parseJson(json);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return fortune;
	}

	public FortuneBean loadCachedFortune(boolean local) {
		Cursor cursor = cache.queryCache("AlmanacView_YUNSHI");
		FortuneBean fortune = null;
		if (cursor != null && cursor.moveToNext()) {
			// Column 2 is read as the reply text and column 3 as its save time.
			String finalResult = cursor.getString(2);
			long cachedTime = cursor.getLong(3);
			// With local true, an expired entry yields null. Otherwise the stale bean is still
			// returned, with loaded set to false to mark it expired.
			if (local) {
				if (!CalendarUtils.isExpired(cachedTime)) {
					fortune = parseFortune(finalResult);
					if (fortune != null) {
						fortune.loaded = true;
					}
				}
			} else {
				fortune = parseFortune(finalResult);
				if (fortune != null) {
					fortune.loaded = !CalendarUtils.isExpired(cachedTime);
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return fortune;
	}

}
