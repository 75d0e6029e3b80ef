package cn.ralvitor.ecalendar.view.pulltozoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;


public class PullToZoomScrollViewEx extends ScrollView {
    public PullToZoomScrollViewEx(Context context) {
        super(context);
    }

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
