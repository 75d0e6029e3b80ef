/*
 * Wraps the "Umeng" shared-preferences file with a last-registration time, a registration flag and
 * a stored device token. Callers construct it directly, since the class has no getInstance, and
 * each setter commits synchronously.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class UmengPreferences {
    private String prefName;
    private Context context;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    /**
     * The file opens in multi-process mode from API 11 and in private mode before that.
     */
    public UmengPreferences(Context context) {
        prefName = "Umeng";
        this.context = context;
        if (Build.VERSION.SDK_INT >= 11)
            preferences = context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
        else
            preferences = context.getSharedPreferences(prefName,
                    context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public void setLastRegisterPushTime(long time) {
        editor.putLong("LastRegisterPushTimeMills", time);
        editor.commit();
    }

    public long getLastRegisterPushTime() {
        // Reads 0 until a time is stored; the registration flag reads false until set.
        return preferences.getLong("LastRegisterPushTimeMills", 0L);
    }

    public void setUmengPushRegisterWithAppInfo(boolean is) {
        editor.putBoolean("IsUmengPushRegisterWithAppInfo", is);
        editor.commit();
    }

    public boolean isUmengPushRegisterWithAppInfo() {
        return preferences.getBoolean("IsUmengPushRegisterWithAppInfo", false);
    }

    public String getUmengPushDeviceToken() {
        // Only read here, returning "" while unset; this class has no method that writes the
        // token.
        return preferences.getString("UmengPushDevicetoken", "");
    }
}
