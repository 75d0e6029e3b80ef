package cn.ralvitor.ecalendar.common.helper.glide;

import android.graphics.drawable.Drawable;

/** Receives a loaded image, or null when it failed. */
public interface DrawableCallback {
    void onDrawableReady(Drawable drawable);
}
