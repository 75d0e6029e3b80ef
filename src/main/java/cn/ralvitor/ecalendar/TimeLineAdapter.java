/*
 * Binds a list of LifeItem entries to list rows by their type field. Type 0 gets a zero-height
 * spacer, type 2 an almanac and weather card, and type 12 a notice view, each kept in the row's
 * tag for reuse. The card bound most recently is held in weekCard. The setter methods forward
 * display changes to it and do nothing until a card has been bound.
 */
package cn.ralvitor.ecalendar;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralvitor.ecalendar.tools.life.LifeItem;
import cn.ralvitor.ecalendar.tools.life.LifeJiliNoticeView;
import cn.ralvitor.ecalendar.tools.life.LifeTimeLineAlmanacWeatherCard;

import java.util.ArrayList;

import org.json.JSONObject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class TimeLineAdapter extends BaseAdapter {

	private ArrayList<LifeItem> items = new ArrayList<>();
	private final Activity activity;
	// 黄历天气卡片，保存引用以便刷新
	private LifeTimeLineAlmanacWeatherCard weekCard;

	public TimeLineAdapter(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Copies into the adapter's own list; it does not notify observers itself.
	 */
	public void setItems(ArrayList<LifeItem> list) {
		items.clear();
		items.addAll(list);
	}
	
	@Override
	public int getCount() {
		return items == null?0:items.size();
	}

	@Override
	public int getViewTypeCount() {
		// Every item type must be below 24, because the list's view recycler is indexed by type.
		return 24;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		LifeItem item = items.get(position);
		return item.type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(position >= items.size() ){
			return convertView;
		}
		try {
			int tag = getItemViewType(position);
			switch (tag) {
				case 0:
					if(convertView == null){
						TextView v = new TextView(activity);
						v.setHeight(0);
						convertView = v;
					}
					break;
				case 2:
					LifeTimeLineAlmanacWeatherCard card;
					if (convertView == null) {
						card = new LifeTimeLineAlmanacWeatherCard(activity, true);
						convertView = card;
						convertView.setTag(card);
					} else {
						card = (LifeTimeLineAlmanacWeatherCard) convertView.getTag();
					}
					card.setData((JSONObject) items.get(position).data);
					// Replaced each time a type-2 row binds, so the forwarding methods act on the
					// last card bound.
					weekCard = card;
					break;
				case 12:
					LifeJiliNoticeView jiliNoticeView;
					if(convertView == null){
						jiliNoticeView = new LifeJiliNoticeView(activity);
						convertView = jiliNoticeView.getRoot();
						convertView.setTag(jiliNoticeView);
					}else{
						jiliNoticeView = (LifeJiliNoticeView) convertView.getTag();
					}
					jiliNoticeView.setDataToView((ArrayList) items.get(position).data);
					break;
				default:
					break;
			}
		} catch (Exception e) {
			// A failed data cast or view setup is logged, and the view built so far is returned
			// instead of the exception reaching the list.
			ThrowableExtension.printStackTrace(e);
		}
		return convertView;
	}
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// The superclass observable throws on a null observer, so null is ignored here.
		if (observer != null)
			super.unregisterDataSetObserver(observer);
	}

	public void recycle() {
		if (weekCard != null) {
			weekCard.refreshTextColor();
		}
	}

	public void setExpanded(boolean isExpanded) {
		if (weekCard != null) {
			weekCard.refreshAdVisibility(isExpanded);
		}
	}

	public void setCalendarMode(int mode) {
		if (weekCard != null) {
			weekCard.setCalendarMode(mode);
		}
	}

	public void setPosition(int position) {
		if (weekCard != null) {
			weekCard.setAstroIndex(position, false);
		}
	}

	public void setYiFilter(String item) {
		if (weekCard != null) {
			weekCard.setCurrentYiFilter(item);
		}
	}
	
}
