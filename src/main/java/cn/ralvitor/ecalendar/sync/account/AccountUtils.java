package cn.ralvitor.ecalendar.sync.account;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.sync.SyncPrefs;

/**
 * The login state, read from the stored account: a user is logged in while a sync account (uid)
 * and its access token are stored. AccountApi stores them after a login and clears them on logout.
 */
public class AccountUtils {

    public static boolean isLogin(Context context) {
        SyncPrefs prefs = SyncPrefs.getInstance(context);
        return !TextUtils.isEmpty(prefs.getSyncAccount()) && !TextUtils.isEmpty(prefs.getSyncPassword());
    }

    public static boolean isLoggedIn(Context context) {
        return isLogin(context);
    }

    public static boolean checkLogin(Context context) {
        return isLogin(context);
    }

    public static boolean getAccount(Context context) {
        return isLogin(context);
    }
}
