/*
 * Keeps one process-wide list of ad download entries and reports their progress and install state.
 * addTask registers entries by name, and updateProgress raises an entry's size and passes it, with
 * the entry's code, to the single install listener. getInstallTip reads the package name from the
 * first app of the first ad in a response. If that app is installed, it returns a success text and
 * sets the matching entry's size.
 */
package cn.ralvitor.ecalendar.module.video.component.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.custom.ad.AdBannerItem;
import cn.ralvitor.ecalendar.custom.ad.download.info.DownloadEntry;
import cn.ralvitor.ecalendar.module.video.component.helper.listener.AdInstallListener;
import cn.ralvitor.ecalendar.play.R;

import java.util.ArrayList;

public class AdDownloadManager {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AdDownloadManager instance;
    private ArrayList<DownloadEntry> tasks = new ArrayList<>();
    private AdInstallListener installListener;

    private AdDownloadManager() {

    }

    public static AdDownloadManager getInstance() {

        if (instance == null) {
            instance = new AdDownloadManager();
        }
        return instance;
    }

    public void setInstallListener(AdInstallListener listener) {

        this.installListener = listener;
    }

    public void addTask(DownloadEntry entry) {

        if (entry == null) {
            return;
        }

        boolean isExists = false;
        for (DownloadEntry task : tasks) {
            // An entry is skipped if any stored name equals its name or contains it, so a stored
            // "com.example.app" blocks adding "example".
            if (StringUtils.isEqual(task.name, entry.name) || task.name.contains(entry.name)) {
                isExists = true;
            }
        }

        if (!isExists) {
            tasks.add(entry);
        }
    }

    public synchronized void updateProgress(final String packageName, int progress) {

        DownloadEntry task = null;
        for (DownloadEntry entry : tasks) {
            if (StringUtils.isEqual(entry.name, packageName)) {
                task = entry;
            }
        }

        if (task != null) {
            // size only grows: with size 40, progress 30 keeps 40 and progress 60 stores 60, and
            // the listener is told in both cases.
            if (progress >= task.size) {
                task.size = progress;
            }
            if (installListener != null) {
                installListener.onProgressChanged(task.size, task.code);
            }
        }
    }

    public String getInstallTip(Context context, AdBannerItem adBannerItem) {

        if (context == null || adBannerItem == null || adBannerItem.adResponse == null) {
            // Any missing input yields an empty tip rather than an exception.
            return "";
        }

        String text = "";
        String packageName = adBannerItem.adResponse.ads.get(0).creative.apps.get(0).appInfo.packageName;
        // An empty package name or an app that is not installed gives an empty tip, and no entry
        // is touched.
        if (TextUtils.isEmpty(packageName) || !isPackageInstalled(context, packageName)) {
            return text;
        }
        text = context.getString(R.string.ad_status_install_success_txt);

        DownloadEntry task = null;
        for (DownloadEntry entry : tasks) {
            if (StringUtils.isEqual(entry.name, packageName)) {
                task = entry;
            }
        }

        if (task != null) {
            // The matching entry's size becomes 3, which updateProgress then treats as the current
            // maximum.
            task.size = 3;
        }

        return text;
    }

    /**
     * 判断手机中是否安装某个应用
     *
     * @param packageName app包名
     */

    private static boolean isPackageInstalled(Context context, String packageName) {

        if (packageName == null || packageName.isEmpty()) {
            return false;
        }

        PackageInfo packageInfo = null;
        try {
            // Flag 0 asks for no extra package details; a missing package throws
            // NameNotFoundException, leaving packageInfo null and the result false.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException exception) {
            exception.printStackTrace();
        }

        return packageInfo != null;
    }
}
