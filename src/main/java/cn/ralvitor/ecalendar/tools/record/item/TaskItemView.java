/*
 * Binds a task record to a compact row with date, clock time, ring icon and text. When the bean
 * carries a nextOccurrence array, its first element is used as a day offset and picks relative
 * wording. Otherwise, or for offsets of 8 or more, the next date is formatted as a Gregorian or
 * converted lunar month-day. Both date helpers write into the shared dateText field, which
 * getItemView reads right after calling them.
 */
package cn.ralvitor.ecalendar.tools.record.item;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.record.item.RecordItemManager.ItemViewHolder;

public class TaskItemView extends RecordItemBuilder {
	private String dateText = "";

	@Override
	public View getItemView(Activity activity, EcalendarTableDataBean bean, BaseAdapter adapter, View convertView, boolean showAll, int position) {
		if (convertView == null) {
			viewHolder = new ItemViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.view_item_record_task, null);
			viewHolder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.clockText = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.ringIcon = (ImageView) convertView.findViewById(R.id.iv_ring);
			viewHolder.bottomLine = (ImageView) convertView.findViewById(R.id.iv_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ItemViewHolder) convertView.getTag();
		}

		if(bean.nextOccurrence != null){
			setRelativeDateText(bean.nextOccurrence[0], bean.nextYear, bean.nextMonth, bean.nextDate, bean.isNormal);
		}else{
			setDateText(bean.nextYear, bean.nextMonth, bean.nextDate, bean.isNormal);
		}
		viewHolder.dateText.setText(dateText);
		viewHolder.clockText.setText(CalendarUtils.formatTime(bean.nextHour, bean.nextMinute));
		// isRing 0 shows the disabled alert icon and any other value shows the enabled one.
		viewHolder.ringIcon.setImageResource(bean.isRing == 0 ? R.drawable.icon_alerts_disable : R.drawable.icon_alerts_able);
		// A null or empty note falls back to the title.
		if (TextUtils.isEmpty(bean.note)) {
			viewHolder.contentText.setText(bean.title);
		} else {
			viewHolder.contentText.setText(bean.note);
		}
		viewHolder.bottomLine.setVisibility(bean.showBottomLine?View.VISIBLE:View.INVISIBLE);

		return convertView;
	}

	/**
	 * The year is used only by the lunar conversion. isNormal 1 formats the Gregorian month and
	 * day in style 1; otherwise elements 1 and 2 of the converted result are formatted in style 0.
	 */
	private void setDateText(int year, int month, int date, int isNormal){
		if (isNormal == 1) {
			dateText = CalendarUtils.formatMonthDay(month, date, 1);
		} else {
			CnNongLiManager nonli = new CnNongLiManager();
			long[] calendar = nonli.calGongliToNongli(year, month, date);
			dateText = CalendarUtils.formatMonthDay((int)calendar[1], (int)calendar[2], 0);
		}
	}

	// Within a week the date is shown relative to today, otherwise as a full date
	private void setRelativeDateText(int dayOffset, int year, int month, int date, int isNormal){
		// Offset 0 and 1 use fixed strings. Any other offset below 8, including negatives, is the
		// number followed by the tianhou string, so 5 gives "5" plus that text. An offset of 8 or
		// more falls back to the full date.
		switch(dayOffset){
			case 0:
				dateText = ApplicationManager.appContext.getString(R.string.today);
				break;
			case 1: 
				dateText = ApplicationManager.appContext.getString(R.string.tomorrow);
				break;
			default:
				if(dayOffset<8){
					dateText = dayOffset+ApplicationManager.appContext.getString(R.string.tianhou);
				}else{
					setDateText(year, month, date, isNormal);
				}
				break;
		}
	}
}
