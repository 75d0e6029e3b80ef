package cn.ralvitor.ecalendar.sync.account;

import android.content.Context;
import android.content.SharedPreferences;

import cn.ralvitor.ecalendar.sync.renren.RenrenConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * The third-party accounts (Sina, Tencent, Renren, Baidu) this device has authorised, as the
 * key/value pairs each authorisation stored under its prefix ("Sina_access_token", "Sina_uid",
 * "Ren_access_token", ...). Third-party sign-in is a service that is not rebuilt: nothing here
 * talks to those platforms; OauthManagerActivity (a stand-in) stores no token, so no account is
 * bound until a real authorisation writes one.
 */
public class SnsAccountManager {
    public static final int SINA = 1;
    public static final int TENCENT = 2;
    public static final int RENREN = 3;
    public static final int BAIDU = 4;
    /** Flag: the user allows posts to be shared to the bound accounts. */
    public static final int FLAG_LOGIN = 1;
    public static final String SINA_KEY = "Sina";
    public static final String TENCENT_KEY = "Tencent";
    public static final String REN_KEY = "Ren";
    public static final String BAIDU_KEY = "Baidu";

    private final SharedPreferences prefs;

    public SnsAccountManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(RenrenConstants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The pairs stored under a prefix, null when none is. */
    public HashMap<String, String> getAccountMap(String key) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(key + "_") && entry.getValue() != null) {
                map.put(entry.getKey(), entry.getValue().toString());
            }
        }
        return map.isEmpty() ? null : map;
    }

    public HashMap<String, String> getAuthInfo(int type) {
        HashMap<String, String> map = getAccountMap(keyOf(type));
        return map == null ? new HashMap<String, String>() : map;
    }

    public boolean isBound(int type) {
        return getAccountMap(keyOf(type)) != null;
    }

    public String getBoundName(int type) {
        String name = prefs.getString(keyOf(type) + "_name", "");
        return name.length() > 0 ? name : prefs.getString(keyOf(type) + "_uid", "");
    }

    /** snsType is the server's code: "1001" Sina, "1002" Tencent, "1003" Renren. */
    public void unbind(String snsType) {
        int type = "1001".equals(snsType) ? SINA : "1002".equals(snsType) ? TENCENT : "1003".equals(snsType) ? RENREN : 0;
        if (type != 0) {
            clear(keyOf(type));
        }
    }

    public boolean isFlagEnabled(int flag) {
        return prefs.getBoolean("flag_" + flag, false);
    }

    /** Drops what an authorisation stored under a prefix. */
    public void clear(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String name : prefs.getAll().keySet()) {
            if (name.startsWith(key + "_")) {
                editor.remove(name);
            }
        }
        editor.commit();
    }

    private static String keyOf(int type) {
        switch (type) {
            case SINA:
                return SINA_KEY;
            case TENCENT:
                return TENCENT_KEY;
            case RENREN:
                return REN_KEY;
            default:
                return BAIDU_KEY;
        }
    }
}
