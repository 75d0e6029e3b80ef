/*
 * Plain stand-in written for this project from its callers: where the maker's app-download
 * service keeps a downloaded apk, and its task list (empty in the stand-in).
 */
package suishen.mobi.market.download;

import android.os.Environment;

import java.io.File;

public class DownloadUtils {

    private DownloadUtils() {
    }

    /** The file an apk from this url is saved as: the download folder, named after the url. */
    public static String getApkFilePath(String url) {
        String name = url == null ? "download" : Integer.toHexString(url.hashCode());
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name + ".apk").getPath();
    }

    public static void removeTask(String url) {
        DownloadTaskManager.downloadingTasks.remove(url);
    }
}
