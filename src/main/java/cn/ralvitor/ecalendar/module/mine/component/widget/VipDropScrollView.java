/*
 * A NestedScrollView that, while scrolled to the top, turns downward drags into a growing top
 * margin on a separate drop view, and springs that margin back on release. Callers set the drop
 * view and its min and max heights. onTouch measures the drag and calls setDrop, and on ACTION_UP
 * animateBack drives setDrop back to the minimum. With canDrop false, neither method changes the
 * margin.
 */
package cn.ralvitor.ecalendar.module.mine.component.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import cn.ralvitor.log.Logger;

/**
 * 滑动响应下拉的滚动视图
 */
public class VipDropScrollView extends NestedScrollView implements View.OnTouchListener {
    private View    dropView;
    private float   startTouchY = 0;
    private float   lastTouchY;
    private boolean canDrop     = true;
    private int     dropMinHeight;
    private int     dropMaxHeight;
    /**
     * Set on the first move that shifts the drop view, and cleared only on ACTION_UP, so a drag
     * keeps its start point even after the content scrolls.
     */
    private boolean dragging;

    public VipDropScrollView(Context context) {
        this(context, null);
    }

    public VipDropScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VipDropScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOverScrollMode(OVER_SCROLL_NEVER);

        // A view's own touch listener runs before NestedScrollView's onTouchEvent, so returning
        // true from onTouch stops the content from scrolling while a drag is under way.
        setOnTouchListener(this);
    }

    public void setDropView(View view) {
        dropView = view;
    }

    public void setCanDrop(boolean canDrop) {
        this.canDrop = canDrop;
    }

    public void setDropHeights(int maxHeight, int minHeight) {
        dropMaxHeight = maxHeight;
        dropMinHeight = minHeight;
    }

    public int getDropMaxHeight() {
        return dropMaxHeight;
    }

    public int getDropMinHeight() {
        return dropMinHeight;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (getScrollY() != 0) {
                        break;
                    }

                    startTouchY = event.getY();
                    lastTouchY = startTouchY;
                }
                float tempY = event.getY();
                // Each move adds at most 10 px of downward travel; e.g. with the last Y at 200 and
                // a new Y of 230, the move counts as 210, so fast swipes pull the view slowly.
                if (tempY - lastTouchY > 10) {
                    tempY = lastTouchY + 10;
                }
                int offset = (int) (tempY - startTouchY);
                lastTouchY = tempY;

                // Offsets within 10 px of the full range, or past it, snap to that range; with max
                // 300 and min 100, an offset of 195 becomes 200.
                if (dropMaxHeight - dropMinHeight - offset < 10) {
                    offset = dropMaxHeight - dropMinHeight;
                }
                // Moving above the start point gives a negative offset, and the event is handed
                // back to the scroll view.
                if (offset < 0 || offset > dropMaxHeight - dropMinHeight) {
                    break;
                }
                dragging = true;
                setDrop(offset);
                return true;
            case MotionEvent.ACTION_UP:
                dragging = false;
                animateBack();
                break;
        }
        return false;
    }

    /**
     * 下滑回弹效果
     */
    public void animateBack() {
        if (!canDrop) return;
        try {
            RelativeLayout.LayoutParams vipDropILP = (RelativeLayout.LayoutParams) dropView.getLayoutParams();
            // This is the current pull beyond the resting margin; e.g. a topMargin of 250 with a
            // min of 100 gives 150.
            int orginTopMargin = vipDropILP.topMargin - dropMinHeight;

            if (orginTopMargin <= 0) return;

            // The duration is 1 ms per pixel of pull, so 150 px springs back in 150 ms. Each frame
            // sets the pull to its current fraction, e.g. 0.5 gives 75.
            ValueAnimator dragBackAnimator = ObjectAnimator.ofFloat(new float[]{1f, 0f}).setDuration(orginTopMargin * 1);
            dragBackAnimator.setInterpolator(new DecelerateInterpolator());
            dragBackAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setDrop((int) (orginTopMargin * (Float) animation.getAnimatedValue()));
                }
            });
            dragBackAnimator.start();
        } catch (Exception e) {
            // A drop view whose layout params are not RelativeLayout.LayoutParams, or no drop view
            // at all, ends up here and is only logged.
            Logger.error("error is [" + e.getMessage() + "]");
        }

    }

    public void setDrop(int y) {
        if (!canDrop) return;
        try {
            RelativeLayout.LayoutParams vipDropILP = (RelativeLayout.LayoutParams) dropView.getLayoutParams();
            vipDropILP.topMargin = dropMinHeight + y;
            dropView.setLayoutParams(vipDropILP);
        } catch (Exception e) {
            Logger.error("error is [" + e.getMessage() + "]");
        }

    }

}
