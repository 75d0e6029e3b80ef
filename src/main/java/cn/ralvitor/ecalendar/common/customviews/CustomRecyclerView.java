/*
 * A RecyclerView that keeps its parent from intercepting while the list is dragged sideways. It
 * releases the parent when a move stays under touchSlop horizontally, or when the list is at its
 * first or last item and the finger keeps pulling outward. Every dispatched event first re-blocks
 * interception, and the intercept and touch handlers then release the parent in the cases they
 * check.
 */
package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class CustomRecyclerView extends RecyclerView {

    private float downX,
            downY;
    private int paddingLeft = 0;
    private int paddingRight = 0;
    private int touchSlop;

    public CustomRecyclerView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The parent checks its intercept flag before it dispatches to this view. So a release
        // made while handling one event lets the parent intercept the next event before this line
        // blocks it again.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            // Padding is captured on each down for the edge checks in onTouchEvent.
            paddingLeft = getPaddingLeft();
            paddingRight = getPaddingRight();
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Until a move has gone past touchSlop horizontally, the parent is released, so a
            // mostly vertical start can go to it.
            if (!(Math.abs(ev.getX() - downX) > touchSlop)) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float endX = ev.getX();
            float endY = ev.getY();
            float xDis = Math.abs(endX - downX);
            float yDis = Math.abs(endY - downY);
            if (xDis > touchSlop) {
                if (getChildCount() > 0) {
                    View firstView = getChildAt(0);
                    View lastView = getChildAt(getChildCount() - 1);
                    int firstLeft = firstView.getLeft();
                    int lastRight = lastView.getRight();
                    // 第一个item到达边界
                    if (paddingLeft == firstLeft && ev.getX() > downX && (getChildPosition(getChildAt(0)) == 0) && yDis < touchSlop * 2) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    // 最后一个item到达边界
                    if (paddingRight == getWidth() - lastRight && ev.getX() < downX && yDis < touchSlop * 2) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
            } else {
                // Moves still under the slop horizontally also release the parent.
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.onTouchEvent(ev);
    }
}
