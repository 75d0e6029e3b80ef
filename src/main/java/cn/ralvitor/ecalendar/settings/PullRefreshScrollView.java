/*
 * A ScrollView that turns a downward drag begun at scroll offset 0 into pull callbacks and reports
 * scrolling and scroll stops to a second listener. onInterceptTouchEvent decides when a drag
 * becomes a pull and claims the gesture. onTouchEvent then passes scaled pull distances and the
 * release to PullListener, and onScrollChanged maps the offset to an alpha value. touchDownY is
 * shared: during a gesture it holds the touch origin, and while scrollHandler polls it holds the
 * last scroll offset.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import cn.ralvitor.ecalendar.manager.CalendarUtils;

public class PullRefreshScrollView extends ScrollView {
    private int touchSlop;
    private boolean pulling = false;
    /**
     * Set whenever a pull move or release reaches PullListener and never set back to false in this
     * class; its value is passed to onScrollStopped.
     */
    private boolean hasPulled = false;
    private float touchDownX;
    private float touchDownY;
    private float deltaX;
    private float deltaY;
    private PullListener pullListener;
    private ScrollListener scrollListener;
    private int refreshDistance;
    private int minAlphaOffset, maxAlphaOffset;
    // Polls the scroll position until it stops changing, then reports the stop
    Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Compares the offset with the one stored on the previous pass. If it moved, the new
            // offset is stored and checked again in 5 ms; otherwise the scroll has settled.
            if (msg.what == 1) {
                int scrollHeight = getScrollY();
                if (touchDownY != scrollHeight) {
                    touchDownY = scrollHeight;
                    scrollHandler.sendEmptyMessageDelayed(1, 5);
                } else {
                    scrollHandler.removeMessages(1);
                    if (scrollListener != null)
                        scrollListener.onScrollStopped(hasPulled, scrollHeight);
                }
            }
        }
    };

    public PullRefreshScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initConfig(context);
    }

    public PullRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initConfig(context);
    }

    public void setScrollViewListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    private void initConfig(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = CalendarUtils.dipToPx(context, 15f);
        minAlphaOffset = CalendarUtils.dipToPx(context, 0f);
        maxAlphaOffset = CalendarUtils.dipToPx(context, 20f);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        //alpha by scrollY
        if (pullListener != null) {
            int alpha;
            // Alpha is 0 below minAlphaOffset, 255 above maxAlphaOffset, and in between 255 /
            // maxAlphaOffset * t, with the integer division done first. If 20 dp is 60 px, 255 /
            // 60 is 4, so t = 30 gives 120 and t = 60 gives 240.
            if (t < minAlphaOffset)
                alpha = 0;
            else if (t >= minAlphaOffset && t <= maxAlphaOffset)
                alpha = 255 / maxAlphaOffset * t;
            else
                alpha = 255;
            if (alpha > 255)
                alpha = 255;
            pullListener.onAlphaChanged(alpha);
        }
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = ev.getX();
            touchDownY = ev.getY();
            deltaX = 0;
            deltaY = 0;
            // pulling is cleared only here, so it stays true after ACTION_UP until the next
            // touch-down.
            pulling = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            //pull when scrollViewScrollY == 0
            if (getScrollY() == 0) {
                deltaX = ev.getX() - touchDownX;
                deltaY = ev.getY() - touchDownY;
                // A pull starts only on a downward move longer than the touch slop that is more
                // vertical than horizontal. Returning true takes the rest of the gesture away from
                // child views.
                if (deltaY > touchSlop && Math.abs(deltaY) > Math.abs(deltaX)) {
                    // Moving the origin by the slop makes the pull start near zero. With slop 24
                    // and touch-down at y = 100, a move to 130 starts the pull and the origin
                    // becomes 124; the next move event at 130 then reports 6 px, scaled to 1.8.
                    touchDownY = touchDownY + touchSlop;
                    pulling = true;
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (pulling) {
                if (pullListener != null) {
                    deltaY = event.getY() - touchDownY;
                    if (deltaY > 0) {
                        pullListener.onPull(deltaY * 0.3f);
                        hasPulled = true;
                    }
                }
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (pulling) {
                if (pullListener != null) {
                    // deltaY still holds the value from the last move event. If refreshDistance is
                    // 45 px, the finger must have gone more than 150 px past the shifted origin
                    // for the release to be active.
                    pullListener.onRelease(deltaY * 0.3f > refreshDistance);
                    hasPulled = true;
                }
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            // On cancel, polling starts unless both touchDownY and the offset are 0. The first
            // poll compares the offset against touchDownY, which still holds a touch coordinate at
            // that point.
            if (scrollListener != null)
                if (touchDownY != 0 || getScrollY() != 0) {
                    scrollHandler.sendEmptyMessageDelayed(1, 5);
                }
        }
        return super.onTouchEvent(event);
    }

    public void setOnPullRefreshListener(PullListener pullListener) {
        this.pullListener = pullListener;
    }

    public interface PullListener {
        void onAlphaChanged(int alpha);

        void onPull(float deltaY);

        void onRelease(boolean isActive);
    }

    public interface ScrollListener {
        void onScrollChanged(View view, int x, int y, int oldx, int oldy);

        void onScrollStopped(boolean scroll, int scrollY);
    }
}
