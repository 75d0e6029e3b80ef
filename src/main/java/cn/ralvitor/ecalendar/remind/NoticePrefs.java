package cn.ralvitor.ecalendar.remind;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The reminder screens' own settings, in the preferences file "notice_prefs": the ring state of
 * the built-in festivals (ids -100 to -107), the global reminder switch, how the daily reminder
 * rings and opens, whether it is showing, the festival tips and the bless-card badge.
 */
public final class NoticePrefs {

    private static final String FILE = "notice_prefs";
    private final SharedPreferences prefs;

    private NoticePrefs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static NoticePrefs get(Context context) {
        return new NoticePrefs(context);
    }

    /** Whether reminders are on at all; on until turned off. */
    public boolean isRemindOpen() {
        return prefs.getBoolean("remind_open", true);
    }

    /** Whether the built-in festival with this id rings. */
    public void setFestivalRemind(String id, boolean ring) {
        prefs.edit().putBoolean("festival_remind_" + id, ring).apply();
    }

    /** 0: the daily reminder is silent; any other value: it rings. */
    public int getDailyRemindRingType() {
        return prefs.getInt("daily_remind_ring", 0);
    }

    /** What unlocking the daily reminder page does: 1 opens the app, 0 shows the life tab there. */
    public int getDailyRemindEnterMode() {
        return prefs.getInt("daily_remind_enter", 0);
    }

    /** True while the daily reminder page is on the screen. */
    public void setDailyRemindShowing(boolean showing) {
        prefs.edit().putBoolean("daily_remind_showing", showing).apply();
    }

    /** The festival tips as a JSON array of {date, tip}; "" when none were received. */
    public String getFestivalTipsJson() {
        return prefs.getString("festival_tips", "");
    }

    /** Whether the bless card still carries its "new" badge. */
    public void setBlessCardNew(boolean isNew) {
        prefs.edit().putBoolean("bless_card_new", isNew).apply();
    }

    /** Whether the WeChat-notification guide after adding a record was closed for good. */
    public boolean isWxNotifyGuideClosed() {
        return prefs.getBoolean("wx_notify_guide_closed", false);
    }
}
