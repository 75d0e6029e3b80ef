package cn.ralvitor.ecalendar.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.ralvitor.ecalendar.remind.DailyRemindActivity;

import org.json.JSONObject;

import java.util.Calendar;

/**
 * Keeps the reminder alarms in step with the items and settings: it asks the notice receiver to
 * look up the next reminder again, and keeps the everyday push (the daily remind page at the
 * remind time, in minutes of the day) armed while it is on.
 */
public class ScheduleNotifier {

    static final String ACTION_GET_NEXT_NOTICE = "cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_GetNextNotice";

    private static ScheduleNotifier instance;
    private final Context context;

    private ScheduleNotifier(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ScheduleNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new ScheduleNotifier(context);
        }
        return instance;
    }

    /** The reminders changed: the next one is looked up again. */
    public void refresh() {
        BroadcastUtils.sendBroadcastAction(context, ACTION_GET_NEXT_NOTICE);
    }

    public void schedule() {
        refresh();
        AppPreferences prefs = AppPreferences.getInstance(context);
        if (!prefs.isDailyRemind()) {
            return;
        }
        int minutes = prefs.getDailyRemindTime();
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, minutes / 60);
        at.set(Calendar.MINUTE, minutes % 60);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        if (at.getTimeInMillis() <= System.currentTimeMillis()) {
            at.add(Calendar.DATE, 1);
        }
        alarms().setRepeating(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), AlarmManager.INTERVAL_DAY, dailyRemind());
    }

    /** After the server sent the start-up data (which may carry pushes), the reminders are renewed. */
    public void schedule(JSONObject data) {
        schedule();
    }

    /** The daily push was turned off: the reminders are looked up again without it. */
    public void cancel() {
        refresh();
        alarms().cancel(dailyRemind());
    }

    private AlarmManager alarms() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent dailyRemind() {
        Intent intent = new Intent(context, DailyRemindActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
