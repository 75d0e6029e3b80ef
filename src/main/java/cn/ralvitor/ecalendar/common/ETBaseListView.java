package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A list that tells a listener when the finger moves the list up or down by more than the touch
 * slop in one gesture: 0 when the finger goes up (the list scrolls on), 1 when it goes down.
 */
public class ETBaseListView extends ListView {

    public interface OnUpDownScrollListener {
        void onUpDownScroll(int direction);
    }

    private OnUpDownScrollListener upDownListener;
    private float downY;
    private boolean reported;
    private final int touchSlop;

    public ETBaseListView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ETBaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ETBaseListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnUpDownScrollListener(OnUpDownScrollListener listener) {
        this.upDownListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                reported = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!reported && upDownListener != null && Math.abs(dy) > touchSlop) {
                    reported = true;
                    upDownListener.onUpDownScroll(dy < 0 ? 0 : 1);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
