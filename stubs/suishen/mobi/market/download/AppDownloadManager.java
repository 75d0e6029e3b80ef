/*
 * Plain stand-in written for this project from its callers: the record of apps that the maker's
 * app-download service installed. The stand-in service downloads none, so it knows none.
 */
package suishen.mobi.market.download;

import android.content.Context;

public class AppDownloadManager {

    private static AppDownloadManager instance;

    private AppDownloadManager() {
    }

    public static synchronized AppDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppDownloadManager();
        }
        return instance;
    }

    /** Returns 1 when the package came from this service, else 0. */
    public int onPackageInstalled(String packageName, long time) {
        return 0;
    }

    public void removeRecord(String packageName) {
    }
}
