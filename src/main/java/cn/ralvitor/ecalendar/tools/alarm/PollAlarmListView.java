/*
 * Shows one row per shift-cycle slot in a vertical layout, rebuilt from scratch on each setData
 * call. Each row shows the slot's 1-based index, its type name and its time as HH:MM, or a
 * no-notice text when the time is negative. Tapping a row's type/time area opens RepeatTimeDialog,
 * whose result is written straight into that same PollAlarmBean and redrawn in that row. The beans
 * belong to the list passed in, so edits made here change the caller's data without any callback.
 */
package cn.ralvitor.ecalendar.tools.alarm;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

import java.util.ArrayList;

public class PollAlarmListView extends LinearLayout {
	private Activity activity;
	/**
	 * Labels from R.array.alarm_poll_type, indexed by pollType; the 0–3 clamp below relies on the
	 * array having at least four entries.
	 */
	private String[] typeNames = null;

	public PollAlarmListView(Activity context) {
		super(context);
		activity = context;
		typeNames = this.activity.getResources().getStringArray(R.array.alarm_poll_type);
		setOrientation(VERTICAL);
	}

	public void setData(ArrayList<PollAlarmBean> list) {
		// A null or empty list returns before removeAllViews, so rows already on screen stay.
		if (list == null || list.size() <= 0)
			return;

		removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			PollItemHolder holder = new PollItemHolder();
			View view = LayoutInflater.from(activity).inflate(R.layout.adapter_poll_alarm, null);
			holder.indexText = (TextView) view.findViewById(R.id.text_index);
			holder.typeTimeText = (TextView) view.findViewById(R.id.text_type_time);
			holder.typeTimeLayout = (LinearLayout) view.findViewById(R.id.ll_type_time);
			holder.lineImage = (ImageView) view.findViewById(R.id.image_line);
			PollAlarmBean bean = list.get(i);
			// Each row gets its own listener holding its bean, position and views, so an edit
			// updates only that row.
			holder.typeTimeLayout.setOnClickListener(new PollItemClickListener(bean, i, holder));
			holder.indexText.setText(activity.getResources().getString(R.string.alarm_poll_index, i + 1));
			StringBuilder sb = new StringBuilder();
			// The clamp writes 0 back into the bean, so the stored data changes as well as the
			// display.
			if (bean.pollType < 0 || bean.pollType > 3) {
				bean.pollType = 0;
			}
			sb.append(typeNames[bean.pollType]);
			sb.append("   ");
			if (bean.pollTime < 0) {
				sb.append(activity.getResources().getString(R.string.noNotice));
			} else {
				// Minutes are split into hours and minutes, e.g. 450 gives 450/60 = 7 and 450%60 =
				// 30, shown as 07:30.
				sb.append(CalendarUtils.formatTwoDigits(bean.pollTime / 60));
				sb.append(":");
				sb.append(CalendarUtils.formatTwoDigits(bean.pollTime % 60));
			}
			holder.typeTimeText.setText(sb.toString());
			// The divider is hidden under the last row only.
			if (i == list.size() - 1) {
				holder.lineImage.setVisibility(View.GONE);
			} else {
				holder.lineImage.setVisibility(View.VISIBLE);
			}
			addView(view);
		}
	}

	private void showPollEditDialog(final PollAlarmBean pollItem, final int index, final PollItemHolder holder) {
		RepeatTimeDialog repeatTimeDialog = new RepeatTimeDialog(activity);
		// Fills the same string resource as setData with index + 1, so the dialog title matches
		// the row's label.
		repeatTimeDialog.setTitle(String.format(activity.getResources().getString(R.string.alarm_poll_index), index + 1));
		repeatTimeDialog.setTime(pollItem.pollType, pollItem.pollTime);
		repeatTimeDialog.setOnTimeSelectListener(new RepeatTimeDialog.OnTimeSelectListener() {

			@Override
			public void onTimeSelected(int type, int time) {
				// The shared bean is changed in place; the owner sees the new values the next time
				// it reads its list.
				pollItem.pollType = type;
				pollItem.pollTime = time;
				holder.indexText.setText(activity.getResources().getString(R.string.alarm_poll_index, index + 1));
				StringBuilder sb = new StringBuilder();
				// Same clamp and formatting as in setData, so a row looks the same after editing
				// as after a rebuild.
				if (pollItem.pollType < 0 || pollItem.pollType > 3) {
					pollItem.pollType = 0;
				}
				sb.append(typeNames[pollItem.pollType]);
				sb.append("   ");
				if (pollItem.pollTime < 0) {
					sb.append(activity.getResources().getString(R.string.noNotice));
				} else {
					sb.append(CalendarUtils.formatTwoDigits(pollItem.pollTime / 60));
					sb.append(":");
					sb.append(CalendarUtils.formatTwoDigits(pollItem.pollTime % 60));
				}
				holder.typeTimeText.setText(sb.toString());
			}
		});
		repeatTimeDialog.show();
	}

	class PollItemHolder {
		TextView indexText;
		TextView typeTimeText;
		LinearLayout typeTimeLayout;

		ImageView lineImage;
	}

	class PollItemClickListener implements android.view.View.OnClickListener {
		PollAlarmBean pollItem;
		int index;
		PollItemHolder holder;

		public PollItemClickListener(PollAlarmBean pollItem, int index, PollItemHolder holder) {
			this.pollItem = pollItem;
			this.index = index;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			if (holder == null || pollItem == null)
				return;
			// Only taps on the type/time area open the editor.
			if (v == holder.typeTimeLayout) {
				showPollEditDialog(pollItem, index, holder);
			}
		}
	}

	/**
	 * Returns the layout itself so a parent can add it as a child view.
	 */
	public View getRoot() {
		return this;
	}
}
