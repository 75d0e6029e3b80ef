/*
 * Job that the system scheduler runs. Each run checks whether MyService is running. If it is not,
 * the job starts the service directly below API 26, and from API 26 on it sends a broadcast action
 * instead.
 */
package cn.ralvitor.ecalendar.keeplive;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.BroadcastUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.service.MyService;

public class JobSchedulerService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        CalendarUtils.log("JobSchedulerService onStartJob:" + params.getJobId());
        // Any exception from the running check or the restart is printed and swallowed, so the job
        // still returns normally.
        try {
            if (!CalendarUtils.isServiceRunning(ApplicationManager.appContext, MyService.class.getName())) {
                Intent intent = new Intent(this, MyService.class);
                if (Build.VERSION.SDK_INT < 26) {
                    startService(intent);
                } else {
                    BroadcastUtils.sendBroadcastAction(this, "cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_TimeChanged");
                }
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        // Returning false tells the scheduler the work finished inside this call, so no later
        // jobFinished call is owed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        CalendarUtils.log("JobSchedulerService onStopJob");
        // Returning true asks the scheduler to reschedule the job when it is stopped before
        // finishing.
        return true;
    }
}
