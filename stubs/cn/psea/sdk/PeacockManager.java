/*
 * Plain stand-in written for this project from its callers: the ad SDK's entry point. It serves
 * no ads (every ad query answers an empty string), loads nothing and records no events.
 */
package cn.psea.sdk;

import android.content.Context;
import android.os.Handler;

import org.json.JSONObject;

public class PeacockManager {

    private static PeacockManager instance;

    private PeacockManager() {
    }

    public static synchronized PeacockManager getInstance(Context context, String appKey) {
        if (instance == null) {
            instance = new PeacockManager();
        }
        return instance;
    }

    public void setChannel(String channel) {
    }

    public void setCommonJSONData(String json) {
    }

    public void setCommonData(String account, String cityKey, Handler handler) {
    }

    public void initPeacockAD(String positionIds, Handler handler) {
    }

    public String getCommonADJSONData(Context context, int dexId, String key) {
        return "";
    }

    public String getCommonADJSONData(Context context, int dexId, String key, boolean fromCacheOnly) {
        return "";
    }

    public String getCommonADJSONDataNet(Context context, int dexId, String key) {
        return "";
    }

    public String getCommonADJSONDataNet(Context context, int dexId, String key, String time) {
        return "";
    }

    public String getCommonADJSONDataNet(Context context, int dexId, String key, String time, String extra) {
        return "";
    }

    public String getUgcADFromNet(Context context, int dexId, String key, int subCatId) {
        return "";
    }

    public void onEvent(Context context, String event, JSONObject args) {
    }

    public void onEvent(Context context, String event, JSONObject args, int type) {
    }

    public void addAdEventUGC(Context context, ADEventBean bean) {
    }
}
