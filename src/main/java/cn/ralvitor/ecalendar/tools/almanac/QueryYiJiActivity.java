/*
 * Builds the lucky-day search screen in code: a pair of 宜/忌 tabs above a four-column grid of
 * activity words. The tabs share one click listener that flips isYi and recolours both tabs
 * through showTabs. A tap on a word starts ChooseDayActivity with today's date, the word and the
 * current isYi value, so the mode chosen last before the tap is the one passed on.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EFragmentActivity;

import java.util.Calendar;

/**
 * 吉日查询：选“宜”或“忌”和一件事，打开 ChooseDayActivity 列出今天起宜（忌）这件事的日子。
 */
public class QueryYiJiActivity extends EFragmentActivity {

	/**
	 * The grid adapter is backed by this array, so a grid position indexes it directly.
	 */
	static final String[] WORDS = {"嫁娶", "出行", "开市", "入宅", "移徙", "动土", "安葬", "祭祀", "祈福",
			"求医", "交易", "立券", "纳财", "求财", "安床", "栽种", "入学", "会友", "订盟", "纳采", "上任",
			"置产", "开仓", "修造", "词讼"};

	/**
	 * Starts in 宜 mode; showTabs must run after any change to keep the tab colours in step.
	 */
	private boolean isYi = true;
	private TextView yiTab, jiTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		// Padding of 12 dp in pixels is passed to the page builder and reused for the tabs and the
		// grid.
		LinearLayout root = backPage("吉日查询", 0xFFFFFFFF, padding);

		LinearLayout tabs = new LinearLayout(this);
		yiTab = tab("宜", padding);
		jiTab = tab("忌", padding);
		tabs.addView(yiTab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		tabs.addView(jiTab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(tabs);
		View.OnClickListener tabClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any click that is not on the 宜 tab switches to 忌.
				isYi = v == yiTab;
				showTabs();
			}
		};
		yiTab.setOnClickListener(tabClick);
		jiTab.setOnClickListener(tabClick);
		// Paints the initial 宜 selection before any click.
		showTabs();

		GridView grid = new GridView(this);
		grid.setNumColumns(4);
		grid.setPadding(padding, padding, padding, padding);
		grid.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, WORDS));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Calendar today = Calendar.getInstance();
				Intent intent = new Intent(QueryYiJiActivity.this, ChooseDayActivity.class);
				intent.putExtra("year", today.get(Calendar.YEAR));
				// Calendar.MONTH counts from 0, so January is sent as 1.
				intent.putExtra("month", today.get(Calendar.MONTH) + 1);
				intent.putExtra("date", today.get(Calendar.DATE));
				intent.putExtra("selectedYiji", WORDS[position]);
				intent.putExtra("isYi", isYi);
				startActivity(intent);
			}
		});
		// Zero height with weight 1 lets the grid take all space left below the tabs.
		root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}

	private TextView tab(String text, int padding) {
		TextView tab = new TextView(this);
		tab.setText(text);
		tab.setTextSize(17);
		tab.setGravity(Gravity.CENTER);
		tab.setPadding(padding, padding, padding, padding);
		return tab;
	}

	/**
	 * Exactly one tab is painted as active, and the other gets the neutral background with dark
	 * text.
	 */
	private void showTabs() {
		yiTab.setBackgroundColor(isYi ? 0xFF4A923E : 0xFFEEEEEE);
		yiTab.setTextColor(isYi ? 0xFFFFFFFF : 0xFF333333);
		jiTab.setBackgroundColor(isYi ? 0xFFEEEEEE : 0xFFD44429);
		jiTab.setTextColor(isYi ? 0xFF333333 : 0xFFFFFFFF);
	}
}
