/*
 * Keeps reminder state in the shared-preferences file "MyPreferencesJustForJieqi", opened in
 * multi-process mode from API 11. getInstance creates a fresh object on the application context
 * for each call, and every setter commits synchronously.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class JieqiPreferences {
    private String prefName;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    public JieqiPreferences(Context context) {
        prefName = "MyPreferencesJustForJieqi";
        preferences = context.getSharedPreferences(prefName, Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static JieqiPreferences getInstance(Context context) {
        return new JieqiPreferences(context.getApplicationContext());
    }

    public boolean isJieqiRemindEnabled() {
        // The reminder switch reads as on until it is explicitly set to false.
        return preferences.getBoolean("IsJieQiRemind", true);
    }

    public void setJieqiRemindEnabled(boolean remind) {
        editor.putBoolean("IsJieQiRemind", remind);
        editor.commit();
    }

    public void setJieqiNoticeDate(String time) {
        editor.putString("JieqiHasNoticeDate", time);
        editor.commit();
    }

    public String getJieqiNoticeDate() {
        // Returns "" while nothing is stored, so callers can compare the result directly.
        return preferences.getString("JieqiHasNoticeDate", "");
    }

    public void setJieqiRunBackgroundId(int id) {
        editor.putInt("JieqiRunBackgroundId", id);
        editor.commit();
    }

    public int getJieqiRunBackgroundId() {
        // -1 is returned while no id has been stored.
        return preferences.getInt("JieqiRunBackgroundId", -1);
    }
}
