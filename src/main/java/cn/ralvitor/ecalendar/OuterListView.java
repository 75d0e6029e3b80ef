package cn.ralvitor.ecalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.ralvitor.ecalendar.common.ETBaseListView;

/**
 * The outer list of the calendar page: its cards, then one footer (the life feed). It reports
 * where the footer stands, can be stopped from scrolling, and lets the footer's own list scroll
 * only once the footer has reached the top.
 */
public class OuterListView extends ETBaseListView implements ScrollControl {
    private boolean canScroll = true;
    private ScrollControl innerView;

    public OuterListView(Context context) {
        super(context);
    }

    public OuterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OuterListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setCanScroll(boolean isCan) {
        this.canScroll = isCan;
    }

    public void setInnerViewScrollListener(ScrollControl inner) {
        this.innerView = inner;
    }

    /**
     * Distance from the list's top to the top of the footer: 0 when the footer fills the list
     * from the top, the list's height while the footer is not in view.
     */
    public int getLastItemLocationOnScreen() {
        int count = getChildCount();
        if (count == 0 || getLastVisiblePosition() < getCount() - 1) {
            return getHeight();
        }
        View last = getChildAt(count - 1);
        return Math.max(last.getTop(), 0);
    }

    /** Whether the footer has still to be brought to the top. */
    public boolean shouldJumpToFooter() {
        return getCount() > 0 && getLastItemLocationOnScreen() != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canScroll && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (innerView != null) {
            innerView.setCanScroll(getLastItemLocationOnScreen() == 0);
        }
    }
}
