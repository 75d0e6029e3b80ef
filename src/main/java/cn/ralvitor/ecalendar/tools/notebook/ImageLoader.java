package cn.ralvitor.ecalendar.tools.notebook;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a picture of a note into a local folder, blocking; callers run it off the main
 * thread. A picture already downloaded is not fetched again.
 */
public class ImageLoader {
    private static ImageLoader instance;

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Returns {local path}, or {""} when the download failed. size is the wanted width in pixels;
     * the picture is stored as the server sends it.
     */
    public String[] downloadImage(String url, String dir, int size) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(dir)) {
            return new String[]{""};
        }
        File folder = new File(dir);
        folder.mkdirs();
        File out = new File(folder, "img_" + Integer.toHexString(url.hashCode()) + "_" + size);
        if (out.exists() && out.length() > 0) {
            return new String[]{out.getAbsolutePath()};
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new String[]{""};
            }
            try (InputStream in = conn.getInputStream(); OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    os.write(buf, 0, n);
                }
            }
            return new String[]{out.getAbsolutePath()};
        } catch (Exception e) {
            out.delete();
            return new String[]{""};
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
