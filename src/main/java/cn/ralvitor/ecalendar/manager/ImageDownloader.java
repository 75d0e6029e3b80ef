package cn.ralvitor.ecalendar.manager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads files into a folder (blocking: run it off the main thread). */
public class ImageDownloader {
    private final File directory;

    public ImageDownloader(String directory) {
        this.directory = new File(directory);
    }

    /**
     * Saves the file at url to path (a name inside the folder, or an absolute path). A partial
     * file is removed when the download fails. Returns whether the file is there.
     */
    public boolean download(String url, String path) {
        File target = new File(path);
        if (!target.isAbsolute()) {
            target = new File(directory, path);
        }
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(target);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            target.delete();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
