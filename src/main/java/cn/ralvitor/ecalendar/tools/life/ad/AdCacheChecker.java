package cn.ralvitor.ecalendar.tools.life.ad;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether an ad may show again: an ad that the user closed stays away for a while. The close
 * times are kept per kind of slot and ad id.
 */
public class AdCacheChecker {
    private static final String PREFS = "ad_close_times";

    /** False while the ad was closed less than maxAge milliseconds ago. */
    public static boolean isCacheValid(Context context, String adId, String type, long maxAge) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long closed = prefs.getLong(type + "#" + adId, 0);
        return closed == 0 || System.currentTimeMillis() - closed > maxAge;
    }
}
