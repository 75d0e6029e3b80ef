/*
 * Lets the user pick how an alarm repeats, using a RepeatModePicker and a holiday-skip checkbox.
 * setRepeatData maps a bean's cycle, weekday mask and a repeat flag to one of five repeat types
 * and sets up the picker and checkbox. The picker reports changes through repeatChangedListener,
 * which stores the type and shows the holiday row only for types 1, 2 and 4. On submit, the type
 * is mapped back to a cycle type, weekday mask, every-workday flag and skip flag for
 * RepeatSelectListener.onSubmit.
 */
package cn.ralvitor.ecalendar.tools.alarm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.notebook.RepeatModePicker;
import cn.ralvitor.ecalendar.common.component.ui.BaseDialog;

public class RepeatAlarmDialog extends BaseDialog implements View.OnClickListener {
	private View rootView;
	private LinearLayout containerLayout, skipLayout, holidayLayout, cancelLayout, submitLayout;
	private RepeatModePicker repeatView;

	/**
	 * repeatType runs 0–4; customValue is the weekday mask used only when the type is 4.
	 */
	private int repeatType, customValue;
	private Context context;
	private RepeatSelectListener listener;
	private TextView backText, submitText;
	private CheckBox holidayCheck;
	/**
	 * 1 when holidays are skipped; worked out again on every submit.
	 */
	private int skipFlag;

	public RepeatAlarmDialog(Context context) {
		super(context, R.style.no_background_dialog);
		this.context = context;
		rootView = LayoutInflater.from(context).inflate(R.layout.repeat_alarm_selected_dialog, null);
		initViews();
		setContentView(rootView);
	}

	private void initViews() {
		setupRootView((LinearLayout) rootView.findViewById(R.id.ll_root));

		skipLayout = (LinearLayout) rootView.findViewById(R.id.ll_skip);
		holidayLayout = (LinearLayout) rootView.findViewById(R.id.ll_holiday);
		// Hidden until a type that allows skipping is chosen.
		holidayLayout.setVisibility(View.INVISIBLE);
		holidayCheck = (CheckBox) rootView.findViewById(R.id.checkBox_holiday);

		cancelLayout = (LinearLayout) rootView.findViewById(R.id.ll_cancel_repeat);
		backText = (TextView) rootView.findViewById(R.id.btn_repeat_back);
		submitLayout = (LinearLayout) rootView.findViewById(R.id.ll_submit_repeat);
		submitText = (TextView) rootView.findViewById(R.id.btn_repeat_submit);
		containerLayout = (LinearLayout) rootView.findViewById(R.id.ll_contains_repeat_selected);

		skipLayout.setOnClickListener(this);
		backText.setBackgroundColor(ThemeColors.themeColor);
		submitText.setBackgroundColor(ThemeColors.themeColor);
		cancelLayout.setOnClickListener(this);
		submitLayout.setOnClickListener(this);
		repeatView = new RepeatModePicker(context);
		repeatView.setSelectionListener(repeatChangedListener);
		containerLayout.addView(repeatView.getView());
	}

	private RepeatModePicker.OnRepeatSelectedListener repeatChangedListener = new RepeatModePicker.OnRepeatSelectedListener() {
		@Override
		public void onRepeatSelected(int repeatType, int customFlag) {
			RepeatAlarmDialog.this.repeatType = repeatType;
			RepeatAlarmDialog.this.customValue = customFlag;
			// Types 0 and 3 cannot skip holidays, so the row is hidden for them.
			if (repeatType == 0 || repeatType == 3) {
				holidayLayout.setVisibility(View.INVISIBLE);
			} else {
				holidayLayout.setVisibility(View.VISIBLE);
			}
		}
	};

	public void setRepeatData(EcalendarTableDataBean bean, int repeatFlag, int skipFlag) {
		this.skipFlag = skipFlag;
		// Checks in order: repeatFlag 1 wins, then cycle 0 or mask 0 give type 0, 127 gives 1, 124
		// gives 2, and any other mask gives type 4 with that mask, e.g. 65 gives type 4 with
		// customValue 65.
		if (repeatFlag == 1) {
			repeatType = 3;
		} else if (bean.cycle == 0) {
			repeatType = 0;
		} else if (bean.cycleWeek == 127) {
			repeatType = 1;
		} else if (bean.cycleWeek == 0) {
			repeatType = 0;
		} else if (bean.cycleWeek == 124) {
			repeatType = 2;
		} else {
			repeatType = 4;
			customValue = bean.cycleWeek;
		}

		// The saved skip state is shown only for types whose holiday row is visible.
		if (repeatType == 1 || repeatType == 2
				|| repeatType == 4) {
			if (skipFlag == 1) {
				holidayCheck.setChecked(true);
			} else {
				holidayCheck.setChecked(false);
			}
			holidayLayout.setVisibility(View.VISIBLE);
		} else {
			holidayLayout.setVisibility(View.INVISIBLE);
		}
		repeatView.setRepeatData(4, repeatType, customValue);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.ll_cancel_repeat:
			dismiss();
			// Cancel tells the listener; skip only closes the dialog.
			if (listener != null) {
				listener.onCancel();
			}
			break;
		case R.id.ll_skip:
			dismiss();
			break;
		case R.id.ll_submit_repeat:
			dismiss();
			if (listener != null) {
				// Every repeating choice sends cycle type 3 unless it is changed below; no repeat
				// sends 0.
				int customRepeat = 0, cycleType = 3, everyDay = 0;

				// Cleared first so an old skip value is not sent when the chosen type has no
				// holiday row.
				skipFlag = 0;
				if (repeatType == 0) {
					customRepeat = 0;
					cycleType = 0;
				} else if (repeatType == 1) {
					customRepeat = 127;
					if (holidayCheck.isChecked()) {
						skipFlag = 1;
					}
				} else if (repeatType == 2) {
					customRepeat = 124;
					if (holidayCheck.isChecked()) {
						skipFlag = 1;
					}
				} else if (repeatType == 3) {
					// Type 3 sends mask 127 with the every-workday flag and never sets skip.
					everyDay = 1;
					customRepeat = 127;
				} else if (repeatType == 4) {
					customRepeat = customValue;
					if (holidayCheck.isChecked()) {
						skipFlag = 1;
					}
					// A custom choice with no days picked is sent as no repeat.
					if (customRepeat == 0) {
						cycleType = 0;
					}
				} else {
					customRepeat = 0;
					cycleType = 0;
				}
				listener.onSubmit(cycleType, customRepeat, everyDay, skipFlag);
			}
			break;
		}
	}

	public void setOnRepeatSelectListener(RepeatSelectListener listener) {
		this.listener = listener;
	}

	public interface RepeatSelectListener {
		public void onSubmit(int cycleType, int cycleWeek, int everyWorkDay, int skipHoliday);

		public void onCancel();

	}
}
