/*
 * onInterceptTouchEvent claims a gesture once it goes down past the touch slop, and onTouchEvent
 * then shifts the children by half the finger's travel and settles the pull on release. The
 * pulling flag links the two handlers, refreshing blocks new pulls until it is cleared, and offset
 * holds the shift that the release decision reads. Drags and smoothScrollToScreen both move the
 * content through moveContent, which reports each shift to onScrollChanged.
 */
package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import cn.ralvitor.ecalendar.common.VerticalPagerView;

/**
 * The calendar page's pull-down: while the calendar is on its first screen and at its top, a pull
 * moves the content down and tells the listener the offset; letting go past the threshold starts
 * a refresh, earlier cancels it. {@link #smoothScrollToScreen(int, boolean, boolean)} with
 * refreshing false ends the refresh.
 */
public class PullToRefreshImageBg extends FrameLayout {

    public interface OnRefreshListener {
        void onPullStart();

        void onPullOffset(int offset);

        void onPullProgress(long time, float x, float y);

        void onPullRelease(int offset);

        void onRefreshStart();

        void onRefreshComplete();

        void onRefreshCancel();

        void onScrollChanged(int value);
    }

    private OnRefreshListener listener;
    private VerticalPagerView pagerView;
    /**
     * Starts true, so pulls are allowed until the owner reports the content scrolled away.
     */
    private boolean scrollToEnd = true;
    private boolean pulling;
    private boolean refreshing;
    private float downY;
    /**
     * Current downward shift of the children in pixels; the release compares it with threshold.
     */
    private int offset;
    private final int touchSlop;
    private final int threshold;

    public PullToRefreshImageBg(Context context) {
        this(context, null);
    }

    public PullToRefreshImageBg(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshImageBg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 80 dp in pixels, e.g. 240 px at density 3: both the release distance that starts a
        // refresh and the height the content is held at while refreshing.
        threshold = (int) (80 * getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setVerticalPagerView(VerticalPagerView pagerView) {
        this.pagerView = pagerView;
    }

    /** Whether the content is at its top, so a pull may start. */
    public void setIsScrollToEnd(boolean scrollToEnd) {
        this.scrollToEnd = scrollToEnd;
    }

    /** Screen 0 is the content at rest; refreshing keeps it pulled down until refreshing ends. */
    public void smoothScrollToScreen(int screen, boolean refreshing, boolean animate) {
        // Kept so onRefreshComplete fires only when a running refresh is ended, not on every call
        // with refreshing false.
        boolean wasRefreshing = this.refreshing;
        this.refreshing = refreshing;
        moveContent(refreshing ? threshold : 0);
        if (wasRefreshing && !refreshing && listener != null) {
            listener.onRefreshComplete();
        }
    }

    private boolean canPull() {
        // With no pager set, the pager condition counts as met.
        return scrollToEnd && !refreshing && (pagerView == null || pagerView.getCurScreen() == 0);
    }

    private void moveContent(int y) {
        offset = y;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setTranslationY(y);
        }
        if (listener != null) {
            listener.onScrollChanged(y);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward movement beyond the slop counts; anything else leaves the touches
                // with the children.
                if (canPull() && ev.getY() - downY > touchSlop) {
                    pulling = true;
                    // Moving the start to this point makes the pulled distance begin at 0 instead
                    // of jumping by the slop.
                    downY = ev.getY();
                    if (listener != null) {
                        listener.onPullStart();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Half of the finger's travel, never negative: a finger 300 px below the start
                // shifts the content 150 px, and moving back above the start gives 0.
                int pulled = (int) Math.max(0, (ev.getY() - downY) / 2);
                moveContent(pulled);
                if (listener != null) {
                    listener.onPullOffset(pulled);
                    listener.onPullProgress(ev.getEventTime(), ev.getX(), ev.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                if (listener != null) {
                    listener.onPullRelease(offset);
                }
                // At density 3 a 260 px offset is past 240, so the content snaps to 240 and a
                // refresh starts; 200 px springs back to 0.
                if (offset >= threshold) {
                    refreshing = true;
                    moveContent(threshold);
                    if (listener != null) {
                        listener.onRefreshStart();
                    }
                } else {
                    moveContent(0);
                    if (listener != null) {
                        listener.onRefreshCancel();
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
