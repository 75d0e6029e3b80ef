/*
 * Shows and edits the app's reminder settings. onCreate gets the shared preference and database
 * objects, and initViews copies each stored flag into a boolean field and its checkbox. Each row
 * click flips a field, updates its checkbox and saves it; some rows also send a broadcast or
 * cancel and re-arm the daily reminder schedule. Festival and daily reminder times are stored as
 * single ints, encoded differently, and are chosen through a list dialog or a wheel time picker.
 * onResume refreshes the ringtone label and the notification permission row, since both can change
 * in other screens.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.charging.ChargeSettingActivity;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.BroadcastUtils;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.JieqiPreferences;
import cn.ralvitor.ecalendar.common.ScheduleNotifier;
import cn.ralvitor.ecalendar.common.UmengEventHelper;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.push.NotificationHelper;
import cn.ralvitor.ecalendar.tools.wheel.WheelDatePickerDialog;

import java.io.File;

public class RemindSettingActivity extends EFragmentActivity implements View.OnClickListener {

	private ETIconButtonTextView btn_back;

	private LinearLayout systemFestivalLayout;
	private LinearLayout festivalTimeLayout;
	private LinearLayout jieqiLayout;
	private LinearLayout lifeLayout;
	private LinearLayout pushNoticeLayout;
	private LinearLayout weatherNoticeLayout;
	private LinearLayout everydayPushLayout;
	private LinearLayout everydayPushTimeLayout;

	private CheckBox systemFestivalCheck;
	private CheckBox jieqiCheck;
	private CheckBox lifeCheck;
	private CheckBox pushNoticeCheck;
	private CheckBox weatherNoticeCheck;
	private CheckBox everydayPushCheck;

	private boolean systemFestivalOn;
	/**
	 * Starts true, but initViews overwrites it with the stored value before any click can read it;
	 * the same holds for lifeOn and pushNoticeOn.
	 */
	private boolean jieqiOn = true;
	private boolean lifeOn = true;
	private boolean pushNoticeOn = true;
	private boolean weatherNoticeOn;
	private boolean everydayPushOn;

	/**
	 * Created in initViews and then used by both the initial read and every later toggle of the
	 * solar-term reminder, so all of them go through one instance.
	 */
	private JieqiPreferences solarTermSettings;

	private TextView remindWayText;
	private TextView festivalTimeText;
	private TextView everydayPushTimeText;

	private WheelDatePickerDialog timePicker;
	private LinearLayout ringtoneContainer;

	private LinearLayout otherContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remind_setting_activity);
		// The extra defaults to true, so a caller that does not pass it sees the ringtone and
		// other sections; only an explicit false hides them.
		showOtherSettings = getIntent().getBooleanExtra("KEY_SHOW_OTHER_SETING", true);
		reminderManager = CalendarDatabase.getInstance(this);
		remindPrefs = AppPreferences.getInstance(this);
		calendarSettings = AppSettings.getInstance(this);
		// Must be filled before initViews, because initViews ends with refreshRemindWayText, which
		// indexes this array; index 0 is mute and index 1 is ringing, matching the values the
		// remind-way dialog stores.
		remindWayNames = new String[] { getString(R.string.mute), getString(R.string.ringing) };
		initViews();
	}

	private void initViews() {
		LinearLayout ll_root = (LinearLayout) findViewById(R.id.ll_root);
		// Setup on the root layout comes first, before the rows inside it are looked up.
		setupRootView(ll_root);
		btn_back = (ETIconButtonTextView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		ringtoneContainer = (LinearLayout) findViewById(R.id.ringtone_container);

		remindWayLayout = (LinearLayout) findViewById(R.id.ll_remind_way);
		remindWayText = (TextView) findViewById(R.id.tv_remind_way);

		otherContainer = (LinearLayout) findViewById(R.id.other_container);

		tv_tuisong_status = (TextView) findViewById(R.id.tv_tuisong_status);
		linearLayout_tuisong = (LinearLayout) findViewById(R.id.linearLayout_tuisong);
		linearLayout_tuisong.setOnClickListener(this);
		linearLayout_me_ring = (LinearLayout) findViewById(R.id.linearLayout_me_ring);
		tv_me_ring = (TextView) findViewById(R.id.tv_me_ring);

		ll_charging_protection_setting = findViewById(R.id.ll_charging_protection_setting);
		ll_charging_protection_setting.setOnClickListener(this);

		linearLayout_me_ring.setOnClickListener(this);
		remindWayLayout.setOnClickListener(this);
		// Runs after tv_me_ring is found, because it writes into that view.
		refreshMeRingName();

		systemFestivalLayout = (LinearLayout) findViewById(R.id.linearLayout_system_festival);
		festivalTimeLayout = (LinearLayout) findViewById(R.id.linearLayout_me_festival_time);
		systemFestivalCheck = (CheckBox) findViewById(R.id.cb_system_festival);
		systemFestivalLayout.setOnClickListener(this);
		festivalTimeLayout.setOnClickListener(this);

		festivalTimeText = (TextView) findViewById(R.id.tv_me_festival_time);
		// The visibility refresh below depends on this field, so it must be read from settings
		// before the call.
		systemFestivalOn = calendarSettings.isSettingFortyOne();
		systemFestivalCheck.setChecked(systemFestivalOn);
		refreshFestivalVisibility();

		jieqiLayout = (LinearLayout) findViewById(R.id.linearLayout_jieqi);
		jieqiLayout.setOnClickListener(this);
		jieqiCheck = (CheckBox) findViewById(R.id.cb_jieqi);
		solarTermSettings = new JieqiPreferences(this);
		jieqiOn = solarTermSettings.isJieqiRemindEnabled();
		jieqiCheck.setChecked(jieqiOn);

		lifeLayout = (LinearLayout) findViewById(R.id.ll_life);
		lifeLayout.setOnClickListener(this);
		lifeCheck = (CheckBox) findViewById(R.id.cb_life);
		// Message type 1 backs the life row and type 10000 backs the push notice row; the same
		// numbers are passed to setMessageType when each row is toggled.
		lifeOn = remindPrefs.isMessageTypeEnabled(1);
		lifeCheck.setChecked(lifeOn);

		weatherNoticeLayout = (LinearLayout) findViewById(R.id.ll_weather_notice);
		weatherNoticeLayout.setOnClickListener(this);
		weatherNoticeCheck = (CheckBox) findViewById(R.id.cb_weather_notice);
		weatherNoticeOn = remindPrefs.isWeatherAlarmNotice();
		weatherNoticeCheck.setChecked(weatherNoticeOn);

		everydayPushLayout = (LinearLayout) findViewById(R.id.ll_everyday_push);
		everydayPushLayout.setOnClickListener(this);
		everydayPushCheck = (CheckBox) findViewById(R.id.cb_everyday_push);

		everydayPushTimeLayout = (LinearLayout) findViewById(R.id.ll_everyday_push_time);
		everydayPushTimeLayout.setOnClickListener(this);
		everydayPushTimeText = (TextView) findViewById(R.id.tv_everyday_push_time);
		everydayPushOn = remindPrefs.isDailyRemind();
		everydayPushCheck.setChecked(everydayPushOn);
		// Called after everydayPushOn is loaded so the time row is hidden when the daily push is
		// off.
		refreshEverydayPushTime();

		pushNoticeLayout = (LinearLayout) findViewById(R.id.ll_push_notice);
		pushNoticeLayout.setOnClickListener(this);
		pushNoticeCheck = (CheckBox) findViewById(R.id.cb_push_notice);
		pushNoticeOn = remindPrefs.isMessageTypeEnabled(10000);
		pushNoticeCheck.setChecked(pushNoticeOn);

		CalendarUtils.applyTitleTheme(btn_back, this);
		CalendarUtils.applyTitleTheme((TextView) findViewById(R.id.tv_title), this);

		// A single visibility value is applied to both the other-settings and ringtone containers,
		// so they are always shown or hidden together.
		int otherLayoutVisibility;
		if (showOtherSettings) {
			otherLayoutVisibility = View.VISIBLE;
		} else {
			otherLayoutVisibility = View.GONE;
		}
		otherContainer.setVisibility(otherLayoutVisibility);
		ringtoneContainer.setVisibility(otherLayoutVisibility);
		refreshRemindWayText();
	}

	private CalendarDatabase reminderManager;
	private AppPreferences remindPrefs;
	private AppSettings calendarSettings;
	private LinearLayout linearLayout_tuisong;
	private LinearLayout linearLayout_me_ring;
	/**
	 * Updated on every onResume by refreshPushStatus.
	 */
	private boolean pushEnabled; // 推送是否开启
	private TextView tv_tuisong_status;
	private TextView tv_me_ring;
	private LinearLayout remindWayLayout;
	private View ll_charging_protection_setting;
	private boolean showOtherSettings;

	/**
	 * 检查推送的开启状态
	 */
	private void refreshPushStatus() {
		// When notifications are already allowed, the row is disabled so a tap does nothing; when
		// they are not, the row stays clickable and opens the system notification settings.
		pushEnabled = NotificationHelper.isNotificationEnabled(this);
		if (pushEnabled) {
			tv_tuisong_status.setText(getResources().getString(R.string.is_open));
			linearLayout_tuisong.setClickable(false);
			linearLayout_tuisong.setEnabled(false);
		} else {
			tv_tuisong_status.setText(getResources().getString(R.string.not_open));
			linearLayout_tuisong.setClickable(true);
			linearLayout_tuisong.setEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			close();
			break;
		case R.id.linearLayout_jieqi:
			// The pattern in each toggle case is to flip the field, persist it and sync the
			// checkbox. Here the broadcast is sent after the preference is saved, so any receiver
			// reading the preference sees the new value.
			jieqiOn = !jieqiOn;
			solarTermSettings.setJieqiRemindEnabled(jieqiOn);
			jieqiCheck.setChecked(jieqiOn);
			BroadcastUtils.sendBroadcastAction(this, "cn.ralvitor.ecalendar_ACTION_JIEQI_REMIND_STATE_CHANGED");
			break;
		case R.id.linearLayout_me_festival_time:
			showFestivalTimeDialog();
			break;
		case R.id.linearLayout_me_ring:
			Intent intent = new Intent();
			intent.setClass(this, NewChooseRingActivity.class);
			// Passes the stored ringtone path so the chooser can preselect it; the label is
			// refreshed from settings in onResume when the user comes back.
			intent.putExtra("selectedPath", calendarSettings.getFirstCustomText());
			intent.putExtra("activityComeFrom", "RemindSettingActivity");
			startActivity(intent);
			break;
		case R.id.linearLayout_system_festival:
			systemFestivalOn = !systemFestivalOn;
			calendarSettings.setSettingFortyOne(systemFestivalOn);
			systemFestivalCheck.setChecked(systemFestivalOn);
			// Showing the festival-time row also reloads the stored time into it, so turning the
			// switch back on displays the current value.
			refreshFestivalVisibility();
			if (systemFestivalOn) {
				UmengEventHelper.onSettingsStart(this, "reminder", "systemOn");
			} else {
				UmengEventHelper.onSettingsStart(this, "reminder", "systemOff");
			}
			BroadcastUtils.sendBroadcastAction(this, "cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_RingStateChanged");
			break;
		case R.id.linearLayout_tuisong:
			AdEventTracker.trackEvent("click", -4031L, 15, 0, "", "");
			NotificationHelper.openNotificationSettings(this);
			break;
		case R.id.ll_charging_protection_setting:
			ChargeSettingActivity.start(this, false);
			break;
		case R.id.ll_life:
			lifeOn = !lifeOn;
			lifeCheck.setChecked(lifeOn);
			// Runs before the preference is saved, so it checks only the in-memory flags; it logs
			// once all three of life, push notice and weather are off.
			updatePushState();
			remindPrefs.setMessageType(1, lifeOn);
			break;
		case R.id.ll_push_notice:
			pushNoticeOn = !pushNoticeOn;
			pushNoticeCheck.setChecked(pushNoticeOn);
			updatePushState();
			remindPrefs.setMessageType(10000, pushNoticeOn);
			break;
		case R.id.ll_weather_notice:
			weatherNoticeOn = !weatherNoticeOn;
			weatherNoticeCheck.setChecked(weatherNoticeOn);
			updatePushState();
			remindPrefs.setWeatherAlarmNotice(weatherNoticeOn);
			break;
		case R.id.ll_everyday_push:
			everydayPushOn = !everydayPushOn;
			everydayPushCheck.setChecked(everydayPushOn);
			remindPrefs.setDailyRemind(everydayPushOn);
			// Turning the daily push off cancels the pending reminder, and turning it on schedules
			// it using the time already stored.
			if (!everydayPushOn) {
				ScheduleNotifier.getInstance(ApplicationManager.appContext).cancel();
			} else {
				ScheduleNotifier.getInstance(ApplicationManager.appContext).schedule();
			}
			refreshEverydayPushTime();
			remindPrefs.setOperationDailyRemind(1);
			break;
		case R.id.ll_everyday_push_time:
			// Type 2 tells the picker to read and save the daily time as minutes since midnight.
			showWheelTimePicker(2);
			break;
		case R.id.ll_remind_way:
			showRemindWayDialog();
			break;
		default:
			break;
		}
	}

	private void updatePushState() {
		if (!(lifeOn || pushNoticeOn || weatherNoticeOn)) {
			CalendarUtils.log("PushManager turnOffPush");
		}
	}

	private void showFestivalTime(int remindTime) {
		// Festival times use the HHMM encoding hour*100+minute, so 930 splits into 930/100 = 9 and
		// 930%100 = 30, giving 9:30.
		festivalTimeText.setText(CalendarUtils.formatTime(remindTime / 100, remindTime % 100));
	}

	private void refreshFestivalVisibility() {
		if (systemFestivalOn) {
			festivalTimeLayout.setVisibility(View.VISIBLE);
			int remindTime = remindPrefs.getSystemFestival();
			// -1 means no time was ever chosen, and 10:00 (1000) is shown in that case.
			if (remindTime == -1) {
				remindTime = 1000;
			}
			showFestivalTime(remindTime);
		} else {
			festivalTimeLayout.setVisibility(View.GONE);
		}
	}

	private void showEverydayPushTime(int remindTime) {
		// Daily times are minutes since midnight, so 510 gives 510/60 = 8 and 510%60 = 30, which
		// is 8:30.
		everydayPushTimeText.setText(CalendarUtils.formatTime(remindTime / 60, remindTime % 60));
	}

	private void refreshEverydayPushTime() {
		if (everydayPushOn) {
			everydayPushTimeLayout.setVisibility(View.VISIBLE);
			showEverydayPushTime(remindPrefs.getDailyRemindTime());
		} else {
			everydayPushTimeLayout.setVisibility(View.GONE);
		}
	}

	private CycleChooserDialog listDialog;
	private String[] timeOptions;
	/**
	 * Set by resolveTimeOption right before the festival dialog is built, and passed to it as the
	 * preselected row.
	 */
	private int selectedTimeIndex = -1;
	private String[] remindWayNames;

	/**
	 * Maps a stored time to a row of the festival dialog: 10:00 gives 0, 9:00 gives 1, 8:00 gives
	 * 2, and any other time gives 3 (custom). Type 2 decodes minutes since midnight and other
	 * types decode HHMM. For example, type 1 with 900 gives hour 9, minute 0, which is row 1.
	 */
	private void resolveTimeOption(int remindTime, int type) {
		if (remindTime == -1) {
			// Unset times preselect the row for the caller's default: row 2 (8:00) for the daily
			// type, row 0 (10:00) otherwise.
			selectedTimeIndex = (type == 2) ? 2 : 0;
			return;
		}
		int hour = remindTime / ((type == 2) ? 60 : 100);
		int min = remindTime % ((type == 2) ? 60 : 100);
		if (hour == 10 && min == 0) {
			selectedTimeIndex = 0;
		} else if (hour == 9 && min == 0) {
			selectedTimeIndex = 1;
		} else if (hour == 8 && min == 0) {
			selectedTimeIndex = 2;
		} else {
			selectedTimeIndex = 3;
		}
	}

	private void showFestivalTimeDialog() {
		resolveTimeOption(remindPrefs.getSystemFestival(), 1);

		// The labels are built once and reused each time the dialog opens. Their order must match
		// the switch cases below.
		if (timeOptions == null) {
			timeOptions = new String[] { getString(R.string.remind_time_1), getString(R.string.remind_time_2), getString(R.string.remind_time_3),
					getString(R.string.remind_time_4) };
		}
		listDialog = new CycleChooserDialog(this);
		listDialog.setItems(timeOptions, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				// 10:00
				case 0:
					// Each preset writes the time in two forms: hour and minute to the database
					// alarms, and HHMM to preferences. This keeps the label, the stored value and
					// the scheduled alarms in agreement.
					reminderManager.updateAlarmTimes(10, 0, 0);
					remindPrefs.setSystemFestival(1000);
					showFestivalTime(1000);
					break;
				// 9:00
				case 1:
					reminderManager.updateAlarmTimes(9, 0, 0);
					remindPrefs.setSystemFestival(900);
					showFestivalTime(900);
					break;
				// 8:00
				case 2:
					reminderManager.updateAlarmTimes(8, 0, 0);
					remindPrefs.setSystemFestival(800);
					showFestivalTime(800);
					break;
				// 自定义
				case 3:
					// The custom row saves nothing here; the wheel picker's OK button does that
					// later. The list dialog is still closed below so it is not left under the
					// picker.
					showWheelTimePicker(1);
					break;
				}
				listDialog.cancel();
			}
		}, selectedTimeIndex);
		listDialog.show();
	}

	private void showRemindWayDialog() {
		// The stored way doubles as the preselected index, so it must be 0 or 1 to select a row.
		int remindWay = remindPrefs.getDailyRemindWay();
		final CycleChooserDialog dialog = new CycleChooserDialog(this);
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					remindPrefs.setDailyRemindWay(0);
					break;
				case 1:
					remindPrefs.setDailyRemindWay(1);
					break;
				}
				// The label is refreshed from preferences, not from position, so it always shows
				// what was actually saved.
				refreshRemindWayText();
				dialog.cancel();
			}

		};
		dialog.setItems(remindWayNames, itemClickListener, remindWay);
		dialog.show();
	}

	private void refreshRemindWayText() {
		int position = remindPrefs.getDailyRemindWay();
		// Relies on the stored value being 0 or 1; any other value would index outside the
		// two-element array.
		remindWayText.setText(remindWayNames[position]);
	}

	private void showWheelTimePicker(final int type) {
		// These defaults (10:00) are used only when type is neither 1 nor 2.
		int hour = 10;
		int minutes = 0;
		if (type == 1) {
			// Part 1 is the hour and part 2 is the minute of the stored festival time.
			hour = remindPrefs.getSystemFestivalTimePart(1);
			minutes = remindPrefs.getSystemFestivalTimePart(2);

		} else if (type == 2) {
			int remindTime = remindPrefs.getDailyRemindTime();
			hour = remindTime / 60;
			minutes = remindTime % 60;
		}
		timePicker = new WheelDatePickerDialog(this, hour, minutes);

		timePicker.setTimeOnlyMode();

		timePicker.setDialogTitle(getResources().getString(R.string.select_time_title));

		timePicker.setPositiveButton(getResources().getString(R.string.btn_ok), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is closed first; its hour and minute fields are still read afterwards
				// to get the chosen time.
				timePicker.cancel();
				if (type == 1) {
					reminderManager.updateAlarmTimes(timePicker.hour, timePicker.minute, 0);
					// Chosen 7:05 is saved as 7*100+5 = 705 in HHMM form.
					remindPrefs.setSystemFestival(timePicker.hour * 100 + timePicker.minute);
					showFestivalTime(timePicker.hour * 100 + timePicker.minute);
				} else if (type == 2) {
					// Chosen 7:05 is saved as 7*60+5 = 425 minutes since midnight.
					remindPrefs.setDailyRemindTime(timePicker.hour * 60 + timePicker.minute);
					showEverydayPushTime(timePicker.hour * 60 + timePicker.minute);
					// Cancelling and then scheduling re-arms the daily reminder at the new time
					// instead of keeping the old one.
					ScheduleNotifier.getInstance(ApplicationManager.appContext).cancel();
					ScheduleNotifier.getInstance(ApplicationManager.appContext).schedule();
				}
			}
		});
		timePicker.setNegativeButton(getResources().getString(R.string.btn_cancel), null);
		timePicker.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both refreshes run on every resume, so changes made in the ringtone chooser or the
		// system notification settings show up on return.
		refreshMeRingName();
		refreshPushStatus();
		AdEventTracker.trackEvent("page_view", -403L, 15, 0, "", "");
	}

	/**
	 * 刷新铃声名称
	 */
	private void refreshMeRingName() {
		String saveRingPath = calendarSettings.getFirstCustomText();
		String ringName = calendarSettings.getSecondCustomText();

		// Only the file's existence is checked. A stored path whose file was deleted falls back to
		// the default label instead of showing a stale name.
		File file = new File(saveRingPath);

		if (!file.exists()) {
			tv_me_ring.setText("默认");
		} else {
			tv_me_ring.setText(ringName);
		}
	}
}
