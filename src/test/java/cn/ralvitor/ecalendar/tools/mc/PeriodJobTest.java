/*
 * Drives the period tracker end to end under Robolectric: the tools tab opens MCActivity, saving
 * writes the JSON settings to AppSettings and starts MCResult, which counts the cycle from them. A
 * checked reminder box arms an alarm whose PendingIntent posts a notification, and the
 * cycle-length picker opens scrolled to the current value. Each test leaves shared settings
 * behind, so the @After method wipes them.
 */
package cn.ralvitor.ecalendar.tools.mc;

import static cn.ralvitor.ecalendar.StubScreens.findView;
import static cn.ralvitor.ecalendar.StubScreens.shownText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;
import cn.ralvitor.ecalendar.play.R;

import java.time.Duration;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** Job A4: the period tracker, opened from the tools tab, saves its settings and its result page counts the cycle from them. */
@RunWith(RobolectricTestRunner.class)
public class PeriodJobTest {

    /**
     * Settings and the reminder flag live in app-wide stores, so they are reset after each test to
     * keep the next one starting with no saved cycle.
     */
    @After
    public void forgetSettings() {
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setSettingThirtySix("");
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setMcAlarmAdvance(false);
    }

    @Test
    public void savingTheSettingsOpensTheResultCountingFromThem() throws Exception {
        // from the start: the tools tab's built-in 生理期 entry opens the settings while there are none
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab bar is the second child of the tab content's parent; its children are indexed by
        // the tab constants.
        ViewGroup bar = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_tab_content).getParent()).getChildAt(1);
        bar.getChildAt(MainActivity.TAB_TOOLS).performClick();
        // Idling the main looper for a second lets the tab switch and the tools list finish
        // loading before its text is searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View entry = shownText(main.getWindow().getDecorView(), "生理期");
        // The matched view is the label itself; the loop climbs to the nearest ancestor that holds
        // the click listener.
        while (!entry.hasOnClickListeners()) {
            entry = (View) entry.getParent();
        }
        entry.performClick();
        // The entry starts the activity through the application, so the started intent is read
        // from the application's shadow, not the activity's.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MCActivity.class.getName(), open.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(MCActivity.class, open).setup().get();
        // the defaults: a 28-day cycle, a 5-day period, the last one starting today
        shownText(activity.getWindow().getDecorView(), "保存").performClick();
        JSONObject settings = new JSONObject(AppSettings.getInstance(activity).getSettingThirtySix());
        // Cycle and period are stored as offsets from their minimums, so the defaults are saved as
        // DEFAULT minus MIN.
        assertEquals(PeriodConstants.DEFAULT_CYCLE - PeriodConstants.MIN_CYCLE, settings.getInt("cycle"));
        assertEquals(PeriodConstants.DEFAULT_PERIOD - PeriodConstants.MIN_PERIOD, settings.getInt("period"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MCResult.class.getName(), next.getComponent().getClassName());

        Activity result = Robolectric.buildActivity(MCResult.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A 28-day cycle starting today puts the next period 28 days away, and today is day 1 of
        // the period.
        assertEquals("28", ((TextView) result.findViewById(R.id.tv_next)).getText().toString());
        assertEquals("当前处于月经期", ((TextView) result.findViewById(R.id.tv_now)).getText().toString());
        assertEquals("第1天", ((TextView) result.findViewById(R.id.tv_now_date)).getText().toString());
    }

    @Test
    public void theReminderBoxArmsATipForTheDayBeforeTheNextPeriod() throws Exception {
        // Built without an intent, so the activity shows the default settings; the first CheckBox
        // found is the reminder box.
        Activity activity = Robolectric.buildActivity(MCActivity.class).setup().get();
        findView(activity.getWindow().getDecorView(), CheckBox.class).performClick();
        shownText(activity.getWindow().getDecorView(), "保存").performClick();
        // a 28-day cycle starting today: the tip is due at 9:00 on the 27th day from now
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // Today plus 27 days, with the time set to exactly 09:00:00.000, must match the alarm's
        // trigger time to the millisecond.
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DATE, 27);
        due.set(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DATE), 9, 0, 0);
        due.set(Calendar.MILLISECOND, 0);
        assertEquals(due.getTimeInMillis(), alarm.triggerAtTime);
        // when it goes off, the reminder receiver shows the tip
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void theCyclePickerOpensAtTheCurrentLength() {
        Activity activity = Robolectric.buildActivity(MCActivity.class).setup().get();
        // Tapping the shown cycle length opens the picker dialog whose list is lv_chose.
        shownText(activity.getWindow().getDecorView(), "28").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView lengths = ShadowDialog.getLatestDialog().findViewById(R.id.lv_chose);
        // the lengths run from 20 days: 28 is the ninth row, scrolled to the top
        assertEquals("28", lengths.getAdapter().getItem(lengths.getFirstVisiblePosition()));
    }
}
