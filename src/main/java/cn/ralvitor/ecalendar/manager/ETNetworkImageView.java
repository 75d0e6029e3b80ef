package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.util.AttributeSet;

import cn.ralvitor.eloader.image.ETNetImageView;

/** An eloader ETNetImageView (an image view that loads a web address or local path); the app's views are declared with this name. */
public class ETNetworkImageView extends ETNetImageView {
    public ETNetworkImageView(Context context) {
        super(context);
    }

    public ETNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ETNetworkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
