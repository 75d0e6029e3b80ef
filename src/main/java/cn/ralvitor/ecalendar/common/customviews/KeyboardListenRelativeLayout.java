/*
 * Reports the soft keyboard by watching this layout's height: a large drop at the same width calls
 * the listener with the show constant, and a large rise calls it with the hide constant.
 */
package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A layout that tells when the soft keyboard shows or hides (its height shrinks or grows). */
public class KeyboardListenRelativeLayout extends RelativeLayout {

    public static final int KEYBOARD_STATE_HIDE = -2;
    public static final int KEYBOARD_STATE_SHOW = -3;

    public interface KeyboardStateListener {
        void onKeyboardStateChanged(int state);
    }

    private KeyboardStateListener listener;

    public KeyboardListenRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardListenRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnKeyboardStateChangedListener(KeyboardStateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skips the first sizing (old height 0) and any change in width, such as a rotation.
        if (listener == null || oldh == 0 || w != oldw) {
            return;
        }
        // A fifth of the screen height: on a 2000 px screen, shrinking from 1900 to 1100 (800 >
        // 400) reports show, and smaller changes report nothing.
        int threshold = getResources().getDisplayMetrics().heightPixels / 5;
        if (oldh - h > threshold) {
            listener.onKeyboardStateChanged(KEYBOARD_STATE_SHOW);
        } else if (h - oldh > threshold) {
            listener.onKeyboardStateChanged(KEYBOARD_STATE_HIDE);
        }
    }
}
