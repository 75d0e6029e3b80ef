/*
 * Shows a loading line above a list, then starts a worker thread that calls WishApi.loadWishPage.
 * The callback hands the result to the UI thread, which rebuilds the rows list that backs the
 * ArrayAdapter and then notifies it; a failure only changes the state line. rows is changed only
 * inside runOnUiThread, where the adapter also reads it.
 */
package cn.ralvitor.ecalendar.tools.astro.wishing;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.remind.ResultCallback;

import java.util.ArrayList;

/**
 * 我的花园：我许下的愿望，每个一行，带花的等级和成长进度。
 */
public class WishingGardenMineActivity extends EFragmentActivity {

	private final ArrayList<String> rows = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private TextView stateText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int padding = (int) (14 * getResources().getDisplayMetrics().density);
		LinearLayout root = backPage("我的花园", 0xFFFFFFFF, padding);
		stateText = new TextView(this);
		stateText.setPadding(padding, 0, padding, 0);
		stateText.setText("加载中…");
		root.addView(stateText);
		ListView listView = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
		listView.setAdapter(adapter);
		// A height of 0 with weight 1 lets the list fill whatever space the back bar and the state
		// line leave.
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		load();
	}

	private void load() {
		final WishApi wishApi = new WishApi(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Both callbacks post their view changes through runOnUiThread, so views are
				// touched on the UI thread whichever thread calls them.
				wishApi.loadWishPage(new ResultCallback() {
					@Override
					public void onSuccess(Object obj) {
						// The result must be a WishPage for this cast to hold.
						final WishPage page = (WishPage) obj;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								rows.clear();
								for (WishItem item : page.items) {
									// Each row is the text, a newline, then level and progress;
									// e.g. level 2 with progress 30 of target 100 shows "2级
									// 30/100".
									rows.add(item.content + "\n" + item.level + "级  " + item.levelProgress + "/" + item.levelTarget);
								}
								// The state line is cleared when rows exist, and shows the
								// never-wished text when the page has no items.
								stateText.setText(rows.isEmpty() ? "还没有许过愿" : "");
								adapter.notifyDataSetChanged();
							}
						});
					}

					@Override
					public void onFail(String msg) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								stateText.setText("加载失败，请稍后再试");
							}
						});
					}
				}, 1, null);
			}
		}).start();
	}
}
