package cn.ralvitor.ecalendar.custom.ad;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;

/**
 * One feed ad as the ad service delivers it. The ad service itself is not part of this app (see
 * {@link KmFeedAdLoader}): impressions and clicks are reported to nobody.
 */
public class AdBannerItem {

    public transient Context context;
    public String sdkType;
    public String key = "";
    public String title = "";
    public String iconUrl = "";
    public String imageUrl = "";
    /** Until when the ad may show, in milliseconds. */
    public long endTime;
    /** How many more times it may show. */
    public int limit;
    public AdResponse adResponse;

    public AdBannerItem(Context context, String sdkType) {
        this.context = context;
        this.sdkType = sdkType;
    }

    /** Reads the fields saved by Gson under their own names. */
    public void parseJson(JSONObject json) {
        key = json.optString("key", key);
        title = json.optString("title", title);
        iconUrl = json.optString("iconUrl", iconUrl);
        imageUrl = json.optString("imageUrl", imageUrl);
        endTime = json.optLong("endTime", endTime);
        limit = json.optInt("limit", limit);
        sdkType = json.optString("sdkType", sdkType);
    }

    /** The ad was shown. */
    public void onShown() {
    }

    /** The ad was tapped; fromUser is false for a tap the app made. */
    public void performClick(boolean fromUser) {
    }

    /** The ad service's answer: its ads, their creatives and the apps they offer. */
    public static class AdResponse {
        public List<Ad> ads;
    }

    public static class Ad {
        public Creative creative;
    }

    public static class Creative {
        public List<App> apps;
    }

    public static class App {
        public AppInfo appInfo;
    }

    public static class AppInfo {
        public String packageName;
    }
}
