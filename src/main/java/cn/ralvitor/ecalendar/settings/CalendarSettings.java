package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.io.File;

import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ApplicationManager;

/** Device and widget facts the settings screens show. */
public class CalendarSettings {

    /** The first half of the device id: the maker and model. */
    public static String getDevicePrefix() {
        return Build.MANUFACTURER + Build.MODEL;
    }

    /** The second half of the device id: the system's id of this install. */
    public static String getDeviceSuffix() {
        String id = Settings.Secure.getString(ApplicationManager.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The app a tap on the weather widget opens, as chosen in ChooseAppActivity; this app by default. */
    public static String getWidgetClickAppName() {
        String name = AppPreferences.getInstance(ApplicationManager.appContext).getString(ChooseAppActivity.KEY_NAME, "");
        return name.length() > 0 ? name : "本应用";
    }

    /** True on a large or extra-large screen (a tablet); the life pages then show media at half width. */
    public static boolean isLargeScreen() {
        int size = ApplicationManager.appContext.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Hands a downloaded apk to the system installer. */
    public static void installApk(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The switch that shows the feed's big picture cards (types 6 and 11) as plain item cards; off unless set. */
    public static boolean isEnabled() {
        return AppPreferences.getInstance(ApplicationManager.appContext).getBoolean("life_compact_cards", false);
    }

    /** The device maker in capitals ("XIAOMI", "HUAWEI", "OPPO", "VIVO", ...), as AutoStartManager compares it. */
    public static String getPhoneBrand() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toUpperCase(java.util.Locale.ROOT);
    }

    /** True while the screen is in landscape: the horoscope's ads then stand in one row. */
    public static boolean isHorizontalLayout() {
        return ApplicationManager.appContext.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }
}
