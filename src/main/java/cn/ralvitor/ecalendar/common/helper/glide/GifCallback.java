package cn.ralvitor.ecalendar.common.helper.glide;

import com.bumptech.glide.load.resource.gif.GifDrawable;

/** Receives a loaded GIF, or null when it failed. */
public interface GifCallback {
    void onGifReady(GifDrawable gifDrawable);
}
