package cn.ralvitor.ecalendar.remind;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.push.NotificationHelper;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataRecordBean;
import cn.ralvitor.ecalendar.tools.ugc.EventBeans;

/**
 * Helpers for a due reminder: whether the user is busy on the screen, loading the reminder's
 * record, and the notification shown instead of the reminder page.
 */
public class RemindHelper {

    public interface RemindCallback {
        void onResult(boolean isFullScreen, boolean isPortrait);
    }

    /**
     * The screen counts as taken ("full screen") while it is on and unlocked, i.e. someone is using
     * the phone; the orientation is read from the current configuration.
     */
    public static void checkScreenState(Context context, RemindCallback callback) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean inUse = pm != null && pm.isInteractive() && km != null && !km.isKeyguardLocked();
        boolean portrait = context.getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_LANDSCAPE;
        callback.onResult(inUse, portrait);
    }

    /**
     * Loads the record with the given id from CalendarDatabase. isDelay is passed by snoozed
     * reminders; the record is read the same way.
     */
    public static void loadRemind(Context context, int id, boolean isDelay, RemindListener listener) {
        EcalendarTableDataRecordBean bean = EventBeans.loadRecordBean(context, id);
        if (bean != null && bean.subCatId == 5001) {
            // The record loader skips the ring column; an alarm clock rings its own sound.
            bean.ring = EventBeans.loadAlarmBean(context, id).ring;
        }
        if (bean == null) {
            listener.onError("no record " + id);
        } else {
            listener.onDataLoaded(bean);
        }
    }

    /**
     * Posts the reminder as a notification; tapping it opens AlarmRemindActivity for the record.
     * Positive ids use the request code that AlarmRemindActivity cancels.
     */
    public static void showReminder(int id, String content, Context context, boolean ongoing) {
        Intent i = new Intent(context, AlarmRemindActivity.class);
        i.putExtra("festvial_id", id);
        i.putExtra("isFromNotifycation", true);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int code = id > 0 ? CalendarUtils.getRequestCode(context, id, 1) : id;
        PendingIntent pi = PendingIntent.getActivity(context, code, i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = NotificationHelper.createBuilder(context)
                .setSmallIcon(CalendarUtils.getNotificationIcon())
                .setContentTitle(content)
                .setContentText(context.getString(R.string.notice_notify_text))
                .setTicker(content)
                .setAutoCancel(true)
                .setOngoing(ongoing)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(pi);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(code, builder.build());
    }
}
