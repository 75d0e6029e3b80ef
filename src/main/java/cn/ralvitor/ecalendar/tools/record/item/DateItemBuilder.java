/*
 * Builds the header row placed above groups of records, reusing convertView through the
 * ItemViewHolder kept in its tag. The row shows a fixed label for starred records, the recent
 * string for recent ones, or the start year and month otherwise. Notebook mode chooses the layout
 * and hides the divider.
 */
package cn.ralvitor.ecalendar.tools.record.item;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

public class DateItemBuilder extends RecordItemBuilder {

    private boolean isNoteBookMode;

    public DateItemBuilder(boolean isNoteBookMode) {
        this.isNoteBookMode = isNoteBookMode;
    }

    @Override
    public View getItemView(Activity activity, EcalendarTableDataBean bean, BaseAdapter adapter, View convertView,
                            boolean loading, int position) {
        // A new view is inflated only when none is recycled. The holder stored in its tag spares
        // later binds the findViewById calls.
        if (convertView == null) {
            viewHolder = new RecordItemManager.ItemViewHolder();
            convertView = activity.getLayoutInflater().inflate(
                    isNoteBookMode ? R.layout.item_note_book_date_view : R.layout.view_item_record_date, null);
            viewHolder.dividerView = (ImageView) convertView.findViewById(R.id.iv_divider);
            viewHolder.monthText = (TextView) convertView.findViewById(R.id.tv_month);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RecordItemManager.ItemViewHolder) convertView.getTag();
        }
        // star 1 takes precedence over isRecent and the date, though notebook mode still hides the
        // divider in every case.
        if (bean.star == 1) {
            viewHolder.dividerView.setVisibility(View.GONE);
            viewHolder.monthText.setText("加星记事");
        } else {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
            if (bean.isRecent) {
                viewHolder.monthText.setText(R.string.recent);
            } else {
                // The text joins startYear, the year character, CalendarUtils.getChineseMonth of
                // startMonth, and the month character.
                viewHolder.monthText.setText(bean.startYear + "年" + CalendarUtils.getChineseMonth(bean.startMonth) + "月");
            }
        }
        if (isNoteBookMode) {
            viewHolder.dividerView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
