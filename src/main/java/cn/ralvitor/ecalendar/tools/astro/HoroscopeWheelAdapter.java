package cn.ralvitor.ecalendar.tools.astro;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.tools.astro.wheelview.WheelAdapter;

/**
 * Wheel of the twelve signs for the pairing page: each row shows a sign and its dates; the row
 * under the selection band is drawn dark, the others light.
 */
public class HoroscopeWheelAdapter extends WheelAdapter {

	private final Context context;
	private String[] names = new String[0];
	private String[] dates = new String[0];
	private int selected = -1;

	public HoroscopeWheelAdapter(Context context) {
		this.context = context;
	}

	public void setData(String[] names, String[] dates) {
		this.names = names;
		this.dates = dates;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return names.length == 0 ? 0 : REPEAT * names.length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		row.setPadding(padding, padding, padding, padding);
		row.setGravity(Gravity.CENTER);
		int index = position % names.length;
		row.setText(names[index] + (index < dates.length ? "  " + dates[index] : ""));
		row.setTextColor(position == selected ? 0xFF333333 : 0xFFAAAAAA);
		return row;
	}

	@Override
	public void onItemSelected(int position) {
		selected = position;
		notifyDataSetChanged();
	}
}
