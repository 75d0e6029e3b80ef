/*
 * An AppBarLayout behavior that aborts the app bar's running fling when a new touch goes down and
 * holds back nested scrolling once a non-touch scroll has been seen. touchScrolling is set by a
 * TYPE_NON_TOUCH pre-scroll and is copied into lastTouchScrolling at the next intercepted touch
 * event. While lastTouchScrolling is true, nested pre-scroll and scroll calls are not passed to
 * the superclass. onStopNestedScroll clears both flags, so forwarding resumes after each nested
 * scroll ends.
 */
package cn.ralvitor.ecalendar.common.component.widget;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import cn.ralvitor.log.Logger;

import java.lang.reflect.Field;

public class WeAppBarBehavior extends AppBarLayout.Behavior {
    private boolean touchScrolling;
    private boolean lastTouchScrolling;

    public WeAppBarBehavior() {
    }

    public WeAppBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        try {
            // 按下时停止正在进行的惯性滚动
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // The scroller is read by reflection; if the field is missing or is not an
                // OverScroller, nothing is aborted and the touch goes on as usual.
                Object scroller = getFieldValue(this, "mScroller");
                if (scroller instanceof OverScroller) {
                    OverScroller overScroller = (OverScroller) scroller;
                    overScroller.abortAnimation();
                }
            }
        } catch (Exception e) {
            Logger.log(e.getMessage());
        }
        // This copy happens on every intercepted event, not only on ACTION_DOWN.
        lastTouchScrolling = touchScrolling;
        return super.onInterceptTouchEvent(parent, child, ev);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        // Only non-touch scrolls set the flag, and it has no effect until the next
        // onInterceptTouchEvent copies it.
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            touchScrolling = true;
        }
        if (!lastTouchScrolling) {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        }
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        if (!lastTouchScrolling) {
            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        }
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, child, target, type);
        touchScrolling = false;
        lastTouchScrolling = false;
    }

    // 通过反射读取父类的父类中声明的字段
    private Object getFieldValue(Object owner, String name) {
        Object result = null;

        try {
            // On any lookup or access failure, the message is logged and null is returned.
            Class superChild = owner.getClass().getSuperclass().getSuperclass();
            Field field = superChild.getDeclaredField(name);
            field.setAccessible(true);
            result = field.get(owner);
        } catch (Exception e) {
            Logger.log(e.getMessage());
        }

        return result;
    }
}
