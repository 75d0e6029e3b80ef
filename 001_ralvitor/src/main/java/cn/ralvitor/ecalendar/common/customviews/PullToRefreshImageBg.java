package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;


public class PullToRefreshImageBg extends ImageView {
    public PullToRefreshImageBg(Context context) {
        super(context);
    }

    public PullToRefreshImageBg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshImageBg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
