/*
 * ViewPager subclass that catches IllegalArgumentException thrown by the base touch interception,
 * logs it and declines to intercept instead of letting the exception propagate.
 */
package cn.ralvitor.ecalendar.common.customviews.imageviewer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			ThrowableExtension.printStackTrace(e);
			// Returning false leaves the event with the child view, as though the pager had not
			// claimed it.
			return false;
		}
	}

}
