package cn.ralvitor.ecalendar.common.view.hvp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;


public class MagicHeaderViewPager extends FrameLayout {
    public MagicHeaderViewPager(Context context) {
        super(context);
    }

    public MagicHeaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MagicHeaderViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
