/*
 * Turns a vertical drag over its first child into a movement of that child and a swipe result.
 * onInterceptTouchEvent takes the gesture from the children only after the finger has moved past
 * the system touch slop, so taps still reach the card. onTouchEvent then moves the card with the
 * finger, reports each offset through ScrollListener, and on release reports -1, 1 or 0 depending
 * on how far the card was dragged.
 */
package cn.ralvitor.ecalendar.remind;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds the reminder card and lets it be dragged up or down. Released past a third of the
 * view's height, an upward drag reports -1 and a downward one 1; otherwise the card slides back
 * and 0 is reported.
 */
public class RemindScrollView extends FrameLayout {

    public interface ScrollListener {
        void onSwipeStateChanged(int state);

        void onScrolled(float offset);
    }

    private ScrollListener listener;
    private float downY;
    private boolean dragging;
    /**
     * Scaled touch slop in pixels; moves within it are left to the child.
     */
    private final int touchSlop;

    public RemindScrollView(Context context) {
        this(context, null);
    }

    public RemindScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setScrollOnListener(ScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - downY) > touchSlop) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only the first child is moved; with no child the listener still gets offsets and a
        // result.
        View card = getChildCount() > 0 ? getChildAt(0) : null;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The offset is the full distance from the first touch, which
                // onInterceptTouchEvent recorded when the gesture began on a child, so the card
                // follows the finger from where it was pressed.
                float offset = ev.getY() - downY;
                if (card != null) {
                    card.setTranslationY(offset);
                }
                if (listener != null) {
                    listener.onScrolled(offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float dy = ev.getY() - downY;
                int state = 0;
                // With a height of 900 px the threshold is 300: released 301 px up gives -1, and
                // 250 px down gives 0.
                if (dy < -getHeight() / 3f) {
                    state = -1;
                } else if (dy > getHeight() / 3f) {
                    state = 1;
                }
                // Only a result of 0 slides the card back; for -1 or 1 it stays where it was
                // released.
                if (card != null && state == 0) {
                    card.animate().translationY(0).setDuration(200).start();
                }
                dragging = false;
                if (listener != null) {
                    listener.onSwipeStateChanged(state);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
