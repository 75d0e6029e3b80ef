/*
 * Keeps a single helper per process whose logout removes the stored Sina authorisation by calling
 * SnsAccountManager.clear with the key "Sina".
 */
package cn.ralvitor.ecalendar.sync.oauth;

import android.content.Context;

import cn.ralvitor.ecalendar.sync.account.SnsAccountManager;

/** Forgets the Sina authorisation stored on this device when the user logs out. */
public class SinaLoginHelper {
    private static SinaLoginHelper instance;
    private final Context context;

    private SinaLoginHelper(Context context) {
        this.context = context;
    }

    public static SinaLoginHelper getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the static instance does not hold on to an
            // Activity.
            instance = new SinaLoginHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void logout() {
        // A new SnsAccountManager is made on each call and is not kept.
        new SnsAccountManager(context).clear("Sina");
    }
}
