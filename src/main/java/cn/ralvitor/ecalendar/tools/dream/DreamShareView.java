package cn.ralvitor.ecalendar.tools.dream;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * The signature line under a dream result, shown in the share picture.
 */
public class DreamShareView {

	private final TextView root;

	public DreamShareView(Activity activity) {
		root = new TextView(activity);
		root.setText("周公解梦");
		root.setTextColor(0xFF888888);
	}

	public View getRoot() {
		return root;
	}
}
