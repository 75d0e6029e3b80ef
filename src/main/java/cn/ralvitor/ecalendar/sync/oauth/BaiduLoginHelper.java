/*
 * Clears the "Baidu_" keys through SnsAccountManager.clear, so isBound(BAIDU) turns false
 * afterwards.
 */
package cn.ralvitor.ecalendar.sync.oauth;

import android.content.Context;

import cn.ralvitor.ecalendar.sync.account.SnsAccountManager;

/** Forgets the Baidu authorisation stored on this device when the user logs out. */
public class BaiduLoginHelper {
    private static BaiduLoginHelper instance;
    private final Context context;

    private BaiduLoginHelper(Context context) {
        this.context = context;
    }

    public static BaiduLoginHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BaiduLoginHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void logout() {
        // clear matches the prefix "Baidu" + "_", so any other key in the file stays.
        new SnsAccountManager(context).clear("Baidu");
    }
}
