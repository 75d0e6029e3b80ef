package cn.ralvitor.ecalendar.common.preload;

import android.content.Context;

import java.util.List;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.custom.ad.AdBannerItem;

/**
 * Fetches ad pictures and videos ahead of showing them. The ad service is a stand-in that has no
 * ads (see KmFeedAdLoader), so there is nothing to fetch and no video is ever cached.
 */
public class AdPreloader {

    public AdPreloader(Context context) {
    }

    public void preloadAds() {
    }

    public void preloadSplash() {
    }

    public static void preloadCacheAds(List<AdBannerItem> items) {
    }

    /** The cached video of the ad, or "" when none is cached. */
    public static String getCachedVideoUrl(AdDex24Bean ad) {
        return "";
    }
}
