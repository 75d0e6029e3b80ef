package cn.ralvitor.ecalendar.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.push.NotificationHelper;

/**
 * The resident notification with today's lunar date, week day and reminder text, which
 * NoticesReceiver refreshes ("nongliM", "nongliD", "week", "tixing"). It is shown while the
 * setting is on and removed when it is off; the service stops as soon as that is done.
 */
public class NotificationService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (isEnabled(AppSettings.getInstance(this))) {
            nm.notify(notificationId(), buildNotification(this, title(intent), text(intent), true));
        } else {
            nm.cancel(notificationId());
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    protected int notificationId() {
        return -90000;
    }

    protected boolean isEnabled(AppSettings settings) {
        return settings.isWeatherNotificationOn();
    }

    protected String title(Intent intent) {
        if (intent == null) {
            return getString(R.string.app_name);
        }
        return nonNull(intent.getStringExtra("nongliM")) + nonNull(intent.getStringExtra("nongliD"))
                + " " + nonNull(intent.getStringExtra("week"));
    }

    protected String text(Intent intent) {
        return intent == null ? "" : nonNull(intent.getStringExtra("tixing"));
    }

    static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /** Builds a notification on the app's notice channel that opens the app when tapped. */
    static Notification buildNotification(Context context, String title, String text, boolean ongoing) {
        Intent open = new Intent(context, ECalendar.class);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE);
        return NotificationHelper.createBuilder(context)
                .setSmallIcon(CalendarUtils.getNotificationIcon())
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(ongoing)
                .setContentIntent(pi)
                .build();
    }
}
