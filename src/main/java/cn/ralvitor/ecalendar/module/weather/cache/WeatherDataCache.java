/*
 * Holds a static map from ad position key to the first ad parsed for that position, and reads
 * saved weather cities from the calendar database. getAd fills the map through loadAds on first
 * use, and loadAds calls loadAd once per fixed position key. clearAds resets the map to null, so
 * the next getAd reloads it. shouldShowAd and reportAdClick share a per-ad preference record
 * "adId,redRemindTime": a click writes it, and the check hides the ad while the record matches.
 */
package cn.ralvitor.ecalendar.module.weather.cache;

import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.AdListBean;
import cn.ralvitor.ecalendar.bean.CityBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.psea.sdk.ADEventBean;
import cn.psea.sdk.PeacockManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 天气数据缓存
 */
public class WeatherDataCache {

    /**
     * Null means not loaded yet. An empty map means loaded with nothing found, and getAd then
     * returns null without reloading until clearAds runs.
     */
    private static HashMap<String, AdDex24Bean> adCache;

    /**
     * 获取广告实例
     */
    public static AdDex24Bean getAd(String position) {
        if (adCache == null) {
            loadAds();
        }
        if (adCache == null || adCache.isEmpty()) {
            return null;
        }
        return adCache.get(position);
    }

    public static void clearAds() {
        if (adCache != null) {
            adCache.clear();
            adCache = null;
        }
    }

    /**
     * 加载广告到缓存
     */
    public static HashMap<String, AdDex24Bean> loadAds() {
        // A fresh map replaces the old one, so positions absent from this load lose their earlier
        // ad. When ads are blocked the map stays empty.
        adCache = new HashMap<>();
        adCache.clear();
        if (!CalendarUtils.isAdBlocked()) {
            PeacockManager mPeacockManager = PeacockManager.getInstance(ApplicationManager.appContext, ThemeColors.peacockAppKey);
            loadAd(mPeacockManager, 70, "weather_header_icon");
            loadAd(mPeacockManager, 70, "weather_right_icon");
            loadAd(mPeacockManager, 70, "weather_right_banner");
            loadAd(mPeacockManager, 70, "weather_small_icon_right");
            loadAd(mPeacockManager, 70, "weather_small_icon_left");
            // 24小时预报
            loadAd(mPeacockManager, 70, "weather_24_hour");
            // 15天预报
            loadAd(mPeacockManager, 70, "weather_15_day");
            // 日出日落
            loadAd(mPeacockManager, 70, "weather_sunrise_sunset");
            loadAd(mPeacockManager, 29, "weather_banner");
        }
        return adCache;
    }

    // 加载缓存
    private static void loadAd(PeacockManager peacockManager, int ad_id, String position_key) {
        // Writes into adCache directly, so it must run only after loadAds has created the map.
        // Empty JSON, or a parse that yields no ads, leaves the position absent, and only the
        // first ad of the list is kept.
        String adJsonData = peacockManager.getCommonADJSONData(ApplicationManager.appContext, ad_id, position_key);
        if (!StringUtils.isEmptyOrNull(adJsonData)) {
            AdListBean adListBean = AdListBean.parse(adJsonData, AppPreferences.getInstance
                    (ApplicationManager.appContext));
            if (adListBean != null && adListBean.adList != null && !adListBean.adList.isEmpty()) {
                adCache.put(position_key, adListBean.adList.get(0));
            }
        }
    }

    /**
     * 获取缓存中的城市
     */
    public ArrayList<CityBean> getCities() {
        // Returns a new list on each call. If anything throws, the rows read so far are returned,
        // never null.
        ArrayList<CityBean> cities = new ArrayList<>();
        try {
            CalendarDatabase calendarDatabase = CalendarDatabase.getInstance(ApplicationManager.appContext);
            CityBean cityBean;
            Cursor airCursor = calendarDatabase.queryAllWeatherCache();
            if (airCursor != null && airCursor.moveToFirst()) {
                do {
                    // 列: 0 id, 1 cityKey, 2 cityName
                    String cityKey = airCursor.getString(1);
                    if (!StringUtils.isEmptyOrNull(cityKey)) {
                        cityBean = new CityBean();
                        cityBean.name = airCursor.getString(2);
                        cityBean.cityKey = cityKey;
                        cityBean.id = airCursor.getInt(0);
                        // The sort column is found by name because the cursor may lack it. When
                        // the index is -1 the bean keeps its default sortIndex.
                        int sortIndex = airCursor.getColumnIndex("sort");
                        if (sortIndex != -1) {
                            cityBean.sortIndex = airCursor.getInt(sortIndex);
                        }
                        cities.add(cityBean);
                    } else {
                        // Rows with a null or empty city key are deleted from the cache table by
                        // id and left out of the result, so each read also prunes them.
                        calendarDatabase.deleteWeatherCacheById(airCursor.getInt(0));
                    }
                } while (airCursor.moveToNext());
                airCursor.close();
            } else if (airCursor != null) {
                airCursor.close();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return cities;
    }

    /**
     * 广告是否需要直接显示
     */
    public static boolean shouldShowAd(AdDex24Bean ad) {
        if (ad == null) {
            return false;
        }
        // Example: ad 123 with redRemindTime 5000 counts as clicked only when the stored record is
        // exactly "123,5000".
        String string = AppPreferences.getInstance(ApplicationManager.appContext).getWeatherRedPointIdAndTime(ad
                .adId);
        boolean showRedPoint = false;
        if (!StringUtils.isEmptyOrNull(string)) {
            try {
                // A record with fewer than two parts makes s[1] throw. The catch keeps
                // showRedPoint false, so the ad counts as unclicked.
                String[] s = TextUtils.split(string, ",");
                if (TextUtils.equals(s[0], String.valueOf(ad.adId)) && TextUtils.equals(s[1], String.valueOf(ad
                        .redRemindTime))) {
                    showRedPoint = true;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

        }
        // 广告到时间 && 没有点击记录 = 显示小红点
        return System.currentTimeMillis() >= ad.redRemindTime &&
                !showRedPoint;
    }

    /**
     * 保存广告点击记录
     */
    public static void reportAdClick(AdDex24Bean ad) {
        if (ad != null) {
            // The saved record keeps shouldShowAd false for this ad until its redRemindTime
            // changes. For example, "123,5000" stops matching once the ad carries 6000.
            AppPreferences.getInstance(ApplicationManager.appContext).setWeatherRedPointIdAndTime(ad.adId, ad.adId +
                    "," +
                    ad.redRemindTime);
            // Also reports a "click" event to the ad manager, with the current time and the ad's
            // limitHour.
            ADEventBean adEventBean = new ADEventBean("click", System.currentTimeMillis(), ad.adId, 13, ad.limitHour);
            adEventBean.tongji_type = 1;
            adEventBean.tongji_url = "";
            PeacockManager.getInstance(ApplicationManager.appContext, ThemeColors.peacockAppKey).addAdEventUGC
                    (ApplicationManager.appContext, adEventBean);
        }
    }
}
