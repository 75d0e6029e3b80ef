/*
 * Shows a day's notices as a vertical list of rows, each with a coloured dot or pin icon, a title
 * and a start time. setDataToView sorts the given list in place by start hour and minute, then
 * rebuilds every row from a fresh inflation. Taps and long presses on a row go to one
 * EcalendarItemActions that is created on first use and shared by all rows. A null or empty list
 * only hides the container and leaves the old rows inside it.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.CustomCircleView;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.EcalendarItemActions;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.notebook.NoteTextHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LifeJiliNoticeView extends LinearLayout{
	private LinearLayout listLayout;
	private Activity activity;
	private EcalendarItemActions noticeMenu;
	
	/**
	 * The bordered inner list is the only child. Its padding is 5 dp at the sides and 6 dp at top
	 * and bottom.
	 */
	public LifeJiliNoticeView(Activity act) {
		super(act);
		this.activity = act;
		listLayout = new LinearLayout(act);
		listLayout.setBackgroundResource(R.drawable.shape_f7f7f7_white_stroke);
		listLayout.setOrientation(LinearLayout.VERTICAL);
		addView(listLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		int verticalPadding = CalendarUtils.dipToPx(act,6.0F);
		int horizontalPadding = CalendarUtils.dipToPx(act,5.0F);
		listLayout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
	}
	
	public void setDataToView(ArrayList<EcalendarTableDataBean> list) {
		if (list != null && list.size() > 0) {
			listLayout.setVisibility(VISIBLE);
			// Sorting changes the caller's list. Collections.sort is stable, so notices with the
			// same time keep their input order.
			Collections.sort(list, new NoticeComparator());
			int count = list.size();
			listLayout.removeAllViews();
			for (int i = 0; i < count; i ++) {
				EcalendarTableDataBean bean = list.get(i);
				View noticeItemView = LayoutInflater.from(activity).inflate(R.layout.life_jili_card_notice_item, null);
				LinearLayout contentLayout = (LinearLayout) noticeItemView.findViewById(R.id.ll_root);
				TextView titleView = (TextView) noticeItemView.findViewById(R.id.text_title);
				TextView timeView = (TextView) noticeItemView.findViewById(R.id.text_time);
				ImageView lineView = (ImageView) noticeItemView.findViewById(R.id.imageView_line);
				CustomCircleView colorView = (CustomCircleView) noticeItemView.findViewById(R.id.custom_circle);
				contentLayout.setOnClickListener(new NoticeClickListener(bean, contentLayout));
				contentLayout.setOnLongClickListener(new NoticeLongClickListener(bean));
				ImageView stickyView = (ImageView) noticeItemView.findViewById(R.id.iv_zhiding);
				
				// Line types 0 and 2 take the stored title and fall back to the category name when
				// it is blank. Every other type takes the first field extracted from the note
				// text.
				String noteTitle;
				if (bean.lineType != 2 && bean.lineType != 0) {
					String[] noteString = NoteTextHelper.extractNoteFields(activity, bean, null);
					noteTitle =noteString[0];
				} else{
					noteTitle = bean.title;
					 if (TextUtils.isEmpty(noteTitle.trim())) {
						noteTitle = CalendarUtils.getCategoryName(activity,bean.subCatId);
					}
				}
				
				// Type 2, types 1 and 10, and all other types each get their own colour for the
				// dot and the time. Only types 1 and 10 show the pin icon, and only when star is
				// 1, in place of the dot. Other types keep the layout's default visibility for
				// both, since each row is newly inflated.
				if (bean.lineType == 2) {
					colorView.setRoundColor(activity.getResources().getColor(R.color.color_fb69af));
					timeView.setTextColor(activity.getResources().getColor(R.color.color_fb69af));
				} else if (bean.lineType == 1 || bean.lineType == 10) {
					colorView.setRoundColor(activity.getResources().getColor(R.color.color_d8a26c));
					timeView.setTextColor(activity.getResources().getColor(R.color.color_d8a26c));
					if (bean.star == 1) {
						stickyView.setVisibility(View.VISIBLE);
						colorView.setVisibility(View.GONE);
					} else {
						stickyView.setVisibility(View.GONE);
						colorView.setVisibility(View.VISIBLE);
					}
				} else {
					colorView.setRoundColor(activity.getResources().getColor(R.color.color_ff6060));
					timeView.setTextColor(activity.getResources().getColor(R.color.color_ff6060));
				}
				titleView.setText(noteTitle.trim());
				timeView.setText(CalendarUtils.formatTwoDigits(bean.startHour) + ":" + CalendarUtils.formatTwoDigits(bean.startMinute));
				// The divider under a row is hidden on the last row only.
				if (i == count-1) {
					lineView.setVisibility(GONE);
				} else {
					lineView.setVisibility(VISIBLE);
				}
				listLayout.addView(noticeItemView);
			}
		} else{
			listLayout.setVisibility(GONE);
		}
	}
	
	public View getRoot() {
		return this;
	}
	
	/**
	 * Each listener holds its own bean, so a row always acts on the notice it was built from.
	 */
	class NoticeClickListener implements OnClickListener {
		private EcalendarTableDataBean bean;
		private View view;
		public NoticeClickListener(EcalendarTableDataBean bean, View view) {
			this.bean = bean;
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			if (v == view) {
				if (bean != null) {
					if (noticeMenu == null) {
						noticeMenu = new EcalendarItemActions(activity);
					}
					noticeMenu.onItemClick(bean);
					AdEventTracker.trackEvent("click", -1003L,
							22,
							0, "", "");
				}
			}
		}
	}
	
	class NoticeLongClickListener implements OnLongClickListener {
		private EcalendarTableDataBean bean;
		public NoticeLongClickListener(EcalendarTableDataBean bean) {
			this.bean = bean;
		}
		
		@Override
		public boolean onLongClick(View v) {
			if (bean != null) {
				if (noticeMenu == null) {
					noticeMenu = new EcalendarItemActions(activity);
				}
				noticeMenu.showItemMenu(bean, null, "");
				return true;
			}
			return false;
		}
	}
	
	/**
	 * A raw Comparator, so any element that is not an EcalendarTableDataBean fails the cast. It
	 * orders by hour, then minute, and returns 0 for equal times. For example, 9:30, 9:05 and
	 * 10:00 sort to 9:05, 9:30, 10:00.
	 */
	public class NoticeComparator implements Comparator{

		@Override
		public int compare(Object o1, Object o2) {
			return compareByTime((EcalendarTableDataBean)o1, (EcalendarTableDataBean)o2);
		}
		public int compareByTime(EcalendarTableDataBean e1, EcalendarTableDataBean e2) {
			int ret = 0;
			if (e1.startHour > e2.startHour) {
				ret = 1;
			} else if (e1.startHour < e2.startHour) {
				ret = -1;
			} else {
				if (e1.startMinute > e2.startMinute) {
					ret = 1;
				} else if (e1.startMinute < e2.startMinute) {
					ret = -1;
				}
			}
			return ret;
		}
	}
}
