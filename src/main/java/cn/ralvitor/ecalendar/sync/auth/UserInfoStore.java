/*
 * Writes into the same preferences file as SnsAccountManager, under keys starting "Xiaomi_".
 * SnsAccountManager's keyOf has no case for that prefix, so only a caller passing "Xiaomi" to
 * getAccountMap or clear reaches these keys.
 */
package cn.ralvitor.ecalendar.sync.auth;

import android.content.Context;
import android.content.SharedPreferences;

import cn.ralvitor.ecalendar.sync.renren.RenrenConstants;

/** The Xiaomi account's user id and profile JSON, as the Xiaomi authorisation returned them. */
public class UserInfoStore {
    private static UserInfoStore instance;
    private final SharedPreferences prefs;

    private UserInfoStore(Context context) {
        prefs = context.getSharedPreferences(RenrenConstants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static UserInfoStore getInstance(Context context) {
        if (instance == null) {
            instance = new UserInfoStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * commit writes synchronously, so the value can be read right after the call returns.
     */
    public void saveUserId(String userId) {
        prefs.edit().putString("Xiaomi_uid", userId).commit();
    }

    public void saveProfile(String profile) {
        prefs.edit().putString("Xiaomi_profile", profile).commit();
    }
}
