package cn.ralvitor.ecalendar.wake;

import android.content.Context;
import android.content.SharedPreferences;

/** Settings of the keep-alive wake service: how often it runs, as the holiday data sets it. */
public class WakePreferences {
    private static WakePreferences instance;
    private final SharedPreferences prefs;

    private WakePreferences(Context context) {
        prefs = context.getSharedPreferences("wake_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized WakePreferences getInstance(Context context) {
        if (instance == null) {
            instance = new WakePreferences(context.getApplicationContext());
        }
        return instance;
    }

    /** The interval in milliseconds. */
    public void setWakeServiceInterval(long interval) {
        prefs.edit().putLong("wake_service_interval", interval).apply();
    }
}
