/*
 * An ETNetImageView set to FIT_CENTER with adjusted bounds, whose loadImage adapts the loader's
 * success and failure callbacks to a LoadListener that receives this view.
 */
package cn.ralvitor.ecalendar.common.customviews.imageviewer;

import android.content.Context;
import android.util.AttributeSet;

import cn.ralvitor.eloader.image.ETNetImageView;

/** A view for long pictures: the image scaled to the view's width, with its own listener. */
public class LargeImageView extends ETNetImageView {

    public interface LoadListener {
        void onLoaded(LargeImageView view);

        void onFailed(LargeImageView view, String url);
    }

    public LargeImageView(Context context) {
        this(context, null);
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LargeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.FIT_CENTER);
        // Lets the view resize to the image's aspect ratio, so with a fixed width its height
        // follows the picture.
        setAdjustViewBounds(true);
    }

    public void loadImage(String url, int defaultRes, final LoadListener listener) {
        // A null listener is passed on as null instead of being wrapped; the failed URL comes from
        // the loader's callback.
        loadImage(url, defaultRes, listener == null ? null : new ImageLoadListener() {
            @Override
            public void onLoadSuccess(ETNetImageView view) {
                listener.onLoaded(LargeImageView.this);
            }

            @Override
            public void onLoadFailed(ETNetImageView view, String failedUrl) {
                listener.onFailed(LargeImageView.this, failedUrl);
            }
        });
    }
}
