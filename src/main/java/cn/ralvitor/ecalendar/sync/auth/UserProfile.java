package cn.ralvitor.ecalendar.sync.auth;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The WeChat authorisation: the openid and access token the WeChat entry screen stores before it
 * posts LoginSuccessEvent.
 */
public class UserProfile {
    private static UserProfile instance;
    private final SharedPreferences prefs;

    private UserProfile(Context context) {
        prefs = context.getSharedPreferences("wx_user_profile", Context.MODE_PRIVATE);
    }

    public static UserProfile getInstance(Context context) {
        if (instance == null) {
            instance = new UserProfile(context.getApplicationContext());
        }
        return instance;
    }

    public String getOpenId() {
        return prefs.getString("openid", "");
    }

    public String getAccessToken() {
        return prefs.getString("access_token", "");
    }
}
