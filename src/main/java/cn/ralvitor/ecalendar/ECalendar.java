package cn.ralvitor.ecalendar;

import android.os.Bundle;
import android.view.KeyEvent;

import cn.ralvitor.ecalendar.common.EFragmentActivity;

/**
 * The launcher. It shows {@link SplashLayout}, which asks for the privacy consent on the first
 * run, then the permissions, runs the upgrade steps and hands on to MainActivity, or to the page
 * its start key (SplashLayout.startActivityWhenFinishKey) names.
 */
public class ECalendar extends EFragmentActivity {
    /** Class name of the screen that opened the app (reminders, details). */
    public static final String EXTRA_FROM = "extra_from";
    /** Class name of the widget that opened the app. */
    public static final String EXTRA_TARGET_CLASS = "extra_target_class";
    /** Key handed on to the page that is opened after the splash. */
    public static final String EXTRA_KEY = "extra_key";
    /** Class name and kind of the reminder that opened the app. */
    public static final String ACTIVITY_SOURCE = "activity_source";
    /** Class name of the link or shortcut handler that opened the app. */
    public static final String KEY_FROM_CLASS = "key_from_class";
    /** Class name of the screen that asks for a tab. */
    public static final String KEY_ACTIVITY_NAME = "key_activity_name";
    /** Class name of the lock-screen panel that opened the app. */
    public static final String EXTRA_CALLER_CLASS = "extra_caller_class";

    private SplashLayout splashLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        splashLayout = new SplashLayout(this, this);
        setContentView(splashLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the system settings after a refused permission: ask again.
        splashLayout.checkPermission();
    }

    @Override
    protected void onPause() {
        super.onPause();
        splashLayout.pauseAdView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The ad closed while another window had the focus: go on now.
        if (hasFocus && splashLayout.focusPending) {
            splashLayout.onAdStopped();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            splashLayout.setIsExit(true);
            splashLayout.cancelTimeout();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
