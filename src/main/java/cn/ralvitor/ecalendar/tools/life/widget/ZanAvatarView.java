/*
 * Builds a center-cropped ImageView in code and loads an avatar URL into it through Glide as a
 * circle.
 */
package cn.ralvitor.ecalendar.tools.life.widget;

import android.content.Context;
import android.widget.ImageView;

import cn.ralvitor.ecalendar.play.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/** A round avatar in a post's row of praising users. */
public class ZanAvatarView {
    private final ImageView imageView;

    public ZanAvatarView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Shows the default person image until setAvatar is called; the same image serves as the
        // placeholder while the avatar loads.
        imageView.setImageResource(R.drawable.person_default);
    }

    public void setAvatar(String url) {
        Glide.with(imageView.getContext()).load(url)
                .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.person_default))
                .into(imageView);
    }

    public ImageView getContentView() {
        return imageView;
    }
}
