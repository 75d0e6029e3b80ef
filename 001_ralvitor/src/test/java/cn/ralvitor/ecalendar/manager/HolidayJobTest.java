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

import cn.ralvitor.ecalendar.CalendarFragment;
import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.ecalendar.bean.CalendarEventBean;
import cn.ralvitor.ecalendar.common.MonthCalendarView;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;
import cn.ralvitor.ecalendar.play.R;

/** C1: after the app starts against the server, the month shows the server's days off and make-up workdays. */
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
            ((CalendarFragment) main.getSupportFragmentManager().findFragmentByTag(CalendarFragment.class.getName()))
                    .setSelectedDate(2026, 10, 1);
            View decor = main.getWindow().getDecorView();
            StubScreens.waitUntil(() -> cellFlag(decor, 2026, 10, 1) == 0);
            assertEquals(0, cellFlag(decor, 2026, 10, 1));
            assertEquals(1, cellFlag(decor, 2026, 10, 10));
            // The grid draws the marks: 休 in the cell of October 1 (after its number and lunar day), 班 in October 10's.
            Canvas canvas = new Canvas(Bitmap.createBitmap(720, 720, Bitmap.Config.ARGB_8888));
            monthGrid(decor, 2026, 10).draw(canvas);
            List<String> drawn = new ArrayList<>();
            for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
                drawn.add(shadowOf(canvas).getDrawnTextEvent(i).text);
            }
            assertEquals("休", drawn.get(drawn.indexOf("1") + 2));
            assertEquals("班", drawn.get(drawn.indexOf("10") + 2));
        } finally {
            StubScreens.stopServer();
            StubScreens.forgetHolidays();
        }
    }
}
