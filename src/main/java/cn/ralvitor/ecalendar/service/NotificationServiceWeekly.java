/*
 * Sets the four hooks of NotificationService so that its shared onStartCommand shows or removes a
 * third resident notification under its own id, gated by the weekly setting. Both the title and
 * the text are built from the current time, and the start intent is ignored.
 */
package cn.ralvitor.ecalendar.service;

import android.content.Intent;

import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.play.R;

import java.util.Calendar;

/**
 * The resident notification with the week of the year, shown while its setting is on.
 */
public class NotificationServiceWeekly extends NotificationService {

    @Override
    protected int notificationId() {
        return -90300;
    }

    @Override
    protected boolean isEnabled(AppSettings settings) {
        return settings.isWeeklyNotificationOn();
    }

    @Override
    protected String title(Intent intent) {
        // WEEK_OF_YEAR follows the default locale's rules for the first day of the week and the
        // minimal days in the first week.
        return getString(R.string.week_of_year_text, Calendar.getInstance().get(Calendar.WEEK_OF_YEAR));
    }

    @Override
    protected String text(Intent intent) {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }
}
