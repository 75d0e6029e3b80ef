package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.ralvitor.eloader.core.CacheIndex;
import cn.ralvitor.eloader.image.ETNetImageView;
import cn.ralvitor.eloader.image.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Access to the app's one image loader (the one ETNetImageView loads through) and to the local
 * copies of the images it downloaded.
 */
public class AdImageManager {
    private static AdImageManager instance;
    private final Context context;
    /** The disk cache of ETNetImageView's loader: the "eloader" folder of the app's cache. */
    private final CacheIndex cacheIndex;

    private AdImageManager(Context context) {
        this.context = context.getApplicationContext();
        cacheIndex = new CacheIndex(new File(this.context.getCacheDir(), "eloader"));
    }

    public static synchronized AdImageManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdImageManager(context);
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return ETNetImageView.getImageLoader(context);
    }

    /**
     * The address to fetch an image at for a given width. The image server is asked for the
     * image as stored, so the address is returned unchanged.
     */
    public String getResizedImageUrl(String url, int width) {
        return url == null ? "" : url;
    }

    /** The local file of a downloaded image, or the address itself while it is not cached. */
    public String getCachedPath(String url, int width) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String path = cacheIndex.getFilename(getResizedImageUrl(url, width));
        return path == null ? url : path;
    }

    /** Stores a bitmap as the downloaded copy of url, so getCachedPath finds it. */
    public void putCachedBitmap(String url, Bitmap bitmap) {
        if (TextUtils.isEmpty(url) || bitmap == null) {
            return;
        }
        File file = cacheIndex.getFile(getResizedImageUrl(url, -1));
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
