/*
 * A horizontal scroll view that shares touch handling with its parent. On a down event it asks the
 * parent not to intercept, and it hands the gesture back when a move is more vertical than
 * horizontal or pushes past the left or right edge. Scroll offsets recorded in onScrollChanged
 * feed the edge checks. They also feed a handler loop that, after the finger lifts, samples the
 * offset every 60 ms until it stops changing and then reports a stop. The listener hears about
 * position changes, stops and edge hits.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import cn.ralvitor.ecalendar.common.MLog;

public class HoriScrollViewContainer4GestureActivity extends HorizontalScrollView {

    /**
     * Callbacks for scroll changes, stops and edge hits; each call site checks the listener for
     * null first.
     */
    public interface ScrollListener {
        public void onScrollStopped();

        void onScrollPositionChanged(int newHor, int newVer, int oldHor, int oldVer);

        /**
         * @param isLeft true：已滑到最左边；false：已滑到最右边
         */
        void onEdgeReached(boolean isLeft);
    }

    /**
     * Null until setOnScrollChangedListener is called; with no listener the view still scrolls but
     * reports nothing.
     */
    private ScrollListener scrollListener = null;

    /**
     * Previous touch point, shared by both touch handlers; it is overwritten on every move, so
     * distances are deltas between consecutive events, not from the down point.
     */
    public float lastY, lastX;
    /**
     * Offset sampled on move and on lift; the stop poll compares it with currentScrollX and
     * advances it on each tick that still sees motion.
     */
    public float lastScrollX;
    /**
     * Updated only in onScrollChanged, so currentScrollX stays 0 until the first scroll change.
     */
    private int currentScrollY, currentScrollX;

    public HoriScrollViewContainer4GestureActivity(Context context) {
        super(context);
    }

    public HoriScrollViewContainer4GestureActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX(); // 当前触点的水平坐标
        float y = event.getY(); // 当前触点的垂直坐标

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                // Claims the gesture at once so the parent cannot take a horizontal drag before
                // this view has seen any movement.
                getParent().requestDisallowInterceptTouchEvent(true); // 通知父容器不要拦截触摸事件
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false); // 通知父容器允许拦截触摸事件
                break;
            case MotionEvent.ACTION_MOVE:
                float distanceX = x - lastX; // 计算应该移动的水平距离
                float distanceY = y - lastY; // 计算应该移动的垂直距离
                lastY = y;
                lastX = x;
                // Compares per-event deltas, for example dx=3, dy=-8 counts as vertical, so the
                // parent may intercept and this view declines the event; equal magnitudes stay
                // horizontal.
                if (Math.abs(distanceX) < Math.abs(distanceY)) {
                    getParent().requestDisallowInterceptTouchEvent(false); // 通知父容器允许拦截触摸事件
                    return false; // 垂直移动，不拦截子view
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                getParent().requestDisallowInterceptTouchEvent(true);// 通知父容器不要拦截触摸事件
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Records the offset at lift, so the first poll tick can tell whether a fling is
                // still moving the view.
                lastScrollX = getScrollX();
                getParent().requestDisallowInterceptTouchEvent(false); // 通知父容器允许拦截触摸事件

                // Starts the stop-detection loop 60 ms after the finger lifts.
                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(0), 60); // 延迟检测滚动是否停止
                break;
            case MotionEvent.ACTION_MOVE:
                float distanceX = x - lastX;
                float distanceY = y - lastY;
                lastY = y;
                lastX = x;
                lastScrollX = getScrollX();
                // 如果垂直移动距离大于水平移动距离，则交给父容器处理
                if (Math.abs(distanceX) < Math.abs(distanceY)) {
                    getParent().requestDisallowInterceptTouchEvent(false); // 通知父容器允许拦截触摸事件
                    return false; // 返回false，不拦截自己的事件
                }
                // 已经滚动到最左边，则父容器应该拦截事件
                if (distanceX > 0 && currentScrollX == 0) {
                    getParent().requestDisallowInterceptTouchEvent(false); // 通知父容器允许拦截触摸事件
                    if (scrollListener != null) {
                        scrollListener.onScrollStopped();
                        scrollListener.onEdgeReached(true);
                    }
                    return false; // 不拦截自己的事件
                }
                // 已经滚动到最右边，则父容器应该拦截事件
                if (distanceX < 0 && getChildAt(0).getWidth() - getWidth() == currentScrollX) {
                    getParent().requestDisallowInterceptTouchEvent(false); // 通知父容器允许拦截触摸事件
                    if (scrollListener != null) {
                        scrollListener.onScrollStopped();
                        scrollListener.onEdgeReached(false);
                    }
                    return false; // 不拦截自己的事件
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        currentScrollX = l;
        currentScrollY = t;
        if (scrollListener != null) {
            scrollListener.onScrollPositionChanged(l, t, oldl, oldt);
        }
    }

    /**
     * Created without an explicit looper, so it runs on the thread that constructs the view.
     */
    Handler scrollHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Stops when the offset has not moved since the last sample; otherwise it
                    // reschedules and takes a new sample. E.g. lastScrollX 200 and current 260
                    // reschedules with 260; if the next tick still sees 260, it reports a stop.
                    if (lastScrollX == currentScrollX) {
                        MLog.e("滚动 停止了");
                        if (scrollListener != null) {
                            scrollListener.onScrollStopped();
                        }
                    } else {
                        scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(0), 60);
                        lastScrollX = currentScrollX;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any pending poll so no stop callback fires after the view leaves the window.
        scrollHandler.removeMessages(0);
    }

}
