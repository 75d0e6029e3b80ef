/*
 * Sets the four hooks of NotificationService so that its shared onStartCommand posts or cancels a
 * second resident notification. It uses its own id, is gated by the almanac setting, takes a fixed
 * title and ignores the intent's extras.
 */
package cn.ralvitor.ecalendar.service;

import android.content.Intent;

import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.play.R;

import java.util.Calendar;

/**
 * The resident almanac notification with today's date, shown while its setting is on.
 */
public class NotificationServiceAlmanac extends NotificationService {

    @Override
    protected int notificationId() {
        return -90600;
    }

    @Override
    protected boolean isEnabled(AppSettings settings) {
        return settings.isAlmanacNotificationOn();
    }

    @Override
    protected String title(Intent intent) {
        return getString(R.string.almanac_notification_title);
    }

    @Override
    protected String text(Intent intent) {
        // Calendar.MONTH counts from 0, hence the +1. No part is zero-padded, so month index 2 and
        // day 5 give "<year>-3-5".
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }
}
