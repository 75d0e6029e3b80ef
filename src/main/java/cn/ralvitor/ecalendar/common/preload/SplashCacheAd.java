/*
 * Maintains a stored list of cached feed ads, filtered against a remote list of allowed ids, and
 * passes the survivors to AdPreloader. refreshCacheAds is the entry point. When the preference
 * flag, network and activity allow, it reuses the stored list if the last feed request is under
 * three hours old, and otherwise requests fresh ads from KmFeedAdLoader. Either way checkCacheAds
 * runs on a pool thread and reuses the id JSON if it was fetched in the last ten minutes.
 * saveValidAds then filters the ads, stores them as JSON in setting 127 and preloads them.
 */
package cn.ralvitor.ecalendar.common.preload;

import android.app.Activity;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.common.util.ThreadPoolManager;
import cn.ralvitor.ecalendar.custom.ad.AdBannerItem;
import cn.ralvitor.ecalendar.custom.ad.KmFeedAdLoader;
import cn.ralvitor.ecalendar.custom.ad.KmFeedListener;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.log.Logger;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashCacheAd {

    private AppSettings settings;
    private AppPreferences preferences;
    private Activity activity;
    /**
     * Endpoint returning a JSON object whose ad_ids array lists the keys an ad must match to be
     * kept.
     */
    private String adIdUrl;

    public SplashCacheAd(Activity activity) {
        this.activity = activity;
        settings = AppSettings.getInstance(ApplicationManager.appContext);
        preferences = AppPreferences.getInstance(ApplicationManager.appContext);
        adIdUrl = "http://files.adhost.example/gd/adid/adid.json";
    }

    public void refreshCacheAds() {
        // Refresh is disabled unless preferences exist and isKmAdCache is true.
        if (preferences == null || !preferences.isKmAdCache()) {
            return;
        }

        try {
            if (!NetworkManager.isNetworkAvailable(ApplicationManager.appContext)) {
                return;
            }
            if (activity == null) {
                return;
            }
            long lastTime = preferences.getLong("last_refresh_time", 0);
            // Three hours is 10,800,000 ms; with no stored time the default 0 forces a request on
            // the first run.
            if (System.currentTimeMillis() - lastTime < 3 * 60 * 60 * 1000) {
                // The stored list is filtered again each time, so ads that expired since the last
                // request are still dropped.
                String lastAds = settings.getRawSetting(127);
                List<AdBannerItem> adBannerItems = parseAdItems(lastAds);
                checkCacheAds(adBannerItems);
            } else {
                requestCacheAds();
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    private void requestCacheAds() {
        if (activity == null) {
            return;
        }
        KmFeedAdLoader feedAdLoader = new KmFeedAdLoader(activity, "", "2000000385", new KmFeedListener() {
            @Override
            public void onLoaded(List<AdBannerItem> list) {
                checkCacheAds(list);
                // The refresh time is saved only after a successful load, so an error or empty
                // response leaves the next call free to request again.
                preferences.setLong("last_refresh_time", System.currentTimeMillis());
            }

            @Override
            public void onError() {
                Logger.debug("Request splash cache ad error");
            }

            @Override
            public void onNoAd() {
                Logger.debug("There is no splash cache ad!");
            }
        });
        feedAdLoader.setAutoLoad(true);
        feedAdLoader.load();
    }

    private void checkCacheAds(final List<AdBannerItem> adBannerItems) {
        // The id fetch, filtering, saving and preloading all run on the shared thread pool rather
        // than the calling thread.
        ThreadPoolManager.getInstance().execute(() -> {
            String json;
            long lastJsonTime = preferences.getLong("last_json_time", 0);
            // Ten minutes is 600,000 ms; within that window the saved id JSON is parsed instead of
            // fetched.
            if (System.currentTimeMillis() - lastJsonTime < 10 * 60 * 1000) {
                String lastJson = preferences.getString("last_json_str", "");
                List<String> idList = parseAdIds(lastJson);
                saveValidAds(idList, adBannerItems);
            } else {
                json = NetworkManager.getInstance().doGet(adIdUrl).trim();
                // The raw body is saved with its time before parsing, so an unparseable body is
                // also reused for ten minutes.
                preferences.setString("last_json_str", json);
                preferences.setLong("last_json_time", System.currentTimeMillis());
                List<String> idList = parseAdIds(json);
                saveValidAds(idList, adBannerItems);
            }
        });
    }

    private void saveValidAds(List<String> idList, List<AdBannerItem> adBannerItems) {
        try {
            // With no ads, nothing is saved or preloaded, so setting 127 keeps its previous
            // content.
            if (adBannerItems == null || adBannerItems.isEmpty()) {
                return;
            }
            // Membership is a substring test on the comma-joined ids: ["101", "202"] becomes
            // "101,202," and a key of 202 passes.
            String ids = "";
            if (idList != null && !idList.isEmpty()) {
                StringBuilder builder = new StringBuilder();
                for (String s : idList) {
                    builder.append(s).append(",");
                }
                ids = builder.toString();
            }
            // drop ads not in the id list, expired ones and those with no remaining count
            List<AdBannerItem> removeItems = new ArrayList<>();
            for (AdBannerItem bannerItem : adBannerItems) {
                if (!ids.contains(bannerItem.key)) {
                    removeItems.add(bannerItem);
                } else if (System.currentTimeMillis() > bannerItem.endTime) {
                    removeItems.add(bannerItem);
                } else {
                    if (bannerItem.limit <= 0) {
                        removeItems.add(bannerItem);
                    }
                }
            }
            if (!removeItems.isEmpty()) {
                // Removal edits the list passed in, which is the same list saved and preloaded
                // below.
                adBannerItems.removeAll(removeItems);
            }

            Gson gson = new Gson();
            String json = gson.toJson(adBannerItems);
            // The filtered list is saved even when empty, so the next refresh within three hours
            // starts from it.
            settings.setRawSetting(127, json);
            AdPreloader.preloadCacheAds(adBannerItems);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Returns the ad_ids strings in order; a null or malformed body or a missing array gives an
     * empty list, never null.
     */
    private List<String> parseAdIds(String json) {
        List<String> idList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.optJSONArray("ad_ids");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    idList.add(jsonArray.getString(i));
                }
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return idList;
    }

    /**
     * Turns a JSON array of ad objects into AdBannerItems and skips entries that are not objects.
     * Null or empty input gives an empty list, and on a parse error the items read before it are
     * returned.
     */
    public List<AdBannerItem> parseAdItems(String result) {
        List<AdBannerItem> list = new ArrayList<>();
        try {
            if (!StringUtils.isEmptyOrNull(result)) {
                JSONArray jsonArray = new JSONArray(result);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject != null) {
                            AdBannerItem bannerItem = new AdBannerItem(activity, "");
                            bannerItem.parseJson(jsonObject);
                            list.add(bannerItem);
                        }
                    }
                }
            }

        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return list;
    }

}
