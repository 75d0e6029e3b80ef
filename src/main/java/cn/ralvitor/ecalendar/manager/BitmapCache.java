/*
 * Holds bitmaps by string key in a synchronized map, and recycles every live bitmap when cleared.
 */
package cn.ralvitor.ecalendar.manager;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapCache {
    /**
     * The third constructor argument, true, makes iteration follow access order, with the least
     * recently used entry first.
     */
    private Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
    private long                size  = 0;// current allocated size
    private long                maxSize;  // maximum cache memory

    public BitmapCache() {
        this.maxSize = 1000000;
        // This replaces the 1000000 set just above, so the limit becomes one tenth of the VM's
        // heap ceiling.
        setMaxSize(Runtime.getRuntime().maxMemory() / 10); // use 10% max
                                                           // available VM
                                                           // memory
    }

    // Sets maximum usable cache memory(in bytes)
    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }

    // Clears the cache.
    public void clear() {
        // Null or already recycled entries are skipped, and the map is emptied only after the loop
        // has recycled the rest.
        for (Map.Entry<String, Bitmap> mapEntry : cache.entrySet()) {
            Bitmap b = mapEntry.getValue();
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
        }
        cache.clear();
    }
}
