/*
 * Keeps a single helper per process whose logout removes the stored Renren authorisation by
 * calling SnsAccountManager.clear with the key "Ren".
 */
package cn.ralvitor.ecalendar.sync.oauth;

import android.content.Context;

import cn.ralvitor.ecalendar.sync.account.SnsAccountManager;

/** Forgets the Renren authorisation stored on this device when the user logs out. */
public class RenrenLoginHelper {
    private static RenrenLoginHelper instance;
    private final Context context;

    private RenrenLoginHelper(Context context) {
        this.context = context;
    }

    public static RenrenLoginHelper getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the static instance does not hold on to an
            // Activity.
            instance = new RenrenLoginHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void logout() {
        // A new SnsAccountManager is made on each call and is not kept.
        new SnsAccountManager(context).clear("Ren");
    }
}
