/*
 * Passes each scroll position change on to one optional listener once the platform ScrollView has
 * handled it.
 */
package cn.ralvitor.ecalendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A scroll view that tells a listener where it scrolled. */
public class ETScrollView extends ScrollView {

    public interface ScrollViewListener {
        void onScrollChanged(int x, int y, int oldx, int oldy);
    }

    private ScrollViewListener scrollViewListener;

    public ETScrollView(Context context) {
        super(context);
    }

    public ETScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ETScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only one listener is kept; a new one replaces the old, and null stops the calls.
     */
    public void setScrollViewListener(ScrollViewListener listener) {
        this.scrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first, so the view has finished its own handling before the listener sees the
        // new offsets.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
