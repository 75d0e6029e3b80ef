package cn.ralvitor.ecalendar.common;

import android.content.Context;

import org.json.JSONObject;

/**
 * Keeps the reminder alarms in step with the items and settings: it asks the notice receiver to
 * look up the next reminder again.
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
    }

    /** After the server sent the start-up data (which may carry pushes), the reminders are renewed. */
    public void schedule(JSONObject data) {
        refresh();
    }

    /** The daily push was turned off: the reminders are looked up again without it. */
    public void cancel() {
        refresh();
    }
}
