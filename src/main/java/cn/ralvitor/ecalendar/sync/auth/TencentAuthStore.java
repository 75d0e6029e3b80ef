/*
 * Reads the QQ authorisation from the preferences file named by RenrenConstants.PREFS_NAME, the
 * same file SnsAccountManager scans by prefix. So the keys starting "Tencent_" are also what
 * SnsAccountManager.isBound(TENCENT) sees and clear("Tencent") removes.
 */
package cn.ralvitor.ecalendar.sync.auth;

import android.content.Context;
import android.content.SharedPreferences;

import cn.ralvitor.ecalendar.sync.renren.RenrenConstants;

/** The QQ (Tencent) authorisation stored by the authorisation screen: token, openid and uid. */
public class TencentAuthStore {
    private static TencentAuthStore instance;
    private final SharedPreferences prefs;

    private TencentAuthStore(Context context) {
        prefs = context.getSharedPreferences(RenrenConstants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The first call creates the single instance from the application context; later calls return
     * it whatever context they pass.
     */
    public static TencentAuthStore getInstance(Context context) {
        if (instance == null) {
            instance = new TencentAuthStore(context.getApplicationContext());
        }
        return instance;
    }

    public String getAccessToken() {
        return prefs.getString("Tencent_access_token", "");
    }

    public String getOpenId() {
        return prefs.getString("Tencent_openid", "");
    }

    /**
     * Falls back to the openid when no uid was stored, and to an empty string when neither was.
     */
    public String getUid() {
        return prefs.getString("Tencent_uid", getOpenId());
    }
}
