package cn.ralvitor.ecalendar.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** Tells the user where the phone lets the app start by itself, and opens that screen. */
public class SelfStartTipsDialog {

    /** type is the feature that needs auto-start (each is asked about once, see AutoStartManager). */
    public static void show(final Activity activity, int type) {
        new AlertDialog.Builder(activity)
                .setMessage("为了按时提醒，请在" + AutoStartManager.getAutoStartTips() + "中允许日历自启动")
                .setNegativeButton("以后再说", null)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AutoStartManager.startAutoStartSettings(activity);
                    }
                }).show();
    }
}
