package cn.ralvitor.ecalendar.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.push.NotificationHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reminder notifications that outlive the reminder page: the snoozed-reminder notice (with a
 * cancel action that NoticesReceiver handles) and their removal. Notification ids are the
 * reminders' request codes.
 */
public class PushServiceManager {
    private static PushServiceManager instance;
    private int registeredId;

    public static synchronized PushServiceManager getInstance() {
        if (instance == null) {
            instance = new PushServiceManager();
        }
        return instance;
    }

    /** Remembers the notification id of a page that posts its own notice (the daily remind). */
    public void register(Context context, int notificationId) {
        registeredId = notificationId;
    }

    public void cancelNotice(Context context, int requestCode) {
        cancelAlarm(context, requestCode);
    }

    public void cancelAlarm(Context context, int requestCode) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(requestCode);
    }

    /** Shows when the snoozed reminder rings again, with an action that cancels the snooze. */
    public void scheduleSnooze(long time, EcalendarTableDataBean data, Context context) {
        int code = data.eventId > 0 ? CalendarUtils.getRequestCode(context, data.eventId, 1) : data.eventId;
        Intent cancel = new Intent("cn.ralvitor.ecalendar_ACTION_TORRALOR_NOTICESNOOZE_CANCEL");
        cancel.setPackage(context.getPackageName());
        cancel.putExtra("noticeId", data.eventId);
        PendingIntent cancelIntent = PendingIntent.getBroadcast(context, code, cancel,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String when = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
        NotificationCompat.Builder builder = NotificationHelper.createBuilder(context)
                .setSmallIcon(CalendarUtils.getNotificationIcon())
                .setContentTitle(data.title)
                .setContentText(context.getString(R.string.next_noticetime_is) + when)
                .setAutoCancel(true)
                .setContentIntent(cancelIntent)
                .addAction(0, context.getString(R.string.cancelNotice), cancelIntent);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(code, builder.build());
    }
}
