/*
 * Builds a back page with a row of three equal-width tabs over a scrolling CalendarCalculateView.
 * Each tab carries its 1-based type. selectTab tells the calculate view which panel to show and
 * recolours every tab, so the tab strip and the panel change together. The first tab is selected
 * when the page opens.
 */
package cn.ralvitor.ecalendar.tools.calculate;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EFragmentActivity;

/**
 * 日期计算器：三个页签（日期间隔、日期推算、阴阳历转换）切换 CalendarCalculateView 的面板。
 */
public class CalculateActivity extends EFragmentActivity {

	private static final String[] TABS = {"日期间隔", "日期推算", "阴阳历转换"};
	private final TextView[] tabViews = new TextView[TABS.length];
	private CalendarCalculateView calculateView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		LinearLayout root = backPage("日期计算", 0xFFFFFFFF, padding);
		LinearLayout tabs = new LinearLayout(this);
		for (int i = 0; i < TABS.length; i++) {
			// Types start at 1, so the tabs map to 1, 2 and 3 in TABS order; these are the values
			// showPanel receives.
			final int type = i + 1;
			tabViews[i] = new TextView(this);
			tabViews[i].setText(TABS[i]);
			tabViews[i].setGravity(Gravity.CENTER);
			tabViews[i].setPadding(0, padding, 0, padding);
			tabViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(type);
				}
			});
			// A width of 0 with weight 1 splits the row evenly across the three tabs.
			tabs.addView(tabViews[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		root.addView(tabs);
		calculateView = new CalendarCalculateView(this);
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(calculateView.getView());
		root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		selectTab(1);
	}

	private void selectTab(int type) {
		calculateView.showPanel(type);
		for (int i = 0; i < tabViews.length; i++) {
			// E.g. type 2 marks only index 1 as selected, white on red, and the other two tabs
			// turn dark on grey.
			boolean selected = i + 1 == type;
			tabViews[i].setTextColor(selected ? 0xFFFFFFFF : 0xFF333333);
			tabViews[i].setBackgroundColor(selected ? 0xFFE04D31 : 0xFFEEEEEE);
		}
	}
}
