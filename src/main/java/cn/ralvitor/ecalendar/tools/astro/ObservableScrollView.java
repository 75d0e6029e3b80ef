/*
 * Extends ScrollView to turn raw scroll changes into start, move, direction and stop callbacks on
 * one optional listener. onScrollChanged reports a start on the first change while not scrolling,
 * and each change re-posts the stopCheck runnable, which reports the stop once two checks 100 ms
 * apart see the same offset. Lifting the finger while scrolling re-posts the check as well.
 */
package cn.ralvitor.ecalendar.tools.astro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll offset, the scroll direction, and when scrolling starts and
 * stops (a stop is seen when the offset holds still for 100 ms after the finger is lifted).
 */
public class ObservableScrollView extends ScrollView {

	public interface OnScrollListener {
		default void onScrollChanged(View view, int l, int t, int oldl, int oldt) {
		}

		/** isScrollStart is true when scrolling starts and false when it stops */
		default void onScrollStateChanged(boolean isScrollStart, int scrollY) {
		}

		default void onScrollStop(boolean isTop, int scrollY) {
		}

		/**
		 * isUp is true when the offset grew, i.e. the content moved up.
		 */
		default void onScrolled(boolean isUp, int scrollY) {
		}
	}

	private OnScrollListener listener;
	private boolean scrolling = false;
	/**
	 * Offset seen by the previous check; -1 means no check has run since the last stop.
	 */
	private int lastCheckY = -1;

	private final Runnable stopCheck = new Runnable() {
		@Override
		public void run() {
			int y = getScrollY();
			// The first check after a stop compares against -1, so it re-posts once; e.g. with the
			// offset resting at 300, the stop is reported on the second check.
			if (y != lastCheckY) {
				lastCheckY = y;
				postDelayed(this, 100);
				return;
			}
			scrolling = false;
			// Reset so the next scroll's first check cannot match a stale offset.
			lastCheckY = -1;
			if (listener != null) {
				listener.onScrollStateChanged(false, y);
				// isTop is true only at offset 0.
				listener.onScrollStop(y == 0, y);
			}
		}
	};

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollViewListener(OnScrollListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Without a listener no state is tracked at all, and scrolling stays false.
		if (listener == null) {
			return;
		}
		if (!scrolling) {
			scrolling = true;
			listener.onScrollStateChanged(true, t);
		}
		listener.onScrollChanged(this, l, t, oldl, oldt);
		listener.onScrolled(t > oldt, t);
		// Each change cancels the pending check, so the 100 ms wait restarts from the latest
		// movement.
		removeCallbacks(stopCheck);
		postDelayed(stopCheck, 100);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Restarts the check on lift so a fling that follows is still watched until it settles.
		if (ev.getAction() == MotionEvent.ACTION_UP && scrolling) {
			removeCallbacks(stopCheck);
			postDelayed(stopCheck, 100);
		}
		return super.onTouchEvent(ev);
	}
}
