/*
 * Keeps a single helper per process whose logout erases every value in the "wx_user_profile"
 * shared preferences.
 */
package cn.ralvitor.ecalendar.sync.oauth;

import android.content.Context;


/** Forgets the Weixin authorisation stored on this device when the user logs out. */
public class WeixinLoginHelper {
    private static WeixinLoginHelper instance;
    private final Context context;

    private WeixinLoginHelper(Context context) {
        this.context = context;
    }

    public static WeixinLoginHelper getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the static instance does not hold on to an
            // Activity.
            instance = new WeixinLoginHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void logout() {
        // commit writes synchronously, so the values are gone from disk when logout returns. Its
        // boolean result is ignored.
        context.getSharedPreferences("wx_user_profile", Context.MODE_PRIVATE).edit().clear().commit();
    }
}
