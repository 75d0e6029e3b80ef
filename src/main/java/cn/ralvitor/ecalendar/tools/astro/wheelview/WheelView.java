/*
 * Stacks a WheelListView that fills the frame with a centered selection overlay, inflated from a
 * layout named by the WheelView styleable attribute at index 0, and hands that overlay to the list
 * so rows are measured against it. Adapter setup and current-item reads and writes pass straight
 * through to the list.
 */
package cn.ralvitor.ecalendar.tools.astro.wheelview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

public class WheelView extends FrameLayout {

	private WheelListView listView;
	
	/**
	 * Shared by every instance and reset to 100dp in pixels on each construction. WheelListView
	 * uses it as the top offset when jumping to an item.
	 */
	public static int selectionOffset;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		TypedArray a;
		a = context.obtainStyledAttributes(attrs,
				R.styleable.WheelView);
		int resId = a.getResourceId(0, -1);
		a.recycle();
		// A missing attribute leaves the -1 default, and construction fails.
		if (-1== resId) {
			throw new IllegalArgumentException("resId is invalid");
		}
		selectionOffset=CalendarUtils.dipToPx(context, 100f);
		// Added before the overlay, so the FrameLayout draws the overlay on top of the list.
		listView = new WheelListView(context);
		listView.setSelector(R.color.trans);
		listView.setCacheColorHint(context.getResources().getColor(R.color.trans));
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		param.gravity = Gravity.CENTER;
		this.addView(listView, param);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View selectView = inflater.inflate(resId, null);
		param = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.CENTER;
		this.addView(selectView, param);
		listView.setSelectView(selectView);
	}
	
	public void setWheelAdapter(WheelAdapter adapter, int itemCount) {
		this.listView.setWheelAdapter(adapter, itemCount);
	}
	
	public int getCurrentItem() {
		return listView.getCurrentItem();
	}
	public void setCurrentItem(int item) {
		listView.setCurrentItem(item);
	}
}
