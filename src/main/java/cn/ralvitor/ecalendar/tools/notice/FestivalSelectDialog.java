/*
 * Shows a dialog for picking a date and, when showTime is true, a time. setData seeds year, month,
 * day, hour, minute, solar, yearHidden and reminderMode from a bean. selectTab or a tap on a tab
 * header posts message 1000 or 1001 to the handler, which restyles the headers and places a
 * freshly built DatePickerView or TimePickerView, made from the current fields, in the container.
 * Picker callbacks write each change back into those fields; the submit area passes them to the
 * DateTimeSelectListener, and the cancel and skip areas call onCancel. setData has to run before a
 * tab opens, because a picker reads the fields only when it is created.
 */
package cn.ralvitor.ecalendar.tools.notice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.picker.DatePickerView;
import cn.ralvitor.ecalendar.tools.picker.TimePickerView;
import cn.ralvitor.ecalendar.common.component.ui.BaseDialog;

import java.util.Calendar;

public class FestivalSelectDialog extends BaseDialog implements
		View.OnClickListener {
	private LinearLayout skipLayout, submitRepeatLayout, cancelRepeatLayout;

	private TextView repeatBackButton, repeatSubmitButton, dayText, timeText;

	private Context context;

	private LinearLayout containerLayout;

	private DateTimeSelectListener listener;

	private int year, month, day, hour, minute;

	private boolean repeatEnabled;

	private boolean skipEnabled;

	private View rootView;

	private DatePickerView dayPicker;

	private TimePickerView timePicker;

	private boolean repeatFlag;

	/**
	 * 0 means no tab has been shown yet, 1 the date tab and 2 the time tab; onClick uses it to
	 * ignore taps on the tab already shown.
	 */
	private int selectedTab = 0;

	private boolean solar, yearHidden, showTime;

	private int reminderMode;

	/**
	 * The layout is inflated and wired here, so showTime is assigned before initViews uses it to
	 * hide the time header.
	 */
	public FestivalSelectDialog(Context context,boolean showTime) {
		super(context, R.style.no_background_dialog);
		this.showTime=showTime;
		this.context = context;
		rootView = LayoutInflater.from(context).inflate(
				R.layout.festival_select_date_time_dialog, null);
		initViews();
		setContentView(rootView);
	}

	/**
	 * Only copies values into fields; nothing is shown until a tab is selected. For example,
	 * startYear 0 sets year to the current calendar year and yearHidden to true, and isNormal 1
	 * sets solar to true.
	 */
	public void setData(EcalendarTableDataBean bean, boolean repeatEnabled,
			boolean skipEnabled, boolean repeatFlag, int reminderMode) {
		Calendar calendar = Calendar.getInstance();
		this.year = bean.startYear == 0 ? calendar.get(Calendar.YEAR)
				: bean.startYear;
		this.month = bean.startMonth;
		this.day = bean.startDate;
		this.hour = bean.startHour;
		this.minute = bean.startMinute;
		this.solar = bean.isNormal == 1 ? true : false;
		this.repeatEnabled = repeatEnabled;
		this.skipEnabled = skipEnabled;
		this.repeatFlag = repeatFlag;
		this.yearHidden = bean.startYear == 0 ? true : false;

		this.reminderMode = reminderMode;
	}

	public void setOnSelectListener(DateTimeSelectListener listener) {
		this.listener = listener;
	}

	private void initViews() {
		LinearLayout root = (LinearLayout) rootView.findViewById(R.id.ll_root);
		setupRootView(root);
		skipLayout = (LinearLayout) rootView.findViewById(R.id.ll_skip);
		skipLayout.setOnClickListener(this);
		dayText = (TextView) rootView.findViewById(R.id.tv_day);
		dayText.setOnClickListener(this);
		timeText = (TextView) rootView.findViewById(R.id.tv_time);
		timeText.setOnClickListener(this);
		submitRepeatLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_submit_repeat);
		repeatSubmitButton = (TextView) rootView
				.findViewById(R.id.btn_repeat_submit);
		repeatSubmitButton.setBackgroundColor(ThemeColors.buttonColor);
		submitRepeatLayout.setOnClickListener(this);
		cancelRepeatLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_cancel_repeat);
		repeatBackButton = (TextView) rootView
				.findViewById(R.id.btn_repeat_back);
		repeatBackButton.setBackgroundColor(ThemeColors.buttonColor);
		cancelRepeatLayout.setOnClickListener(this);
		containerLayout = (LinearLayout) rootView
				.findViewById(R.id.layout_container);

		timeText.setVisibility(showTime?View.VISIBLE:View.GONE);
	}

	/**
	 * Index 2 opens the time tab only when showTime is true and otherwise does nothing; every
	 * other index opens the date tab.
	 */
	public void selectTab(int tabIndex) {
		switch (tabIndex) {
		case 2:
			if (showTime) {
				onClick(timeText);
			}
			break;
		default:
			onClick(dayText);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == dayText) {
			// Skips rebuilding the picker when its tab is already showing.
			if (selectedTab == 1) {
				return;
			}
			handler.sendEmptyMessage(1000);
		} else if (v == timeText) {
			if (selectedTab == 2) {
				return;
			}
			handler.sendEmptyMessage(1001);
		} else if (v == cancelRepeatLayout || v == skipLayout) {
			this.dismiss();
			if (listener != null) {
				listener.onCancel();
			}
		} else if (v == submitRepeatLayout) {
			// 提交已经选择的数据
			this.dismiss();
			// The dialog is already dismissed when the listener receives the values.
			submit();
		}

	}

	/**
	 * Built with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that created the dialog; tab switches go through a posted message rather than a direct call.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:// 切换到日期选择
				selectedTab = 1;
				// When the time tab exists, the date header gets theme-coloured backgrounds with
				// white text and the time header gets theme-coloured text; without it, the date
				// header is shown as plain dark text with no background.
				if(showTime){
					CalendarUtils.setRoundBackground(dayText, 1,
							ThemeColors.themeColor, ThemeColors.themeColor, ThemeColors.themeColor, ThemeColors.themeColor, CalendarUtils.dipToPx(context, 2f), 0f, 0f, CalendarUtils.dipToPx(
									context, 2f));
					dayText.setTextColor(context.getResources()
							.getColor(R.color.white));
					dayText.setTextSize(14);
					CalendarUtils.setRoundBackground(timeText, 1,
							ThemeColors.themeColor, ThemeColors.themeColor, context.getResources()
									.getColor(R.color.white), context.getResources().getColor(R.color.white), 0f, CalendarUtils.dipToPx(
											context, 2f), CalendarUtils.dipToPx(
											context, 2f), 0f);
					timeText.setTextColor(ThemeColors.themeColor);
				}else{
					dayText.setBackgroundColor(0);
					dayText.setTextSize(16);
					dayText.setTextColor(context.getResources()
							.getColor(R.color.color_222222));
				}
				
				// A new picker is built from the current fields on each switch, so values picked
				// earlier survive a trip through the time tab.
				dayPicker = new DatePickerView(context, solar,
						repeatEnabled, yearHidden, skipEnabled, year, month,
						day, reminderMode, repeatFlag);
				// 日期选择回调函数
				dayPicker
						.setOnDateChangedListener(new DatePickerView.OnDateChangedListener() {
							@Override
							public void onDateStringChanged(String date) {
							}

							@Override
							public void onDateChanged(int year, int month, int day,
									boolean solar, boolean yearHidden,
									int reminderMode) {
								FestivalSelectDialog.this.year = year;
								FestivalSelectDialog.this.month = month;
								FestivalSelectDialog.this.day = day;
								FestivalSelectDialog.this.solar = solar;
								FestivalSelectDialog.this.yearHidden = yearHidden;
								FestivalSelectDialog.this.reminderMode = reminderMode;
							}
						});

				// Removing the old child first keeps exactly one picker in the container.
				containerLayout.removeAllViews();
				containerLayout.addView(dayPicker.getView());
				break;
			case 1001:// 切换到时间选择
				selectedTab = 2;
				CalendarUtils.setRoundBackground(dayText, 1, ThemeColors.themeColor,
						ThemeColors.themeColor, context.getResources().getColor(R.color.white), context.getResources()
								.getColor(R.color.white), CalendarUtils.dipToPx(context, 2f), 0f, 0f, CalendarUtils
						.dipToPx(context, 2f));
				dayText.setTextColor(ThemeColors.themeColor);
				CalendarUtils.setRoundBackground(timeText, 1,
						ThemeColors.themeColor, ThemeColors.themeColor,
						ThemeColors.themeColor, ThemeColors.themeColor, 0f, CalendarUtils
								.dipToPx(context, 2f), CalendarUtils.dipToPx(context, 2f), 0f);
				timeText.setTextColor(context.getResources()
						.getColor(R.color.white));

				// Likewise rebuilt from the current hour and minute each time the time tab opens.
				timePicker = new TimePickerView(context, hour, minute);
				timePicker
						.setOnTimeChangedListener(new TimePickerView.OnTimeChangedListener() {
							@Override
							public void onTimeChanged(int hour, int minute) {
								FestivalSelectDialog.this.hour = hour;
								FestivalSelectDialog.this.minute = minute;
							}
						});

				containerLayout.removeAllViews();
				containerLayout.addView(timePicker.getView());
				break;
			default:
				break;
			}
		}

	};

	/**
	 * onSubmit receives the values last reported by the pickers, or the setData values for any
	 * picker that was never opened.
	 */
	public static interface DateTimeSelectListener {
		public void onCancel();

		public void onSubmit(boolean solar,
				boolean yearHidden, int year, int month, int day, int hour,
				int minute, int reminderMode);
	}

	/**
	 * Also callable from outside the dialog; does nothing when no listener is set.
	 */
	public void submit() {
		if (this.listener != null) {
			listener.onSubmit(solar, yearHidden, year, month, day, hour,
					minute, reminderMode);
		}
	}
}
