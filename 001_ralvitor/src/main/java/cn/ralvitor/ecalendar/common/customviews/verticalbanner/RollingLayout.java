package cn.ralvitor.ecalendar.common.customviews.verticalbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;


public class RollingLayout extends FrameLayout {
    public RollingLayout(Context context) {
        super(context);
    }

    public RollingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RollingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
