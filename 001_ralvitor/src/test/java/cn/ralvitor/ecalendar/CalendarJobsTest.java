package cn.ralvitor.ecalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import cn.ralvitor.ecalendar.bean.CalendarEventBean;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.MonthCalendarView;
import cn.ralvitor.ecalendar.common.WeekGridView;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.widget.myWidget_weather;

/** C1 (month view with lunar dates), C2 (full-screen week view), C4 (the weather widget). */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static <T extends View> List<T> find(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view) && view.isShown()) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
        return out;
    }

    @Test
    public void calendarTabShowsThisMonthWithLunarDatesAndTodaysItems() throws Exception {
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH) + 1;
        EcalendarTableDataBean meeting = new EcalendarTableDataBean();
        meeting.lineType = 3;
        meeting.title = "团建活动";
        meeting.startYear = year;
        meeting.startMonth = month;
        meeting.startDate = today.get(Calendar.DAY_OF_MONTH);
        meeting.startHour = 9;
        long id = CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).insertTableData(meeting);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The month and the day's items load on worker threads.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            idle(1);
        }
        CnNongLiManager lunar = new CnNongLiManager();
        int days = 0;
        for (MonthCalendarView grid : find(main.getWindow().getDecorView(), MonthCalendarView.class, new ArrayList<>())) {
            for (CalendarEventBean day : grid.getData()) {
                if (day.year != year || day.month != month) {
                    continue;
                }
                long[] l = lunar.calGongliToNongli(year, month, day.day);
                if (l[2] != 1) {
                    assertEquals(day.day + "", CnNongLiManager.lunarDate[(int) l[2] - 1], day.lunarDate);
                }
                days++;
            }
        }
        assertEquals(today.getActualMaximum(Calendar.DAY_OF_MONTH), days);

        boolean shown = false;
        for (TextView text : find(main.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            shown |= "团建活动".contentEquals(text.getText());
        }
        assertTrue("today's item shows under the month", shown);
        // The database outlives the test application: leave no unsynced row for later tests.
        CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).getDatabase()
                .delete("ecalendarTableData", "id = ?", new String[] {"" + id});
    }

    @Test
    public void weekViewShowsTheWeekAndATapReturnsTheDay() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeekActivity.class)
                .putExtra("nowView_year", 2026).putExtra("nowView_month", 12).putExtra("nowView_date", 16);
        WeekActivity week = Robolectric.buildActivity(WeekActivity.class, intent).setup().get();
        idle(3);
        WeekGridView grid = find(week.getWindow().getDecorView(), WeekGridView.class, new ArrayList<>()).get(0);
        ArrayList<CalendarEventBean> days = grid.getData();
        assertEquals(7, days.size());
        assertEquals(14, days.get(0).day); // Monday 14 December 2026 to Sunday the 20th
        assertEquals("初八", days.get(2).lunarDate);

        // A tap on the fifth column (Friday the 18th) returns that date.
        float x = grid.getWidth() * 4.5f / 7;
        float y = grid.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(1);
        assertEquals(Activity.RESULT_OK, shadowOf(week).getResultCode());
        assertEquals(18, shadowOf(week).getResultIntent().getIntExtra("date", 0));
        assertTrue(week.isFinishing());
    }

    @Test
    public void weatherWidgetShowsTodaysLunarDate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        ShadowAppWidgetManager shadow = shadowOf(manager);
        int id = shadow.createWidget(myWidget_weather.class, R.layout.widget_weather);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, myWidget_weather.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        // The widget computes its data on a thread of its own and posts the views back.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            idle(1);
        }
        Calendar today = Calendar.getInstance();
        long[] l = new CnNongLiManager().calGongliToNongli(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH));
        View widget = shadow.getViewFor(id);
        assertTrue(((TextView) widget.findViewById(R.id.tv_nl_date)).getText().toString()
                .endsWith(CnNongLiManager.lunarDate[(int) l[2] - 1]));
    }
}
