/*
 * Turns one JSON string into AdDex24Bean entries, in the order the reply lists them. The list is
 * read from the top-level "list" key, or else from "data.list". Only ads that are enabled and
 * inside their start and end times at the moment of parsing are kept. Any parse error gives an
 * empty list instead of an exception.
 */
package cn.ralvitor.ecalendar.bean;

import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.AppPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A list of ads read from the ad service's JSON: {"list":[{"id":..,"title":..,..}]}. Ads whose
 * time window has passed, or that are switched off, are left out.
 */
public class AdListBean {

    /**
     * Starts empty, and parse always returns it non-null, so callers can check its size directly.
     */
    public ArrayList<AdDex24Bean> adList = new ArrayList<>();

    public static AdListBean parse(String json, AppPreferences prefs) {
        AdListBean bean = new AdListBean();
        if (TextUtils.isEmpty(json)) {
            return bean;
        }
        try {
            JSONObject jo = new JSONObject(json);
            JSONArray array = jo.optJSONArray("list");
            if (array == null) {
                JSONObject data = jo.optJSONObject("data");
                array = data == null ? null : data.optJSONArray("list");
            }
            if (array == null) {
                return bean;
            }
            // Read once, so every ad is judged against the same instant; start and end times must
            // be epoch milliseconds to compare with it.
            long now = System.currentTimeMillis();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o == null) {
                    continue;
                }
                AdDex24Bean ad = new AdDex24Bean();
                // A missing id becomes -1.
                ad.adId = o.optLong("id", -1);
                ad.key = o.optString("key");
                ad.title = o.optString("title");
                ad.desc = o.optString("desc");
                ad.iconUrl = o.optString("icon");
                ad.imageUrl = o.optString("image");
                ad.actionUrl = o.optString("action_url");
                ad.actionType = o.optString("action_type");
                ad.sdkType = o.optString("sdk_type");
                ad.sequence = o.optInt("sequence");
                ad.isAnchor = o.optInt("is_anchor");
                // A missing enabled counts as enabled. A missing start (0) or end (Long.MAX_VALUE)
                // leaves that side open, e.g. an ad with only "end_time" is kept until that time
                // passes.
                ad.enabled = o.optInt("enabled", 1);
                ad.startTime = o.optLong("start_time", 0);
                ad.endTime = o.optLong("end_time", Long.MAX_VALUE);
                ad.extraJson = o.optString("ext");
                ad.extJsonOrig = ad.extraJson;
                if (ad.isEnabled() && ad.startTime <= now && now <= ad.endTime) {
                    bean.adList.add(ad);
                }
            }
        } catch (Exception e) {
            // Also drops ads added before the error, so a partly broken reply yields no ads at
            // all.
            bean.adList.clear();
        }
        return bean;
    }
}
