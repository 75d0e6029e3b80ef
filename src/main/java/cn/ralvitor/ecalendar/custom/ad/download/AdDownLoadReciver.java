/*
 * Reacts to system package broadcasts for apps tracked by AppDownloadManager. For a newly added
 * package, it reports the install time to the manager. When the manager returns 1, it launches the
 * app, fires the install-success tracking URLs stored in AppPreferences on a
 * DownloadStatusAsyncTask, and then drops the manager's record for that package. Changed, replaced
 * and install broadcasts only report the install time to the manager. Exceptions are printed
 * rather than rethrown to the system.
 */
package cn.ralvitor.ecalendar.custom.ad.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import suishen.mobi.market.download.AppDownloadManager;
import suishen.mobi.market.download.DownloadStatusAsyncTask;

public class AdDownLoadReciver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            String packageName;
            AppDownloadManager downloadManager;
            if (StringUtils.isEqual("android.intent.action.PACKAGE_ADDED", action) && intent.getData() != null) {
                // Package broadcasts carry a data URI of the form package:<name>, so the
                // scheme-specific part is the package name.
                packageName = intent.getData().getSchemeSpecificPart();
                downloadManager = AppDownloadManager.getInstance(context);
                int ret = downloadManager.onPackageInstalled(packageName, System.currentTimeMillis());
                // Only a return of 1 leads to the launch, the tracking and the record removal; any
                // other value leaves the manager's record in place.
                if (ret == 1) {
                    PackageManager pm = context.getPackageManager();
                    Intent startIntent = pm.getLaunchIntentForPackage(packageName);
                    if (startIntent != null) {
                        try {
                            // A receiver's context is not an activity, so NEW_TASK is needed for
                            // startActivity. A failed launch is caught here so that tracking and
                            // record removal still run.
                            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(startIntent);
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        // Tracking URLs are sent only when the app has a launch intent. The stored
                        // value is parsed as a JSON array of URL strings, and a parse error skips
                        // tracking without blocking the removal below.
                        String trackStr = AppPreferences.getInstance(context).getInstallSuccessTrack(packageName);
                        if (!TextUtils.isEmpty(trackStr)) {
                            try {
                                JSONArray arrlist = new JSONArray(trackStr);
                                if (arrlist.length() > 0) {
                                    ArrayList<String> trackList = new ArrayList<>();
                                    for (int i = 0; i < arrlist.length(); i++) {
                                        // optString converts each entry to text instead of
                                        // throwing on a non-string value.
                                        trackList.add(arrlist.optString(i));
                                    }
                                    CalendarUtils.log("DownloadStatusAsyncTask \u5b89\u88c5\u6210\u529f\u56de\u8c03");
                                    DownloadStatusAsyncTask downloadStatuAsyncTask = new DownloadStatusAsyncTask();
                                    downloadStatuAsyncTask.setTrackUrls(trackList);
                                    downloadStatuAsyncTask.execute();
                                }
                            } catch (JSONException je) {
                                ThrowableExtension.printStackTrace(je);
                            }
                        }
                    }
                    // Runs whenever ret is 1, even when the package has no launch intent and
                    // nothing was tracked.
                    downloadManager.removeRecord(packageName);
                }
            } else {
                // The action is compared directly here, so a null action, or a null data URI in
                // these branches, throws and ends in the outer catch.
                if (action.equals("android.intent.action.PACKAGE_CHANGED")) {
                    packageName = intent.getData().getSchemeSpecificPart();
                    downloadManager = AppDownloadManager.getInstance(context);
                    // The return value is ignored for these actions, so no launch, tracking or
                    // record removal follows.
                    downloadManager.onPackageInstalled(packageName, System.currentTimeMillis());
                } else if (action.equals("android.intent.action.PACKAGE_REPLACED")) {
                    packageName = intent.getData().getSchemeSpecificPart();
                    downloadManager = AppDownloadManager.getInstance(context);
                    downloadManager.onPackageInstalled(packageName, System.currentTimeMillis());
                } else if (action.equals("android.intent.action.PACKAGE_INSTALL")) {
                    packageName = intent.getData().getSchemeSpecificPart();
                    downloadManager = AppDownloadManager.getInstance(context);
                    downloadManager.onPackageInstalled(packageName, System.currentTimeMillis());
                } else if (action.equals("android.intent.action.MY_PACKAGE_REPLACED")) {
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
