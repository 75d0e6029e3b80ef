package cn.ralvitor.ecalendar.tools.almanac;

import android.app.Activity;

/**
 * Row of four almanac ad icons.
 */
public class FourIconView extends IconRowView {

	public FourIconView(Activity activity) {
		super(activity);
	}
}
