/*
 * Builds the search bar in code as a horizontal row. First comes a single-line input whose
 * keyboard offers the search action, stretched to fill the row, then a red search button. Both
 * views get fixed resource ids, so a page that adds getRoot to its layout can find them with
 * findViewById.
 */
package cn.ralvitor.ecalendar.tools.dream;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.play.R;

/**
 * The dream search bar: an input (editText_dream_search) and its search button (tv_dream).
 */
public class DreamSearchBar {

	private final LinearLayout root;

	public DreamSearchBar(Activity activity) {
		int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
		root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.HORIZONTAL);
		root.setGravity(Gravity.CENTER_VERTICAL);
		root.setPadding(padding, padding, padding, padding);
		EditText input = new EditText(activity);
		// Other code looks these views up by their ids; changing the ids breaks that lookup.
		input.setId(R.id.editText_dream_search);
		input.setHint("输入梦见的东西，如：蛇");
		input.setSingleLine(true);
		input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// A width of 0 with weight 1 gives the input all the width the button leaves.
		root.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		TextView search = new TextView(activity);
		search.setId(R.id.tv_dream);
		search.setText("解梦");
		search.setTextSize(16);
		search.setTextColor(0xFFFFFFFF);
		search.setBackgroundColor(0xFFD22C2C);
		// The horizontal padding is twice the 8dp base; e.g. at density 3 that is 48 px on each
		// side, against 24 px top and bottom.
		search.setPadding(padding * 2, padding, padding * 2, padding);
		root.addView(search);
	}

	public View getRoot() {
		return root;
	}
}
