package cn.ralvitor.ecalendar.common.view.hvp;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;


public class NewScrollableViewPager extends ViewPager {
    public NewScrollableViewPager(Context context) {
        super(context);
    }

    public NewScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
