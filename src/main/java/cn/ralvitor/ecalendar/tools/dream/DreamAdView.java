package cn.ralvitor.ecalendar.tools.dream;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Ad slot above the "one more" button of the result pages. Ads come from the ad service, which
 * is not part of this app, so the slot stays empty and hidden.
 */
public class DreamAdView {

	private final Activity activity;

	public DreamAdView(Activity activity) {
		this.activity = activity;
	}

	public View createView() {
		FrameLayout view = new FrameLayout(activity);
		view.setVisibility(View.GONE);
		return view;
	}
}
