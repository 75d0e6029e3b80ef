/*
 * Builds the ordinary alarm form in code and writes the result to the alarm table. The constructor
 * loads the alarm for alarmId. For -1, or when loading returns null, it starts a fresh one at the
 * current hour and minute, with a 5-minute snooze and vibration on. The time picker, the repeat
 * and snooze dialogs and refreshTexts all read and write that one alarmBean. save() fills in the
 * derived dates and inserts or updates the row. It then asks CalendarRefreshManager to save the
 * notice and broadcasts the read-next-alarm action.
 */
package cn.ralvitor.ecalendar.tools.alarm;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.BroadcastUtils;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarRefreshManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataAlarmBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataAlarmBean;
import cn.ralvitor.ecalendar.tools.picker.TimePickerView;
import cn.ralvitor.ecalendar.tools.ugc.EventBeans;

import java.util.Calendar;

/**
 * The ordinary alarm page of the add screen: the ring time, the repeat (weekday mask, through
 * RepeatAlarmDialog), the snooze interval (SnoozeDialog), vibration and a label. save() writes the
 * alarm (lineType 5, sub_catid 5001) and has its reminder scheduled. A one-off alarm whose time
 * has passed today is set for tomorrow.
 */
public class NormalAlarmView implements View.OnClickListener {
    private final Activity activity;
    /**
     * -1 marks a new alarm. Any other value is the id of the record to edit and is reused on save.
     */
    private final int alarmId;
    private final LinearLayout rootView;
    private final EditText titleEdit;
    private final TextView repeatText;
    private final TextView snoozeText;
    private final CheckBox vibrationCheck;
    private EcalendarTableDataAlarmBean alarmBean;
    /**
     * Set by the first successful save; after that, save writes nothing and returns false.
     */
    private boolean saved;

