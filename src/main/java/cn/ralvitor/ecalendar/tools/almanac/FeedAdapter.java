/*
 * Lists LifeItemBean articles in a ListView, building each row as an ETADLayout that wraps a
 * vertical title-and-description block. Rows are recycled: getView builds the view tree only when
 * convertView is not already an ETADLayout, then rebinds the texts and the click handler for the
 * current position. A tap hands the item to the row's openLifeItem.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.bean.LifeItemBean;

import java.util.ArrayList;

/**
 * Rows of the almanac news feed: each shows the article's title and description and opens the
 * article when tapped.
 */
public class FeedAdapter extends BaseAdapter {

	private final Activity activity;
	/**
	 * Holds the adapter's own copy, so later changes to the caller's list do not show through.
	 */
	private ArrayList<LifeItemBean> items = new ArrayList<LifeItemBean>();

	public FeedAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setData(ArrayList<LifeItemBean> items) {
		// Copies the list and does not notify observers; the caller refreshes the list view after
		// this.
		this.items = new ArrayList<LifeItemBean>(items);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public LifeItemBean getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ETADLayout row;
		if (convertView instanceof ETADLayout) {
			row = (ETADLayout) convertView;
		} else {
			row = new ETADLayout(activity);
			// Padding of 14 dp in pixels, e.g. 42 px at density 3.
			int padding = (int) (14 * activity.getResources().getDisplayMetrics().density);
			LinearLayout content = new LinearLayout(activity);
			content.setOrientation(LinearLayout.VERTICAL);
			content.setPadding(padding, padding, padding, padding);
			TextView title = new TextView(activity);
			title.setTextSize(16);
			title.setTextColor(0xFF333333);
			content.addView(title);
			TextView desc = new TextView(activity);
			desc.setTextColor(0xFF888888);
			desc.setMaxLines(2);
			content.addView(desc);
			row.addView(content);
		}
		final LifeItemBean item = items.get(position);
		// Relies on the structure built above: child 0 is the content layout, whose children 0 and
		// 1 are the title and description.
		LinearLayout content = (LinearLayout) row.getChildAt(0);
		((TextView) content.getChildAt(0)).setText(item.title);
		((TextView) content.getChildAt(1)).setText(item.description);
		// A new listener is set on every bind so a recycled row opens the item now at its
		// position, not the one it showed before.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				row.openLifeItem(item);
			}
		});
		return row;
	}
}
