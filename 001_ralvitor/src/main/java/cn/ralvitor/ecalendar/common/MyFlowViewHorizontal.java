package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;


public class MyFlowViewHorizontal extends FrameLayout {
    public MyFlowViewHorizontal(Context context) {
        super(context);
    }

    public MyFlowViewHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyFlowViewHorizontal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
