/*
 * Wraps ViewPager's two touch handlers so that an IllegalArgumentException thrown inside them is
 * swallowed; all other behaviour is inherited unchanged.
 */
package cn.ralvitor.ecalendar.common.component.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A view pager that ignores the touches it cannot handle (a multi-touch glitch in ViewPager). */
public class WeViewPager extends ViewPager {

    public WeViewPager(Context context) {
        super(context);
    }

    public WeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
