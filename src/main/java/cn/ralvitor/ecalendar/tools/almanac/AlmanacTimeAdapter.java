/*
 * Adapts a list of AlmanacBean time slots to rows of the time_yiji_view layout. Each row shows the
 * slot's lunar date, time, chong, zhuShen, yi and ji values and a luck icon. The row at the
 * position given to the constructor is highlighted with a light background and the theme color,
 * and that position is fixed for the adapter's life.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.AlmanacBean;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.ViewHolder;
import cn.ralvitor.ecalendar.play.R;

import java.util.ArrayList;

public class AlmanacTimeAdapter extends BaseAdapter {

	public AlmanacTimeAdapter(Activity activity, int pos) {
		this.activity = activity;
		this.selectedPosition = pos;
	}

	private ArrayList<AlmanacBean> items = new ArrayList<AlmanacBean>();

	private Activity activity;

	private int selectedPosition;

	/**
	 * Copies the given items into the adapter's own list, replacing the old ones. It does not
	 * notify observers, so the caller must call notifyDataSetChanged for a shown list to update.
	 */
	public void setItems(ArrayList<AlmanacBean> items) {
		this.items.clear();
		this.items.addAll(items);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup viewgroup) {
		// Any exception while binding is caught and printed, and whatever view exists at that
		// point is still returned.
		try {
			ViewHolder holder = ViewHolder.obtain(activity, view, R.layout.time_yiji_view);
			view = holder.getRootView();
			LinearLayout rowLayout = (LinearLayout) holder.findView(R.id.linearLayout);
			ETAlmanacTextView tv_nongil = (ETAlmanacTextView) holder.findView(R.id.tv_time_nong);
			ImageView iv_ji_xiong = (ImageView) holder.findView(R.id.iv_ji_xiong);
			TextView tv_shicha = (TextView) holder.findView(R.id.tv_time);
			TextView tv_yuechu = (TextView) holder.findView(R.id.tv_chong);
			TextView tv_jieshen = (TextView) holder.findView(R.id.tv_zhushen);
			TextView tv_yi = (TextView) holder.findView(R.id.tx_yi);
			TextView tv_ji = (TextView) holder.findView(R.id.tx_ji);
			final AlmanacBean al = (AlmanacBean) this.getItem(pos);
			tv_nongil.setText(al.lunarDate);

			// Only luckType 1 gets the ji icon; every other value, including 0, shows the xiong
			// icon.
			if (al.luckType == 1) {
				iv_ji_xiong.setImageResource(R.drawable.ic_almanac_ji);
			} else {
				iv_ji_xiong.setImageResource(R.drawable.ic_almanac_xiong);
			}
			tv_nongil.setText(al.lunarDate);
			tv_shicha.setText(al.time);
			tv_yuechu.setText(al.chong);
			tv_jieshen.setText(al.zhuShen);
			tv_yi.setText(al.yi);
			tv_ji.setText(al.ji);

			if (selectedPosition == pos) {
				rowLayout.setBackgroundColor(Color.parseColor("#f9f7f3"));
				tv_nongil.setTextColor(ThemeColors.themeColor);
				tv_shicha.setTextColor(ThemeColors.themeColor);
				tv_yuechu.setTextColor(ThemeColors.themeColor);
			} else {
				// Unselected rows must reset the background and all three text colors, because
				// rows are recycled and may have been the highlighted one.
				rowLayout.setBackgroundColor(Color.WHITE);
				tv_nongil.setTextColor(activity.getResources().getColor(R.color.gray5));
				tv_shicha.setTextColor(activity.getResources().getColor(R.color.gray2));
				tv_yuechu.setTextColor(activity.getResources().getColor(R.color.gray2));
			}

		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}

		return view;
	}

}
