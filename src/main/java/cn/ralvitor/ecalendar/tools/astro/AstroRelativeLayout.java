/*
 * Lets the user drag one child view vertically between two resting top margins: openTop, 46 dp
 * above the bottom of the area below the status bar, and closedTop at zero. A vertical move is
 * taken from the children only when it heads away from the end the view rests at. onTouchEvent
 * then moves the view's top margin with the finger, and on release settle animates it to one end.
 * setMoveView must be called before any drag; until then the state stays none and touches get the
 * normal RelativeLayout handling.
 */
package cn.ralvitor.ecalendar.tools.astro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.manager.CalendarUtils;

import com.nineoldandroids.animation.ValueAnimator;

public class AstroRelativeLayout extends RelativeLayout {
    private RelativeLayout.LayoutParams moveParams;
    private View moveView;
    private float downX, downY;
    /**
     * Computed in the constructor from ThemeColors.screenHeight as it is at that moment.
     */
    private int openTop, closedTop;
    private int snapDistance;
    private ValueAnimator animator;

    /**
     * UP means resting at openTop and free to move up, DOWN means resting at closedTop and free to
     * move down, and NONE leaves the gesture to the children.
     */
    private final int STATE_NONE = 0;
    private final int STATE_UP = 1;
    private final int STATE_DOWN = 2;
    private int state = STATE_NONE;
    /**
     * True when the gesture began in the top 36 dp of this layout; such gestures are never
     * intercepted.
     */
    private boolean headerTouched = false;

    public AstroRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSizes();
    }

    public AstroRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSizes();
    }

    private void initSizes() {
        openTop = ThemeColors.screenHeight - CalendarUtils.getStatusBarHeight(getContext()) - CalendarUtils.dipToPx(getContext(), 46);
        closedTop = 0;
        snapDistance = CalendarUtils.dipToPx(getContext(), 30);
    }

    public void setMoveView(View moveView) {
        this.moveView = moveView;
        // The cast needs RelativeLayout params, so moveView has to be laid out in a
        // RelativeLayout; it starts at openTop.
        moveParams = (LayoutParams) moveView.getLayoutParams();
        moveParams.topMargin = openTop;
        moveView.setLayoutParams(moveParams);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                if (downY >= 0 && downY <= CalendarUtils.dipToPx(getContext(), 36)) {
                    headerTouched = true;
                } else {
                    headerTouched = false;
                }
                // A margin between the two ends, as during an animation, gives STATE_NONE, so that
                // gesture is not taken over.
                if (moveParams != null && moveParams.topMargin == openTop) {
                    state = STATE_UP;
                } else if (moveParams != null && moveParams.topMargin == closedTop) {
                    state = STATE_DOWN;
                } else {
                    state = STATE_NONE;
                }
                // Down is never intercepted, so children still receive it; interception can only
                // start on a move.
                return false;
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getX();
                float moveY = ev.getY();
                // Mostly horizontal moves stay with the children.
                if (Math.abs(moveX - downX) > Math.abs(moveY - downY)) {
                    return false;
                }
                if (headerTouched) {
                    return false;
                }
                // Moving toward the end the view already rests at drops the drag state.
                if (state == STATE_UP) {
                    if (moveY > downY) {
                        state = STATE_NONE;
                    }
                } else if (state == STATE_DOWN) {
                    if (moveY < downY) {
                        state = STATE_NONE;
                    }
                }
                break;
            // ACTION_UP has no break and shares the CANCEL check below.
            case MotionEvent.ACTION_UP:
                if (headerTouched) {
                    return false;
                }
            case MotionEvent.ACTION_CANCEL:
                if (headerTouched) {
                    return false;
                }
                break;
        }
        // Returning true passes the rest of the gesture to onTouchEvent.
        return state != STATE_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (state == STATE_NONE) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                float moveY = event.getY();
                // Offset from the down point, clamped so the view never passes its starting end:
                // from openTop 1700, a finger 80 px higher gives margin 1620, while a finger lower
                // keeps 1700.
                float deltaY = moveY - downY;
                if (state == STATE_UP) {
                    if (deltaY <= 0) {
                        moveParams.topMargin = (int) (openTop + deltaY);
                    } else {
                        moveParams.topMargin = openTop;
                    }
                } else if (state == STATE_DOWN) {
                    if (deltaY >= 0) {
                        moveParams.topMargin = (int) (closedTop + deltaY);
                    } else {
                        moveParams.topMargin = closedTop;
                    }
                }
                moveView.setLayoutParams(moveParams);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                settle();
                break;
            }
        }
        return true;
    }

    // Snaps the panel to the other end once it was dragged past snapDistance, otherwise back.
    private void settle() {
        if (state == STATE_UP) {
            // With snapDistance at 60 px (30 dp at density 2), a view moved from 1700 to 1620 has
            // travelled 80, so it heads to closedTop. The state flips at once, before the
            // animation ends.
            if (openTop - moveParams.topMargin > snapDistance) {
                animateTopMargin(moveParams.topMargin, closedTop);
                state = STATE_DOWN;
            } else {
                animateTopMargin(moveParams.topMargin, openTop);
            }
        } else if (state == STATE_DOWN) {
            if (moveParams.topMargin - closedTop > snapDistance) {
                animateTopMargin(moveParams.topMargin, openTop);
                state = STATE_UP;
            } else {
                animateTopMargin(moveParams.topMargin, closedTop);
            }
        }
    }

    private void animateTopMargin(int start, int end) {
        // One animator is created lazily and reused; each call resets its range and restarts it,
        // moving the margin over 300 ms.
        if (animator == null) {
            animator = new ValueAnimator();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    moveParams.topMargin = value;
                    moveView.setLayoutParams(moveParams);
                }
            });
            animator.setDuration(300L);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        animator.setIntValues(new int[]{start, end});
        animator.start();
    }
}
