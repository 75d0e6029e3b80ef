package cn.ralvitor.ecalendar.common.helper.glide.config;

import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/** The entry to Glide under the name the callers use; it hands on to {@link Glide#with}. */
public final class GlideApp {

    private GlideApp() {
    }

    public static RequestManager with(View view) {
        return Glide.with(view);
    }
}
