/*
 * Uses reflection on the runtime's internal FinalizerWatchdogDaemon to report whether it is
 * running and to stop it. Both methods read the daemon's static INSTANCE field and use members
 * declared on its superclass. stopWatchdog acts at most once per process and never on API 28 or
 * later, and every reflective failure is logged instead of thrown.
 */
package cn.ralvitor.ecalendar.common.util;

import android.os.Build;

import cn.ralvitor.ecalendar.common.MLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class FinalizerWatchdogHelper {

    private static volatile boolean stopped;

    /**
     * Returns false when any lookup or call fails, so false means either not running or not
     * reachable.
     */
    public static boolean isWatchdogRunning() {
        boolean isRunning = false;
        try {
            Class<?> FinalizerWatchdogDaemon = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
            Field INSTANCE = FinalizerWatchdogDaemon.getDeclaredField("INSTANCE");
            INSTANCE.setAccessible(true);
            Object daemon = INSTANCE.get(null);
            // isRunning 方法需从父类获取
            Class<?> daemonFather = FinalizerWatchdogDaemon.getSuperclass();
            Method isRunningMethod = daemonFather.getDeclaredMethod("isRunning");
            isRunningMethod.setAccessible(true);
            isRunning = (Boolean) isRunningMethod.invoke(daemon);
            return isRunning;
        } catch (Exception ignore) {
            ThrowableExtension.printStackTrace(ignore);
        }
        return isRunning;
    }

    public static void stopWatchdog() {
        // Android P 及以上直接跳过
        if (Build.VERSION.SDK_INT >= 28) {
            return;
        }
        // 只执行一次
        if (stopped) {
            return;
        }
        // The flag is set before the attempt, so a failed attempt is not retried on later calls.
        stopped = true;
        try {
            Class<?> FinalizerWatchdogDaemon = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
            Field INSTANCE = FinalizerWatchdogDaemon.getDeclaredField("INSTANCE");
            INSTANCE.setAccessible(true);
            Object daemon = INSTANCE.get(null);
            // thread 字段和 stop 方法需从父类获取
            Class<?> daemonFather = FinalizerWatchdogDaemon.getSuperclass();
            // 方案一：将 thread 置空
            try {
                // The first approach nulls the daemon's thread field; the stop method is invoked
                // only if that throws.
                Field thread = daemonFather.getDeclaredField("thread");
                thread.setAccessible(true);
                thread.set(daemon, null);
            } catch (Throwable t) {
                MLog.e(t.getMessage());

                // 方案二：调用 stop 方法
                try {
                    Method stopMethod = daemonFather.getDeclaredMethod("stop");
                    stopMethod.setAccessible(true);
                    stopMethod.invoke(daemon);
                } catch (Throwable t2) {
                    MLog.e(t.getMessage());
                }
            }
        } catch (Throwable e) {
            MLog.e(e.getMessage());
        }
    }

}
