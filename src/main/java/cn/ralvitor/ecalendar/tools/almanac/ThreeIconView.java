package cn.ralvitor.ecalendar.tools.almanac;

import android.app.Activity;

/**
 * Row of three almanac ad icons.
 */
public class ThreeIconView extends IconRowView {

	public ThreeIconView(Activity activity) {
		super(activity);
	}
}
