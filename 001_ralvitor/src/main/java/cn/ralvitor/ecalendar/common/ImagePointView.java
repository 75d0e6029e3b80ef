package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;


public class ImagePointView extends ImageView {
    public ImagePointView(Context context) {
        super(context);
    }

    public ImagePointView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImagePointView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
