/*
 * Static helpers that try to keep the app's background service alive by three routes. The first is
 * a persisted periodic job that runs JobSchedulerService. The second is a sync account registered
 * through AccountSyncHelper on API 23 and above. The third is a direct start of MyService below
 * API 26. Each helper catches and prints its own exceptions, so a caller is never interrupted.
 * scheduleJobService and enableAccountSync read ApplicationManager.appContext, so it must be set
 * before they are called.
 */
package cn.ralvitor.ecalendar.keeplive;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.keeplive.account.AccountSyncHelper;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.service.MyService;

public class KeepLiveManager {

    public static void warmUp() {
    }

    public static void tearDown() {
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void scheduleJobService() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The id is fixed at 1, so scheduling again replaces the existing job with that id
                // rather than adding a second one.
                final int JOB_ID = 1;
                JobScheduler jobScheduler = (JobScheduler) ApplicationManager.appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                JobInfo.Builder builder =
                        new JobInfo.Builder(JOB_ID, new ComponentName(ApplicationManager.appContext, JobSchedulerService.class));
                // The period is 60 * 1000 = 60000 ms, one minute. From API 24 the platform raises
                // periods below its 15-minute minimum up to that minimum.
                builder.setPeriodic(60 * 1000);
                // Keeping the job across reboots needs the RECEIVE_BOOT_COMPLETED permission;
                // without it scheduling throws, and the catch below absorbs that.
                builder.setPersisted(true);
                if (jobScheduler != null) {
                    jobScheduler.schedule(builder.build());
                }
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * use accountSync
     */
    public static void enableAccountSync() {
        try {
            // The gate reads ThemeColors.sdkVersion, not Build.VERSION.SDK_INT, and adds the
            // account only from API 23 (M) on.
            if (ThemeColors.sdkVersion >= Build.VERSION_CODES.M) {
                AccountSyncHelper.addSyncAccount(ApplicationManager.appContext);
            }
        }catch (Exception e){
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    public static void startKeepAliveService(Context context) {
        try {
            if (!CalendarUtils.isServiceRunning(context, MyService.class.getName())) {
                Intent service = new Intent(context, MyService.class);
                // From API 26 nothing is started here, because background startService calls are
                // restricted there. Only older versions start the service directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    context.startService(service);
                }
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

}
