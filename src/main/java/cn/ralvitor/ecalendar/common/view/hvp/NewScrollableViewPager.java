/*
 * Lets the swipe gesture of a ViewPager be switched off while pages can still be changed from
 * code.
 */
package cn.ralvitor.ecalendar.common.view.hvp;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A view pager whose swiping can be turned off. */
public class NewScrollableViewPager extends ViewPager {

    private boolean scrollable = true;

    public NewScrollableViewPager(Context context) {
        super(context);
    }

    public NewScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrollable is false the super call is skipped and false is returned, so the pager
        // neither takes touches from its pages nor pages on drag.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }
}
