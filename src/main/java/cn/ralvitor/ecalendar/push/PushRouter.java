package cn.ralvitor.ecalendar.push;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;

/**
 * Opens what a push message points at once the splash is done (SplashLayout start key 6): the
 * message's "url" extra, a zhwnl:// link or a page; without one, or when nothing handles it, the
 * home tabs.
 */
public class PushRouter {

    public static void route(Activity activity, Intent intent) {
        String url = intent == null ? null : intent.getStringExtra("url");
        if (TextUtils.isEmpty(url) || !CalendarUtils.handleUrl(activity, url)) {
            activity.startActivity(new Intent(activity, MainActivity.class));
        }
    }
}
