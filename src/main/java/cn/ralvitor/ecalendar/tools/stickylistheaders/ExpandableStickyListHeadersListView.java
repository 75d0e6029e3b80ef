/*
 * Sticky-header list view that wraps whatever adapter it is given in an
 * ExpandableStickyListHeadersAdapter and hands that wrapper to the superclass. It also lets
 * callers suppress all touch dispatch or switch scrolling on the inner list.
 */
package cn.ralvitor.ecalendar.tools.stickylistheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ExpandableStickyListHeadersListView extends StickyListHeadersListView {

	ExpandableStickyListHeadersAdapter adapter;
	private boolean allowDispatchTouchEvent = true;
	// 动画执行器

	public interface AnimExecutor {

	}

	/**
	 * Starts as an empty implementation, so the field is non-null until setAnimExecutor replaces
	 * it.
	 */
	ExpandableStickyListHeadersListView.AnimExecutor animExecutor = new ExpandableStickyListHeadersListView.AnimExecutor() {

	};

	public ExpandableStickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableStickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public ExpandableStickyListHeadersAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(StickyListHeadersAdapter adapter) {
		// Each call builds a new wrapper around the caller's adapter, so getAdapter returns the
		// wrapper, not the adapter passed in.
		this.adapter = new ExpandableStickyListHeadersAdapter(adapter);
		super.setAdapter(this.adapter);
	}

	public void setAnimExecutor(ExpandableStickyListHeadersListView.AnimExecutor animExecutor) {
		this.animExecutor = animExecutor;
	}

	public void setAllowDispatchTouchEvent(boolean allowDispatchTouchEvent) {
		this.allowDispatchTouchEvent = allowDispatchTouchEvent;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (allowDispatchTouchEvent) {
			return super.dispatchTouchEvent(event);
		}
		// When disabled, the event is reported as unhandled and never reaches child views.
		return false;
	}

	public void setIsCanUpDownScroll(boolean b) {
		// Delegates to the inner list the superclass holds in wrappedList.
		wrappedList.setCanScroll(b);
	}
}
