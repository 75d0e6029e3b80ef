/*
 * Stand-in written for this project from its callers: a layout that wraps one content view with a
 * pull-to-refresh header above it and a load-more footer below it. Pulling down past the header's
 * height and letting go refreshes, pulling up past the footer's height (or scrolling to the end
 * with auto load-more on) loads more; the listeners are told and the caller ends each with
 * finishRefresh / finishLoadMore.
 */
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Places one content view with a header above it and a footer below it, and moves all three by one
 * spinner offset, driven by touch drags or a 250 ms animator. It steps through RefreshState and
 * reports each change to the header, the footer and the listeners. This stub follows pulls only
 * through onInterceptTouchEvent and onTouchEvent. The library's layout also takes part in nested
 * scrolling, but this one never receives nested scroll events from its content.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private RefreshHeader header;
    private RefreshFooter footer;
    private View content;

    private RefreshState state = RefreshState.None;
    private int spinner;
    private float dragRate = 0.5f;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean autoLoadMore = true;
    private boolean overScroll = true;
    private boolean headerMovesContent = true;
    private boolean loadMoreWhenNotFull = true;
    private boolean noMoreData;

    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadMoreListener;

    private final int touchSlop;
    private float downX;
    private float downY;
    private float dragStartY;
    private boolean dragging;
    private ValueAnimator animator;

    private final ViewTreeObserver.OnScrollChangedListener scrollWatcher = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (autoLoadMore && canLoadMore() && state == RefreshState.None && content != null
                    && canScroll(content, -1) && !canScroll(content, 1)) {
                startLoading();
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClipToPadding(false);
    }

    // ---- settings

    public SmartRefreshLayout setRefreshHeader(RefreshHeader header, int width, int height) {
        if (this.header != null) {
            removeView(this.header.getView());
        }
        this.header = header;
        addView(header.getView(), 0, new LayoutParams(width, height));
        return this;
    }

    public SmartRefreshLayout setRefreshFooter(RefreshFooter footer, int width, int height) {
        if (this.footer != null) {
            removeView(this.footer.getView());
        }
        this.footer = footer;
        addView(footer.getView(), new LayoutParams(width, height));
        footer.setNoMoreData(noMoreData);
        return this;
    }

    /** Colour resources; the first is the header's and footer's background. */
    public SmartRefreshLayout setPrimaryColorsId(int... colorIds) {
        if (colorIds.length > 0) {
            int color = ContextCompat.getColor(getContext(), colorIds[0]);
            if (header != null) {
                header.getView().setBackgroundColor(color);
            }
            if (footer != null) {
                footer.getView().setBackgroundColor(color);
            }
        }
        return this;
    }

    /** How far the header or footer moves for each pixel the finger moves. */
    public SmartRefreshLayout setDragRate(float rate) {
        this.dragRate = rate;
        return this;
    }

    public SmartRefreshLayout setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
        return this;
    }

    public SmartRefreshLayout setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
        return this;
    }

    /** Loads more by itself when the content is scrolled to its end. */
    public SmartRefreshLayout setAutoLoadMoreEnabled(boolean enabled) {
        this.autoLoadMore = enabled;
        return this;
    }

    /** Lets the content be pulled past its ends (and spring back) where refresh or load-more is off. */
    public SmartRefreshLayout setOverScrollEnabled(boolean enabled) {
        this.overScroll = enabled;
        return this;
    }

    /** Whether the content moves down with a pulled header (else the header slides over it). */
    public SmartRefreshLayout setHeaderTranslationContentEnabled(boolean enabled) {
        this.headerMovesContent = enabled;
        return this;
    }

    /** Whether load-more works while the content is too short to scroll. */
    public SmartRefreshLayout setLoadMoreWhenContentNotFull(boolean enabled) {
        this.loadMoreWhenNotFull = enabled;
        return this;
    }

    public SmartRefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        if (footer != null) {
            footer.setNoMoreData(noMoreData);
        }
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadmoreListener listener) {
        this.loadMoreListener = listener;
        return this;
    }

    // ---- actions

    public SmartRefreshLayout autoRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                if (state == RefreshState.None && refreshEnabled) {
                    startRefreshing();
                }
            }
        });
        return this;
    }

    public SmartRefreshLayout finishRefresh() {
        return finishRefresh(0);
    }

    public SmartRefreshLayout finishRefresh(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == RefreshState.Refreshing || state == RefreshState.RefreshReleased) {
                    finish(header, RefreshState.RefreshFinish);
                }
            }
        }, Math.max(0, delayed));
        return this;
    }

    public SmartRefreshLayout finishLoadMore() {
        return finishLoadMore(0);
    }

    public SmartRefreshLayout finishLoadMore(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == RefreshState.Loading || state == RefreshState.LoadReleased) {
                    finish(footer, RefreshState.LoadFinish);
                }
            }
        }, Math.max(0, delayed));
        return this;
    }

    public SmartRefreshLayout finishLoadMoreWithNoMoreData() {
        finishLoadMore();
        return setNoMoreData(true);
    }

    /** Ends whichever of refresh and load-more is running. */
    public SmartRefreshLayout closeHeaderOrFooter() {
        if (state == RefreshState.Refreshing || state == RefreshState.RefreshReleased) {
            finishRefresh();
        } else if (state == RefreshState.Loading || state == RefreshState.LoadReleased) {
            finishLoadMore();
        } else if (!dragging && spinner != 0) {
            animateSpinner(0, RefreshState.None);
        }
        return this;
    }

    private void finish(RefreshInternal internal, RefreshState finishState) {
        setState(finishState);
        // The finish is always reported to the header or footer as a success. This stub has no
        // finishRefresh or finishLoadMore that takes a success flag, as the library has, so this
        // layout never makes a footer show its failed text.
        int delay = internal != null ? internal.onFinish(this, true) : 0;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animateSpinner(0, RefreshState.None);
            }
        }, Math.max(0, delay));
    }

    private void startRefreshing() {
        setState(RefreshState.RefreshReleased);
        animateSpinner(headerHeight(), RefreshState.Refreshing);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoading() {
        setState(RefreshState.LoadReleased);
        animateSpinner(-footerHeight(), RefreshState.Loading);
        if (loadMoreListener != null) {
            loadMoreListener.onLoadmore(this);
        }
    }

    private void setState(RefreshState newState) {
        RefreshState oldState = state;
        if (oldState == newState) {
            return;
        }
        state = newState;
        if (header != null) {
            header.onStateChanged(this, oldState, newState);
        }
        if (footer != null) {
            footer.onStateChanged(this, oldState, newState);
        }
    }

    private void animateSpinner(int target, final RefreshState endState) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(spinner, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((Integer) animation.getAnimatedValue());
                if (animation.getAnimatedFraction() >= 1f) {
                    setState(endState);
                }
            }
        });
        animator.start();
    }

    private void moveSpinner(int offset) {
        spinner = offset;
        if (content != null) {
            content.setTranslationY(offset > 0 && !headerMovesContent ? 0 : offset);
        }
        if (header != null) {
            header.getView().setTranslationY(Math.max(offset, 0));
        }
        if (footer != null) {
            footer.getView().setTranslationY(Math.min(offset, 0));
        }
    }

    private int headerHeight() {
        return header != null ? header.getView().getMeasuredHeight() : 0;
    }

    private int footerHeight() {
        return footer != null ? footer.getView().getMeasuredHeight() : 0;
    }

    private boolean canLoadMore() {
        return loadMoreEnabled && !noMoreData && footer != null;
    }

    /** Whether any shown view in the content can still scroll that way (-1 up, 1 down). */
    private static boolean canScroll(View view, int direction) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (content == null || state != RefreshState.None) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX) && canDrag(dy)) {
                    dragging = true;
                    dragStartY = downY + (dy > 0 ? touchSlop : -touchSlop);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    private boolean canDrag(float dy) {
        if (dy > 0) {
            return (refreshEnabled || overScroll) && !canScroll(content, -1);
        }
        boolean notFull = !canScroll(content, -1) && !canScroll(content, 1);
        boolean load = canLoadMore() && (loadMoreWhenNotFull || !notFull);
        return (load || overScroll) && !canScroll(content, 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return ev.getActionMasked() == MotionEvent.ACTION_DOWN && state == RefreshState.None
                    && content != null;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                int offset = (int) ((ev.getY() - dragStartY) * dragRate);
                if (offset > 0) {
                    moveSpinner(offset);
                    if (refreshEnabled && header != null) {
                        setState(offset >= headerHeight() ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                    }
                } else {
                    moveSpinner(offset);
                    if (canLoadMore()) {
                        setState(-offset >= footerHeight() ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (state == RefreshState.ReleaseToRefresh) {
                    startRefreshing();
                } else if (state == RefreshState.ReleaseToLoad) {
                    startLoading();
                } else {
                    animateSpinner(0, RefreshState.None);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Nested lists ask this as soon as they are dragged, even at their ends; pulls start only
        // when they can't scroll, so the request is handed on to the parents only.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    // ---- layout

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollWatcher);
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    private View findContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((header == null || child != header.getView()) && (footer == null || child != footer.getView())) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        content = findContent();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int contentHeight = 0;
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            contentHeight = content.getMeasuredHeight();
        }
        for (RefreshInternal internal : new RefreshInternal[]{header, footer}) {
            if (internal != null) {
                measureChild(internal.getView(), widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(height > 0 ? height : Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            }
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = contentHeight + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        if (content != null) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
        if (header != null) {
            View view = header.getView();
            view.layout(left, top - view.getMeasuredHeight(), left + view.getMeasuredWidth(), top);
        }
        if (footer != null) {
            View view = footer.getView();
            view.layout(left, bottom, left + view.getMeasuredWidth(), bottom + view.getMeasuredHeight());
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
}
