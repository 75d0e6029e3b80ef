/*
 * Wraps the system notification service for the app. Builders are tied to one channel id, and
 * notifications are posted and cancelled by an integer id the caller chooses. The permission check
 * and the settings page each depend on the API level. On API 26 and up, createBuilder must run
 * before anything is posted, because it is the only place that creates the channel. Each method
 * fetches the service from the context it is given, so no state is kept between calls.
 */
package cn.ralvitor.ecalendar.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import cn.ralvitor.ecalendar.play.R;

/**
 * The app's notifications: builders on its notice channel, posting and removing them by id,
 * whether the user allows them, and the system page where that is set.
 */
public class NotificationHelper {
    /**
     * Shared by the builder and the created channel; changing it creates a fresh channel, so
     * settings the user made on the old one no longer apply.
     */
    public static final String CHANNEL_ID = "ecalendar_notice";

    /** A builder on the app's notice channel, which is created on first use. */
    public static NotificationCompat.Builder createBuilder(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. The null check stops an existing channel from being
        // recreated, which would throw away the importance the user may have changed.
        if (Build.VERSION.SDK_INT >= 26 && nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID);
    }

    public static void postNotification(Context context, int id, Notification notification) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id that is already showing replaces that notification;
        // cancelNotification takes the same id.
        nm.notify(id, notification);
    }

    public static void cancelNotification(Context context, int id) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(id);
    }

    public static boolean isNotificationEnabled(Context context) {
        // Reads the app-wide switch the user can turn off, not the importance of the single
        // channel.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void openNotificationSettings(Context context) {
        Intent intent;
        // API 26 and up has a notification page per app, chosen by the package extra; older
        // systems open the app details page, chosen by a package: URI.
        if (Build.VERSION.SDK_INT >= 26) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
        }
        // Needed because the context may not be an activity; without a new task, starting an
        // activity from a non-activity context throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
