/*
 * Lets callers use a listener typed to this subclass. The three-argument loadImage wraps that
 * listener in the parent's ImageLoadListener, and each callback passes this view rather than the
 * parent-typed view it receives. All loading, caching and stale-url filtering come from
 * ETNetImageView.
 */
package cn.ralvitor.eloader.image;

import android.content.Context;
import android.util.AttributeSet;

/** An {@link ETNetImageView} for large pictures (covers, backgrounds), with its own listener. */
public class ETNetCustomView extends ETNetImageView {

    public interface LoadListener {
        void onLoadSuccess(ETNetCustomView view);

        void onLoadFailed(ETNetCustomView view, String error);
    }

    public ETNetCustomView(Context context) {
        super(context);
    }

    public ETNetCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ETNetCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadImage(String url, int defaultRes, final LoadListener listener) {
        // A null listener is passed on as null, so no wrapper is made.
        loadImage(url, defaultRes, listener == null ? null : new ImageLoadListener() {
            @Override
            public void onLoadSuccess(ETNetImageView view) {
                listener.onLoadSuccess(ETNetCustomView.this);
            }

            @Override
            public void onLoadFailed(ETNetImageView view, String url) {
                // The error argument receives the url from the parent's failure callback, which is
                // null or empty when loadImage was given no url.
                listener.onLoadFailed(ETNetCustomView.this, url);
            }
        });
    }
}
