/*
 * Drives a ListView of life cards from LifeItemBean entries. Each entry's viewType is mapped
 * through LifeMonthHelper.adjustMonth to pick one of two item views, LifeAdItemView or
 * CardItemView. Each is created once per recycled row, kept in the row's tag, and then bound with
 * the item, its position and ad-tracking info.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ralvitor.ecalendar.tools.life.LifeAdItemView;
import cn.ralvitor.ecalendar.tools.life.CardItemView;
import cn.ralvitor.ecalendar.tools.life.LifeAdItemView;
import cn.ralvitor.ecalendar.tools.life.CardItemView;
import cn.ralvitor.ecalendar.tools.life.LifeAdItemView;
import cn.ralvitor.ecalendar.tools.life.LifeMonthHelper;
import cn.ralvitor.ecalendar.tools.life.bean.LifeItemBean;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

public class LifeListAdapter extends BaseAdapter {
	protected Activity activity;

	protected ArrayList<LifeItemBean> items = new ArrayList<LifeItemBean>();

	public LifeListAdapter(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Stores the caller's list without copying and does not call notifyDataSetChanged, so the
	 * caller must do that to redraw.
	 */
	public void setItems(ArrayList<LifeItemBean> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// ListView sizes its recycling pools from this count, so every bean.viewType must fall
		// between 0 and 23.
		return 24;
	}

	@Override
	public int getItemViewType(int position) {
		LifeItemBean bean = items.get(position);
		return bean.viewType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			LifeItemBean item = (LifeItemBean) getItem(position);
			int viewType = getItemViewType(position);
			// Adjusted values other than 7, 8, 10, 11 and 17 return convertView unchanged.
			switch (LifeMonthHelper.adjustMonth(viewType)) {
			case 7:
				LifeAdItemView adItemView;
				// A recycled row holds its view object in the tag; the cast works because ListView
				// reuses rows only within the same view type.
				if (convertView == null) {
					adItemView = new LifeAdItemView(activity, 4);
					convertView = adItemView.getView();
					convertView.setTag(adItemView);
				} else {
					adItemView = (LifeAdItemView) convertView.getTag();
				}
				adItemView.bindItem(item, position, 13);
				adItemView.setAdInfo(item.adId, "-1.3." + (position + 1), "");
				break;
			case 10:
				LifeAdItemView linkHolder;
				if (convertView == null) {
					linkHolder = new LifeAdItemView(activity, 4);
					convertView = linkHolder.getView();
					convertView.setTag(linkHolder);
				} else {
					linkHolder = (LifeAdItemView) convertView.getTag();
				}
				// This case sets ad info before binding and uses the bare position number with no
				// "-1.3." prefix, unlike the other cases.
				linkHolder.setAdInfo(item.adId, "" + (position + 1), "");
				linkHolder.bindItem(item, position, 13);
				break;
			case 8:
				CardItemView cardHolder;
				if (convertView == null) {
					cardHolder = new CardItemView(activity, 4);
					convertView = cardHolder.getView();
					convertView.setTag(cardHolder);
				} else {
					cardHolder = (CardItemView) convertView.getTag();
				}
				cardHolder.bindItem(item, position, 13);
				cardHolder.setAdInfo(item.adId, "-1.3." + (position + 1), "");

				break;
			case 11:
				CardItemView itemView;
				if (convertView == null) {
					// Built with the three-argument constructor, and uses showAdInfo instead of
					// setAdInfo.
					itemView = new CardItemView(activity, 1, 4);
					convertView = itemView.getView();
					convertView.setTag(itemView);
				} else {
					itemView = (CardItemView) convertView.getTag();
				}
				itemView.bindItem(item, position, 13);
				itemView.showAdInfo(item.adId, "-1.3." + (position + 1), "");
				break;
			case 17:
				LifeAdItemView lifeAdItemView;
				if (convertView == null) {
					lifeAdItemView = new LifeAdItemView(activity, 4);
					// The row view comes from getRootView here, not getView as in the other
					// LifeAdItemView cases.
					convertView = lifeAdItemView.getRootView();
					convertView.setTag(lifeAdItemView);
				} else {
					lifeAdItemView = (LifeAdItemView) convertView.getTag();
				}
				lifeAdItemView.bindItem(item, position, 13);
				lifeAdItemView.setAdInfo(item.adId, "-1.3." + (position + 1), "");
				break;

			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return convertView;
	}

}
