package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;


public class PullToRefreshRelativeLayout extends RelativeLayout {
    public PullToRefreshRelativeLayout(Context context) {
        super(context);
    }

    public PullToRefreshRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
