/*
 * Stacks a month view and a day view, found by the tags "month" and "day", and flips between them
 * by scrolling this container vertically: scroll Y 0 shows screen 0 (month) and scroll Y
 * scrollRange shows screen 1 (day). Touches go through onInterceptTouchEvent or onTouchEvent into
 * checkDragDirection, which decides once per gesture whether a vertical drag may flip. A drag
 * moves the content directly, and release hands off to startAnimateWithDuration, whose Scroller is
 * driven by computeScroll until onScrollFinished. currentScreen, scrolling and flipping are shared
 * by all these paths, and the header view and PageChangeListener are told of progress.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import cn.ralvitor.ecalendar.MonthViewHolder;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.calendar.component.card.CalendarCardHost;
import cn.ralvitor.ecalendar.module.main.config.AlmanacRepository;
import cn.ralvitor.ecalendar.play.R;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.umeng.analytics.MobclickAgent;

import java.util.Observable;
import java.util.Observer;

/**
 * 月视图与日视图之间上下翻页的容器
 */
public class VerticalPagerView extends RelativeLayout implements Observer {

    // 布局模式，为1时内容高度占满整页
    private int layoutMode = 0;

    /**
     * During a flip this already holds the target screen, because it is switched before the
     * animation runs.
     */
    private int currentScreen = 0;// 当前屏，0月视图，1日视图
    /**
     * Scroll Y when the flip was accepted; drag offsets are applied relative to it.
     */
    private int scrollStartY = 0;// 开始位置
    private int footHeight = 0;// 底端高度
    private boolean firstLayout = true;// 初次加载布局
    private int measureMode = 0;// 测量模式
    private boolean scrolling = false;// 滚动动画中
    /**
     * Once true, checkDragDirection decides nothing more until the next down event resets it.
     */
    private boolean dragging = false;// 已判断拖动方向
    /**
     * True only after a vertical drag was accepted; it gates scrolling in onTouchEvent and the
     * decision in handleRelease.
     */
    private boolean flipping = false;// 翻页中
    private float downX; // 按住点
    private float downY; // 按住点
    private MonthViewHolder monthView = null;// 月视图
    private CalendarCardHost dataListView = null;
    private View dayView = null;// 主碎片日view
    private View monthViewRef = null;// 月view
    private HeaderProvider flipWeekView = null;
    private int touchSlop;// 最小 移动距离
    private int pageHeight;// 视图高
    private int viewWidth; // 视图宽度
    private int headerHeight;// 头高度

    private int calendarMode;

    private Context context;

    private PageChangeListener pageListener;// 日历改变监听器接口
    /**
     * canFlipUp allows a finger moving down (toward the month screen); canFlipDown allows a finger
     * moving up (toward the day screen).
     */
    private boolean canFlipUp;// 是否可以上翻
    private boolean canFlipDown;// 是否可以下翻
    /**
     * Starting at -1 makes the first updateFrontView call reorder the children.
     */
    private int lastLayoutScreen = -1;// 上个显示layout的当前显示的view

    private Scroller scroller;// 滑动类
    private int extraHeight;
    private int contentHeight;// 日历视图的内容高
    /**
     * Setting this to contentHeight minus footHeight means that, scrolled fully, the day view
     * (laid out at that offset) sits at the top.
     */
    private int scrollRange;// 滚动滚动范围

    /**
     * Set when a drag passes scrollRange; dispatchTouchEvent then rewrites the next event to
     * ACTION_DOWN.
     */
    private boolean suppressTouch = false;// 下一个事件改为按下事件
    private boolean autoFlipToTab = false;
    private boolean immeScrollToTab = false;

    /**
     * Toggled by Boolean notifications in update; while false every touch is dropped.
     */
    private boolean touchEnabled = true;

    public VerticalPagerView(Context context) {
        this(context, null);
    }

    public VerticalPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        scroller = new Scroller(context, new DecelerateInterpolator());

        AppPreferences ap = AppPreferences.getInstance(this.context);
        int showRiqi = ap.getStartHomeScreenStatus();
        // A status of -1 restores the last screen instead of a fixed start screen.
        if (showRiqi == -1) {
            showRiqi = ap.getLastMonthScreen();
        }
        currentScreen = showRiqi;
        if (currentScreen == 0) {
            MobclickAgent.onEvent(VerticalPagerView.this.context, "decision", "cal_month");
        } else {
            MobclickAgent.onEvent(VerticalPagerView.this.context, "decision", "cal_day");
        }

