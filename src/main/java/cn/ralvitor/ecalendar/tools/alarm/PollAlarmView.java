/*
 * Builds the editing screen for a polling alarm: a header with the cycle length, a
 * PollAlarmListView of slots, and a footer with title, ring, snooze, vibration and start date. The
 * constructor runs initManagers, initViews and initData in that order, because initData writes
 * into views that initViews creates. All edits go into one EcalendarTableDataAlarmBean, whose
 * pollAlarmBeans list is shared with the list view and resized by the cycle dialog. submitAlarm
 * checks the input, then saveAlarmData stores ring and snooze as defaults, inserts or updates the
 * database row, schedules the notice and sends a broadcast.
 */
package cn.ralvitor.ecalendar.tools.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.BroadcastUtils;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarRefreshManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ChannelManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataAlarmBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataAlarmBean;
import cn.ralvitor.ecalendar.settings.NewChooseRingActivity;
import cn.ralvitor.ecalendar.tools.notice.FestivalSelectDialog;
import cn.ralvitor.ecalendar.tools.notebook.NoteTextHelper;
import cn.ralvitor.ecalendar.tools.ugc.EventBeans;

import java.io.File;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PollAlarmView implements View.OnClickListener, ChannelManager.HandlerCallback {
	private View rootView = null;
	private LinearLayout ringLayout, sleepTimeLayout, cycleLayout, startTimeLayout, vibrationLayout;
	private AppPreferences alarmSettingsManager, ringManager;
	private Activity activity = null;
	private EcalendarTableDataAlarmBean alarmBean;
	/**
	 * -1 means a new alarm is being created; any other value is the id of an existing row, loaded
	 * on start and updated on save.
	 */
	private int alarmId = -1;
	private EditText titleEdit;
	/**
	 * Set when a save begins so a second submit is ignored; it is cleared again only when the
	 * title is rejected.
	 */
	private boolean saving = false;
	private TextView ringText, sleepTimeText, cycleText, startTimeText;
	/**
	 * -1 means no snooze, 0–11 mean 5 to 60 minutes in steps of 5, and 12 means a custom interval
	 * shown in raw minutes.
	 */
	private int snoozeIndex = 0;
	private CheckBox vibrationCheck;
	/**
	 * Set before the ring chooser opens, so refreshRingSelection reads the chosen path only after
	 * a chooser launched from this screen.
	 */
	private boolean waitingForRing = false;
	/**
	 * Routes message 1000 back to handlerMessage, which redraws the start-date text.
	 */
	private ChannelManager.ChannelHandler handler = new ChannelManager.ChannelHandler(this);
	private PollAlarmListView pollListView;

	public PollAlarmView(Activity context, int alarmId) {
		this.activity = context;
		this.alarmId = alarmId;
		initManagers();
		initViews();
		initData();
	}

	public View getRootView() {
		return rootView;
	}

	private void initManagers() {
		ringManager = AppPreferences.getInstance(activity);
		alarmSettingsManager = AppPreferences.getInstance(activity);
	}

	private void initViews() {
		rootView = activity.getLayoutInflater().inflate(R.layout.fragment_add_poll_alarm, null);
		// Header, slot list and footer are stacked in that order inside ll_content.
		LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.ll_content);
		View headView = activity.getLayoutInflater().inflate(R.layout.view_add_poll_alarm_head, null);
		ll.addView(headView);

		pollListView = new PollAlarmListView(activity);
		ll.addView(pollListView.getRootView());

		View footView = activity.getLayoutInflater().inflate(R.layout.view_add_poll_alarm_foot, null);
		ll.addView(footView);

		ringText = (TextView) footView.findViewById(R.id.tv_alarmsetting_ringchose);
		sleepTimeText = (TextView) footView.findViewById(R.id.tv_alarmsetting_sleeptime);
		titleEdit = (EditText) footView.findViewById(R.id.edt_alarmsetting_title);
		ringLayout = (LinearLayout) footView.findViewById(R.id.ll_alarmsetting_ringchose);
		ringLayout.setOnClickListener(this);
		sleepTimeLayout = (LinearLayout) footView.findViewById(R.id.ll_alarmsetting_sleeptime);
		sleepTimeLayout.setOnClickListener(this);
		vibrationLayout = (LinearLayout) footView.findViewById(R.id.ll_vibration);
		vibrationLayout.setOnClickListener(this);
		vibrationCheck = (CheckBox) footView.findViewById(R.id.checkBox_vibration);
		// The checkbox itself ignores taps; a tap on vibrationLayout toggles it in onClick,
		// keeping isRing and the box in step.
		vibrationCheck.setClickable(false);
		cycleLayout = (LinearLayout) headView.findViewById(R.id.ll_cycle);
		cycleLayout.setOnClickListener(this);
		cycleText = (TextView) headView.findViewById(R.id.text_cycle);

		startTimeLayout = (LinearLayout) footView.findViewById(R.id.ll_start_time);
		startTimeLayout.setOnClickListener(this);
		startTimeText = (TextView) footView.findViewById(R.id.text_start_time);
	}

	private void initData() {
		alarmBean = new EcalendarTableDataAlarmBean();
		alarmBean.dataAlarmBean = new DataAlarmBean();
		int[] date = CalendarUtils.getCurrentDateTime();
		alarmBean.startYear = date[0];
		alarmBean.startMonth = date[1];
		alarmBean.startDate = date[2];
		// Defaults are today's date, 08:00, the polling flag and a 300 s (5 minute) snooze;
		// loading an existing alarm replaces the whole bean.
		alarmBean.startHour = 8;
		alarmBean.startMinute = 0;
		alarmBean.dataAlarmBean.is_polling = 1;
		alarmBean.dataAlarmBean.interval = 300;
		if (alarmId == -1) {
			loadAlarmSettings();
		} else {
			loadExistingAlarm();
		}
		// Runs after loading, so a saved alarm keeps its slots; only an empty list gets four
		// default slots.
		fillDefaultPollItems();
	}

	private void fillDefaultPollItems() {
		if (alarmBean.dataAlarmBean.pollAlarmBeans.size() <= 0) {
			for (int i = 0; i < 4; i++) {
				PollAlarmBean poll = new PollAlarmBean();
				alarmBean.dataAlarmBean.pollAlarmBeans.add(poll);
			}
		}
		refreshPollList();

	}

	private void refreshPollList() {
		if (pollListView != null)
			pollListView.setData(alarmBean.dataAlarmBean.pollAlarmBeans);
		// The cycle length shown is the slot count followed by R.string.tian.
		cycleText.setText(alarmBean.dataAlarmBean.pollAlarmBeans.size() + activity.getResources().getString(R.string.tian));
	}

	private void loadAlarmSettings() {
		if (!TextUtils.isEmpty(alarmBean.title)) {
			titleEdit.setText(alarmBean.title);
			titleEdit.setSelection(alarmBean.title.length());
		}
		// The date text is refreshed through the handler rather than set directly.
		handler.sendEmptyMessage(1000);
		String json = alarmSettingsManager.getAlarmSetDate();
		int time = 0;
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject js = new JSONObject(json);
				time = js.getInt("time");
				if (TextUtils.isEmpty(alarmBean.ring)) {
					alarmBean.ring = js.getString("ring");
				}
			} catch (JSONException e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
		}
		// The saved default "time" is used only when the bean's interval is not positive; with the
		// 300 s default this happens only for a loaded alarm.
		if (time != 0 && alarmBean.dataAlarmBean.interval <= 0) {
			alarmBean.dataAlarmBean.interval = time;
		}
		// Seconds map to a snooze index: 300 → 5 min → 0; 1800 → 30 min → 5; 420 → 7 min, not a
		// multiple of 5 → 12; 3900 → 65 min > 60 → 12; 0 or less → -1.
		if (alarmBean.dataAlarmBean.interval / 60 > 60) {
			snoozeIndex = 12;
		} else if (alarmBean.dataAlarmBean.interval <= 0) {
			snoozeIndex = -1;
		} else if ((alarmBean.dataAlarmBean.interval / 60) % 5 == 0) {
			snoozeIndex = alarmBean.dataAlarmBean.interval / 60 / 5 - 1;
		} else {
			snoozeIndex = 12;
		}
		updateSnoozeText();
		updateRingName();
		// isRing 2 means vibration is on; onClick flips it between 1 and 2.
		vibrationCheck.setChecked(alarmBean.isRing == 2 ? true : false);
	}

	private void updateRingName() {
		if (TextUtils.isEmpty(alarmBean.ring)) {
			ringText.setText(R.string.defaultRing);
		} else {
			File file = new File(alarmBean.ring);
			if (file.exists()) {
				if (alarmBean.ring.length() > 1) {
					// Shows the file name without its folder or extension, cut to 15 characters
					// plus "..", e.g. /sdcard/ring/Morning.mp3 shows Morning.
					String subName = alarmBean.ring.substring(alarmBean.ring.lastIndexOf("/") + 1);
					String nameString = subName.lastIndexOf(".") >= 0 ? subName.substring(0, subName.lastIndexOf(".")) : subName;
					if (nameString.length() > 15) {
						ringText.setText(nameString.substring(0, 15) + "..");
					} else {
						ringText.setText(nameString);
					}
				}
			} else {
				// A stored path whose file no longer exists shows the default ring label.
				ringText.setText(R.string.defaultRing);
			}
		}
	}

	private void updateSnoozeText() {
		if (snoozeIndex < 0) {
			sleepTimeText.setText(R.string.alarmsetting_snooze_no);
		} else if (snoozeIndex > 11) {
			// Index 12 shows the stored interval in minutes, e.g. 420 s shows 7.
			sleepTimeText.setText(alarmBean.dataAlarmBean.interval / 60 + activity.getResources().getString(R.string.min));
		} else {
			sleepTimeText.setText((snoozeIndex + 1) * 5 + activity.getResources().getString(R.string.min));
		}
	}

	private void showSnoozeDialog() {
		SnoozeDialog snoozeDialog = new SnoozeDialog(activity);
		snoozeDialog.setSelectedSnooze(snoozeIndex);
		snoozeDialog.setOnSnoozeListener(new SnoozeDialog.OnSnoozeSelectListener() {

			@Override
			public void onSnoozeSelected(int selected) {
				snoozeIndex = selected;
				// Turns the index back into seconds: index 5 gives 6 × 5 × 60 = 1800; index -1
				// gives 0, which loadAlarmSettings maps back to no snooze.
				alarmBean.dataAlarmBean.interval = (snoozeIndex + 1) * 5 * 60;
				updateSnoozeText();
			}
		});
		snoozeDialog.show();
	}

	private void loadExistingAlarm() {
		EcalendarTableDataAlarmBean eb = EventBeans.loadAlarmBean(activity, alarmId);
		// If nothing is found the defaults from initData remain; loadAlarmSettings fills the views
		// either way.
		if (eb != null) {
			alarmBean = eb;
		}
		loadAlarmSettings();
	}

	/**
	 * Meant to run when the screen comes back from the ring chooser; it takes the path the chooser
	 * left in preferences.
	 */
	public void refreshRingSelection() {
		if (waitingForRing) {
			alarmBean.ring = ringManager.getTempAlarmRingPath();
			updateRingName();
			waitingForRing = false;
		}
	}

	@Override
	public void onClick(View view) {
		// Any tap ends title editing first, so the keyboard does not cover a dialog.
		hideKeyboard();
		if (view == vibrationLayout) {
			// Flips between 1 and 2; any other stored value becomes 2.
			alarmBean.isRing = alarmBean.isRing == 2 ? 1 : 2;
			vibrationCheck.setChecked(alarmBean.isRing == 2 ? true : false);
		} else if (view == sleepTimeLayout) {
			showSnoozeDialog();
		} else if (view == ringLayout) {
			Intent intent = new Intent(activity, NewChooseRingActivity.class);
			intent.putExtra("selectedPath", alarmBean.ring);
			intent.putExtra("activityComeFrom", "AlarmSettingActivity");
			waitingForRing = true;
			activity.startActivity(intent);
		} else if (view == startTimeLayout) {
			showTimePickerDialog();
		} else if (view == cycleLayout) {
			showPollCycleDialog();
		}
	}

	private void showPollCycleDialog() {
		PollCycleDialog pollCycleDialog = new PollCycleDialog(activity);
		// The wheel covers 2–30 days and its current item is an offset from 2, so four slots
		// select item 2.
		pollCycleDialog.setCycleRange(30, 2, alarmBean.dataAlarmBean.pollAlarmBeans.size() - 2);
		pollCycleDialog.setOnCycleSelectListener(new PollCycleDialog.CycleSelectListener() {
			@Override
			public void onCycleSelected(int selected) {
				// Undoes the offset: item 0 means 2 slots and item 28 means 30.
				int newPollSize = selected + 2;
				int oldSize = alarmBean.dataAlarmBean.pollAlarmBeans.size();
				if (newPollSize < oldSize) {
					// Removes slots from the tail, so earlier slots keep their settings; extra
					// slots are appended with defaults.
					for (int i = oldSize; i > newPollSize; i--) {
						alarmBean.dataAlarmBean.pollAlarmBeans.remove(i - 1);
					}
					refreshPollList();
				} else if (newPollSize > oldSize) {
					for (int i = 0; i < newPollSize - oldSize; i++) {
						PollAlarmBean poll = new PollAlarmBean();
						alarmBean.dataAlarmBean.pollAlarmBeans.add(poll);
					}
					refreshPollList();
				}
			}
		});
		pollCycleDialog.show();
	}

	private void showTimePickerDialog() {
		FestivalSelectDialog dialog = new FestivalSelectDialog(activity, false);
		dialog.setData(alarmBean, false, false, false, 0);
		dialog.setOnSelectListener(new FestivalSelectDialog.DateTimeSelectListener() {

			@Override
			public void onSubmit(boolean isSolar, boolean yearHidden, int year, int month, int date, int hour, int minute, int reminderMode) {
				// Only the date is taken; the picked hour, minute and reminder mode are ignored
				// and the start time stays as set.
				alarmBean.startYear = year;
				alarmBean.startMonth = month;
				alarmBean.startDate = date;

				handler.sendEmptyMessage(1000);
			}

			@Override
			public void onCancel() {
			}
		});
		dialog.selectTab(1);
		dialog.show();
	}

	public boolean submitAlarm() {
		// Rejects an empty list or one where every slot has a negative time, that is, no slot ever
		// notifies.
		if (!hasValidPollItem()) {
			CalendarUtils.showToast(activity,"轮班周期不能全为不提醒类型");
			return false;
		}
		if (!saving) {
			saving = true;
			// Titles of 100 characters or more are refused here with an error on the field.
			if (titleEdit.getText().toString().length() >= 100) {
				titleEdit.setError(CalendarUtils.formatErrorText(activity, R.string.notice_title_err));
				titleEdit.requestFocus();
				saving = false;
				return false;
			} else {
				saveAlarmData();
				return true;
			}
		}
		return false;
	}

	private void saveAlarmData() {
		alarmBean.lineType = 5;
		alarmBean.subCatId = 5001;
		alarmBean.isNormal = 1;
		alarmBean.nextHour = alarmBean.startHour;
		alarmBean.nextMinute = alarmBean.startMinute;
		alarmBean.data = alarmBean.getDataStr();
		alarmBean.title = titleEdit.getText().toString().trim();
		if (alarmBean.title.length() > 100) {
			alarmBean.title = alarmBean.title.substring(0, 99);
		}
		// Keeps ring and snooze as defaults for the next new alarm; loadAlarmSettings reads them
		// back under "ring" and "time".
		JSONObject object = new JSONObject();
		try {
			object.put("type", 0);
			object.put("ring", alarmBean.ring);
			object.put("time", alarmBean.dataAlarmBean.interval);
			alarmSettingsManager.setAlarmSetDate(object.toString());
		} catch (JSONException e1) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e1);
		}
		CalendarDatabase database = CalendarDatabase.getInstance(activity);

		Calendar calendar = Calendar.getInstance();
		// Calendar months are zero-based, hence startMonth - 1; seconds and milliseconds keep the
		// current clock's values.
		calendar.set(alarmBean.startYear, alarmBean.startMonth - 1, alarmBean.startDate, alarmBean.startHour, alarmBean.startMinute);
		alarmBean.time = calendar.getTimeInMillis();
		// A new alarm is inserted; an existing one keeps its id, gets otherData cleared and is
		// updated in place.
		if (alarmId == -1) {
			alarmBean.updateTime = System.currentTimeMillis();
			alarmBean.flag = 5;
			alarmBean.isSync = 0;

			database.insertTableData(alarmBean);
		} else {
			alarmBean.eventId = alarmId;
			alarmBean.updateTime = System.currentTimeMillis();
			alarmBean.flag = 6;
			alarmBean.isSync = 0;
			alarmBean.otherData = "";
			database.updateTableData(alarmBean);
		}
		CalendarRefreshManager.getInstance(activity).saveNotice(alarmBean.eventId, alarmBean.flag, alarmBean.lineType, alarmBean.subCatId);
		BroadcastUtils.sendBroadcastAction(activity, "cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_READNEXTALARM");
	}

	private boolean hasValidPollItem() {
		if (alarmBean.dataAlarmBean != null && alarmBean.dataAlarmBean.pollAlarmBeans.size() > 0) {
			int size = alarmBean.dataAlarmBean.pollAlarmBeans.size();
			for (int i = 0; i < size; i++) {
				// One slot with a non-negative time is enough to accept the alarm.
				if (alarmBean.dataAlarmBean.pollAlarmBeans.get(i).pollTime >= 0)
					return true;
			}
		}
		return false;
	}

	public void hideKeyboard() {
		if (titleEdit != null) {
			titleEdit.clearFocus();
			CalendarUtils.hideSoftKeyboard(titleEdit);
		}
	}

	@Override
	public void handlerMessage(Message msg) {
		// Only message 1000 is handled; it shows the start date with its year.
		if (msg.what == 1000) {
			String d = NoteTextHelper.formatDateWithYear(alarmBean.startYear, alarmBean.startMonth, alarmBean.startDate, true, true);
			startTimeText.setText(d);
		}
	}
}
