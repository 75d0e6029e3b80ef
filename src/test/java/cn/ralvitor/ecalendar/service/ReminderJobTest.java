/*
 * Exercises the reminder path against Robolectric's shadows. Rows are written to CalendarDatabase,
 * then armed in the shadow AlarmManager by AlarmsReceiver.scheduleAll or by a NoticesReceiver
 * broadcast, and the saved intent of an armed alarm is read back or delivered by hand. Other tests
 * drive the add screen, its repeat dialog and the settings screens through real clicks, and some
 * call AlarmsReceiver.nextRingTime directly with a given now. armedAt and dailyRemindAlarm find an
 * armed alarm by its intent's extra or by its target activity. Several tests delete the rows they
 * insert once done.
 */
package cn.ralvitor.ecalendar.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvitor.ecalendar.ButterKnifeClicks;
import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EcalendarDateHelper;
import cn.ralvitor.ecalendar.common.HolidayDatabase;
import cn.ralvitor.ecalendar.common.MyGestureView;
import cn.ralvitor.ecalendar.common.ScheduleNotifier;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.EcalendarItemActions;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataAlarmBean;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataRecordBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataAlarmBean;
import cn.ralvitor.ecalendar.refactoring.gson.bean.HolidayBean;
import cn.ralvitor.ecalendar.remind.AlarmRemindActivity;
import cn.ralvitor.ecalendar.remind.DailyRemindActivity;
import cn.ralvitor.ecalendar.settings.RemindSettingActivity;
import cn.ralvitor.ecalendar.settings.SettingsActivity;
import cn.ralvitor.ecalendar.sync.MineTab;
import cn.ralvitor.ecalendar.tools.notice.NoticeDetailActivity;
import cn.ralvitor.ecalendar.tools.find.model.FindHomeCardPresenter;
import cn.ralvitor.ecalendar.tools.ugc.EventBeans;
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

    /**
     * Builds an unsaved alarm row that rings at the given Calendar's date, hour and minute, with
     * the given cycle and cycleWeek; subCatId 5001 is what the add screen stores for an alarm, as
     * shiftAlarmFromTheAddScreenIsArmed asserts.
     */
    private static EcalendarTableDataAlarmBean alarm(Calendar at, int cycle, int cycleWeek) {
        EcalendarTableDataAlarmBean bean = new EcalendarTableDataAlarmBean();
        bean.dataAlarmBean = new DataAlarmBean();
        bean.title = "起床";
        bean.lineType = 5;
        bean.subCatId = 5001;
        bean.isRing = 2;
        bean.flag = 5;
        bean.startYear = at.get(Calendar.YEAR);
        // Calendar months are 0-based while the row stores 1-based months, so March is read as 2
        // and saved as 3.
        bean.startMonth = at.get(Calendar.MONTH) + 1;
        bean.startDate = at.get(Calendar.DAY_OF_MONTH);
        bean.startHour = at.get(Calendar.HOUR_OF_DAY);
        bean.startMinute = at.get(Calendar.MINUTE);
        bean.cycle = cycle;
        bean.cycleWeek = cycleWeek;
        // data is serialized from dataAlarmBean only here, so a caller that changes dataAlarmBean
        // later must call getDataStr again, as shiftAlarmOpensOnItsShiftPage does after setting
        // is_polling.
        bean.data = bean.getDataStr();
        return bean;
    }

    @Test
    public void savedAlarmIsArmedAndFiresItsReminder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Calendar at = Calendar.getInstance();
        // Two hours ahead keeps the alarm in the future; seconds and milliseconds are zeroed
        // because the row holds only hour and minute, so the expected time can equal the armed one
        // exactly.
        at.add(Calendar.HOUR_OF_DAY, 2);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        int id = (int) CalendarDatabase.getInstance(app).insertTableData(alarm(at, 0, 0));

        AlarmsReceiver.scheduleAll(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertNotNull(next);
        assertEquals(at.getTimeInMillis(), next.triggerAtTime);
        // The saved intent carries the broadcast action and the row id under alarmId, and that is
        // what NoticesReceiver gets when the alarm goes off.
        Intent fired = shadowOf(next.operation).getSavedIntent();
        assertEquals("cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_GETNEEDREMINDID", fired.getAction());
        assertEquals(id, fired.getIntExtra("alarmId", -1));

        // Delivering the same intent by hand plays the alarm going off; the answer is either a
        // started page or a notification, and it may come later, so the loop below polls.
        new NoticesReceiver().onReceive(app, fired);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent page = null;
        // Up to 50 rounds, 100 ms apart (about 5 seconds), idling the main looper each time so
        // posted work runs, stopping at the first started activity or notification.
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
        // tv_poll is clicked on the alarm form before the title is typed; the saved row is then
        // found again by that title.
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
        // scheduleAll runs while the row still exists, so the alarm is armed from the saved row;
        // the delete comes before the assertions, so the row is gone even when they fail.
        AlarmsReceiver.scheduleAll(app);
        CalendarDatabase.getInstance(app).getDatabase().delete("ecalendarTableData", "id = ?", new String[] {"" + id});
        assertEquals(5001, subCatId);
        // The armed alarm stays in the shadow AlarmManager after its row is deleted, so armedAt
        // still finds it by the id read from the row.
        assertTrue(armedAt(app, "alarmId", id) != 0);
    }

    @Test
    public void alarmSwitchedOffRingsNoMore() {
        Application app = RuntimeEnvironment.getApplication();
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 2);
        // cycleWeek 127 sets all seven low bits, the every-day value also used in
        // AlarmRingTimeTest, so the alarm has a next occurrence to arm.
        EcalendarTableDataAlarmBean everyDay = alarm(at, 3, 127);
        // The row id goes into eventId, which armedAt and the final delete use and which the bean
        // carries into updateAlarm.
        everyDay.eventId = (int) CalendarDatabase.getInstance(app).insertTableData(everyDay);
        AlarmsReceiver.scheduleAll(app);
        assertTrue(armedAt(app, "alarmId", everyDay.eventId) != 0);
        try {
            // The alarms list's on/off switch, then the re-arming its broadcast starts.
            new FindHomeCardPresenter().updateAlarm(everyDay);
            AlarmsReceiver.scheduleAll(app);
            // The alarm was found armed before the switch, so a result of 0 shows that
            // re-scheduling removed it rather than leaving the old one in place.
            assertEquals(0, armedAt(app, "alarmId", everyDay.eventId));
        } finally {
            CalendarDatabase.getInstance(app).getDatabase().delete("ecalendarTableData", "id = ?", new String[] {"" + everyDay.eventId});
        }
    }

    @Test
    public void alarmRingsItsOwnSound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EcalendarTableDataAlarmBean alarm = alarm(Calendar.getInstance(), 0, 0);
        // ring is a file path, and the page is expected to hand it unchanged to RingService as the
        // ringPath extra.
        alarm.ring = "/sdcard/ring/上班.mp3";
        int id = (int) CalendarDatabase.getInstance(app).insertTableData(alarm);
        try {
            // The page that a due alarm opens while the phone is not in use.
            AlarmRemindActivity page = Robolectric.buildActivity(AlarmRemindActivity.class,
                    new Intent(app, AlarmRemindActivity.class).putExtra("festvial_id", id)).setup().get();
            Intent ring = null;
            // getNextStartedService removes each intent it returns, so every round looks at the
            // next started service and keeps only one aimed at RingService; up to 50 rounds, 50 ms
            // apart.
            for (int i = 0; i < 50 && ring == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                Intent started = shadowOf(app).getNextStartedService();
                ring = started != null && RingService.class.getName().equals(started.getComponent().getClassName()) ? started : null;
            }
            assertEquals(alarm.ring, ring.getStringExtra("ringPath"));
            // The page names the alarm's date.
            assertEquals(alarm.getDateText(), ((TextView) page.findViewById(R.id.text_time)).getText().toString());
            // It is left by sliding its own view; a swipe-back gesture does not close it.
            assertFalse(((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0) instanceof MyGestureView);
        } finally {
            CalendarDatabase.getInstance(app).getDatabase().delete("ecalendarTableData", "id = ?", new String[] {"" + id});
        }
    }

    @Test
    public void shiftAlarmOpensOnItsShiftPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EcalendarTableDataAlarmBean shift = alarm(Calendar.getInstance(), 0, 0);
        // is_polling lives in the JSON data, so data is rebuilt after setting it; without that the
        // saved row would carry the value from when alarm() ran.
        shift.dataAlarmBean.is_polling = 1;
        shift.data = shift.getDataStr();
        shift.eventId = (int) CalendarDatabase.getInstance(app).insertTableData(shift);
        try {
            // A tap on the alarm in a list opens its page, which hands on to the alarm editor.
            Activity list = Robolectric.buildActivity(Activity.class).setup().get();
            // The tap starts NoticeDetailActivity; building that page from its started intent then
            // starts UGCDataAddActivity, whose intent is taken next.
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
        // The repeat row is found by its text starting with 重复.
        TextView repeat = StubScreens.textStarting(add.getWindow().getDecorView(), "重复");
        repeat.performClick();
        ShadowLooper.idleMainLooper();
        Dialog days = ShadowDialog.getLatestDialog();
        // The looper is idled after tv_4, so the dialog's answer to that click is shown before the
        // 周二 row is searched for.
        days.findViewById(R.id.tv_4).performClick();
        ShadowLooper.idleMainLooper();
        StubScreens.shownText(days.getWindow().getDecorView(), "周二").performClick();
        days.findViewById(R.id.ll_submit_repeat).performClick();
        // The row keeps its label, then two spaces, then the chosen day.
        assertEquals("重复  每周二", repeat.getText().toString());
    }

    @Test
    public void workdayAlarmKeepsItsRepeat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UGCDataAddActivity add = Robolectric.buildActivity(UGCDataAddActivity.class, new Intent(
                app, UGCDataAddActivity.class).putExtra("selectType", 5)).setup().get();
        TextView repeat = StubScreens.textStarting(add.getWindow().getDecorView(), "重复");
        repeat.performClick();
        ShadowLooper.idleMainLooper();
        Dialog modes = ShadowDialog.getLatestDialog();
        // The workday mode, which skips holidays.
        modes.findViewById(R.id.tv_3).performClick();
        modes.findViewById(R.id.ll_submit_repeat).performClick();
        // The title EditText is taken as the last child of the repeat row's parent, so this
        // depends on the alarm form's layout order.
        ViewGroup alarmPage = (ViewGroup) repeat.getParent();
        ((EditText) alarmPage.getChildAt(alarmPage.getChildCount() - 1)).setText("早班");
        ButterKnifeClicks.enable();
        add.findViewById(R.id.ugc_add_ok_txt).performClick();
        Cursor c = CalendarDatabase.getInstance(app).getDatabase().rawQuery(
                "select id from ecalendarTableData where title = ?", new String[] {"早班"});
        assertTrue(c.moveToFirst());
        int id = c.getInt(0);
        c.close();
        try {
            // loadAlarmBean reads the saved row back by id, so 法定工作日 shows that the workday repeat
            // survived the save.
            assertEquals("法定工作日", EventBeans.loadAlarmBean(app, id).getAlarmDesc());
        } finally {
            CalendarDatabase.getInstance(app).getDatabase().delete("ecalendarTableData", "id = ?", new String[] {"" + id});
        }
    }

    @Test
    public void monthlyRepeatOnThe31stComesBackOnThe31st() {
        // Every month from May 31; June is cut to the 30th, and Jul 31 is itself an occurrence.
        assertArrayEquals(new int[] {0, 2026, 7, 31, 0},
                EcalendarDateHelper.calcRepeatDate(true, 2026, 7, 31, false, 2026, 5, 31, 4, 1));
    }

    @Test
    public void pendingSnoozeRingsFirst() {
        Calendar now = Calendar.getInstance();
        EcalendarTableDataAlarmBean snoozed = alarm(now, 3, 127);
        // otherData holds a pending snooze 600000 ms (10 minutes) after now, and nextRingTime is
        // expected to return exactly that time.
        snoozed.otherData = "{\"snoozeAtTime\":" + (now.getTimeInMillis() + 600000) + "}";
        assertEquals(now.getTimeInMillis() + 600000, AlarmsReceiver.nextRingTime(RuntimeEnvironment.getApplication(), snoozed, now.getTimeInMillis()));
    }

    @Test
    public void holidaySkippingAlarmRingsOnTheNextWorkday() {
        Application app = RuntimeEnvironment.getApplication();
        Calendar day = Calendar.getInstance();
        // The alarm is set for 00:00 today, which has already passed, so its next every-day ring
        // is a later midnight.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        EcalendarTableDataAlarmBean everyDay = alarm(day, 3, 127);
        everyDay.dataAlarmBean.skip_holiday = 1;
        // Tomorrow is a day off, the day after a workday.
        HolidayDatabase.getInstance(app).deleteHolidays();
        // Round 0 moves day to tomorrow and stores it with status 0, and round 1 moves it to the
        // day after with status 1; day is left on that second date, which is the expected ring
        // time.
        for (int status = 0; status < 2; status++) {
            day.add(Calendar.DATE, 1);
            HolidayBean holiday = new HolidayBean();
            // Dates are stored as yyyymmdd integers, for example 2024-03-07 becomes 2024*10000 +
            // 3*100 + 7 = 20240307.
            holiday.date = day.get(Calendar.YEAR) * 10000 + (day.get(Calendar.MONTH) + 1) * 100 + day.get(Calendar.DAY_OF_MONTH);
            holiday.status = status;
            HolidayDatabase.getInstance(app).insertHoliday(holiday, AppPreferences.getInstance(app).getWhereFes());
        }
        try {
            assertEquals(day.getTimeInMillis(), AlarmsReceiver.nextRingTime(app, everyDay, System.currentTimeMillis()));
        } finally {
            // Clearing the table again removes the two test dates even when the assertion fails.
            HolidayDatabase.getInstance(app).deleteHolidays();
        }
    }

    @Test
    public void dailyScheduleIsRemindedOnTodaysOccurrence() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Calendar start = Calendar.getInstance();
        // Starting seven days back makes today a repeat in the series rather than its first date.
        start.add(Calendar.DATE, -7);
        EcalendarTableDataRecordBean daily = new EcalendarTableDataRecordBean();
        daily.title = "吃药";
        daily.lineType = 8;
        daily.subCatId = 8001;
        daily.isRing = 2;
        daily.flag = 5;
        daily.isNormal = 1;
        daily.startYear = start.get(Calendar.YEAR);
        daily.startMonth = start.get(Calendar.MONTH) + 1;
        daily.startDate = start.get(Calendar.DAY_OF_MONTH);
        daily.startHour = 23;
        daily.startMinute = 59;
        daily.cycle = 6;
        daily.data = "{\"advances\":[0]}";
        int id = (int) CalendarDatabase.getInstance(app).insertTableData(daily);
        try {
            // The broadcast that a saved item sends: today's reminders are looked up again.
            new NoticesReceiver().onReceive(app, new Intent("cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_GetNextNotice"));
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 23);
            today.set(Calendar.MINUTE, 59);
            today.set(Calendar.SECOND, 0);
            // The broadcast's work may finish later, so waitUntil polls until an alarm carrying
            // the row's id under the key id appears.
            StubScreens.waitUntil(() -> armedAt(app, "id", id) != 0);
            // The times are compared in whole minutes, because today keeps the current
            // milliseconds and the armed time may differ below the minute.
            assertEquals(today.getTimeInMillis() / 60000, armedAt(app, "id", id) / 60000);
        } finally {
            CalendarDatabase.getInstance(app).getDatabase().delete("ecalendarTableData", "id = ?", new String[] {"" + id});
        }
    }

    @Test
    public void everydayPushOpensTheDailyRemindPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The notifier outlives a test: this test's alarms are to reach this test's alarm manager.
        ReflectionHelpers.setStaticField(ScheduleNotifier.class, "instance", null);
        // MineTab.open and tap go from the mine tab to the settings hub and then to the reminder
        // settings by clicks, the way a user reaches them.
        SettingsActivity hub = MineTab.tap(MineTab.open(), R.id.mine_setting_txt, SettingsActivity.class);
        RemindSettingActivity settings = MineTab.tap(hub, R.id.text_settings_ring, RemindSettingActivity.class);
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The everyday push starts out on, so the first click turns it off and leaves no
        // DailyRemindActivity alarm, and the second click turns it back on.
        settings.findViewById(R.id.ll_everyday_push).performClick();
        assertNull(dailyRemindAlarm(manager));
        settings.findViewById(R.id.ll_everyday_push).performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = dailyRemindAlarm(manager);
        assertNotNull(alarm);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // getDailyRemindTime is compared as minutes after midnight, so an alarm at 20:30 would
        // match 20*60 + 30 = 1230.
        assertEquals(AppPreferences.getInstance(app).getDailyRemindTime(), at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The fired intent targets DailyRemindActivity directly, so it serves as the page's launch
        // intent.
        ActivityController<DailyRemindActivity> page = Robolectric.buildActivity(DailyRemindActivity.class, fired).setup();
        page.get().findViewById(R.id.close_view).performClick();
        // Leaving the page stops its slide-up hint.
        page.pause().stop().destroy();
        // After close_view and the lifecycle run through to destroy, the page reports that it is
        // finishing.
        assertTrue(page.get().isFinishing());
    }

    /** When the alarm whose intent carries id under key goes off, or 0 if none is armed. */
    private static long armedAt(Application app, String key, int id) {
        // Scans every scheduled alarm and returns the trigger time of the first one whose intent
        // has id under key; a missing extra reads as -1, so it matches only an id of -1.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra(key, -1) == id) {
                return alarm.triggerAtTime;
            }
        }
        return 0;
    }

    private static ShadowAlarmManager.ScheduledAlarm dailyRemindAlarm(AlarmManager manager) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // An implicit intent has no component and is skipped; the match is made on the target
            // activity's class name.
            if (intent.getComponent() != null && DailyRemindActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }
}
