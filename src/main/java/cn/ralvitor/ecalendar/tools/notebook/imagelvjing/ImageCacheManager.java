package cn.ralvitor.ecalendar.tools.notebook.imagelvjing;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Thumbnails of the picture picker, kept in memory up to an eighth of the heap.
 */
public class ImageCacheManager {
    private static ImageCacheManager instance;
    private LruCache<String, Bitmap> cache = newCache();

    private static LruCache<String, Bitmap> newCache() {
        int max = (int) (Runtime.getRuntime().maxMemory() / 8);
        return new LruCache<String, Bitmap>(max) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static synchronized ImageCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCacheManager();
        }
        return instance;
    }

    public void clearCache() {
        cache.evictAll();
    }

    /** Drops the shared instance; the next getInstance starts empty. */
    public void release() {
        synchronized (ImageCacheManager.class) {
            instance = null;
        }
    }
}
