/*
 * Builds a vertical list of "destined people" rows from a RelationFortune inside a LinearLayout
 * exposed by getView. setData rebuilds everything on each call: an optional description line, then
 * one row per user that passes its position to the OnItemClickListener. reportExposure sends a
 * separate view event, independent of setData.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.RelationFortune;
import cn.ralvitor.ecalendar.common.AdEventTracker;

/**
 * The "destined people" section of the personal fortune: one row per person with their wish; a
 * tap reports the row's index.
 */
public class ScoreDestinedAdView {

	/**
	 * Receives the row's position in data.userInfo, counted from 0.
	 */
	public interface OnItemClickListener {
		void onItemClick(int adIndex);
	}

	private final Activity activity;
	private final OnItemClickListener listener;
	private final LinearLayout rootView;

	public ScoreDestinedAdView(Activity activity, OnItemClickListener listener) {
		this.activity = activity;
		this.listener = listener;
		rootView = new LinearLayout(activity);
		rootView.setOrientation(LinearLayout.VERTICAL);
	}

	public View getView() {
		return rootView;
	}

	public void setData(RelationFortune data) {
		// Old rows are removed so repeated calls replace the content.
		rootView.removeAllViews();
		int padding = (int) (10 * activity.getResources().getDisplayMetrics().density);
		// The description line is added only for a non-empty fortuneDesc, so row 0 may or may not
		// be the view's first child.
		if (data.fortuneDesc.length() > 0) {
			TextView desc = new TextView(activity);
			desc.setText(data.fortuneDesc);
			desc.setPadding(padding, padding, padding, 0);
			rootView.addView(desc);
		}
		for (int i = 0; i < data.userInfo.size(); i++) {
			// Per-iteration final copy so each click handler reports its own row, e.g. the third
			// row reports 2.
			final int index = i;
			RelationFortune.RelationUser user = data.userInfo.get(i);
			TextView row = new TextView(activity);
			// Name and wish are joined with two spaces, e.g. "A  wish".
			row.setText(user.name + "  " + user.wish);
			row.setPadding(padding, padding, padding, padding);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClick(index);
				}
			});
			rootView.addView(row);
		}
	}

	/** Records that the section was seen (the view event of the click event -241). */
	public void reportExposure() {
		AdEventTracker.trackEvent("view", -241L, 4, 0, "", "");
	}
}
