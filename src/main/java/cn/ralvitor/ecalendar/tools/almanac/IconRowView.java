/*
 * Builds one horizontal row of ad cells in a single LinearLayout that getView returns. Each call
 * to setData discards the old cells and adds one ETADLayout per ad, each holding an icon-and-title
 * TextView and opening its ad when tapped.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.AdListBean;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;

/**
 * A row of equally wide ad icons with their titles; a tap opens the ad.
 */
class IconRowView {

	private final Activity activity;
	private final LinearLayout rootView;

	IconRowView(Activity activity) {
		this.activity = activity;
		rootView = new LinearLayout(activity);
		rootView.setOrientation(LinearLayout.HORIZONTAL);
	}

	public void setData(AdListBean list) {
		// Clears earlier cells so repeated calls replace the row rather than appending to it.
		rootView.removeAllViews();
		// Vertical padding of 8 dp above and below each title.
		int padding = CalendarUtils.dipToPx(activity, 8.0F);
		for (final AdDex24Bean ad : list.adList) {
			final ETADLayout cell = new ETADLayout(activity);
			cell.setEventParams(ad.adId, 4, 0);
			TextView title = new TextView(activity);
			title.setGravity(Gravity.CENTER);
			title.setPadding(0, padding, 0, padding);
			title.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_alman_zeri, 0, 0);
			title.setText(ad.title);
			cell.addView(title);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cell.openAd(ad);
				}
			});
			// Zero width with weight 1 splits the row evenly, e.g. four ads each get a quarter of
			// the width.
			rootView.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}

	public View getView() {
		return rootView;
	}
}
