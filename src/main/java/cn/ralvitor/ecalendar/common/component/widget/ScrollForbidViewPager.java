/*
 * A ViewPager whose swipe paging stays off until setScanScroll(true) is called. While it is off,
 * both touch hooks return false without calling the ViewPager logic, so swipes never change the
 * page.
 */
package cn.ralvitor.ecalendar.common.component.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * 自定义viewpager，实现默认禁止viewpager滚动功能
 */
public class ScrollForbidViewPager extends ViewPager {
    //标志位。
    //true:允许左右滚动
    //false:禁止左右滚动。[默认]
    private boolean scanScrollEnabled = false;

    public ScrollForbidViewPager(Context context) {
        super(context);
    }

    public ScrollForbidViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param scanScroll
     *            设置true:允许滚动；false:不允许滚动
     */
    public void setScanScroll(boolean scanScroll) {
        scanScrollEnabled = scanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // The short circuit skips the superclass entirely while scrolling is disabled, and an
            // IllegalArgumentException from the superclass is logged and treated as not
            // intercepting.
            return scanScrollEnabled && super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            ThrowableExtension.printStackTrace(e);
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scanScrollEnabled && super.onTouchEvent(ev);
    }

}
