package cn.ralvitor.ecalendar.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;

import cn.ralvitor.ecalendar.CalendarFragment;
import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.ecalendar.bean.CalendarEventBean;
import cn.ralvitor.ecalendar.common.MonthCalendarView;
import cn.ralvitor.ecalendar.common.MyFlowViewHorizontal;
import cn.ralvitor.ecalendar.event.ChatSlot;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;
import cn.ralvitor.ecalendar.play.R;

/**
 * C1: after the app starts against the server, the month shows the server's days off and make-up
 * workdays, its festivals and the solar terms, also in months built before the holidays came.
 */
@RunWith(RobolectricTestRunner.class)
public class HolidayJobTest {

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The shown month grid of the month (null: none). */
    private static MonthCalendarView monthGrid(View view, int y, int m) {
        if (view instanceof MonthCalendarView && view.isShown()) {
            for (CalendarEventBean day : ((MonthCalendarView) view).getData()) {
                // Day 15 is never among the neighbouring months' days that fill a grid's weeks.
                if (day.year == y && day.month == m && day.day == 15) {
                    return (MonthCalendarView) view;
                }
            }
        }
        MonthCalendarView grid = null;
        for (int i = 0; grid == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            grid = monthGrid(((ViewGroup) view).getChildAt(i), y, m);
        }
        return grid;
    }

    /** The holiday flag of the day's cell in the shown month grid of its month (-2: no such cell). */
    private static int cellFlag(View view, int y, int m, int d) {
        MonthCalendarView grid = monthGrid(view, y, m);
        for (CalendarEventBean day : grid == null ? new ArrayList<CalendarEventBean>() : grid.getData()) {
            if (day.year == y && day.month == m && day.day == d) {
                return day.holidayFlag;
            }
        }
        return -2;
    }

    /** The texts the shown month grid of the month draws: each day's number, its festival, term or lunar day, and 休 or 班. */
    private static List<String> drawnTexts(View view, int y, int m) {
        List<String> drawn = new ArrayList<>();
        MonthCalendarView grid = monthGrid(view, y, m);
        if (grid != null) {
            Canvas canvas = new Canvas(Bitmap.createBitmap(720, 720, Bitmap.Config.ARGB_8888));
            grid.draw(canvas);
            for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
                drawn.add(shadowOf(canvas).getDrawnTextEvent(i).text);
            }
        }
        return drawn;
    }

    /** The text the shown month grid draws under the day's number (of days 1 to 22, which no leading day repeats). */
    private static String textUnder(View view, int y, int m, int d) {
        List<String> drawn = drawnTexts(view, y, m);
        int at = drawn.indexOf("" + d);
        return at < 0 ? null : drawn.get(at + 1);
    }

    @Test
    public void theServersHolidaysShowInTheMonthAfterStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubScreens.startServer();
        try {
            shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions);
            ECalendar splash = Robolectric.buildActivity(ECalendar.class).setup().get();
            idle(4);
            for (Fragment f : splash.getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && f.getView() != null && f.getView().findViewById(R.id.tv_ok) != null) {
                    f.getView().findViewById(R.id.tv_ok).performClick();
                }
            }
            idle(4);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            // holidays.json of the stub: National Day 2026 is a day off, October 10 a make-up workday.
            StubScreens.waitUntil(() -> HolidayManager.queryHolidayFlag(app, 2026, 10, 1, "cn") == 0);
            CalendarFragment calendar = (CalendarFragment) main.getSupportFragmentManager()
                    .findFragmentByTag(CalendarFragment.class.getName());
            calendar.setSelectedDate(2026, 10, 1);
            View decor = main.getWindow().getDecorView();
            StubScreens.waitUntil(() -> cellFlag(decor, 2026, 10, 1) == 0 && "国庆节".equals(textUnder(decor, 2026, 10, 1)));
            assertEquals(0, cellFlag(decor, 2026, 10, 1));
            assertEquals(1, cellFlag(decor, 2026, 10, 10));
            // The grid draws the marks: 休 in the cell of October 1 (after its number and festival), 班 in October 10's.
            List<String> drawn = drawnTexts(decor, 2026, 10);
            assertEquals("国庆节", drawn.get(drawn.indexOf("1") + 1));
            assertEquals("休", drawn.get(drawn.indexOf("1") + 2));
            assertEquals("班", drawn.get(drawn.indexOf("10") + 2));
            // The served festivals (lunar New Year) and the solar terms show in their cells.
            calendar.setSelectedDate(2026, 2, 17);
            StubScreens.waitUntil(() -> "春节".equals(textUnder(decor, 2026, 2, 17)));
            assertEquals("春节", textUnder(decor, 2026, 2, 17));
            calendar.setSelectedDate(2026, 12, 22);
            StubScreens.waitUntil(() -> "冬至".equals(textUnder(decor, 2026, 12, 22)));
            assertEquals("冬至", textUnder(decor, 2026, 12, 22));
        } finally {
            StubScreens.stopServer();
        }
    }

    @Test
    public void holidaysThatLandAfterTheMonthsWereBuiltAreMarkedInThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubScreens.pointTheAppAt("http://127.0.0.1:9"); // no server yet: the start's holidays download finds none
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((CalendarFragment) main.getSupportFragmentManager().findFragmentByTag(CalendarFragment.class.getName()))
                    .setSelectedDate(2026, 12, 15);
            View decor = main.getWindow().getDecorView();
            StubScreens.frames(decor);
            MyFlowViewHorizontal months = (MyFlowViewHorizontal) StubScreens.findView(decor, MonthCalendarView.class).getParent();
            // The page of January 2027, next to December's, is built before the holidays come.
            StubScreens.waitUntil(() -> ((MonthCalendarView) months.getNextView()).getData().size() > 10);
            assertEquals(1, ((MonthCalendarView) months.getNextView()).getData().get(10).month);
            StubScreens.startServer();
            EventBus.getDefault().post(new ChatSlot()); // as the splash posts it when the server's holidays changed
            StubScreens.waitUntil(() -> HolidayManager.queryHolidayFlag(app, 2027, 1, 1, "cn") == 0);
            StubScreens.frames(decor);
            months.showNext();
            StubScreens.frames(decor);
            StubScreens.waitUntil(() -> cellFlag(decor, 2027, 1, 1) == 0);
            assertEquals(0, cellFlag(decor, 2027, 1, 1));
        } finally {
            StubScreens.stopServer();
        }
    }
}
