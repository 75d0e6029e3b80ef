package cn.ralvitor.ecalendar.service;

import android.content.Context;
import android.os.PowerManager;

/**
 * Wake locks for reminders: a partial lock held while a reminder broadcast is handled, and a
 * timed screen lock so a due reminder can light the screen.
 */
public class WakeLockHelper {
    private static final long SCREEN_TIMEOUT = 10 * 1000L;

    public static PowerManager.WakeLock newWakeLock(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ecalendar:remind");
        lock.setReferenceCounted(false);
        return lock;
    }

    @SuppressWarnings("deprecation")
    public static void acquire(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "ecalendar:screen");
        lock.acquire(SCREEN_TIMEOUT);
    }
}
