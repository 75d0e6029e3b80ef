package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.content.SharedPreferences;

/** When the app was last woken by another app, so the wake event is reported at most once an interval (6 hours). */
public class WakeSettings {
    private static WakeSettings instance;
    private final SharedPreferences prefs;

    private WakeSettings(Context context) {
        prefs = context.getSharedPreferences("wake_settings", Context.MODE_PRIVATE);
    }

    public static WakeSettings getInstance(Context context) {
        if (instance == null) {
            instance = new WakeSettings(context.getApplicationContext());
        }
        return instance;
    }

    public long getLastWakeTime() {
        return prefs.getLong("last_wake_time", 0);
    }

    public void setLastWakeTime(long time) {
        prefs.edit().putLong("last_wake_time", time).commit();
    }

    public long getWakeInterval() {
        return 6 * 60 * 60 * 1000L;
    }
}
