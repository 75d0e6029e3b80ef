/*
 * Robolectric tests of the calendar app's main jobs: the month grid with lunar dates and items,
 * the week screen, the almanac cards, unsynced entries, the widgets, skins and the card list's
 * controller. Data is set up straight through CalendarDatabase and AppSettings. Tests undo it in
 * finally blocks, because the database and settings are shared with later tests. Screens load on
 * worker threads, so tests either sleep and idle the main looper in turn or use the StubScreens
 * wait helpers. The drawn output is checked through ShadowCanvas circle records, which
 * drawnCircles collects. Tests that need cards from the network start and stop the stub server
 * themselves.
 */
package cn.ralvitor.ecalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import cn.ralvitor.ecalendar.bean.CalendarEventBean;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.MonthCalendarView;
import cn.ralvitor.ecalendar.common.MyFlowViewHorizontal;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.WeekGridView;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarRefreshManager;
import cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard.CalendarTimeYiJiCard;
import cn.ralvitor.ecalendar.module.calendar.ui.CalendarTopicListActivity;
import cn.ralvitor.ecalendar.module.main.AppInfoManager;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataFestivalBean;
import cn.ralvitor.ecalendar.settings.ConfigureNote2x2Activity;
import cn.ralvitor.ecalendar.settings.skin.DiySkinActivity;
import cn.ralvitor.ecalendar.tools.find.ui.SearchActivity;
import cn.ralvitor.ecalendar.widget.Widget_Note_Dialog;
import cn.ralvitor.ecalendar.widget.myWidget_weather;

