package cn.ralvitor.ecalendar.common.component.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;


public class WeViewPager extends ViewPager {
    public WeViewPager(Context context) {
        super(context);
    }

    public WeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