    public NormalAlarmView(Activity activity, int alarmId) {
        this.activity = activity;
        this.alarmId = alarmId;
        // If loading returns null, the form falls back to a new alarm, but alarmId stays as
        // passed, so save still takes the update branch for that id.
        alarmBean = alarmId == -1 ? null : EventBeans.loadAlarmBean(activity, alarmId);
        if (alarmBean == null) {
            alarmBean = new EcalendarTableDataAlarmBean();
            alarmBean.dataAlarmBean = new DataAlarmBean();
            // 300 seconds is the 5-minute snooze, index 0 in SnoozeDialog.
            alarmBean.dataAlarmBean.interval = 300;
            Calendar now = Calendar.getInstance();
            alarmBean.startHour = now.get(Calendar.HOUR_OF_DAY);
            alarmBean.startMinute = now.get(Calendar.MINUTE);
            // 2 is the vibration value, so a new alarm starts with the vibrate box checked.
            alarmBean.isRing = 2;
        }
        rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (15 * activity.getResources().getDisplayMetrics().density);
        rootView.setPadding(pad, pad, pad, pad);
        TimePickerView timePicker = new TimePickerView(activity, alarmBean.startHour, alarmBean.startMinute);
        // The picker writes straight into the bean, so save uses whatever time was picked last.
        timePicker.setOnTimeChangedListener(new TimePickerView.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(int hour, int minute) {
                alarmBean.startHour = hour;
                alarmBean.startMinute = minute;
            }
        });
        rootView.addView(timePicker.getView());
        // Both rows are added to rootView in call order, after the picker and before the vibrate
        // box. Both use this object as their click listener.
        repeatText = row(pad);
        snoozeText = row(pad);
        vibrationCheck = new CheckBox(activity);
        vibrationCheck.setText(R.string.alarm_vibrate);
        // Only the value 2 checks the box; save writes back 2 or 1.
        vibrationCheck.setChecked(alarmBean.isRing == 2);
        rootView.addView(vibrationCheck);
        titleEdit = new EditText(activity);
        titleEdit.setHint(R.string.alarm_label_hint);
        titleEdit.setText(alarmBean.title);
        rootView.addView(titleEdit);
        refreshTexts();
    }

    private TextView row(int pad) {
        TextView text = new TextView(activity);
        text.setPadding(0, pad, 0, pad);
        text.setOnClickListener(this);
        rootView.addView(text);
        return text;
    }

    public View getView() {
        return rootView;
    }

    private void refreshTexts() {
        repeatText.setText(activity.getString(R.string.alarm_repeat) + "  "
                + (alarmBean.cycle == 0 ? activity.getString(R.string.norepeat)
                : CalendarUtils.getCycleText(alarmBean.cycle, alarmBean.cycleWeek)));
        // interval is in seconds. Example: 600 shows as 10 followed by the min string, while 0 or
        // less shows the no-snooze text.
        int interval = alarmBean.dataAlarmBean.interval;
        snoozeText.setText(activity.getString(R.string.alarm_snooze) + "  " + (interval <= 0
                ? activity.getString(R.string.alarmsetting_snooze_no)
                : interval / 60 + activity.getString(R.string.min)));
    }

    @Override
    public void onClick(View v) {
        if (v == repeatText) {
            RepeatAlarmDialog dialog = new RepeatAlarmDialog(activity);
            dialog.setRepeatData(alarmBean, alarmBean.dataAlarmBean.custom_skip_holidays, alarmBean.dataAlarmBean.skip_holiday);
            dialog.setOnRepeatSelectListener(new RepeatAlarmDialog.RepeatSelectListener() {
                @Override
                public void onSubmit(int cycleType, int cycleWeek, int everyWorkDay, int skipHoliday) {
                    alarmBean.cycle = cycleType;
                    alarmBean.cycleWeek = cycleWeek;
                    // The workday mode (workdays by the holiday data) is kept with the alarm.
                    alarmBean.dataAlarmBean.custom_skip_holidays = everyWorkDay;
                    alarmBean.dataAlarmBean.skip_holiday = skipHoliday;
                    refreshTexts();
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show();
        } else if (v == snoozeText) {
            SnoozeDialog dialog = new SnoozeDialog(activity);
            int interval = alarmBean.dataAlarmBean.interval;
            // Maps seconds back to the dialog index. Example: 300 gives 0 and 3600 gives 11, while
            // no snooze gives -1.
            dialog.setSelectedSnooze(interval <= 0 ? -1 : interval / 300 - 1);
            dialog.setOnSnoozeListener(new SnoozeDialog.OnSnoozeSelectListener() {
                @Override
                public void onSnoozeSelected(int selected) {
                    // Index 0..11 is 5..60 minutes; a negative index turns snooze off.
                    alarmBean.dataAlarmBean.interval = selected < 0 ? 0 : (selected + 1) * 5 * 60;
                    refreshTexts();
                }
            });
            dialog.show();
        }
    }

    /** Writes the alarm and asks for its reminder to be set. Returns false when it is not saved. */
    public boolean save() {
        // A call after a successful save returns false instead of inserting another row.
        if (saved) {
            return false;
        }
        String title = titleEdit.getText().toString().trim();
        // A trimmed title of 100 or more characters gets an error on the field. saved stays false,
        // so the user can shorten it and save again.
        if (title.length() >= 100) {
            titleEdit.setError(activity.getString(R.string.notice_title_err));
            return false;
        }
        saved = true;
        alarmBean.title = title;
        alarmBean.lineType = 5;
        alarmBean.subCatId = 5001;
        alarmBean.isNormal = 1;
        // Vibration is kept in isRing: 2 for on, 1 for off.
        alarmBean.isRing = vibrationCheck.isChecked() ? 2 : 1;
        alarmBean.dataAlarmBean.is_polling = 0;
        // The first ring date comes from nextRingDay, and the next-ring fields below start equal
        // to it.
        Calendar ring = nextRingDay(Calendar.getInstance(), alarmBean.startHour, alarmBean.startMinute);
        alarmBean.startYear = ring.get(Calendar.YEAR);
        // Calendar months are 0-based; the bean's months are 1-based.
        alarmBean.startMonth = ring.get(Calendar.MONTH) + 1;
        alarmBean.startDate = ring.get(Calendar.DAY_OF_MONTH);
        alarmBean.nextYear = alarmBean.startYear;
        alarmBean.nextMonth = alarmBean.startMonth;
        alarmBean.nextDate = alarmBean.startDate;
        alarmBean.nextHour = alarmBean.startHour;
        alarmBean.nextMinute = alarmBean.startMinute;
        alarmBean.time = ring.getTimeInMillis();
        // The data string is built from the bean, so the field assignments above must come before
        // it.
        alarmBean.data = alarmBean.getDataStr();
        alarmBean.updateTime = System.currentTimeMillis();
        // isSync 0 and a fresh updateTime mark the row as changed.
        alarmBean.isSync = 0;
        CalendarDatabase database = CalendarDatabase.getInstance(activity);
        if (alarmId == -1) {
            // A new alarm uses flag 5 and takes the row id returned by the insert, narrowed to
            // int, as its eventId.
            alarmBean.flag = 5;
            long id = database.insertTableData(alarmBean);
            alarmBean.eventId = (int) id;
        } else {
            alarmBean.eventId = alarmId;
            // An edit uses flag 6 and clears otherData before the update.
            alarmBean.flag = 6;
            alarmBean.otherData = "";
            database.updateTableData(alarmBean);
        }
        // Runs after the write, so eventId is already set for a new alarm.
        CalendarRefreshManager.getInstance(activity).saveNotice(alarmBean.eventId, alarmBean.flag,
                alarmBean.lineType, alarmBean.subCatId);
        BroadcastUtils.sendBroadcastAction(activity, "cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_READNEXTALARM");
        return true;
    }

    /** The day the alarm first rings: today if hour:minute is still ahead of now, else tomorrow. */
    static Calendar nextRingDay(Calendar now, int hour, int minute) {
        // The clone leaves the caller's Calendar unchanged.
        Calendar ring = (Calendar) now.clone();
        ring.set(Calendar.HOUR_OF_DAY, hour);
        ring.set(Calendar.MINUTE, minute);
        ring.set(Calendar.SECOND, 0);
        ring.set(Calendar.MILLISECOND, 0);
        // A time equal to now counts as passed. Example: at 08:30:15 an alarm for 08:30 becomes
        // 08:30:00 today, which is not after now, so it moves to tomorrow; at 08:29 it stays
        // today. Adding to DAY_OF_MONTH rolls over month and year ends.
        if (!ring.after(now)) {
            ring.add(Calendar.DAY_OF_MONTH, 1);
        }
        return ring;
    }

    public void stop() {
        // Focus is cleared only when the label has text; an empty field keeps focus.
        if (!TextUtils.isEmpty(titleEdit.getText())) {
            titleEdit.clearFocus();
        }
    }

    public void onResume() {
        // Re-renders the repeat and snooze rows from the bean.
        refreshTexts();
    }
}
