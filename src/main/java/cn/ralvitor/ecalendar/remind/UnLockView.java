/*
 * Moves the whole view upward with the finger and decides on release whether the page is unlocked.
 * onInterceptTouchEvent claims the gesture once the finger is more than 10 px above where it went
 * down. onTouchEvent then moves the view up by that distance and reports it. On release it either
 * slides off the top and calls onUnlock then onUnlocked, or slides back and calls onScrollCancel
 * then onUnlockCanceled.
 */
package cn.ralvitor.ecalendar.remind;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A page that is slid up to unlock: dragged more than a third of its height and released, it
 * slides away and reports the unlock; otherwise it slides back and reports the cancel.
 */
public class UnLockView extends FrameLayout {

    /** Callbacks of a drag; override the ones needed. */
    public static abstract class UnLockListener {
        public void onUnlock() {
        }

        public void onUnlocked() {
        }

        public void onScroll(int offset) {
        }

        public void onScrollCancel() {
        }

        public void onUnlockCanceled() {
        }
    }

    private UnLockListener listener;
    private float downY;

    public UnLockView(Context context) {
        this(context, null);
    }

    public UnLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollOnListener(UnLockListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        // Only upward moves are claimed, so downward or sideways drags stay with the children; the
        // 10 is raw pixels, not scaled for screen density.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && downY - ev.getY() > 10;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Computed before the switch, so on ACTION_DOWN it uses the previous downY, but that case
        // ignores it; downward moves clamp to 0, so the view never moves below its place.
        int offset = (int) Math.max(0, downY - ev.getY());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                setTranslationY(-offset);
                if (listener != null) {
                    listener.onScroll(offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Integer division: with a height of 1000 the threshold is 333, so 334 px up
                // unlocks and 333 does not.
                if (offset > getHeight() / 3) {
                    // Moving by the full height takes the page fully off the top.
                    animate().translationY(-getHeight()).setDuration(200).start();
                    if (listener != null) {
                        listener.onUnlock();
                        listener.onUnlocked();
                    }
                } else {
                    animate().translationY(0).setDuration(200).start();
                    if (listener != null) {
                        listener.onScrollCancel();
                        listener.onUnlockCanceled();
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
