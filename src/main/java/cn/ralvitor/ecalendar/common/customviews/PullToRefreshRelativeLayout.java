/*
 * onInterceptTouchEvent claims a downward drag once the watched content is at its top, and
 * onTouchEvent then shifts every child except the header by half the finger's travel, switching
 * the header text at the header's height. The header is a fixed child added in the constructor; it
 * stays in place and shows in the gap the shifted children leave. A release past that height goes
 * through startRefresh, which holds the content at the header height until hideHeader, and the
 * refreshing flag shuts out new pulls meanwhile.
 */
package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Pull-to-refresh around a list, a recycler list or a scroll view: when the content is at its
 * top, pulling down shows a header; letting go past the header's height starts a refresh and
 * tells the listener, letting go earlier cancels. {@link #hideHeader()} ends the refresh.
 */
public class PullToRefreshRelativeLayout extends RelativeLayout {

    public interface RelativeLayoutRefreshListener {
        void onRefresh();

        default void onRefreshCancelled() {
        }

        /** True while the listener's own content takes the pull, so no refresh starts. */
        default boolean interceptPull() {
            return false;
        }

        default void onTitleAlphaChanged(boolean showStatusBar, int curScrollAlpha) {
        }
    }

    private final TextView headerText;
    private final int headerHeight;
    private final int touchSlop;
    private RelativeLayoutRefreshListener listener;
    private AbsListView listView;
    private LinearLayoutManager layoutManager;
    private ScrollView scrollView;
    private boolean canPull = true;
    private boolean refreshing = false;
    private boolean dragging = false;
    private float downY;
    /**
     * Current shift of the content in pixels; the release compares it with headerHeight.
     */
    private float offset;
    private String releaseText = "松开刷新";
    private String pullText = "下拉刷新";
    private String refreshingText = "正在刷新...";

    public PullToRefreshRelativeLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 60 dp in pixels, e.g. 120 px at density 2: the header's height, the release distance
        // that starts a refresh, and the shift held while refreshing.
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                context.getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setTextColor(Color.GRAY);
        headerText.setVisibility(GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        // Added in the constructor, before any inflated children, so it is drawn beneath them at
        // the top-left, where RelativeLayout puts a child with no rules.
        addView(headerText, params);
    }

    public void setOnRefreshListener(RelativeLayoutRefreshListener listener) {
        this.listener = listener;
    }

    public void setListView(AbsListView listView) {
        this.listView = listView;
    }

    public void setRecyclerView(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void setIsCanPullToRefresh(boolean canPull) {
        this.canPull = canPull;
    }

    /** Texts for: let go to refresh, pull to refresh, refreshing. */
    public void setHeaderTexts(String release, String pull, String refreshing) {
        releaseText = release;
        pullText = pull;
        refreshingText = refreshing;
    }

    /** 0: dark text on a light page, 1: white text on a coloured page. */
    public void setTextColorType(int type) {
        // Any type other than 1 gives grey.
        headerText.setTextColor(type == 1 ? Color.WHITE : Color.GRAY);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Shows the header and refreshes, as if the user had pulled. */
    public void startRefresh() {
        // A second call while a refresh runs does nothing, so onRefresh is not fired twice.
        if (refreshing) {
            return;
        }
        refreshing = true;
        moveContent(headerHeight);
        headerText.setText(refreshingText);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /** Ends a refresh and hides the header. */
    public void hideHeader() {
        refreshing = false;
        // Clears dragging too, so a finger still down when the refresh ends no longer moves the
        // content.
        dragging = false;
        moveContent(0);
    }

    private boolean isContentAtTop() {
        // Checks the first target set, in the order list, recycler, scroll view; with none set the
        // content always counts as at its top.
        if (listView != null) {
            // An empty list counts as at the top; otherwise the first item must be position 0 and
            // not above the top padding.
            return listView.getChildCount() == 0
                    || (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop());
        }
        if (layoutManager != null) {
            // Only a first item that is fully visible counts; one partly scrolled off does not.
            return layoutManager.getItemCount() == 0 || layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
        }
        if (scrollView != null) {
            return scrollView.getScrollY() <= 0;
        }
        return true;
    }

    private void moveContent(float y) {
        offset = y;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The header is left in place so the shifted content uncovers it.
            if (child != headerText) {
                child.setTranslationY(y);
            }
        }
        headerText.setVisibility(y > 0 ? VISIBLE : GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While any of these holds, the gesture is left entirely to the children.
        if (!canPull || refreshing || (listener != null && listener.interceptPull())) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop && isContentAtTop()) {
                    dragging = true;
                    // Restarting from here makes the pull begin at 0 rather than jumping by the
                    // slop.
                    downY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float pulled = Math.max(0, (ev.getY() - downY) / 2);
                moveContent(pulled);
                // At density 2 a finger 240 px below the start gives 120, equal to the header
                // height, so the release text shows; at 200 px it gives 100 and the pull text.
                headerText.setText(pulled >= headerHeight ? releaseText : pullText);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (offset >= headerHeight) {
                    startRefresh();
                } else {
                    moveContent(0);
                    if (listener != null) {
                        listener.onRefreshCancelled();
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
