/*
 * A single shared instance over the private "update_prefs" file, storing the last check time, the
 * force flag and the new version's name, and naming where a downloaded APK is kept.
 */
package cn.ralvitor.ecalendar.update;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/** What the last update check found, kept between runs. */
public class UpdatePrefs {

    private static UpdatePrefs instance;
    private final SharedPreferences prefs;
    private final Context context;

    private UpdatePrefs(Context context) {
        // Holding the application context keeps the singleton from holding on to the activity that
        // first asked for it.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("update_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads asking at once cannot build two instances; later calls ignore
     * the context they pass.
     */
    public static synchronized UpdatePrefs getInstance(Context context) {
        if (instance == null) {
            instance = new UpdatePrefs(context);
        }
        return instance;
    }

    public void setLastCheckTime(long time) {
        // apply writes to disk in the background, while reads through prefs see the value at once.
        prefs.edit().putLong("last_check_time", time).apply();
    }

    public void setForceUpdate(boolean force) {
        prefs.edit().putBoolean("force_update", force).apply();
    }

    public void setNewVersionName(String name) {
        prefs.edit().putString("new_version_name", name).apply();
    }

    public String getNewVersionName() {
        // Empty when no check has stored a name yet.
        return prefs.getString("new_version_name", "");
    }

    /** Where a downloaded new version is stored. */
    public String getApkPath() {
        // Falls back to the internal cache directory when getExternalCacheDir returns null.
        return new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(),
                "ecalendar_update.apk").getAbsolutePath();
    }
}
