/*
 * Builds a vertical strip of narrow text tabs from a list of titles and reports taps to a
 * listener. Each tab's index is stored as its tag, and the click listener reads it back and passes
 * it on. The listener does not change the highlight, so the caller must call selectTab to move it.
 * setTabs rebuilds the strip and highlights tab 0.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

import java.util.ArrayList;

public class AlmanacTabBar {

	public AlmanacTabBar(Activity activity) {
		this.activity = activity;
		initViews();
	}

	private void initViews() {
		container = new LinearLayout(activity);
		container.setOrientation(LinearLayout.VERTICAL);

	}

	private Activity activity;

	private LinearLayout container;

	public void setTabs(ArrayList<String> titles) {
		container.removeAllViews();
		int spacer = CalendarUtils.dipToPx(activity, 5.0F);
		int width = CalendarUtils.dipToPx(activity, 25.0F);
		int height = CalendarUtils.dipToPx(activity, 40.0F);

		for (int i = 0; i < titles.size(); i++) {
			TextView titleView = new TextView(activity);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			titleView.setEms(1);
			titleView.setTextColor(activity.getResources().getColor(R.color.white));
			titleView.setText(titles.get(i));
			titleView.setGravity(Gravity.CENTER);
			titleView.setTag(i);
			titleView.setOnClickListener(tabClickListener);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
			lp.bottomMargin = spacer;
			container.addView(titleView, lp);
		}
		selectTab(0);
	}

	/**
	 * Gives the selected background to the child at pos and the plain background to all others. A
	 * pos at or beyond the tab count is ignored, and a negative pos leaves every tab plain.
	 */
	public void selectTab(int pos) {
		int count = container.getChildCount();
		if (pos < count) {
			for (int i = 0; i < count; i++) {
				TextView child = (TextView) container.getChildAt(i);
				if (i == pos) {
					child.setBackgroundResource(R.drawable.ic_right_nav_selected);
				} else {
					child.setBackgroundResource(R.drawable.ic_right_nav);
				}
			}
		}
	}

	public LinearLayout getContainer() {
		return container;
	}

	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the Integer set in setTabs; with no listener set, the tap is dropped.
			int selectedPos = (Integer) v.getTag();
			if (listener != null) {
				listener.onSelected(selectedPos);
			}
		}
	};

	private OnTabSelectListener listener;

	public void setOnTabSelectListener(OnTabSelectListener listener) {
		this.listener = listener;
	}

	public interface OnTabSelectListener {
		void onSelected(int pos);
	}
}
