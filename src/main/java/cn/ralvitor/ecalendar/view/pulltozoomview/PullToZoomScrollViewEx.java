/*
 * Wraps everything in one vertical LinearLayout, a header frame above a content frame, and that
 * layout is the ScrollView's child. setZoomView, setHeaderView and setScrollContentView move the
 * caller's views into those frames. setHeaderLayoutParams records the resting header height that
 * touch handling stretches: a downward drag at the top grows the header by half the finger's
 * travel, and a release or cancel snaps it back. Scroll changes shift the zoom view for parallax
 * and are passed on to an optional listener.
 */
package cn.ralvitor.ecalendar.view.pulltozoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A scroll view with a picture header above its content: pulled down at the top, the header grows
 * (the picture zooms) and springs back on release; with parallax on, the header scrolls away
 * slower than the content.
 */
public class PullToZoomScrollViewEx extends ScrollView {

    public interface ScrollViewListener {
        void onScrollChanged(int x, int y, int oldx, int oldy);
    }

    private final LinearLayout root;
    private final FrameLayout headerContainer;
    private final FrameLayout contentContainer;
    private View zoomView;
    private ScrollViewListener scrollViewListener;
    private boolean parallax = true;
    private int headerHeight;
    /**
     * -1 means no pull is under way; it is set on the first move seen at the top and cleared on
     * release or cancel.
     */
    private float downY = -1;

    public PullToZoomScrollViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Lets the content stretch to fill the view when it is shorter than the screen.
        setFillViewport(true);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        headerContainer = new FrameLayout(context);
        contentContainer = new FrameLayout(context);
        root.addView(headerContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(contentContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A ScrollView takes a single direct child, so every part goes inside root.
        addView(root, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        scrollViewListener = listener;
    }

    /** The picture that zooms; it fills the header. */
    public void setZoomView(View view) {
        zoomView = view;
        detach(view);
        // Index 0 puts the picture under any header view added later, so that view is drawn on top
        // of it.
        headerContainer.addView(view, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** What lies over the picture in the header. */
    public void setHeaderView(View view) {
        detach(view);
        headerContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setScrollContentView(View view) {
        detach(view);
        // Earlier content is removed, so only the latest view is shown.
        contentContainer.removeAllViews();
        contentContainer.addView(view);
    }

    /** The header's size at rest. */
    public void setHeaderLayoutParams(LinearLayout.LayoutParams params) {
        // Only a positive height turns pulling on; MATCH_PARENT and WRAP_CONTENT are negative,
        // which leaves headerHeight below 0 so onTouchEvent never stretches the header.
        headerHeight = params.height;
        headerContainer.setLayoutParams(params);
    }

    public void setParallax(boolean parallax) {
        this.parallax = parallax;
    }

    private static void detach(View view) {
        // Android refuses to add a view that already has a parent, so the view is first taken out
        // of its old one.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (parallax && zoomView != null) {
            // Pushing the picture down by half the scroll makes it rise at half speed: at scrollY
            // 100 it is shifted down 50 px, so on screen it has moved up only 50.
            zoomView.setTranslationY(t / 2f);
        }
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (headerHeight > 0) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    if (getScrollY() == 0) {
                        // The start point is the first move seen at the top, not the down event,
                        // so a pull can begin after scrolling back up.
                        if (downY < 0) {
                            downY = ev.getY();
                        }
                        // Halving damps the pull: with a 300 px header and the finger 100 px below
                        // the start, the header becomes 350 px.
                        float pulled = (ev.getY() - downY) / 2;
                        if (pulled > 0) {
                            setHeaderHeight((int) (headerHeight + pulled));
                            // Consuming the move keeps ScrollView from scrolling while the header
                            // grows.
                            return true;
                        }
                    }
                    // An upward pull, or any move while scrolled, falls through to normal
                    // scrolling.
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Clearing downY makes the next pull measure from a fresh start; the header
                    // returns to rest at once, with no animation.
                    downY = -1;
                    setHeaderHeight(headerHeight);
                    break;
                default:
                    break;
            }
        }
        // Down events and every move not consumed above reach ScrollView as usual.
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
        // Equal heights are skipped, so a release with nothing stretched asks for no new layout.
        if (params.height != height) {
            params.height = height;
            headerContainer.setLayoutParams(params);
        }
    }
}
