/*
 * Its settings are plain package-visible fields that ImageLoader.apply reads directly; the Builder
 * has no build step and is itself what callers pass.
 */
package cn.ralvitor.ecalendar.common.helper.glide;

import android.widget.ImageView;

/** How {@link ImageLoader} shows an image: placeholder, error image and scale type. */
public class GlideOptions {

    public static class Builder {
        int placeholder;
        int error;
        ImageView.ScaleType scaleType;

        /**
         * A resource id of 0 means no placeholder or error image, and a null scale type leaves the
         * view's own scale type alone.
         */
        public Builder(int placeholder, int error) {
            this(placeholder, error, null);
        }

        public Builder(ImageView.ScaleType scaleType) {
            this(0, 0, scaleType);
        }

        public Builder(int placeholder, int error, ImageView.ScaleType scaleType) {
            this.placeholder = placeholder;
            this.error = error;
            this.scaleType = scaleType;
        }
    }
}
