/*
 * Saves an image from a URL into the Pictures folder of external storage on a pooled thread and
 * reports the saved path or a failure through one shared callback. download picks a file suffix
 * from the end of the URL and submits a DownloadThread, whose run calls saveImage. saveImage
 * streams the response into a file named after the current time in milliseconds. Callbacks run on
 * the executor thread, except the empty-URL failure, which runs on the caller's thread.
 */
package cn.ralvitor.ecalendar.common.helper;

import android.os.Environment;

import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.common.util.ThreadPoolManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ThreadPoolExecutor;

public class ImageDownloader {
    private static ImageDownloader instance;

    /**
     * Every caller gets one instance with one callback, so a later setCallback also redirects
     * results of downloads still running.
     */
    public static ImageDownloader getInstance() {
        if (instance == null)
            instance = new ImageDownloader();
        return instance;
    }

    DownloadCallback callback;
    private ThreadPoolExecutor executor = ThreadPoolManager.getInstance().getExecutor();

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    public void download(String url) {
        if (!StringUtils.isEmptyOrNull(url)) {
            // Only the end of the string is tested, so jpeg, png and gif endings keep their suffix
            // and anything else, including a query string after the extension, is saved as jpg.
            String suffix = "jpg";
            if (url.endsWith("jpeg"))
                suffix = "jpeg";
            else if (url.endsWith("png")) {
                suffix = "png";
            } else if (url.endsWith("gif")) {
                suffix = "gif";
            }
            executor.execute(new DownloadThread(url, suffix));
        } else {
            if (callback != null)
                callback.onFailed();
        }
    }

    public void saveImage(String url, String suffix) {
        try {
            URL mUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            PushbackInputStream pushbackInputStream = new PushbackInputStream(new BufferedInputStream(inputStream, 1024));
            File path = new File(Environment.getExternalStorageDirectory() + "/Pictures");
            if (!path.exists()) {
                path.mkdirs();
            }

            String name = path.getAbsolutePath() + "/" + System.currentTimeMillis() + "." + suffix;
            File imgFile = new File(name);
            if (!imgFile.exists())
                imgFile.createNewFile();
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imgFile), 1024);
            byte[] bytes = new byte[1024];
            int len = 0;
            while ((len = pushbackInputStream.read(bytes)) != -1) {
                bos.write(bytes, 0, len);
            }
            bos.close();
            // onSaved fires once the file is written but before the input and connection are
            // closed, so an exception while closing them also triggers onFailed after onSaved.
            if (callback != null) {
                callback.onSaved(name);
            }
            pushbackInputStream.close();
            inputStream.close();
            connection.disconnect();
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailed();
            }
        }
    }

    public class DownloadThread extends Thread {
        String url;
        String suffix;

        DownloadThread(String url, String suffix) {
            this.url = url;
            this.suffix = suffix;
        }

        @Override
        public void run() {
            // The executor calls run directly, so this thread object is never started itself;
            // super.run has no target and does nothing.
            super.run();

            saveImage(url, suffix);
        }
    }

    public interface DownloadCallback {
        void onSaved(String path);

        void onFailed();
    }
}
