/*
 * Turns a ListView into a selection wheel read against an overlay view supplied by setSelectView.
 * Once setWheelAdapter installs a scroll listener, each scroll callback during a drag, or the
 * fling after it, finds the visible row whose on-screen center lies nearest the overlay's center
 * and reports each change through onItemSelected. When the list comes to rest after a drag,
 * onScrollSettled gets the final position. Positions are raw list indices, which getCurrentItem
 * folds back into 0..itemCount-1.
 */
package cn.ralvitor.ecalendar.tools.astro.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class WheelListView extends ListView {
	/**
	 * Raw list index of the selected row. For example, setCurrentItem(5) with 12 items sets it to
	 * 1200005.
	 */
	private int position;
	private final Object scrollLock = new Object();

	private WheelAdapter adapter;
	private OnWheelSelectListener listener;

	private int itemCount;
	private View selectView;
	private int selectTop;
	private int selectBottom;
	private int selectCenter;

	private boolean scrolling;

	public interface OnWheelSelectListener {
		void onScrollSettled(WheelListView view, int position);
		void onItemSelected(int position);
	}


	public WheelListView(Context context) {
		this(context, null);
	}

	public WheelListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * The adapter also serves as the OnWheelSelectListener. This must run before setCurrentItem,
	 * which calls that listener directly.
	 */
	public void setWheelAdapter(WheelAdapter adapter, int itemCount) {
		this.setAdapter(adapter);
		this.listener = adapter;
		this.adapter = adapter;
		this.itemCount = itemCount;
		attachScrollListener();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Asking the parent not to intercept, and returning true, keeps every gesture in this
		// list: events go to its own onTouchEvent rather than to the row views.
		getParent().requestDisallowInterceptTouchEvent(true);
		return true;
	}

	protected void setSelectView(View select) {
		selectView = select;
	}

	private void attachScrollListener() {
		final WheelListView self = this;
		this.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int state) {
				if (self.listener == null) {
					return;
				}
				// Idle (0) ends a drag and reports the settled position once. Touch scroll (1)
				// arms updates, and a fling leaves scrolling set, so rows keep being measured
				// until idle.
				if (state == 0) {
					if (!scrolling) {
						return;
					}
					scrolling = false;
					self.listener.onScrollSettled(self, self.position);
				} else if (state == 1) {
					scrolling = true;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (self.listener == null) {
					return;
				}
				if (!scrolling) {
					return;
				}
				synchronized (scrollLock) {
					updateSelection(firstVisibleItem);
				}
			}
		});
	}

	private void updateSelection(int firstVisibleItem) {
		int[] viewLocation = new int[2];
		selectView.getLocationOnScreen(viewLocation);
		selectTop = viewLocation[1];
		selectCenter = selectTop + selectView.getMeasuredHeight() / 2;
		selectBottom = selectTop + selectView.getMeasuredHeight();

		// Example: an overlay at top 500 with height 100 has center 550. A row at top 520 with
		// height 80 has center 560 and distance 10; as child 2 under firstVisibleItem 40 it
		// becomes position 42 unless a nearer overlapping row exists. With no overlapping row the
		// result stays 0, and past the adapter end it is clamped to the last index.
		int result = 0;
		int position = -1;
		int distance = -1;
		for (int i = 0; i < getChildCount(); ++i) {
			View itemView = getChildAt(i);
			int[] location = new int[2];
			itemView.getLocationOnScreen(location);
			int bottom = location[1] + itemView.getMeasuredHeight();
			int top = location[1];
			if (bottom < selectTop || top > selectBottom) {
				continue;
			}
			int itemCenter = bottom - itemView.getMeasuredHeight() / 2;
			int temp = firstVisibleItem + i;
			int d = Math.abs(selectCenter - itemCenter);
			if (distance == -1 || distance > d) {
				position = temp;
				distance = d;
			}
		}

		if (position >= 0) {
			result = (position > adapter.getCount() - 1) ? adapter.getCount() - 1 : position;
		}

		if (this.position == result) {
			return;
		}

		this.position = result;
		listener.onItemSelected(this.position);
	}

	public int getCurrentItem() {
		// itemCount must be nonzero. With 12 items, position 1200005 yields 5.
		return position % itemCount;
	}

	public void setCurrentItem(int item) {
		// the list repeats its items, so start far into it
		position = itemCount * 100000 + item;
		setSelectionFromTop(position, WheelView.selectionOffset);
		listener.onItemSelected(position);
	}
}
