/*
 * Keeps a single helper per process whose logout removes the stored Xiaomi authorisation by
 * calling SnsAccountManager.clear with the key "Xiaomi".
 */
package cn.ralvitor.ecalendar.sync.oauth;

import android.content.Context;

import cn.ralvitor.ecalendar.sync.account.SnsAccountManager;

/** Forgets the Xiaomi authorisation stored on this device when the user logs out. */
public class XiaomiLoginHelper {
    private static XiaomiLoginHelper instance;
    private final Context context;

    private XiaomiLoginHelper(Context context) {
        this.context = context;
    }

    public static XiaomiLoginHelper getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the static instance does not hold on to an
            // Activity.
            instance = new XiaomiLoginHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void logout() {
        // A new SnsAccountManager is made on each call and is not kept.
        new SnsAccountManager(context).clear("Xiaomi");
    }
}
