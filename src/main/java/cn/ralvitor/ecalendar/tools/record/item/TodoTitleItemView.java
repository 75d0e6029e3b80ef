/*
 * Inflates or reuses a to-do heading row, then binds the bean's title and bottom-line visibility
 * through an ItemViewHolder kept as the view's tag.
 */
package cn.ralvitor.ecalendar.tools.record.item;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.record.item.RecordItemManager.ItemViewHolder;

/**
 * Binds a to-do heading row. The bottom line uses GONE rather than INVISIBLE, so a hidden line
 * frees its space in the row.
 */
public class TodoTitleItemView extends RecordItemBuilder {
	@Override
	public View getItemView(Activity activity, EcalendarTableDataBean bean, BaseAdapter adapter, View convertView, boolean showAll, int position) {
		// With no view to reuse, the layout is inflated once and its two views are looked up and
		// cached in the holder.
		if (convertView == null) {
			viewHolder = new ItemViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.view_item_record_todotitle, null);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.bottomLine = (ImageView) convertView.findViewById(R.id.iv_bottom_line);
			convertView.setTag(viewHolder);
		} else {
			// A recycled view is expected to carry the holder set above, since its tag is cast
			// straight to ItemViewHolder.
			viewHolder = (ItemViewHolder) convertView.getTag();
		}
		// Both values are set on every bind, so a recycled row never keeps the previous heading's
		// text or line state.
		viewHolder.titleText.setText(bean.title);
		viewHolder.bottomLine.setVisibility(bean.showBottomLine ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
