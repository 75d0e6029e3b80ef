package cn.ralvitor.ecalendar.tools.astro.wheelview;

import android.widget.BaseAdapter;

/**
 * Rows of a WheelView, which also hears the wheel's selection. The rows repeat, so the wheel can
 * turn endlessly: row n shows item n % itemCount.
 */
public abstract class WheelAdapter extends BaseAdapter implements WheelListView.OnWheelSelectListener {

	/** Rows enough for the wheel to start far into the list (see WheelListView.setCurrentItem). */
	protected static final int REPEAT = 200000;

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onScrollSettled(WheelListView view, int position) {
		view.setSelectionFromTop(position, WheelView.selectionOffset);
	}
}
