/*
 * Infers soft-keyboard visibility from layout changes of a root view and tells registered
 * listeners about each change. The constructor registers the detector as a global layout listener.
 * Each layout pass compares the root view's height with the visible window frame and flips
 * keyboardVisible, so listeners hear shown or hidden only when the state actually changes.
 */
package cn.ralvitor.ecalendar.common.helper;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

public class KeyboardVisibilityDetector implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardListener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden();
    }

    private final List<KeyboardListener> listeners = new LinkedList<>();

    private final View rootView;

    private int keyboardHeight;
    private boolean keyboardVisible;

    public KeyboardVisibilityDetector(final View rootView) {
        this(rootView, false);
    }

    /**
     * isVisible sets the starting state; passing true means the first small height difference
     * reports hidden with no earlier shown.
     */
    public KeyboardVisibilityDetector(final View rootView, boolean isVisible) {
        this.rootView = rootView;
        this.keyboardVisible = isVisible;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();

        rootView.getWindowVisibleDisplayFrame(r);

        // Example: a root view 1920 px high with a visible frame from 0 to 1200 gives 720,
        // reported as a keyboard 720 px tall; a difference of exactly 100 changes the state in
        // neither direction.
        int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);

        // 可见区域比根视图矮 100 像素以上视为键盘弹出
        if (!keyboardVisible && heightDiff > 100) {
            keyboardVisible = true;
            notifyShown(heightDiff);
        } else if (keyboardVisible && heightDiff < 100) {
            keyboardVisible = false;
            notifyHidden();
        }
    }

    public void addListener(KeyboardListener listener) {
        listeners.add(listener);
    }

    public void removeListener(KeyboardListener listener) {
        listeners.remove(listener);
    }

    private void notifyShown(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
        for (KeyboardListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardShown(keyboardHeight);
            }
        }
    }

    private void notifyHidden() {
        for (KeyboardListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardHidden();
            }
        }
    }
}
