/*
 * Adapts a list of tool groups to a ListView, one row per group. getView asks createHolder for a
 * ScrollAdCard when the group key marks a tool group, reusing the card stored in a recycled view's
 * tag. Any other group gets a zero-height placeholder.
 */
package cn.ralvitor.ecalendar.tools.find;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ToolAdapter extends BaseAdapter {

	private Activity activity;
    private ListView listView;

	/**
	 * 需要显示的分组
	 */
	private ArrayList<ToolGroup> groups = new ArrayList<>();

	public ToolAdapter(Activity context,ListView listView) {
		activity = context;
        this.listView = listView;
	}

    /**
     * Copies the groups, so later edits to the caller's list are not seen; no change notification
     * is sent here.
     */
    public void setGroups(ArrayList<ToolGroup> groups) {
        this.groups.clear();
        this.groups.addAll(groups);
    }

    @Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Positions past the end return the recycled view unchanged.
		if (position >= getCount())
			return convertView;
		// A failure while binding is printed, and the row falls back to the recycled view, which
		// may be null.
		try {
			FindCardBase holder = createHolder(position, convertView, groups.get(position));
			if (holder != null) {
				convertView = holder.getCardView();
			} else {
				// Groups without a card reuse a recycled placeholder view if one is given. Otherwise
				// they get a zero-height TextView that takes no space.
				if (convertView != null && !(convertView.getTag() instanceof ScrollAdCard))
					return convertView;
				TextView textView = new TextView(activity);
				convertView = textView;
				// 高度设为0
				textView.setHeight(0);
			}
		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
		return convertView;
	}

	/**
	 * 根据group生成对应的数据holder
	 */
	public FindCardBase createHolder(int position, View convertView, ToolGroup group) {
		// Uses the same key rule as FindToolManager.refresh, so keys such as normal_welfare or
		// ads_big_pic get no card and return null.
		if (group != null) {
			if (TextUtils.equals(group.key, "user_normal_tool") || TextUtils.equals(group.key, "user_fortune_calculation") ||
			    (!TextUtils.isEmpty(group.key) && (group.key.startsWith("user_") || group.key.startsWith("find_game")))) {
				FindCardBase holder;
				if (convertView != null && convertView.getTag() instanceof ScrollAdCard) {
					holder = (ScrollAdCard) convertView.getTag();
				} else {
					holder = new ScrollAdCard(activity,listView);
				}
				// The card is rebound on every call and given a one-based index.
				holder.bindCard(group, position + 1);
				return holder;
			}
		}
		return null;
	}
}
