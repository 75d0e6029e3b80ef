/*
 * Each view tracks its current url and the container of its single outstanding load. loadImage
 * cancels the previous container, shows the placeholder, then starts a load through one loader
 * shared by all these views. Callbacks whose url no longer matches the view's url are ignored, so
 * a reused view never shows an older image. recycleImage cancels the load and clears both the url
 * and the drawable.
 */
package cn.ralvitor.eloader.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.io.File;

import cn.ralvitor.eloader.core.ImageLoadError;
import cn.ralvitor.eloader.core.Request;
import cn.ralvitor.eloader.core.RequestQueue;

/**
 * An image view that shows an image from a url or a local path through the app's
 * {@link ImageLoader}, with a placeholder until it arrives.
 */
public class ETNetImageView extends ETImageView {

    public interface ImageLoadListener {
        void onLoadSuccess(ETNetImageView view);

        void onLoadFailed(ETNetImageView view, String url);
    }

    /**
     * Created on the first getImageLoader call and reused afterwards; the method is synchronized
     * so concurrent first calls build only one.
     */
    private static ImageLoader sharedLoader;

    private String url;
    private ImageLoader.ImageContainer container;
    private boolean animationShow = false;
    private boolean inRecyclerView = false;

    public ETNetImageView(Context context) {
        super(context);
    }

    public ETNetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ETNetImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The loader shared by these views: a memory cache of an eighth of the heap, a disk cache. */
    public static synchronized ImageLoader getImageLoader(Context context) {
        if (sharedLoader == null) {
            // The size is in bytes, matching sizeOf: a 256 MB maximum heap gives a 32 MB cache.
            final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(
                    (int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
            RequestQueue queue = new RequestQueue(new File(context.getApplicationContext().getCacheDir(), "eloader"));
            sharedLoader = new ImageLoader(queue, new ImageLoader.BitmapCache() {
                @Override
                public Bitmap get(String key) {
                    return memory.get(key);
                }

                @Override
                public void put(String key, Bitmap bitmap) {
                    memory.put(key, bitmap);
                }
            });
        }
        return sharedLoader;
    }

    public void loadImage(String url, int defaultRes) {
        loadImage(url, defaultRes, null);
    }

    /**
     * Shows defaultRes (none for -1 or 0), then the image of the url. An empty url fails at once.
     */
    public void loadImage(final String url, int defaultRes, final ImageLoadListener listener) {
        // Cancelling detaches this view from the earlier request so its result is not delivered
        // here.
        if (container != null) {
            container.cancel();
            container = null;
        }
        this.url = url;
        // With 0 or a negative id the current drawable stays until the new image arrives.
        if (defaultRes > 0) {
            setImageResource(defaultRes);
        }
        // A null or empty url reports failure synchronously and leaves container null.
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onLoadFailed(this, url);
            }
            return;
        }
        // Width 0, AUTO mode and no thumbnail or gif caching, so the cache key is the url prefixed
        // with width 0 and height 0 for every view size.
        container = getImageLoader(getContext()).load(url, new ImageLoader.ImageListener() {
            @Override
            public void onImageLoaded(ImageLoader.ImageContainer response, boolean isImmediate) {
                // The captured url is compared with the field, which a later loadImage or
                // recycleImage changes.
                if (!TextUtils.equals(url, ETNetImageView.this.url)) {
                    return;
                }
                Bitmap bitmap = response.getBitmap();
                // A null bitmap comes from the loader's first placeholder callback; the
                // placeholder stays and the listener is not called.
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                    // Only asynchronous arrivals fade in; memory-cache hits are reported as
                    // immediate and appear at once.
                    if (animationShow && !isImmediate && !inRecyclerView) {
                        setAlpha(0f);
                        animate().alpha(1f).setDuration(300).start();
                    }
                    if (listener != null) {
                        listener.onLoadSuccess(ETNetImageView.this);
                    }
                }
            }

            @Override
            public void onErrorResponse(ImageLoadError error) {
                // Failures are filtered by url too, so a replaced load reports nothing.
                if (TextUtils.equals(url, ETNetImageView.this.url) && listener != null) {
                    listener.onLoadFailed(ETNetImageView.this, url);
                }
            }
        }, 0, Request.CacheMode.AUTO, false, false);
    }

    /** Whether a downloaded image fades in. */
    public void setIsAnimationShow(boolean show) {
        animationShow = show;
    }

    /** In a recycled list a view changes images often: no fade-in there. */
    public void setIsRecyclerView(boolean inRecyclerView) {
        this.inRecyclerView = inRecyclerView;
    }

    public void stopAnimation() {
        // Resetting alpha to 1 keeps a fade that was stopped midway from leaving the view
        // translucent.
        animate().cancel();
        setAlpha(1f);
    }

    /** Stops the pending load and drops the image shown. */
    public void recycleImage() {
        if (container != null) {
            container.cancel();
            container = null;
        }
        url = null;
        setImageDrawable(null);
    }

    public int getViewWidth() {
        // Before layout the width is 0, so the measured width is used, which is also 0 if the view
        // has not been measured.
        return getWidth() > 0 ? getWidth() : getMeasuredWidth();
    }

    public String getImageUrl() {
        return url;
    }

    /** The bitmap shown now, or null. */
    public Bitmap getImageBitmap() {
        Drawable drawable = getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }
}
