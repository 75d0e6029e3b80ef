/*
 * Feeds a grid with one cell per AlmanacItem. Each cell is built in code as an ETADLayout that
 * wraps a vertical icon-and-title column, and any recycled ETADLayout is reused. A cell shows its
 * item's defaultIcon resource and title; when the item has an ad, that ad supplies the event
 * parameters and is opened on tap. style only changes the icon size.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;

import java.util.ArrayList;

/**
 * Grid adapter for almanac tool icons: each cell shows the icon and title of one item and opens
 * its ad when tapped. style 1 is the almanac grid, style 2 the fortune grid (larger icons).
 */
public class AlmanacItemAdapter extends BaseAdapter {

	private final Context context;
	private final int style;
	private ArrayList<AlmanacItem> items = new ArrayList<AlmanacItem>();

	public AlmanacItemAdapter(Context context, int style) {
		this.context = context;
		this.style = style;
	}

	public void setData(ArrayList<AlmanacItem> list) {
		// Null becomes an empty list so getCount never fails. The given list is kept as is, so
		// later changes to it appear only after another setData call refreshes the grid.
		items = list == null ? new ArrayList<AlmanacItem>() : list;
		notifyDataSetChanged();
	}

	public void setItems(ArrayList<AlmanacItem> list) {
		setData(list);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public AlmanacItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ETADLayout cell;
		// A recycled cell is expected to have the layout built below: child 0 is a LinearLayout
		// holding an ImageView and then a TextView.
		if (convertView instanceof ETADLayout) {
			cell = (ETADLayout) convertView;
		} else {
			cell = new ETADLayout(context);
			LinearLayout content = new LinearLayout(context);
			content.setOrientation(LinearLayout.VERTICAL);
			content.setGravity(Gravity.CENTER_HORIZONTAL);
			// Style 2 gets 44 dp icons; every other style gets 36 dp.
			int size = CalendarUtils.dipToPx(context, style == 2 ? 44 : 36);
			ImageView icon = new ImageView(context);
			content.addView(icon, new LinearLayout.LayoutParams(size, size));
			TextView title = new TextView(context);
			title.setTextSize(13);
			title.setGravity(Gravity.CENTER);
			content.addView(title);
			cell.addView(content);
		}
		final AlmanacItem item = items.get(position);
		LinearLayout content = (LinearLayout) cell.getChildAt(0);
		((ImageView) content.getChildAt(0)).setImageResource(item.defaultIcon);
		((TextView) content.getChildAt(1)).setText(item.title);
		if (item.ad != null) {
			// Event parameters are set only for items that have an ad.
			cell.setEventParams(item.ad.adId, 4, 0);
		}
		// Each bind installs a new listener that captures this position's item, replacing the
		// listener from the cell's previous use.
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.ad != null) {
					cell.openAd(item.ad);
				}
			}
		});
		return cell;
	}
}
