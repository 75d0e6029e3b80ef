package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values under int keys in SharedPreferences. The flag picks one of two files: true for
 * account values (sync account, token, session), false for other settings; a key is read with
 * the flag it is written with.
 */
public class PreferenceStore {
    private static PreferenceStore instance;
    private final SharedPreferences accountPrefs;
    private final SharedPreferences settingsPrefs;

    private PreferenceStore(Context context) {
        accountPrefs = context.getSharedPreferences("ecalendar_account", Context.MODE_PRIVATE);
        settingsPrefs = context.getSharedPreferences("ecalendar_settings", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context.getApplicationContext());
        }
        return instance;
    }

    private SharedPreferences prefs(boolean account) {
        return account ? accountPrefs : settingsPrefs;
    }

    /** The value of key, null when never written. */
    public String getString(int key, boolean account) {
        return prefs(account).getString(String.valueOf(key), null);
    }

    public void putString(int key, String value, boolean account) {
        prefs(account).edit().putString(String.valueOf(key), value).apply();
    }
}
