/*
 * Drives the city list page under Robolectric and checks the result through the weather cache
 * table, which holds the saved cities in the order the pages show them. Each test resets the
 * singletons and seeds two cities with empty weather: Beijing first, then Shanghai. Touches are
 * sent straight to the list, so the list must be measured and laid out before its rows can be
 * found or dragged. Teardown closes the database, clears the server property and resets the API
 * base URLs.
 */
package cn.ralvitor.ecalendar.tools.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.ecalendar.bean.CityBean;
import cn.ralvitor.ecalendar.bean.WeatherDay;
import cn.ralvitor.ecalendar.bean.WeatherInfo;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.manager.BackgroundManager;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CityManager;
import cn.ralvitor.ecalendar.play.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** W2: the city page adds a chosen city (and loads its weather), reorders by drag and removes. */
@RunWith(RobolectricTestRunner.class)
public class AddCityActivityTest {
    /**
     * City keys as stored in column 1 of the cache rows; the tests compare lists of these keys in
     * order.
     */
    private static final String BEIJING = "101010100";
    private static final String SHANGHAI = "101020100";
    private static final String TIANJIN = "101030100";
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Nulls the private static instance field of each singleton by reflection, so every test
        // builds settings, preferences, city and background managers anew instead of reusing state
        // from an earlier test.
        for (Class<?> c : new Class<?>[] {AppSettings.class, AppPreferences.class, CityManager.class, BackgroundManager.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Starts the stub server that the page's weather requests go to; the cached-weather test
        // stops it again before opening the page.
        StubScreens.startServer();
        CalendarDatabase db = CalendarDatabase.getInstance(context);
        // Both rows get empty JSON and cache time 0; the last argument sets the order, 0 before 1,
        // which is why Beijing is listed first.
        db.saveWeatherCache(BEIJING, "北京", "", 0L, 0);
        db.saveWeatherCache(SHANGHAI, "上海", "", 0L, 1);
    }

    @After
    public void tearDown() {
        CalendarDatabase.getInstance(context).close();
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        ApiUrls.resetBaseUrls();
        ApiUrls.refresh();
    }

    /** The city keys of the saved cities, in the order the pages show them. */
    private List<String> storedCities() {
        List<String> keys = new ArrayList<>();
        // The cursor is read to its end and closed before the keys are returned.
        Cursor c = CalendarDatabase.getInstance(context).queryAllWeatherCache();
        while (c.moveToNext()) {
            keys.add(c.getString(1));
        }
        c.close();
        return keys;
    }

    /**
     * Lays the list out at a fixed 480 by 800 pixels so it creates its child rows; with no layout
     * pass getChildAt returns null.
     */
    private static void layOut(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /**
     * Sends one touch event in list coordinates, with the down time equal to the event time, and
     * recycles it once the list has handled it.
     */
    private static void touch(ListView list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void cityIsAddedWithItsWeatherThenDraggedToTheTopAndAnotherRemoved() throws Exception {
        // setup() runs create, start and resume; idling the main looper then runs the queued
        // main-thread work, so the adapter holds the two seeded cities.
        AddCityActivity activity = Robolectric.buildActivity(AddCityActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.lv_city);
        assertEquals(2, list.getAdapter().getCount());

        activity.findViewById(R.id.btn_add).performClick();
        // The add button must start the city chooser, whose result is handed back with the city
        // name, key and province extras.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseCityActivity.class.getName(), chooser.getComponent().getClassName());
        Intent chosen = new Intent().putExtra("cityname", "天津").putExtra("citykey", TIANJIN)
                .putExtra("province", "天津");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, chosen);
        CityBean added = (CityBean) list.getAdapter().getItem(2);
        // Polls up to 100 times at 50 ms, about 5 seconds, idling the main looper each round so
        // the weather result can reach the row; the loop stops as soon as currentTemp is no longer
        // empty.
        for (int i = 0; i < 100 && added.currentTemp.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("0", added.currentTemp);
        assertEquals(Arrays.asList(BEIJING, SHANGHAI, TIANJIN), storedCities());

        // The first click enters edit mode and the click after the drag leaves it, and only then
        // is the new order checked against the table.
        activity.findViewById(R.id.btn_city_edit).performClick();
        layOut(list);
        View row = list.getChildAt(2);
        View handle = row.findViewById(R.id.iv_drag);
        Rect rect = new Rect();
        handle.getHitRect(rect);
        // getHitRect is relative to the row, so offsetting it by the row's left and top gives the
        // handle's centre in list coordinates.
        rect.offset(row.getLeft(), row.getTop());
        touch(list, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
        // Releasing one pixel below the top of the first row moves Tianjin from position 2 to
        // position 0.
        touch(list, MotionEvent.ACTION_UP, rect.centerX(), list.getChildAt(0).getTop() + 1);
        activity.findViewById(R.id.btn_city_edit).performClick();
        assertEquals(Arrays.asList(TIANJIN, BEIJING, SHANGHAI), storedCities());

        activity.findViewById(R.id.btn_city_edit).performClick();
        layOut(list);
        ((ViewGroup) list.getChildAt(1)).getChildAt(0).performClick();
        // After the drag the second row is Beijing; clicking its first child removes Beijing from
        // the table and from the adapter.
        assertEquals(Arrays.asList(TIANJIN, SHANGHAI), storedCities());
        assertEquals(2, list.getAdapter().getCount());
        // The edit list drops the removed row at once.
        layOut(list);
        assertEquals(2, list.getChildCount());
    }

    /**
     * Presses and releases the second row's drag handle at the same point, then requires the row's
     * background to be the same Drawable object it had before the press.
     */
    @Test
    public void cityRowLetGoWhereItWasPickedUpLosesTheLiftColour() {
        AddCityActivity activity = Robolectric.buildActivity(AddCityActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.lv_city);
        activity.findViewById(R.id.btn_city_edit).performClick();
        layOut(list);
        View row = list.getChildAt(1);
        Drawable background = row.getBackground();
        Rect rect = new Rect();
        row.findViewById(R.id.iv_drag).getHitRect(rect);
        rect.offset(row.getLeft(), row.getTop());
        touch(list, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
        touch(list, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY());

        assertSame("the row keeps the lift colour after it is let go", background, row.getBackground());
    }

    /**
     * Stores a one-day forecast in Beijing's row, stops the stub server, then opens the page and
     * reads the second child of the first row, which must show the cached day weather with high
     * and low as 晴  9°/5°.
     */
    @Test
    public void citiesShowTheirCachedWeatherWhileTheServerIsDown() {
        WeatherInfo cached = new WeatherInfo();
        WeatherDay today = new WeatherDay();
        // The day is dated with today's yyyyMMdd so that the cached entry is for the current date.
        today.date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        today.high = "9";
        today.low = "5";
        today.dayWeather = "晴";
        today.nightWeather = "晴";
        cached.forecast15.add(today);
        // Writes the JSON into the existing Beijing row with cache time 1.
        CalendarDatabase.getInstance(context).updateWeatherCache(BEIJING, "北京", cached.toJson(), 1L);
        StubScreens.stopServer();

        AddCityActivity activity = Robolectric.buildActivity(AddCityActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.lv_city);
        layOut(list);

        assertEquals("晴  9°/5°", ((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getText().toString());
    }

    /**
     * Sets Beijing as the custom city and drags Shanghai from the second row to the top. It then
     * leaves edit mode and clicks position 0, after which the chosen pair must be Shanghai and the
     * page's result code RESULT_OK.
     */
    @Test
    public void cityDraggedToTheTopCanThenBeChosen() {
        AppSettings.getInstance(context).setCustomPair("北京", BEIJING);
        AddCityActivity activity = Robolectric.buildActivity(AddCityActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.lv_city);
        activity.findViewById(R.id.btn_city_edit).performClick();
        layOut(list);
        View row = list.getChildAt(1);
        Rect rect = new Rect();
        row.findViewById(R.id.iv_drag).getHitRect(rect);
        rect.offset(row.getLeft(), row.getTop());
        touch(list, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
        touch(list, MotionEvent.ACTION_UP, rect.centerX(), list.getChildAt(0).getTop() + 1);
        activity.findViewById(R.id.btn_city_edit).performClick();

        // performItemClick with a null view calls the list's item click listener for position 0,
        // which after the drag holds Shanghai.
        list.performItemClick(null, 0, 0);

        assertEquals(SHANGHAI, AppSettings.getInstance(context).getCustomPairSecond());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
