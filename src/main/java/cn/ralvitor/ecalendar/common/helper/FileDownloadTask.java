/*
 * Downloads one URL, the first execute argument, into a file with the given name under
 * ThemeColors.ROOT_DIR on a background thread. doInBackground returns true when the file already
 * exists with the server's reported length, or when the freshly written file matches that length.
 * Progress is published for each chunk of up to 1 KB as pairs of bytes so far and total, and
 * onPostExecute passes the result and path to the listener. Cancelling deletes the partial file.
 */
package cn.ralvitor.ecalendar.common.helper;

import android.os.AsyncTask;

import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.ShareIconManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadTask extends AsyncTask<String, Double, Boolean> {

    public static final String DOWNLOAD_DIR = ThemeColors.ROOT_DIR;

    private String fileName;
    /**
     * Length reported by the connection; it is -1 when the server sends none, and then neither the
     * existing-file check nor the final length check can match.
     */
    private long totalLength;
    private File file;

    private DownloadListener listener;

    public interface DownloadListener{
        void onDownloadFinished(boolean isSuccess, String filePath);
    }

    public FileDownloadTask(String fileName) {
        this.fileName = fileName;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return downloadFile(params);
    }

    @Override
    protected void onProgressUpdate(Double... values) {
        updateProgress(values);
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        notifyResult(isSuccess);
    }

    protected Boolean downloadFile(String... params) {
        boolean isSuccess = false;
        try {

            String urlStr = "";
            // A null or empty URL returns false before any connection is made.
            if (!StringUtils.isEmptyOrNull(params[0])){
                urlStr = params[0];
            }else {
                return false;
            }

            URL url = new URL(urlStr);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Connection", "Keep-Alive");

            // Reading the content length makes HttpURLConnection connect and fetch the response
            // headers.
            totalLength = connection.getContentLength();
            // Without mounted external storage the method returns false before any file is
            // touched.
            if (!ShareIconManager.isSdCardMounted())
                return false;

            File fileDir = new File(DOWNLOAD_DIR);
            fileDir.getFreeSpace();
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }

            file = new File(fileDir.getPath(), fileName);
            // An existing file of the expected length counts as success without any network read.
            if (file.exists() && file.length() == totalLength) {
                return true;
            }
            // createNewFile leaves an existing file in place, and the stream opened below with
            // append false truncates any partial content.
            file.createNewFile();

            InputStream inputStream = null;

            inputStream = connection.getInputStream();

            connection.getContentLength();
            if (inputStream == null)
                return false;

            FileOutputStream fileOutputStream = new FileOutputStream(file, false);

            byte[] buffer = new byte[1024];
            //读取到的数据长度
            int len;
            //进度
            int total = 0;
            // Each read adds to total and publishes it with totalLength; onProgressUpdate delivers
            // the pair to updateProgress on the main thread.
            while ((len = inputStream.read(buffer)) != -1) {
                // 累加已读取的文件大小
                total += len;
                // 通知进度更新

                this.publishProgress(Double.valueOf(total), Double.valueOf(totalLength));
                fileOutputStream.write(buffer, 0, len);
            }
            fileOutputStream.close();
            inputStream.close();

            // 文件下载不完整时删除文件
            if (file.length() != totalLength && file.exists()) {
                // On a length mismatch the file is deleted, so notifyResult finds no file and the
                // listener is not called.
                file.delete();
            } else {
                isSuccess = true;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return isSuccess;
    }

    /**
     * Empty hook for subclasses; values[0] is the bytes read so far and values[1] the reported
     * total.
     */
    protected void updateProgress(Double... values) {

    }

    @Override
    protected void onCancelled() {
        // file is still null if cancelling happens before the target file was chosen.
        if (file != null && file.exists())
            file.delete();
        super.onCancelled();
    }

    protected void notifyResult(Boolean isSuccess) {
        // The listener hears only when the file exists, so a failure that deleted or never created
        // the file gives no callback, while an exception partway through the stream can still
        // report false with a path.
        if (listener != null && file != null && file.exists())
            listener.onDownloadFinished(isSuccess, file.getAbsolutePath());
    }
}
