/*
 * Holds three pages stacked in one FrameLayout and shows only the current one.
 * onInterceptTouchEvent takes a gesture away from the pages once it moves mostly sideways beyond
 * the touch slop, and onTouchEvent decides on finger up: a move to the left calls showNext, a move
 * to the right calls showPrevious. Both rotate the three page references and pass to switchTo,
 * which hides the other pages, slides the incoming one in and tells the listener. The animating
 * flag blocks further page changes while a slide runs.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Three pages (previous, current, next) of which the current one shows. A swipe to the left shows
 * the next page, to the right the previous one; the pages then change roles, so the page that
 * went out of sight becomes the one on the other side, and the listener is told.
 */
public class MyFlowViewHorizontal extends FrameLayout {

    /**
     * Called from switchTo right after the roles rotate and before any slide ends, so
     * getNowSelectView already returns the new current page; it is also called when animation is
     * off.
     */
    public interface FlowScrollListener {
        /** toNext is true after a move to the next page, false after a move to the previous. */
        void onFlowChanged(boolean toNext);
    }

    private View preView;
    private View nowView;
    private View nextView;
    private FlowScrollListener listener;
    private boolean useAnimation = true;
    /**
     * True only while a slide-in runs; showNext and showPrevious return at once while it is set.
     */
    private boolean animating = false;
    private float downX;
    private float downY;
    /**
     * Set when onInterceptTouchEvent took the gesture, so the finger-up handling turns the page
     * even for a small final offset.
     */
    private boolean swiping;
    private final int touchSlop;

    public MyFlowViewHorizontal(Context context) {
        this(context, null);
    }

    public MyFlowViewHorizontal(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyFlowViewHorizontal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Pixel distance, scaled to the screen density, below which a move counts as a tap and
        // stays with the page under the finger.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Sets the previous, the current and the next page. */
    public void setViews(View pre, View now, View next) {
        // Drops the pages from an earlier call so repeated calls don't pile up children.
        removeAllViews();
        preView = pre;
        nowView = now;
        nextView = next;
        addView(pre, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(next, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The current page is added last so it sits on top; showOnly brings it to the front as
        // well.
        addView(now, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showOnly(now);
    }

    public void setMyFlowViewHorizontalListener(FlowScrollListener listener) {
        this.listener = listener;
    }

    public void setIsUseAnimationWhenScroll(boolean use) {
        useAnimation = use;
    }

    public boolean hasViews() {
        return nowView != null;
    }

    public boolean isReady() {
        return hasViews();
    }

    public boolean isAnimating() {
        return animating;
    }

    public View getPreView() {
        return preView;
    }

    public View getNowSelectView() {
        return nowView;
    }

    public View getNextView() {
        return nextView;
    }

    public void showNext() {
        if (!hasViews() || animating) {
            return;
        }
        // Rotation example with pre A, now B, next C: afterwards pre is B, now is C and next is A,
        // so the page that was previous becomes the next one.
        View old = nowView;
        View oldPre = preView;
        preView = old;
        nowView = nextView;
        nextView = oldPre;
        switchTo(old, nowView, true);
    }

    public void showPrevious() {
        if (!hasViews() || animating) {
            return;
        }
        // Rotation example with pre A, now B, next C: afterwards pre is C, now is A and next is B.
        View old = nowView;
        View oldNext = nextView;
        nextView = old;
        nowView = preView;
        preView = oldNext;
        switchTo(old, nowView, false);
    }

    private void switchTo(final View out, final View in, final boolean toNext) {
        // The outgoing page is hidden at once rather than slid out, and every child's offset is
        // reset to 0.
        showOnly(in);
        // Before layout the width is 0, so no slide runs and animating stays false.
        if (useAnimation && getWidth() > 0) {
            animating = true;
            // The incoming page starts one width to the side it comes from: with a width of 1080
            // it starts at 1080 for the next page (or -1080 for the previous one) and moves to 0
            // in 250 ms.
            in.setTranslationX(toNext ? getWidth() : -getWidth());
            in.animate().translationX(0).setDuration(250).withEndAction(new Runnable() {
                @Override
                public void run() {
                    animating = false;
                }
            }).start();
        }
        if (listener != null) {
            listener.onFlowChanged(toNext);
        }
    }

    private void showOnly(View view) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(child == view ? VISIBLE : INVISIBLE);
            child.setTranslationX(0);
        }
        // Reorders the children so the shown page is drawn last and gets touches first.
        view.bringToFront();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // Example with a slop of 16: a move of dx -40, dy 10 is taken over as a swipe; dx
                // 10 stays with the page.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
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
        // Returns true for every event so the rest of the gesture keeps coming here.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                // dx below 0 means the finger moved left, which shows the next page; for example
                // dx -50 calls showNext.
                if (swiping || Math.abs(dx) > touchSlop) {
                    if (dx < 0) {
                        showNext();
                    } else {
                        showPrevious();
                    }
                }
                // Cleared so the next gesture starts fresh.
                swiping = false;
                return true;
            default:
                return true;
        }
    }
}
