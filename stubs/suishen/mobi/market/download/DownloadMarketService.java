/*
 * Plain stand-in written for this project from its callers: the maker's app-download service.
 * It downloads nothing: every download it is asked for is reported as failed at once.
 */
package suishen.mobi.market.download;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadMarketService {

    private static DownloadListener downloadListener;
    private static final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();

    private DownloadMarketService() {
    }

    public static void setDownloadListener(DownloadListener listener) {
        downloadListener = listener;
    }

    public static void addListener(DownloadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void startDownload(Context context, String title, boolean showNotification, String saveDir,
                                     String url, String md5, boolean silent) {
        String path = DownloadUtils.getApkFilePath(url);
        if (downloadListener != null) {
            downloadListener.onDownloadFailed(path);
        }
        for (DownloadListener listener : listeners) {
            listener.onFail(url);
        }
    }

    /** Told of downloads; every callback does nothing unless overridden. */
    public abstract static class DownloadListener {

        public void onDownloadStart(String url) {
        }

        public void onProgress(DownloadProgress progress) {
        }

        public void onDownloadSuccess(String filePath, String fileName) {
        }

        public void onDownloadFailed(String filePath) {
        }

        public void onDownloadCancel(String url) {
        }

        public void onStart(DownloadInfo info) {
        }

        public void onSuccess(String path, String url) {
        }

        public void onFail(String url) {
        }

        public void onPause(String url) {
        }

        public void onCancel(String url) {
        }
    }
}
