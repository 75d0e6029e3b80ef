/*
 * A HorizontalScrollView that shares drags with its parent and reports swipes. On ACTION_DOWN it
 * records the start point and blocks parent interception. Later moves hand the gesture back when
 * the drag is mainly vertical, or when the content is at its left or right end and the finger
 * keeps pushing past it. The direction of an accepted horizontal drag is held in orientation and
 * sent on up or cancel as a "scr-swipe" event if a path was set. When a Today24HourView is
 * attached, every draw passes the scroll offset and the range to it.
 */
package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.tools.weather.Today24HourView;
import cn.psea.sdk.PeacockManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomHorizontalScrollView extends HorizontalScrollView {

    private float downX,
            downY;
    private int touchSlop;

    private Today24HourView todayView;
    private LinearLayout container;

    /**
     * Extra width added to the child's measured width in the right-end test.
     */
    private int delaWidth;
    // 0 初始态，1 向左滑动，2 向右滑动
    private int orientation = 0;
    /**
     * While this is empty, no swipe event is sent.
     */
    private String peacockPath = "";
    private String peacockComponents = "";

    public CustomHorizontalScrollView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            // Blocking the parent from the start of each gesture leaves the later checks to decide
            // when to release it.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float endX = ev.getX();
            float endY = ev.getY();
            float xDis = Math.abs(endX - downX);
            float yDis = Math.abs(endY - downY);
            // The drag counts as vertical when both distances pass touchSlop and y is larger, or
            // when y passes it while x stays under. With touchSlop 8, a move 3px across and 20px
            // down releases the parent.
            if ((yDis > xDis && yDis > touchSlop && xDis > touchSlop)
                    || (yDis > touchSlop && xDis < touchSlop)) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        CalendarUtils.log("onInterceptTouchEvent", "super.onInterceptTouchEvent(ev):" + super.onInterceptTouchEvent(ev));
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // downX and downY come from the ACTION_DOWN seen by onInterceptTouchEvent for the same
            // gesture.
            float endX = ev.getX();
            float endY = ev.getY();
            float xDis = Math.abs(endX - downX);
            float yDis = Math.abs(endY - downY);
            boolean isScrollFlag = true;
            // 已到最左端且继续向右滑动，交给父布局处理
            if (getScrollX() == 0 && ((xDis > yDis && yDis > touchSlop && xDis > touchSlop) || (xDis > touchSlop && yDis < touchSlop)) && ev.getX() - downX > 0) {
                isScrollFlag = false;
                getParent().requestDisallowInterceptTouchEvent(false);
            }
            // 已到最右端且继续向左滑动，交给父布局处理
            if ((getScrollX() + getWidth() == getChildAt(0).getMeasuredWidth() + delaWidth) && ((xDis > yDis && yDis > touchSlop && xDis > touchSlop) || (xDis > touchSlop && yDis < touchSlop)) && ev.getX() - downX < 0) {
                isScrollFlag = false;
                getParent().requestDisallowInterceptTouchEvent(false);
            }
            // 纵向滑动交给父布局处理
            if (todayView != null && ((yDis > xDis && yDis > touchSlop && xDis > touchSlop) || (yDis > touchSlop && xDis < touchSlop))) {
                isScrollFlag = false;
                getParent().requestDisallowInterceptTouchEvent(false);
            }

            // orientation becomes 2 for a rightward drag and 1 for a leftward one, taken from the
            // latest move; a move exactly at downX keeps the previous value.
            if (isScrollFlag) {
                float x = ev.getX() - downX;
                if (x > 0) {
                    orientation = 2;
                } else if (x < 0) {
                    orientation = 1;
                }
            }


        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // orientation stays 0 when no accepted horizontal move happened, so taps and drags
            // handed to the parent send no event.
            if (orientation != 0 && !TextUtils.isEmpty(peacockPath)) {
                JSONObject args = new JSONObject();
                try {
                    args.put("path", peacockPath);
                    if (orientation == 1) {
                        args.put("orient", "1");
                    } else {
                        args.put("orient", "2");
                    }
                    args.put("components", peacockComponents);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                CalendarUtils.log("peacock---->args:" + args);
                PeacockManager mPeacock = PeacockManager.getInstance(ApplicationManager.appContext, ThemeColors.appKey);
                mPeacock.onEvent(ApplicationManager.appContext, "scr-swipe", args);
            }
            // Reset on every up or cancel, whether or not an event was sent.
            orientation = 0;
        }
        return super.onTouchEvent(ev);
    }

    public void setDelaWidth(int delaWidth) {
        this.delaWidth = delaWidth;
    }

    public void setPeacockParams(String path, String components) {
        this.peacockPath = path;
        this.peacockComponents = components;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (todayView != null) {
            int scrollLength = computeHorizontalScrollOffset();
            int continerWidth;
            // Without a container, its width is taken as 50dp.
            if (container == null) {
                continerWidth = CalendarUtils.dipToPx(getContext(), 50f);
            } else {
                continerWidth = container.getWidth();
            }
            // Second argument: the scroll range minus the screen space beside the container. For
            // example, range 2000, screen 1080 and container 200 give 2000 - 880 = 1120.
            todayView.setScrollPosition(scrollLength, computeHorizontalScrollRange() - (ThemeColors.screenWidth - continerWidth));
        }
    }

    public void setTodayView(Today24HourView todayView, LinearLayout container) {
        this.todayView = todayView;
        this.container = container;
    }
}
