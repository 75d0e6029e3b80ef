/*
 * Posts a sync request for the current sync account and parses the server's reply into a
 * SyncResultBean. The constructor reads a random key from AppSettings, and parseSync strips that
 * key from each returned uuid so that ids match the local ones. A reply with status 1000 fills in
 * categories, the remaining sync count, synced items and per-item errors. Any other status leaves
 * only name set.
 */
package cn.ralvitor.ecalendar.weather;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.CategoryItem;
import cn.ralvitor.ecalendar.bean.SyncGroupBean;
import cn.ralvitor.ecalendar.bean.SyncItemBean;
import cn.ralvitor.ecalendar.bean.SyncResultBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.sync.SyncPrefs;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncDataFetcher {

	private Context	context;
	private String	uuidPrefix	= "";

	public SyncDataFetcher(Context context) {
		this.context = context;
		uuidPrefix = AppSettings.getInstance(context).getOrCreateRandomKey();
	}

	/**
	 * Adds app_key and the common parameters into the caller's own map, so that map is changed
	 * after the call. The account from SyncPrefs is appended to SYNC_URL.
	 */
	public SyncResultBean fetchSync(Hashtable<String, String> paramsMap) throws Exception {
		NetworkManager network = NetworkManager.getInstance();
		paramsMap.put("app_key", "YOUR_APP_KEY");
		NetworkManager.addCommonParams(ApplicationManager.appContext, paramsMap);
		SyncPrefs prefs = SyncPrefs.getInstance(context);
		CalendarUtils.log("同步数据参数：" + paramsMap);
		String result = network.doPost(ApiUrls.SYNC_URL + prefs.getSyncAccount(), paramsMap);
		return parseSync(result);
	}

	private SyncResultBean parseSync(String result) throws Exception {
		CalendarUtils.log("同步数据:" + result);
		SyncResultBean finalBean = new SyncResultBean();
		// An empty reply throws a bare Exception instead of returning a bean.
		if (TextUtils.isEmpty(result))
			throw new Exception();
		else {
			JSONObject json = new JSONObject(result);
			if (json.has("status")) {
				finalBean.name = json.getString("status");
			}
			if (finalBean.name.equals("1000")) {
				JSONObject dataObj = json.getJSONObject("data");
				if (dataObj.has("cats")) {
					JSONObject catJson = dataObj.getJSONObject("cats");
					// tags is created only when cats.full exists; without it, tags keeps its
					// default.
					if (catJson.has("full")) {
						JSONArray tagsArray = catJson.getJSONArray("full");
						int tagLength = tagsArray.length();
						finalBean.tags = new ArrayList<CategoryItem>();
						for (int i = 0; i < tagLength; i++) {
							JSONObject tagJson = tagsArray.getJSONObject(i);
							CategoryItem item = new CategoryItem();
							item.image = tagJson.getString("catimage");
							item.sid = tagJson.getString("catid");
							item.name = tagJson.getString("catname");
							// A group this device sent comes back with its uuid: the local id.
							if (tagJson.has("uuid")) {
								// String.replace removes every occurrence of the key, not just a
								// leading one: with key "k1", the uuid "k142" becomes "42".
								item.uuid = tagJson.getString("uuid").replace(uuidPrefix, "");
								item.id = item.uuid;
							}
							finalBean.tags.add(item);
						}
					}
				}
				if (dataObj.has("sync")) {
					JSONObject syncJson = dataObj.getJSONObject("sync");
					// A missing left counts as 0 and a negative one is clamped to 0, so count is
					// never below zero.
					finalBean.count = syncJson.has("left") ? syncJson.getInt("left") : 0;
					if (finalBean.count < 0) {
						finalBean.count = 0;
					}
					if (syncJson.has("synced")) {
						JSONArray tagsArray = syncJson.getJSONArray("synced");
						int syncLength = tagsArray.length();
						for (int i = 0; i < syncLength; i++) {
							JSONObject bookJson = tagsArray.getJSONObject(i);
							SyncItemBean item = new SyncItemBean();
							item.id = bookJson.getString("id");
							// tx arrives as a string and is parsed to a long. A non-numeric value
							// throws NumberFormatException out of fetchSync.
							item.txTime = Long.valueOf(bookJson.getString("tx"));
							item.act = bookJson.getString("act");
							item.type = bookJson.getString("type");
							item.catId = bookJson.getString("catid");
							if (bookJson.has("content")) {
								item.content = bookJson.getString("content");
							}
							item.actTime = bookJson.getString("actTime");
							if (bookJson.has("uuid")) {
								item.uuid = bookJson.getString("uuid").replace(uuidPrefix, "");
							}
							finalBean.items.add(item);
						}
					}
					if (syncJson.has("error")) {
						if (syncJson.has("error")) {
							JSONArray tagsArray = syncJson.getJSONArray("error");
							int syncLength = tagsArray.length();
							if (syncLength > 0) {
								// groups is allocated only for a non-empty error array. Each entry
								// reuses SyncGroupBean fields: id goes into name, act into icon,
								// type into id and errorcode into color.
								finalBean.groups = new ArrayList<SyncGroupBean>();
								for (int i = 0; i < syncLength; i++) {
									JSONObject groupJson = tagsArray.getJSONObject(i);
									SyncGroupBean item = new SyncGroupBean();
									item.name = groupJson.getString("id");
									item.icon = groupJson.getString("act");
									item.id = groupJson.getString("type");
									item.color = groupJson.getString("errorcode");
									finalBean.groups.add(item);
								}
							}
						}
					}
				}
			}
		}
		return finalBean;
	}
}