/** C1 (month view with lunar dates), C2 (full-screen week view), C4 (the weather widget). */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {

    /**
     * Advances only the main looper's clock and runs the tasks due by then. It does not wait for
     * worker threads, which is why other waits here pair it with Thread.sleep.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Walks the tree depth first and collects each view of the type that isShown reports as
     * visible. It returns the given list, so a call can pass a new list and use the result
     * directly.
     */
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
        // The test uses the real date, so the month it checks is the one the test runs in.
        // Calendar.MONTH counts from 0, hence the +1.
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
        // The row id is kept so the row can be deleted at the end.
        long id = CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).insertTableData(meeting);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The month and the day's items load on worker threads.
        StubScreens.waitUntil(() -> StubScreens.shownText(main.getWindow().getDecorView(), "团建活动") != null);
        CnNongLiManager lunar = new CnNongLiManager();
        int days = 0;
        // The grids also hold days of the months before and after, and those are skipped. The
        // count below assumes the shown grids cover this month's days once.
        for (MonthCalendarView grid : find(main.getWindow().getDecorView(), MonthCalendarView.class, new ArrayList<>())) {
            for (CalendarEventBean day : grid.getData()) {
                if (day.year != year || day.month != month) {
                    continue;
                }
                // The lunar day is l[2]. Day 1 of a lunar month is not checked. Otherwise lunar
                // day 15 must show lunarDate[14], and the failure message names the day of the
                // month.
                long[] l = lunar.calGongliToNongli(year, month, day.day);
                if (l[2] != 1) {
                    assertEquals(day.day + "", CnNongLiManager.lunarDate[(int) l[2] - 1], day.lunarDate);
                }
                days++;
            }
        }
        // For a 31-day month the grids must yield exactly 31 cells of this month.
        assertEquals(today.getActualMaximum(Calendar.DAY_OF_MONTH), days);

        boolean shown = false;
        for (TextView text : find(main.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            // getText returns a CharSequence, so contentEquals compares the text whatever its
            // type.
            shown |= "团建活动".contentEquals(text.getText());
        }
        assertTrue("today's item shows under the month", shown);
        // The database outlives the test application: leave no unsynced row for later tests.
        CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).getDatabase()
                .delete("ecalendarTableData", "id = ?", new String[] {"" + id});
    }

    @Test
    public void anItemSavedWhileTheCalendarIsOpenShowsUnderTheMonth() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first load has run before the row is inserted, so the item can only appear through
        // the refresh call below.
        idle(2);
        long id = insertTodaysItem("新加的会");
        try {
            // As the add screens do after saving.
            CalendarRefreshManager.getInstance(app).saveNotice((int) id, 5, 3, 0);
            View decor = main.getWindow().getDecorView();
            StubScreens.waitUntil(() -> StubScreens.shownText(decor, "新加的会") != null);
            assertTrue(StubScreens.shownText(decor, "新加的会") != null);
        } finally {
            CalendarDatabase.getInstance(app).getDatabase().delete("ecalendarTableData", "id = ?", new String[] {"" + id});
        }
    }

    @Test
    public void almanacCardFillsItsTwelveTimeSlots() throws Exception {
        StubScreens.startServer();
        try {
            AppInfoManager.getInstance().init(); // as the splash does: the calendar page is the card list
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            OuterListView list = StubScreens.findView(main.getWindow().getDecorView(), OuterListView.class);
            // Waits for at least three rows past the headers, i.e. the server's cards are in the
            // list.
            StubScreens.waitUntil(() -> list.getCount() > list.getHeaderViewsCount() + 2); // the server's cards came
            // Scrolling the first card into view makes the list create its view, which findView
            // then finds.
            list.setSelection(list.getHeaderViewsCount()); // the first card: today's almanac ("should")
            View card = StubScreens.waitFor(() -> StubScreens.findView(list, CalendarTimeYiJiCard.class));
            StringBuilder zhi = new StringBuilder();
            // The twelve slot layouts are read in order, and each slot's tv_zhi text is appended,
            // so the string checks both the names and their order.
            for (int id : new int[] {R.id.layout0, R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4, R.id.layout5,
                    R.id.layout6, R.id.layout7, R.id.layout8, R.id.layout9, R.id.layout10, R.id.layout11}) {
                zhi.append(((TextView) card.findViewById(id).findViewById(R.id.tv_zhi)).getText());
            }
            assertEquals("子丑寅卯辰巳午未申酉戌亥", zhi.toString());
        } finally {
            StubScreens.stopServer();
        }
    }

    @Test
    public void aTapOnTheAlmanacCardOpensTodaysTimeSlots() throws Exception {
        StubScreens.startServer();
        try {
            AppInfoManager.getInstance().init();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            OuterListView list = StubScreens.findView(main.getWindow().getDecorView(), OuterListView.class);
            StubScreens.waitUntil(() -> list.getCount() > list.getHeaderViewsCount() + 2);
            list.setSelection(list.getHeaderViewsCount());
            View card = StubScreens.waitFor(() -> StubScreens.findView(list, CalendarTimeYiJiCard.class));
            card.findViewById(R.id.calendar_time_yiji_body).performClick();
            // The tap's started intent carries today's date in three extras, with the month
            // counted from 1.
            Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Calendar today = Calendar.getInstance();
            assertEquals(today.get(Calendar.YEAR), open.getIntExtra("year", 0));
            assertEquals(today.get(Calendar.MONTH) + 1, open.getIntExtra("month", 0));
            assertEquals(today.get(Calendar.DATE), open.getIntExtra("date", 0));
        } finally {
            StubScreens.stopServer();
        }
    }

    @Test
    public void backFromTheScrolledCardsReturnsToTheCalendarFirst() throws Exception {
        StubScreens.startServer();
        try {
            AppInfoManager.getInstance().init();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            OuterListView list = StubScreens.findView(main.getWindow().getDecorView(), OuterListView.class);
            StubScreens.waitUntil(() -> list.getCount() > list.getHeaderViewsCount() + 2);
            // Two rows past the headers puts the cards over the month.
            list.setSelection(list.getHeaderViewsCount() + 2); // the cards scrolled up over the month
            idle(1);
            main.onBackPressed();
            idle(1);
            // The first back scrolls the list to the top without finishing the activity.
            assertTrue(!main.isFinishing() && list.getFirstVisiblePosition() == 0);
            main.onBackPressed(); // the month shows: back leaves the app
            assertTrue(main.isFinishing());
        } finally {
            StubScreens.stopServer();
        }
    }

    @Test
    public void weekViewShowsTheWeekAndATapReturnsTheDay() {
        // The week screen gets its day through the three nowView extras: 16 December 2026.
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
        tap(grid, grid.getWidth() * 4.5f / 7, grid.getHeight() / 2f);
        assertEquals(Activity.RESULT_OK, shadowOf(week).getResultCode());
        assertEquals(18, shadowOf(week).getResultIntent().getIntExtra("date", 0));
        assertTrue(week.isFinishing());
    }

    /** A finger put down and lifted at (x, y) of the view. */
    private static void tap(View view, float x, float y) {
        // Both events share the same down time, and the lift comes 50 ms after the press. The idle
        // runs what the tap posted.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(1);
    }

    /** The circles the view draws, as {centre x, centre y, radius}. */
    private static List<float[]> drawnCircles(View view) {
        // The bitmap takes the view's current size, so the view must already be laid out:
        // Bitmap.createBitmap rejects a width or height of 0.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        List<float[]> circles = new ArrayList<>();
        // ShadowCanvas records each drawCircle call, and this copies every record in drawing
        // order.
        for (int i = 0; i < shadowOf(canvas).getCirclePaintHistoryCount(); i++) {
            ShadowCanvas.CirclePaintHistoryEvent c = shadowOf(canvas).getDrawnCircle(i);
            circles.add(new float[] {c.centerX, c.centerY, c.radius});
        }
        return circles;
    }

    @Test
    public void aTappedDayOfTheMonthIsCircled() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View decor = main.getWindow().getDecorView();
        StubScreens.frames(decor);
        CalendarFragment calendar = (CalendarFragment) main.getSupportFragmentManager()
                .findFragmentByTag(CalendarFragment.class.getName());
        MonthCalendarView grid = (MonthCalendarView) ((MyFlowViewHorizontal) StubScreens.findView(decor,
                MonthCalendarView.class).getParent()).getNowSelectView();
        // A day of the third row (of the shown month) that is not the selected one.
        int i = grid.getData().get(14).day == calendar.selectedDay ? 15 : 14;
        // Rows are the cell count rounded up to whole weeks: 35 cells give (35 + 6) / 7 = 5 rows,
        // and 42 give 6.
        float cell = grid.getHeight() / (float) ((grid.getData().size() + 6) / 7);
        // For i = 14, x is half a column in (width × 0.5 / 7) and y is 2.5 cells down.
        float x = grid.getWidth() * (i % 7 + 0.5f) / 7;
        float y = cell * (i / 7 + 0.5f);
        tap(grid, x, y);
        // The one selection circle (the dots under days with items are smaller) is around the tapped day.
        List<float[]> circled = new ArrayList<>();
        for (float[] c : drawnCircles(grid)) {
            // Circles of more than a quarter of a cell count as selection circles. Smaller ones
            // are the item dots.
            if (c[2] > cell / 4) {
                circled.add(c);
            }
        }
        assertEquals(1, circled.size());
        // The circle's centre must match the tap point within 1 px on both axes.
        assertEquals(x, circled.get(0)[0], 1f);
        assertEquals(y, circled.get(0)[1], 1f);
    }

    @Test
    public void anItemSavedByALinkShowsOnItsDayInTheMonth() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View decor = main.getWindow().getDecorView();
        StubScreens.frames(decor);
        Calendar today = Calendar.getInstance();
        // The item is today at 23:30, sent as JSON in the link's params and encoded with
        // Uri.encode.
        String item = "{\"lineType\":3,\"title\":\"链接里的会\",\"isNormal\":1,\"syear\":" + today.get(Calendar.YEAR)
                + ",\"smonth\":" + (today.get(Calendar.MONTH) + 1) + ",\"sdate\":" + today.get(Calendar.DAY_OF_MONTH)
                + ",\"shour\":23,\"sminute\":30}";
        // Opening the link starts DealIntentActivity, which saves the item while MainActivity
        // stays open. The month grid must then pick up the item without a new screen.
        Robolectric.buildActivity(DealIntentActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("zhwnl://saveshare?params=" + Uri.encode(item)))).setup();
        MonthCalendarView grid = (MonthCalendarView) ((MyFlowViewHorizontal) StubScreens.findView(decor,
                MonthCalendarView.class).getParent()).getNowSelectView();
        try {
            // Today's cell holds the item (and so has its dot).
            StubScreens.waitUntil(() -> holds(grid, today, "链接里的会"));
            assertTrue(holds(grid, today, "链接里的会"));
        } finally {
            CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).getDatabase()
                    .delete("ecalendarTableData", "title = ?", new String[] {"链接里的会"});
        }
    }

    /** Whether the grid's cell of the day holds an item of that title. */
    private static boolean holds(MonthCalendarView grid, Calendar day, String title) {
        // True only when a cell of that exact date lists a record of the title and its count is
        // above 0, so both the record and the dot's count are checked.
        for (CalendarEventBean cell : grid.getData()) {
            if (cell.year == day.get(Calendar.YEAR) && cell.month == day.get(Calendar.MONTH) + 1
                    && cell.day == day.get(Calendar.DAY_OF_MONTH)) {
                for (EcalendarTableDataBean record : cell.records) {
                    if (title.equals(record.title) && cell.count > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** An item of today with the title, stored in the calendar's database; returns its id. */
    private static long insertTodaysItem(String title) {
        Calendar today = Calendar.getInstance();
        EcalendarTableDataBean item = new EcalendarTableDataBean();
        item.lineType = 3;
        item.title = title;
        item.startYear = today.get(Calendar.YEAR);
        item.startMonth = today.get(Calendar.MONTH) + 1;
        item.startDate = today.get(Calendar.DAY_OF_MONTH);
        // Returns the row id that insertTableData gives back, which the callers use to delete the
        // row.
        return CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).insertTableData(item);
    }

    /** A phone reading sent to the calendar page's accelerometer listener (x, y: gravity along the screen). */
    private static void tilt(SensorManager sensors, float x, float y) throws Exception {
        Thread.sleep(150); // the page drops readings closer than 80 ms
        // The reading uses the real clock's nanoseconds as its timestamp and goes to every
        // listener registered for the accelerometer.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {x, y, 0f})
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    @Test
    public void turningThePhoneOpensTheWeekAndItsChosenDateComesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Robolectric has no accelerometer by default, so one is added before MainActivity
        // registers its listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        AppSettings.getInstance(app).setSettingOneHundredThree(1); // the setting: week view on turning
        Calendar today = Calendar.getInstance();
        long id = insertTodaysItem("周里的会");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            idle(2);
            // An upright reading first, then a sideways one: the week screen is asked for on the
            // change between them.
            tilt(sensors, 0.5f, 9.8f); // upright
            tilt(sensors, 9.8f, 0f);   // turned on its side
            Intent week = shadowOf(main).getNextStartedActivity();
            assertEquals(WeekActivity.class.getName(), week.getComponent().getClassName());
            // The week of today shows today's item as a dot under the day (smaller than the selection circle).
            WeekActivity shown = Robolectric.buildActivity(WeekActivity.class, week).setup().get();
            WeekGridView grid = find(shown.getWindow().getDecorView(), WeekGridView.class, new ArrayList<>()).get(0);
            StubScreens.waitUntil(() -> dotUnder(grid, today));
            assertTrue(dotUnder(grid, today));

            // The result goes back to MainActivity as if the week screen had returned 5 March
            // 2027. 2027 × 10000 + 3 × 100 + 5 gives 20270305.
            shadowOf(main).receiveResult(week, Activity.RESULT_OK,
                    new Intent().putExtra("year", 2027).putExtra("month", 3).putExtra("date", 5));
            CalendarFragment calendar = (CalendarFragment) main.getSupportFragmentManager()
                    .findFragmentByTag(CalendarFragment.class.getName());
            assertEquals(20270305, calendar.selectedYear * 10000 + calendar.selectedMonth * 100 + calendar.selectedDay);
        } finally {
            // The turning setting and the row are put back even when an assertion fails.
            AppSettings.getInstance(app).setSettingOneHundredThree(0);
            CalendarDatabase.getInstance(app).getDatabase().delete("ecalendarTableData", "id = ?", new String[] {"" + id});
        }
    }

    /** Whether the week grid draws a dot, smaller than the selection circle, in the column of the day. */
    private static boolean dotUnder(WeekGridView grid, Calendar day) {
        // The cell's index is its column, so the dot must be within 1 px of x = width × (i + 0.5)
        // / 7, with a radius under a tenth of the grid's height.
        for (int i = 0; i < grid.getData().size(); i++) {
            CalendarEventBean cell = grid.getData().get(i);
            if (cell.month == day.get(Calendar.MONTH) + 1 && cell.day == day.get(Calendar.DAY_OF_MONTH)) {
                for (float[] c : drawnCircles(grid)) {
                    // For i = 0, the centre must be near width / 14.
                    if (c[2] < grid.getHeight() / 10f && Math.abs(c[0] - grid.getWidth() * (i + 0.5f) / 7) < 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Test
    public void unsyncedEntriesAreListed() throws Exception {
        EcalendarTableDataBean note = new EcalendarTableDataBean();
        note.lineType = 1;
        note.title = "未同步的记事";
        note.startYear = 2026;
        note.startMonth = 12;
        note.startDate = 10;
        long id = CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).insertTableData(note);
        try {
            ShowNotSyncDataActivity screen = Robolectric.buildActivity(ShowNotSyncDataActivity.class).setup().get();
            // The rows are read on a worker thread.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                idle(1);
            }
            boolean shown = false;
            boolean dated = false;
            for (TextView text : find(screen.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
                shown |= "未同步的记事".contentEquals(text.getText());
                dated |= "12月10日".contentEquals(text.getText());
            }
            assertTrue("the unsynced note is listed", shown);
            assertTrue("under its date", dated);
        } finally {
            CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).getDatabase()
                    .delete("ecalendarTableData", "id = ?", new String[] {"" + id});
        }
    }

    @Test
    public void aTapOnTheLoadingRowOfAFullPageOfUnsyncedEntriesKeepsTheList() throws Exception {
        // Twenty rows of the same title make the full page that shows the loading row.
        for (int i = 0; i < 20; i++) {
            EcalendarTableDataBean note = new EcalendarTableDataBean();
            note.lineType = 1;
            note.title = "未同步的一页";
            note.startYear = 2026;
            note.startMonth = 12;
            note.startDate = 10;
            CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).insertTableData(note);
        }
        try {
            ShowNotSyncDataActivity screen = Robolectric.buildActivity(ShowNotSyncDataActivity.class).setup().get();
            ListView list = screen.findViewById(R.id.lv_searchAllData);
            // The loop stops once the footer is added, or after 20 rounds.
            for (int i = 0; i < 20 && list.getFooterViewsCount() == 0; i++) {
                Thread.sleep(50);
                idle(1);
            }
            // A full page shows the loading row under it; the user taps that row.
            assertEquals(1, list.getFooterViewsCount());
            // The list's adapter counts the footer, so the last position is the loading row.
            int footer = list.getAdapter().getCount() - 1;
            list.performItemClick(list.getAdapter().getView(footer, null, list), footer, 0);
            idle(1);
            assertTrue(!screen.isFinishing());
        } finally {
            CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).getDatabase()
                    .delete("ecalendarTableData", "title = ?", new String[] {"未同步的一页"});
        }
    }

    @Test
    public void topicListOpensUnderItsTitleAndBackClosesIt() throws Exception {
        ButterKnifeClicks.enable();
        StubScreens.startServer();
        try {
            CalendarTopicListActivity topics = Robolectric.buildActivity(CalendarTopicListActivity.class).setup().get();
            View empty = StubScreens.waitFor(() -> StubScreens.shownText(topics.getWindow().getDecorView(), topics.getString(R.string.noData)));
            // The empty text must show with no toast shown.
            assertTrue(empty != null && ShadowToast.getLatestToast() == null); // the server's empty page, no network error
            TextView title = (TextView) topics.findViewById(R.id.tool_bar_title_txt);
            assertEquals(topics.getString(R.string.calendar_topic_all_title), title.getText().toString());
            topics.findViewById(R.id.tool_bar_back_img).performClick();
            assertTrue(topics.isFinishing());
        } finally {
            StubScreens.stopServer();
        }
    }

    @Test
    public void noteWidgetSetupWhileLockedShowsTheLockNotice() {
        Application app = RuntimeEnvironment.getApplication();
        // With a lock password set, the widget setup finishes at once instead of showing its own
        // screen. The finally clears the password again.
        AppSettings.getInstance(app).setLockPassword("1234");
        try {
            ConfigureNote2x2Activity setup = Robolectric.buildActivity(ConfigureNote2x2Activity.class,
                    new Intent(app, ConfigureNote2x2Activity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5)).setup().get();
            idle(1);
            assertTrue(setup.isFinishing());
            // The widget hears the setup's broadcast and opens its notice.
            Intent notice = shadowOf(app).getNextStartedActivity();
            assertEquals(Widget_Note_Dialog.class.getName(), notice.getComponent().getClassName());
            Widget_Note_Dialog dialog = Robolectric.buildActivity(Widget_Note_Dialog.class, notice).setup().get();
            assertEquals(app.getString(R.string.str_widget_note_encrypt),
                    ((TextView) dialog.findViewById(R.id.textView2)).getText().toString());
            dialog.findViewById(R.id.button1).performClick();
            assertTrue(dialog.isFinishing());
        } finally {
            AppSettings.getInstance(app).setLockPassword("");
        }
    }

    @Test
    public void weatherWidgetShowsTodaysLunarDate() throws Exception {
        View widget = StubScreens.weatherWidget();
        Calendar today = Calendar.getInstance();
        long[] l = new CnNongLiManager().calGongliToNongli(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH));
        // The widget's text must end with today's lunar day name, found the same way as in the
        // month test.
        assertTrue(((TextView) widget.findViewById(R.id.tv_nl_date)).getText().toString()
                .endsWith(CnNongLiManager.lunarDate[(int) l[2] - 1]));
    }

    @Test
    public void weatherWidgetSearchButtonLeadsToTheSearch() throws Exception {
        View widget = StubScreens.weatherWidget();
        // No storage permission yet: the button opens the app, which then shows the search.
        widget.findViewById(R.id.rl_widget_search).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ECalendar.class.getName(), opened.getComponent().getClassName());
        // The extra holds the class of the page to open after the app starts.
        assertEquals(SearchActivity.class, opened.getSerializableExtra(SplashLayout.pageGoToKey));
    }

    @Test
    public void weatherWidgetCountsTheComingDaysBirthdaysInTheirOwnYear() {
        Application app = RuntimeEnvironment.getApplication();
        EcalendarTableDataFestivalBean birthday = new EcalendarTableDataFestivalBean();
        birthday.flag = 5;
        birthday.lineType = 2;
        birthday.subCatId = 1003;
        birthday.title = "元旦生日";
        birthday.note = "";
        birthday.isNormal = 1;
        birthday.cycle = 1;
        birthday.startYear = 1990;
        birthday.startMonth = 1;
        birthday.startDate = 1;
        long id = CalendarDatabase.getInstance(app).insertTableData(birthday);
        try {
            myWidget_weather widget = new myWidget_weather();
            widget.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
            // On the last days of 2025 the notice counts to 2026: the 36th birthday.
            assertTrue(widget.buildDayNotice(2025, 12, 31).contains("明天:元旦生日36岁生日"));
            assertTrue(widget.buildDayNotice(2025, 12, 30).contains("后天:元旦生日36岁生日"));
        } finally {
            CalendarDatabase.getInstance(app).getDatabase().delete("ecalendarTableData", "id = ?", new String[] {"" + id});
        }
    }

    @Test
    public void afterBackToTodayASwipeShowsTheMonthAfterToday() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View decor = main.getWindow().getDecorView();
        StubScreens.frames(decor);
        CalendarFragment calendar = (CalendarFragment) main.getSupportFragmentManager()
                .findFragmentByTag(CalendarFragment.class.getName());
        MyFlowViewHorizontal months = (MyFlowViewHorizontal) StubScreens.findView(decor, MonthCalendarView.class).getParent();
        // One page forward, then back to today, then forward again. The second showNext must land
        // on the month after today, not two months ahead.
        months.showNext();
        StubScreens.frames(decor);
        decor.findViewById(R.id.main_backToday_Button01).performClick();
        StubScreens.frames(decor);
        // The page after today's month holds the next month again, not the one after it.
        months.showNext();
        StubScreens.frames(decor);
        // Calendar.add carries over the year, so from December 2026 the expected value is 202701.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        assertEquals(next.get(Calendar.YEAR) * 100 + next.get(Calendar.MONTH) + 1,
                calendar.selectedYear * 100 + calendar.selectedMonth);
    }

    @Test
    public void aPullOnTheCalendarPageRefreshesAndSpringsBack() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(2);
        ViewGroup pull = main.findViewById(R.id.root_parent);
        View content = pull.getChildAt(0);
        float y = 300 * main.getResources().getDisplayMetrics().density; // twice the 80 dp a refresh needs, and more
        long t = SystemClock.uptimeMillis();
        // The intercept must claim a 100 px downward move from (100, 100), or the page would not
        // start the pull.
        pull.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertTrue(pull.onInterceptTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 200, 0)));
        pull.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 200 + y, 0));
        // While the finger is down, the content is moved down by the pull.
        assertTrue(content.getTranslationY() > 0);
        pull.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 200 + y, 0));
        idle(1);
        assertEquals("the refresh ends and the page is back in place", 0f, content.getTranslationY(), 0f);
    }

    @Test
    public void aSkinPickedInTheSettingsRecoloursTheCalendarPageOnReturn() throws Exception {
        AppSettings settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
        // The skin name and four raw settings are saved here and written back in finally, so later
        // tests see the old colours.
        String[] kept = {settings.getThemeName(), settings.getRawSetting(83), settings.getRawSetting(84),
                settings.getRawSetting(104), settings.getRawSetting(105)};
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(2);
        TextView tips = main.get().findViewById(R.id.text_tips);
        int before = tips.getCurrentTextColor();
        // Pausing first, then resuming after the pick, is the order in which the page checks for a
        // new skin on its return.
        main.pause();
        try {
            DiySkinActivity skins = Robolectric.buildActivity(DiySkinActivity.class).setup().get();
            ListView list = StubScreens.findView(skins.getWindow().getDecorView(), ListView.class);
            // Position 1 of the skin list is picked.
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1); // the blue skin
            main.resume();
            assertTrue(before != tips.getCurrentTextColor());
            assertEquals(ThemeColors.themeColorOne, tips.getCurrentTextColor());
        } finally {
            settings.setThemeName(kept[0]);
            settings.setThemeColors(kept[1], kept[2]);
            settings.setAlertColors(kept[3], kept[4]);
            // The static skin flag is reset so later MainActivity instances do not recolour.
            MainActivity.isSkinChanged = false;
        }
    }

    @Test
    public void theLifeListControllerStopsItsListAndSaysWhetherItIsAtTheTop() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LifeListController controller = new LifeListController(activity, new OuterListView(activity));
        // The list is stopped before the check, and isAtTop must still report true for a new list.
        controller.setListScrollable(false);
        assertTrue(controller.isAtTop());
    }

    @Test
    public void aRestoreAskedOfTheLifeListComesAfterItsDelay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LifeListController controller = new LifeListController(activity, new OuterListView(activity));
        // scrollPosition is static, so its value is set before the message and read straight from
        // the class after the handling.
        LifeListController.scrollPosition = 7;
        Message restore = new Message();
        restore.what = 3;
        controller.handlerMessage(restore);
        idle(1);
        // The check comes only after a second of looper time, so a restore that waits for a delay
        // has run by then.
        assertEquals(0, LifeListController.scrollPosition);
    }
}
