/*
 * Binds a record that may carry a picture into the with-picture row layout, reusing views through
 * the inherited viewHolder. The type icon and the notice or future-notice area are chosen first.
 * Title and content are then filled by lineType, and the creation time is shown. For lineType 1
 * and 8 the place name, picture count and first image follow. The date text used by the time and
 * notice labels comes from a local formatLunarDate that formats the stored numbers directly,
 * without lunar conversion, and marks unknown parts.
 */
package cn.ralvitor.ecalendar.tools.record.item;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataRecordBean;
import cn.ralvitor.ecalendar.tools.record.item.RecordItemManager.ItemViewHolder;

public class PicNoteItemView extends RecordItemBuilder {
	private boolean hasPicture = false;
	/**
	 * Shared across binds; the notice label shows whatever value is left here after the dateMode
	 * branches.
	 */
	private String dateText = "";

	@Override
	public View getItemView(Activity activity, EcalendarTableDataBean bean, BaseAdapter adapter, View convertView, boolean showAll, int position) {
		if (convertView == null) {
			viewHolder = new ItemViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.view_item_record_withpic, null);
			viewHolder.viewGroup = (ViewGroup) convertView.findViewById(R.id.viewGroup);
			viewHolder.typeIcon = (ImageView) convertView.findViewById(R.id.imageView_type);
			viewHolder.cellView = convertView.findViewById(R.id.cell_view);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.bottomLine = (ImageView) convertView.findViewById(R.id.iv_bottom_line);
			viewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.noticeTimeText = (TextView) convertView.findViewById(R.id.tv_notice_time);
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.textView_time1);
			viewHolder.picView = (ETNetworkImageView) convertView.findViewById(R.id.iv_pic);
			viewHolder.addressText = (TextView) convertView.findViewById(R.id.tv_address);
			viewHolder.picNumText = (TextView) convertView.findViewById(R.id.tv_pic_num);
			viewHolder.picNumLayout = (LinearLayout) convertView.findViewById(R.id.ll_imageNum);
			viewHolder.noticeTimeLayout = (LinearLayout) convertView.findViewById(R.id.ll_notice_time);
			viewHolder.futureNoticeLayout = (LinearLayout) convertView.findViewById(R.id.ll_future_notice_area);
			viewHolder.picArea = (FrameLayout) convertView.findViewById(R.id.fl_iv_area);
			viewHolder.addressLayout = (LinearLayout) convertView.findViewById(R.id.ll_address);
			viewHolder.createTimeText = (TextView) convertView.findViewById(R.id.tv_create_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ItemViewHolder) convertView.getTag();
		}
		// lineType 1 never shows the type icon; other types show it only when isRing is non-zero.
		if (bean.lineType == 1) {
			viewHolder.typeIcon.setVisibility(View.GONE);
		} else {
			viewHolder.typeIcon.setVisibility(bean.isRing == 0 ? View.GONE : View.VISIBLE);
		}

		// Exactly one of the notice-time and future-notice areas is visible, chosen by
		// isFutureNotice.
		viewHolder.noticeTimeLayout.setVisibility(bean.isFutureNotice ? View.GONE : View.VISIBLE);
		viewHolder.futureNoticeLayout.setVisibility(bean.isFutureNotice ? View.VISIBLE : View.GONE);

		// No trimming here, so whitespace-only text counts as present. The content line shows
		// title only when both extraText and title are non-empty, and note always fills the title
		// view.
		if (bean.lineType == 1) {
			if (TextUtils.isEmpty(bean.extraText)) {
				viewHolder.contentText.setVisibility(View.GONE);
			} else {
				viewHolder.contentText.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(bean.title)) {
					viewHolder.contentText.setVisibility(View.GONE);
				}
			}
			viewHolder.contentText.setText(bean.title);
			viewHolder.titleText.setText(bean.note);
		} else if (bean.lineType == 8) {
			// A blank title promotes the note to the title line; otherwise title and note fill the
			// title and content lines.
			if (TextUtils.isEmpty(bean.title.trim())) {
				viewHolder.titleText.setText(bean.note);
				viewHolder.contentText.setVisibility(View.GONE);
			} else {
				viewHolder.titleText.setText(bean.title);
				viewHolder.contentText.setVisibility(View.VISIBLE);
				viewHolder.contentText.setText(bean.note);
			}
		} else {
			viewHolder.titleText.setText(bean.title);
			viewHolder.contentText.setVisibility(View.GONE);
		}

		if (bean.createTime <= 0) {
			viewHolder.createTimeText.setVisibility(View.GONE);
		} else {
			viewHolder.createTimeText.setVisibility(View.VISIBLE);
			viewHolder.createTimeText.setText(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault()).format(new java.util.Date(bean.createTime)));
		}

		viewHolder.bottomLine.setVisibility(bean.showBottomLine?View.VISIBLE:View.GONE);

		// The address is hidden by default and shown only for a lineType 1 or 8 record with a
		// non-empty place name.
		viewHolder.addressLayout.setVisibility(View.GONE);
		hasPicture = (bean.lineType==8) || (bean.lineType==1);
		viewHolder.picArea.setVisibility(hasPicture?View.VISIBLE:View.GONE);
		if (hasPicture && ((bean.lineType==8) || (bean.lineType==1))) {
			EcalendarTableDataRecordBean recordBean = (EcalendarTableDataRecordBean) bean;
			if (!TextUtils.isEmpty(recordBean.getPlaceName())) {
				viewHolder.addressLayout.setVisibility(View.VISIBLE);
				viewHolder.addressText.setText(recordBean.getPlaceName());
			}
			// The count badge appears for two or more pictures. The area is hidden when there is
			// no recordData or no first image path.
			if (recordBean.recordData!=null) {
				int imageCount = recordBean.getPicCount();
				if (imageCount > 1) {
					viewHolder.picNumLayout.setVisibility(View.VISIBLE);
					viewHolder.picNumText.setText(imageCount + "");
				} else {
					viewHolder.picNumLayout.setVisibility(View.GONE);
				}
				String picUrl = recordBean.getFirstImagePath();
				if(TextUtils.isEmpty(picUrl)){
					viewHolder.picArea.setVisibility(View.GONE);
				}else{
					viewHolder.picArea.setVisibility(View.VISIBLE);
					viewHolder.picView.loadImage(picUrl, -1);
				}
			}else{
				viewHolder.picArea.setVisibility(View.GONE);
			}
		}

		// Only dateMode 0 also writes the date into timeText. Mode 1 gets a fixed list background,
		// while 0 and 2 use cellStyle.
		if (bean.dateMode == 0) {
			dateText = formatLunarDate(bean.nextYear, bean.nextMonth, bean.nextDate, bean.nextHour, bean.nextMinute, bean.isNormal);
			viewHolder.timeText.setText(dateText);
			applyItemBackground(viewHolder.viewGroup, viewHolder.cellView, bean.cellStyle);
		} else if (bean.dateMode == 1) {
			dateText = formatLunarDate(bean.startYear, bean.startMonth, bean.startDate, bean.startHour, bean.startMinute, bean.isNormal);
			viewHolder.cellView.setBackgroundResource(R.drawable.selector_list_bg);
		} else if (bean.dateMode == 2) {
			dateText = formatLunarDate(bean.startYear, bean.startMonth, bean.startDate, bean.startHour, bean.startMinute, bean.isNormal);
			applyItemBackground(viewHolder.viewGroup, viewHolder.cellView, bean.cellStyle);
		}
		
		viewHolder.noticeTimeText.setText(dateText);
		// The final bottom-line visibility depends only on cellStyle: 2 makes it invisible and any
		// other value makes it visible.
		if(bean.cellStyle == 2){
			viewHolder.bottomLine.setVisibility(View.INVISIBLE);
		}else {
			viewHolder.bottomLine.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * A zero year, month or day counts as unknown. With year 0 only month and day are joined, as
	 * formatTwoDigits(3) + "-" + formatTwoDigits(7), and a zero month or day is not replaced.
	 * Otherwise the year is kept and each zero part becomes "?", so year 2020, month 0, day 7
	 * gives "2020-?-" followed by the formatted 7. A complete date gives month-day in style 1 or 0
	 * by isNormal, plus the time.
	 */
	private String formatLunarDate(int y, int m, int d, int hour, int minute, int isNormal) {
		// Incomplete dates: unknown month or day is shown as "?"
		if (y==0 || m==0 || d==0) {
			if (y==0) {
				dateText = (CalendarUtils.formatTwoDigits(m) + "-" + CalendarUtils.formatTwoDigits(d));
			}else {
				dateText = (y + "-" + (m==0?"?":CalendarUtils.formatTwoDigits(m)) + "-" + (d==0?"?":CalendarUtils.formatTwoDigits(d)));
			}
		}else {
			if (isNormal == 1) {
				dateText = (CalendarUtils.formatMonthDay(m, d, 1) + " " + CalendarUtils.formatTime(hour, minute));
			} else {
				dateText = (CalendarUtils.formatMonthDay(m, d, 0) + " " + CalendarUtils.formatTime(hour, minute));
			}
		}
		return dateText;
	}
}
