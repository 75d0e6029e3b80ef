/*
 * Decides per gesture who scrolls: at the first touch the parent is barred from intercepting, and
 * on each move the bar stays only while the finger has gone further across than up or down.
 */
package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A horizontal weather list inside a vertical page: it keeps the horizontal drags. */
public class WeatherRecyclerView extends RecyclerView {

    private float downX;
    private float downY;

    public WeatherRecyclerView(Context context) {
        super(context);
    }

    public WeatherRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeatherRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Barred before the direction is known, so the parent cannot take the gesture on
                // its first move.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // E.g. 30 px across and 10 px down keeps the drag here; 10 across and 30 down
                // hands it back to the parent.
                boolean horizontal = Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY);
                getParent().requestDisallowInterceptTouchEvent(horizontal);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
