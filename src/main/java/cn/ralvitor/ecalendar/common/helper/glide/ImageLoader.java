/*
 * Starts Glide requests in three ways: straight into a view, as a GIF into a custom target that
 * starts playback and reports to a GifCallback, or as a bare drawable for a DrawableCallback. Each
 * request goes through apply, which turns a GlideOptions.Builder into RequestOptions and may set
 * the view's scale type. The class holds no state, so one eagerly built instance serves all
 * callers.
 */
package cn.ralvitor.ecalendar.common.helper.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/** Shows images from urls or local paths with Glide. */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    private ImageLoader() {
    }

    public void loadImage(Context context, ImageView imageView, String url) {
        loadImage(context, imageView, url, null);
    }

    public void loadImage(Context context, ImageView imageView, String url, GlideOptions.Builder options) {
        // A null context or view starts no request and gives no signal.
        if (context == null || imageView == null) {
            return;
        }
        apply(Glide.with(context).load(url), options, imageView).into(imageView);
    }

    /** Loads a GIF into the view and tells the callback (null on failure). */
    public void loadGif(Context context, ImageView imageView, String url, GlideOptions.Builder options,
                        final GifCallback callback) {
        if (context == null || imageView == null) {
            return;
        }
        // The final copy is the view the anonymous target writes into.
        final ImageView target = imageView;
        // A custom target is used instead of into(imageView), so this code can start the GIF
        // itself and tell the callback. The view is still passed to apply, so its scale type is
        // set.
        apply(Glide.with(context).asGif().load(url), options, imageView).into(new CustomTarget<GifDrawable>() {
            @Override
            public void onResourceReady(GifDrawable resource, @Nullable Transition<? super GifDrawable> transition) {
                target.setImageDrawable(resource);
                // A GifDrawable set on the view by hand plays only once it is started.
                resource.start();
                if (callback != null) {
                    callback.onGifReady(resource);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (callback != null) {
                    // Only the callback is told, with null; the view keeps whatever it showed
                    // before.
                    callback.onGifReady(null);
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /** Loads the image and hands it to the callback (null on failure). */
    public void loadDrawable(Context context, String url, GlideOptions.Builder options,
                             final DrawableCallback callback) {
        // An empty url or null context answers null at once, before any request exists.
        if (context == null || TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onDrawableReady(null);
            }
            return;
        }
        // No view is passed, so the scale type only picks a Glide transformation and no view is
        // changed.
        apply(Glide.with(context).load(url), options, null).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, @Nullable Transition<? super Drawable> transition) {
                if (callback != null) {
                    callback.onDrawableReady(resource);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (callback != null) {
                    callback.onDrawableReady(null);
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    private static <T> RequestBuilder<T> apply(RequestBuilder<T> builder, GlideOptions.Builder options,
                                               ImageView imageView) {
        // Without options the request runs with Glide's defaults.
        if (options == null) {
            return builder;
        }
        RequestOptions requestOptions = new RequestOptions();
        if (options.placeholder != 0) {
            requestOptions = requestOptions.placeholder(options.placeholder);
        }
        if (options.error != 0) {
            requestOptions = requestOptions.error(options.error);
        }
        if (options.scaleType != null) {
            // Scale types other than the three below still reach the view but add no
            // transformation; FIT_XY, for example, sets the view's scale type and nothing more.
            if (imageView != null) {
                imageView.setScaleType(options.scaleType);
            }
            switch (options.scaleType) {
                case CENTER_CROP:
                    requestOptions = requestOptions.centerCrop();
                    break;
                case FIT_CENTER:
                    requestOptions = requestOptions.fitCenter();
                    break;
                case CENTER_INSIDE:
                    requestOptions = requestOptions.centerInside();
                    break;
                default:
                    break;
            }
        }
        return builder.apply(requestOptions);
    }
}
