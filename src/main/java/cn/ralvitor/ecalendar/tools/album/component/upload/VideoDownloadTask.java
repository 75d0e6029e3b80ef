/*
 * Downloads a video in the background to DCIM/Camera on external storage as fileName.mp4. It
 * reports byte progress and a final success flag to a DownloadListener on the UI thread. execute
 * takes the URL as its first argument. Each read is published as a (downloaded, total) pair, which
 * onProgressUpdate forwards to the listener. setListener must be called before execute, because
 * onProgress and onResult call the listener without a null check.
 */
package cn.ralvitor.ecalendar.tools.album.component.upload;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import cn.ralvitor.ecalendar.manager.ShareIconManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class VideoDownloadTask extends AsyncTask {
    DownloadListener listener;
    public static final String storageDir = Environment.getExternalStorageDirectory().toString();
    private File file;
    String fileName = "";
    private long totalLength;
    private Context context;

    public VideoDownloadTask(String fileName, Context context) {
        super();

        this.fileName = fileName;
        this.context = context;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    @Override protected Object doInBackground(Object[] params) {
        return this.downloadVideo((String) params[0]);
    }

    @Override protected void onPostExecute(Object o) {
        this.onResult(((Boolean)o).booleanValue());
    }

    @Override protected void onProgressUpdate(Object[] values) {
        this.onProgress((Double[])values);
    }

    protected Boolean downloadVideo(String... params) {
        boolean ret=false;
        try {
            URL url = new URL(params[0]);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Connection", "Keep-Alive");
            // getContentLength returns -1 when the server sends no length. The size check after
            // the copy then never matches, so such a download is deleted and reported as failed.
            this.totalLength = (long)connection.getContentLength();

            if(!ShareIconManager.isSdCardMounted()) {
                return false;
            }

            File dir = new File(storageDir + "/DCIM/Camera");
            dir.getFreeSpace();
            if(!dir.exists()) {
                dir.mkdirs();
            }

            this.file = new File(dir.getPath(), this.fileName + ".mp4");

            // An existing file with this name counts as already downloaded: true is returned with
            // no transfer and no progress updates.
            if(this.file.exists()) {
                return true;
            }

            this.file.createNewFile();

            InputStream inputStream = connection.getInputStream();
            connection.getContentLength();
            if(inputStream == null) {
                return false;
            }

            FileOutputStream fs = new FileOutputStream(this.file, false);

            byte[] buffer = new byte[1024];
            int downloaded = 0;
            while(true) {
                int read = inputStream.read(buffer);
                if(read == -1) {
                    break;
                }

                downloaded += read;
                // Progress is published for each chunk before that chunk is written. For example,
                // after three full reads of a 10240-byte file the listener sees 3072 and 10240.
                this.publishProgress(new Double[]{Double.valueOf(((double)downloaded)), Double.valueOf(((double)this.totalLength))});
                fs.write(buffer, 0, read);
            }

            fs.close();
            inputStream.close();
            // A file whose size differs from the announced length is deleted, and the result stays
            // false.
            if(this.file.length() != this.totalLength && this.file.exists()) {
                this.file.delete();
            }
            else {
                ret=true;
            }
        }catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            if(this.file != null && this.file.exists()) {
                this.file.delete();
            }
        }

        return ret;
    }

    /**
     * Deletes the partly written file when the task is cancelled.
     */
    @Override protected void onCancelled() {
        if(this.file != null && this.file.exists()) {
            this.file.delete();
        }

        super.onCancelled();
    }

    protected void onProgress(Double... progress) {
        this.listener.onProgress(progress[0], progress[1]);
    }

    protected void onResult(Boolean result) {
        if(result.booleanValue() && this.file != null) {
            // The broadcast asks the media scanner to index the new file, and it is sent only for
            // a successful result.
            this.context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + this.file)));
        }

        this.listener.onFinished(result.booleanValue());
    }

    public interface DownloadListener {
        void onProgress(Double current, Double total);

        void onFinished(boolean success);
    }

}