        touchSlop = 10;
        footHeight = CalendarUtils.dipToPx(context, 74.0F);//底端高


        // Estimate used before measuring: display height minus the status bar, a 50dp bar and the
        // title bar; updateLayoutSizes replaces it with the measured height.
        pageHeight = this.getResources().getDisplayMetrics().heightPixels - CalendarUtils.getStatusBarHeight(context) - CalendarUtils.dipToPx(context, 50.0F) - getResources().getDimensionPixelSize(R.dimen.titlebar_height);
        AppSettings settings = AppSettings.getInstance(this.context);
        headerHeight = CalendarUtils.dipToPx(context, 28.0F);

        layoutMode = settings.getSettingEightyTwo();
        extraHeight = ApplicationManager.appContext.getResources().getDimensionPixelSize(R.dimen.common_len_100px);
        calendarMode = AlmanacRepository.getCalendarMode();
        // Worked example at density 3 with calendarMode not 4: 960 + 84 = 1044 px content,
        // footHeight 222, so scrollRange is 822; mode 4 adds extraHeight.
        if (layoutMode != 1) {
            if (calendarMode == 4) {
                contentHeight = CalendarUtils.dipToPx(this.context, 320.0F) + headerHeight + extraHeight;
            } else {
                contentHeight = CalendarUtils.dipToPx(this.context, 320.0F) + headerHeight;
            }

        } else {
            contentHeight = pageHeight;

        }
        scrollRange = contentHeight - footHeight;
    }

    /**
     * Does nothing until a month holder is set; otherwise it re-lays out and animates back to the
     * month screen.
     */
    public void refresh() {
        if (monthView != null) {
            requestLayout();
            snapToScreen(0);
        }
    }

    public void setMainMonthView(MonthViewHolder mv) {
        monthView = mv;
        if (monthView != null) {
            requestLayout();
        }
    }

    public void setCalendarMode(int mode) {
        calendarMode = mode;
        requestLayout();
    }

    public void setMainDataListView(CalendarCardHost dlv) {
        dataListView = dlv;
        if (dataListView != null) {
            // Registers this view so update receives the touch enable and disable notifications.
            dataListView.addObserver2(this);
        }
    }

    public void setFlipWeekView(HeaderProvider fwv) {
        flipWeekView = fwv;
    }

    public void setImmeScrollToTab(boolean bool) {
        immeScrollToTab = bool;
    }

    /**
     * Re-reads the layout mode, which switches contentHeight between the fixed calendar height and
     * the full page height, then returns to the month screen.
     */
    public void refreshLayoutMode() {
        AppSettings settings = AppSettings.getInstance(this.context);
        layoutMode = settings.getSettingEightyTwo();
        requestLayout();
        snapToScreen(0);
    }

    void getFootVisible() {
    }

    /**
     * 计算内容高度
     */
    private void updateLayoutSizes() {
        int pageHeightTemp = getMeasuredHeight();
        // The width and height are re-read from measurement only when they were never set or the
        // measured height changed.
        int sizesStale = pageHeight == 0 || viewWidth == 0 ? 1 : 0;
        if (sizesStale == 0) {
            sizesStale = pageHeight == pageHeightTemp ? 0 : 1;
        }
        if (sizesStale == 1) {
            viewWidth = getMeasuredWidth();
            pageHeight = getMeasuredHeight();
        }

        if (layoutMode != 1) {
            if (calendarMode == 4) {
                contentHeight = CalendarUtils.dipToPx(this.context, 320.0F) + headerHeight + extraHeight;
            } else {
                contentHeight = CalendarUtils.dipToPx(this.context, 320.0F) + headerHeight;
            }

        } else {
            // In mode 1 the month fills the whole page, so scrollRange becomes pageHeight minus
            // footHeight.
            contentHeight = pageHeight;
        }
        scrollRange = contentHeight - footHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateLayoutSizes();

        try {
            // Places the tagged children itself, overriding RelativeLayout's placement; the day
            // view starts footHeight above the month's bottom, so the two overlap by that strip.
            monthViewRef = findViewWithTag("month");
            if (monthViewRef != null) {
                monthViewRef.layout(0, 0, viewWidth, contentHeight);
            }
            dayView = findViewWithTag("day");
            if (dayView != null) {
                dayView.layout(0, contentHeight - footHeight, viewWidth, contentHeight + pageHeight);
            }

            // On the first layout the saved screen is shown with a zero-duration scroll, so
            // nothing visibly animates at start.
            if (firstLayout) {
                firstLayout = false;
                snapToScreenWithDuration(currentScreen, 0);
                updateFrontView(currentScreen);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Raises the given screen's view, then always raises the header last so it stays topmost; a
     * repeat call for the same screen returns early.
     */
    private void updateFrontView(int screen) {

        if (lastLayoutScreen == screen) {
            return;
        }
        lastLayoutScreen = screen;

        if (screen == 0) {
            if (monthViewRef != null) {
                bringChildToFront(monthViewRef);
                updateViewLayout(monthViewRef, monthViewRef.getLayoutParams());
            }
        } else {
            if (dayView != null) {
                bringChildToFront(dayView);
                updateViewLayout(dayView, dayView.getLayoutParams());
            }
        }

        if (flipWeekView != null) {
            bringChildToFront(flipWeekView.getContentView());
            updateViewLayout(flipWeekView.getContentView(), flipWeekView.getContentView().getLayoutParams());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height mode comes from the first measure pass only and is reused for the children
        // afterwards.
        if (measureMode == 0) {
            measureMode = MeasureSpec.getMode(heightMeasureSpec);
        }
        updateLayoutSizes();

        try {
            monthViewRef = findViewWithTag("month");
            if (monthViewRef != null) {
                // The month is measured at contentHeight and the day at this container's full
                // measured height.
                int hSpecMode = MeasureSpec.makeMeasureSpec(contentHeight, measureMode);
                monthViewRef.measure(widthMeasureSpec, hSpecMode);
            }
            dayView = findViewWithTag("day");
            if (dayView != null) {
                int hSpecMode = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), measureMode);
                dayView.measure(widthMeasureSpec, hSpecMode);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /* 事件 */
    private void onTouchDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();

        // What this gesture may do is fixed at the down event, from the current screen and the
        // touch Y.
        getIsCanFlip();

        dragging = false;
        flipping = false;

        getFootVisible();
    }

    // 判断拖动方向
    public boolean checkDragDirection(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        boolean result = false;
        if (!dragging) {
            int xDiff = (int) Math.abs(downX - x);
            int yDiff = (int) Math.abs(downY - y);
            if (xDiff > touchSlop && currentScreen == 0) {
                dragging = true;
                if (dataListView != null) {
                    dataListView.setRefreshing(false);
                }
            } else if (yDiff > touchSlop) {
                int yDry = (int) (downY - y);
                if (yDry < 0) { // 手指下滑
                    result = canFlipUp;
                    if (dataListView != null) {
                        dataListView.setRefreshing(!result);
                    }
                } else if (yDry > 0) {// 手指上滑
                    if (canFlipDown) {
                        result = true;
                    }
                }
                if (result) {
                    // Resetting the reference point makes the drag offset start at zero where the
                    // flip was accepted, so the content does not jump by the slop distance.
                    downX = ev.getX();
                    downY = ev.getY();
                    scrollStartY = getNowScrollY();
                    setScrollingCacheEnabled(true);
                    flipping = true;
                    if (pageListener != null) {
                        pageListener.onPageScrollStart(getCurScreen());
                    }
                }
                // The decision is final even when the flip is refused, so the children keep the
                // gesture.
                dragging = true;
            } else if (xDiff > touchSlop) {

                dragging = true;
                if (dataListView != null) {
                    dataListView.setRefreshing(false);
                }

            }
        }
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {

        if (!touchEnabled) {
            // Returning false for a down event also keeps the rest of that gesture from this view.
            return false;
        }
        // While the scroller animates, touches are ignored so no gesture starts mid-animation.
        if (!scroller.isFinished())
            return false;


        // After an overshoot release the next event is replayed as a down, so children begin a
        // fresh gesture.
        if (suppressTouch) {
            ev.setAction(MotionEvent.ACTION_DOWN);
            suppressTouch = false;
        }

        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return false;

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (!scroller.isFinished()) {
            return false;
        }
        boolean result = false;
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                result = checkDragDirection(ev);
                break;
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scroller.isFinished()) {
            return true;
        }

        boolean isOver = false;
        int action = ev.getAction();
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 按下
                onTouchDown(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleRelease(y, isOver);
                break;
            case MotionEvent.ACTION_MOVE:
                // 移动
                checkDragDirection(ev);

                // While flipping, the month view is raised and the header shown, so the month
                // slides over the day view.
                if (flipping) {
                    updateFrontView(0);

                    if (flipWeekView != null) {
                        flipWeekView.getContentView().setVisibility(View.VISIBLE);
                    }

                    int xDiff = (int) (y - downY);
                    // For example, from scrollStartY 0 a finger moving up 100 px gives nextY 100,
                    // toward the day screen; passing scrollRange completes the flip at once as a
                    // release with isOver.
                    int nextY = scrollStartY - xDiff;
                    if (nextY < 0) {
                        nextY = 0;
                    } else if (nextY > scrollRange) {

                        isOver = true;
                        suppressTouch = true;
                        handleRelease(y, isOver);
                        return true;
                    }


                    scrollContentTo(0, nextY);


                }
                break;
        }
        return true;
    }

    /**
     * Picks the target from vertical travel since the flip began: over 50 px down gives month,
     * over 50 px up gives day, otherwise currentScreen is kept and the content animates back. For
     * example, down at 400 and release at 320 gives -80, so day.
     */
    private void handleRelease(float y, boolean isOver) {
        if (flipping) {
            int curScreen = currentScreen;
            int nextScreen;
            int xDiff = (int) (y - downY);
            if (xDiff > 50) {
                // 手指下滑
                currentScreen = nextScreen = 0;
            } else if (xDiff < -50) {
                // 手指上滑
                currentScreen = nextScreen = 1;
            } else {
                nextScreen = -1;
            }
            // 上滑到日视图时可立即完成翻页
            boolean flag = nextScreen == 1 && !isOver && pageListener != null && (autoFlipToTab | immeScrollToTab);
            // currentScreen already holds the new screen, so comparing it with curScreen tells
            // whether the page changed; duration 0 jumps straight to the day screen.
            startAnimateWithDuration(currentScreen, true, currentScreen != curScreen, flag ? 0 : -1);
            if (flag) {
                pageListener.onFlipToTab();
            }
        }
    }

    private synchronized void startAnimate(int newScreen, boolean bySys, boolean scrolledToNewScreen) {
        startAnimateWithDuration(newScreen, bySys, scrolledToNewScreen, -1);
    }

    // 开始动画
    private synchronized void startAnimateWithDuration(int newScreen, boolean bySys, boolean scrolledToNewScreen, int duration) {
        // Any request while an animation runs is dropped, programmatic snaps included.
        if (scrolling) {
            return;
        }
        // bySys is true for a user release; snapToScreen passes false, which reports a scroll
        // start instead.
        if (pageListener != null && scrolledToNewScreen && bySys) {
            pageListener.onPageChangedByUser(newScreen);
        }

        if (!bySys && pageListener != null) {
            pageListener.onPageScrollStart(getCurScreen());
        }

        int newY = 0;
        if (newScreen == 0) {
            if (flipWeekView != null) {
                flipWeekView.getContentView().setVisibility(View.VISIBLE);
            }
        } else if (newScreen == 1) {
            newY = scrollRange;
        }

        int nowY = getNowScrollY();
        setScrollingCacheEnabled(true);

        int dY = newY - nowY;
        // Duration in ms follows distance: the full range gives 350, half gives 175; a tenth gives
        // 35, which is below 80 and so becomes 100.
        float velocity = (Math.abs(dY) / (float) scrollRange) * 350.0F;
        currentScreen = newScreen;
        if (scrolledToNewScreen && pageListener != null) {
            pageListener.onPageChanged(getCurScreen());
        }
        velocity = Math.min(velocity, 350.0F);
        if (velocity < 80.0F) {
            velocity = 100.0F;
        }
        scrolling = true;
        if (duration < 0) {
            scroller.startScroll(0, nowY, 0, dY, (int) velocity);
        } else {
            scroller.startScroll(0, nowY, 0, dY, duration);
        }

        invalidate();
    }

    public void snapToScreen(int whichScreen) {
        updateFrontView(0);
        // The month is raised before animating; onScrollFinished sets the final order.
        startAnimate(whichScreen, false, currentScreen != whichScreen);
    }

    public void snapToScreenWithDuration(int whichScreen, int duration) {
        updateFrontView(0);
        startAnimateWithDuration(whichScreen, false, currentScreen != whichScreen, duration);
    }

    public boolean isScrolling() {
        return scrolling;
    }

    public int getNowScrollY() {
        return getScrollY();
    }

    @Override
    public void computeScroll() {
        // Each frame applies the scroller position and asks for another; once it ends,
        // onScrollFinished runs only once because it clears scrolling.
        if (!scroller.isFinished()) {
            if (scroller.computeScrollOffset()) {
                int x = scroller.getCurrX();
                int y = scroller.getCurrY();

                scrollContentTo(x, y);
                postInvalidate(); // Keep on drawing until the animation has
                // finished.
                return;
            }
        }
        if (scrolling) {
            onScrollFinished();
        }
    }

    /**
     * Clears animation state, reports the end, hides the header on the day screen and reorders the
     * views for the resting screen.
     */
    private void onScrollFinished() {

        scrolling = false;
        setScrollingCacheEnabled(false);
        if (pageListener != null) {
            pageListener.onPageScrollEnd(currentScreen);
        }

        if (currentScreen == 1) {
            if (flipWeekView != null) {
                flipWeekView.getContentView().setVisibility(View.GONE);
            }

        }

        updateFrontView(currentScreen);
    }

    private void scrollContentTo(int x, int y) {

        super.scrollTo(x, y);

        // Progress is 1 at the month screen and 0 at the day screen, for example y 411 of 822
        // gives 0.5; positions past scrollRange are not reported.
        if (y <= scrollRange) {
            float percent = 1 - ((float) y / (float) scrollRange);
            if (flipWeekView != null) {
                flipWeekView.updateScrollProgress(percent, y);
            }
        }
    }

    /**
     * On the month screen both directions are allowed. On the day screen, flipping toward month
     * follows dataListView.isShowing() and is always allowed without a list, while canFlipDown is
     * false. Refreshing is set to the opposite of canFlipUp for touches within the top footHeight,
     * and to true elsewhere.
     */
    private void getIsCanFlip() {
        if (currentScreen == 0) {
            canFlipUp = true;
            canFlipDown = true;

            if (dataListView != null) {
                dataListView.setRefreshing(false);
            }
        } else if (currentScreen == 1) {
            if (downY < footHeight) {
                if (dataListView != null) {
                    canFlipUp = dataListView.isShowing();
                    dataListView.setRefreshing(!canFlipUp);

                } else {
                    canFlipUp = true;
                }
            } else {
                if (dataListView != null) {
                    canFlipUp = dataListView.isShowing();
                    dataListView.setRefreshing(true);
                } else {
                    canFlipUp = true;
                }
            }

            canFlipDown = false;
        }

    }

    public int getCurScreen() {
        return currentScreen;
    }

    public void setOnPageChangeListener(PageChangeListener mPageListener) {
        pageListener = mPageListener;
    }

    public PageChangeListener getOnPageChangeListener() {
        return pageListener;
    }

    /**
     * onPageScrollStart fires when a drag is accepted or a snap starts, the two change callbacks
     * when the target differs, onPageScrollEnd after the animation, and onFlipToTab after an
     * immediate flip to the day screen.
     */
    public interface PageChangeListener {
        void onFlipToTab();

        void onPageScrollEnd(int currentScreen);

        void onPageScrollStart(int currentScreen);

        void onPageChanged(int currentScreen);

        void onPageChangedByUser(int currentScreen);
    }

    public boolean isMonthScreen() {
        return getCurScreen() == 0;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof Boolean) {
            // Only Boolean payloads change touch handling; any other data is ignored.
            touchEnabled = (Boolean) data;
        }
    }

    /**
     * Drawing caches are turned on for non-GONE children during drags and animations, and off when
     * the scroll ends.
     */
    private void setScrollingCacheEnabled(boolean enabled) {
        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final View layout = getChildAt(i);
            if (layout.getVisibility() != View.GONE) {
                layout.setDrawingCacheEnabled(enabled);
            }
        }
    }
}
