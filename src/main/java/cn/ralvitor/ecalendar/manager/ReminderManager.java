package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.psea.sdk.PeacockManager;

/**
 * The promotion reminders a page shows (from the ad service, PeacockManager): a page registers
 * with its ad position; the weather text they are matched with is kept; a declined reminder
 * stays off for the day.
 */
public class ReminderManager {
    private static ReminderManager instance;
    private final Context context;
    private final SharedPreferences prefs;
    private PeacockManager peacockManager;
    private int position;
    private String weather = "";
    private String reminderJson = "";

    private ReminderManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("reminder_manager", Context.MODE_PRIVATE);
    }

    public static synchronized ReminderManager getInstance(Context context) {
        if (instance == null) {
            instance = new ReminderManager(context.getApplicationContext());
        }
        return instance;
    }

    /** The page's ad service and its ad position (dex id); loads the reminder. */
    public void init(PeacockManager peacockManager, int position) {
        this.peacockManager = peacockManager;
        this.position = position;
        refresh();
    }

    /** The latest weather, as the weather service sent it. */
    public void update(String weather) {
        this.weather = weather == null ? "" : weather;
    }

    /** Reloads the reminder of the registered position, unless it was declined today. */
    public void refresh() {
        if (peacockManager == null || isCancelledToday()) {
            reminderJson = "";
            return;
        }
        String json = peacockManager.getCommonADJSONData(context, position, "reminder");
        reminderJson = TextUtils.isEmpty(json) ? "" : json;
    }

    /** The user declined the reminder: none is shown again today. */
    public void cancelReminder() {
        prefs.edit().putLong("cancel_time", System.currentTimeMillis()).apply();
        reminderJson = "";
    }

    private boolean isCancelledToday() {
        long t = prefs.getLong("cancel_time", 0);
        return t > 0 && CalendarUtils.isToday(t);
    }

    /** Forgets the registered page, e.g. when the app is reset. */
    public static synchronized void release() {
        instance = null;
    }
}
