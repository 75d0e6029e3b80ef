package cn.ralvitor.ecalendar.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvitor.ecalendar.ButterKnifeClicks;
import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ScheduleNotifier;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.EcalendarItemActions;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataAlarmBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataAlarmBean;
import cn.ralvitor.ecalendar.remind.DailyRemindActivity;
import cn.ralvitor.ecalendar.settings.RemindSettingActivity;
import cn.ralvitor.ecalendar.settings.SettingsActivity;
import cn.ralvitor.ecalendar.sync.MineTab;
import cn.ralvitor.ecalendar.tools.notice.NoticeDetailActivity;
import cn.ralvitor.ecalendar.tools.ugc.UGCDataAddActivity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReminderJobTest {

    private static EcalendarTableDataAlarmBean alarm(Calendar at, int cycle, int cycleWeek) {
        EcalendarTableDataAlarmBean bean = new EcalendarTableDataAlarmBean();
        bean.dataAlarmBean = new DataAlarmBean();
        bean.title = "起床";
        bean.lineType = 5;
        bean.subCatId = 5001;
        bean.isRing = 2;
        bean.flag = 5;
        bean.startYear = at.get(Calendar.YEAR);
        bean.startMonth = at.get(Calendar.MONTH) + 1;
        bean.startDate = at.get(Calendar.DAY_OF_MONTH);
        bean.startHour = at.get(Calendar.HOUR_OF_DAY);
        bean.startMinute = at.get(Calendar.MINUTE);
        bean.cycle = cycle;
        bean.cycleWeek = cycleWeek;
        bean.data = bean.getDataStr();
        return bean;
    }

    @Test
    public void savedAlarmIsArmedAndFiresItsReminder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 2);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        int id = (int) CalendarDatabase.getInstance(app).insertTableData(alarm(at, 0, 0));

        AlarmsReceiver.scheduleAll(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertNotNull(next);
        assertEquals(at.getTimeInMillis(), next.triggerAtTime);
        Intent fired = shadowOf(next.operation).getSavedIntent();
        assertEquals("cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_GETNEEDREMINDID", fired.getAction());
        assertEquals(id, fired.getIntExtra("alarmId", -1));

        new NoticesReceiver().onReceive(app, fired);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent page = null;
        for (int i = 0; i < 50 && page == null && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            page = shadowOf(app).getNextStartedActivity();
        }
        assertTrue(page != null || !shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void shiftAlarmFromTheAddScreenIsArmed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UGCDataAddActivity add = Robolectric.buildActivity(UGCDataAddActivity.class,
                new Intent(app, UGCDataAddActivity.class).putExtra("selectType", 5)).setup().get();
        add.findViewById(R.id.tv_poll).performClick();
        ((EditText) add.findViewById(R.id.edt_alarmsetting_title)).setText("上班");
        ButterKnifeClicks.enable();
        add.findViewById(R.id.ugc_add_ok_txt).performClick();
        Cursor c = CalendarDatabase.getInstance(app).getDatabase().rawQuery(
                "select id, sub_catid from ecalendarTableData where title = ?", new String[] {"上班"});
        assertTrue(c.moveToFirst());
        int id = c.getInt(0);
        int subCatId = c.getInt(1);
        c.close();
        AlarmsReceiver.scheduleAll(app);
        CalendarDatabase.getInstance(app).getDatabase().delete("ecalendarTableData", "id = ?", new String[] {"" + id});
        assertEquals(5001, subCatId);
        boolean armed = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            armed |= shadowOf(alarm.operation).getSavedIntent().getIntExtra("alarmId", -1) == id;
        }
        assertTrue(armed);
    }

    @Test
    public void shiftAlarmOpensOnItsShiftPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EcalendarTableDataAlarmBean shift = alarm(Calendar.getInstance(), 0, 0);
        shift.dataAlarmBean.is_polling = 1;
        shift.data = shift.getDataStr();
        shift.eventId = (int) CalendarDatabase.getInstance(app).insertTableData(shift);
        try {
            // A tap on the alarm in a list opens its page, which hands on to the alarm editor.
            Activity list = Robolectric.buildActivity(Activity.class).setup().get();
            new EcalendarItemActions(list).onItemClick(shift);
            Robolectric.buildActivity(NoticeDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            UGCDataAddActivity editor = Robolectric.buildActivity(UGCDataAddActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            assertNotNull(editor.findViewById(R.id.edt_alarmsetting_title));
        } finally {
            CalendarDatabase.getInstance(app).getDatabase().delete("ecalendarTableData", "id = ?", new String[] {"" + shift.eventId});
        }
    }

    @Test
    public void customRepeatKeepsTheTappedWeekday() {
        UGCDataAddActivity add = Robolectric.buildActivity(UGCDataAddActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), UGCDataAddActivity.class).putExtra("selectType", 5)).setup().get();
        TextView repeat = StubScreens.textStarting(add.getWindow().getDecorView(), "重复");
        repeat.performClick();
        ShadowLooper.idleMainLooper();
        Dialog days = ShadowDialog.getLatestDialog();
        days.findViewById(R.id.tv_4).performClick();
        ShadowLooper.idleMainLooper();
        StubScreens.shownText(days.getWindow().getDecorView(), "周二").performClick();
        days.findViewById(R.id.ll_submit_repeat).performClick();
        assertEquals("重复  每周二", repeat.getText().toString());
    }

    @Test
    public void pendingSnoozeRingsFirst() {
        Calendar now = Calendar.getInstance();
        EcalendarTableDataAlarmBean snoozed = alarm(now, 3, 127);
        snoozed.otherData = "{\"snoozeAtTime\":" + (now.getTimeInMillis() + 600000) + "}";
        assertEquals(now.getTimeInMillis() + 600000, AlarmsReceiver.nextRingTime(snoozed, now.getTimeInMillis()));
    }

    @Test
    public void everydayPushOpensTheDailyRemindPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The notifier outlives a test: this test's alarms are to reach this test's alarm manager.
        ReflectionHelpers.setStaticField(ScheduleNotifier.class, "instance", null);
        SettingsActivity hub = MineTab.tap(MineTab.open(), R.id.mine_setting_txt, SettingsActivity.class);
        RemindSettingActivity settings = MineTab.tap(hub, R.id.text_settings_ring, RemindSettingActivity.class);
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        settings.findViewById(R.id.ll_everyday_push).performClick();
        assertNull(dailyRemindAlarm(manager));
        settings.findViewById(R.id.ll_everyday_push).performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = dailyRemindAlarm(manager);
        assertNotNull(alarm);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(AppPreferences.getInstance(app).getDailyRemindTime(), at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        ActivityController<DailyRemindActivity> page = Robolectric.buildActivity(DailyRemindActivity.class, fired).setup();
        page.get().findViewById(R.id.close_view).performClick();
        // Leaving the page stops its slide-up hint.
        page.pause().stop().destroy();
        assertTrue(page.get().isFinishing());
    }

    private static ShadowAlarmManager.ScheduledAlarm dailyRemindAlarm(AlarmManager manager) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && DailyRemindActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }
}
