/*
 * Robolectric tests of the weather tab, each starting from a reset store. setUp clears the static
 * instance of three singletons by reflection, starts the stub server, and saves a cache row and
 * custom city pair for one city key. Tests build MainActivity, switch to TAB_WEATHER and drive the
 * main looper until the page fills from the server or from the cache. They cover the saved city's
 * page with its day detail and share dialogs, the background picture taken from a cached
 * WeatherInfo, a second city added through AddCityActivity that grows the pager, and a standalone
 * WeatherDetailView loading another city.
 */
package cn.ralvitor.ecalendar.module.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.ecalendar.bean.WeatherDay;
import cn.ralvitor.ecalendar.bean.WeatherInfo;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;
import cn.ralvitor.ecalendar.tools.weather.AddCityActivity;
import cn.ralvitor.ecalendar.tools.weather.DayDetailDialog;
import cn.ralvitor.ecalendar.tools.weather.WeatherDetailView;
import cn.ralvitor.eloader.image.ETNetImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * W1: the weather tab shows the saved city's page with the weather the server sends, opens a
 * forecast day's detail and shares it; the page's background is the weather's picture; a city added from the tab gets its page.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherPageFragmentTest {
    /**
     * City key shared by setUp's cache row and custom pair; the tests on the saved city's page
     * rely on both naming this same key.
     */
    private static final String KEY = "101010100";
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        cn.ralvitor.ecalendar.ButterKnifeClicks.enable();
        // singletons of earlier tests hold their closed stores
        for (Class<?> c : new Class<?>[] {AppSettings.class, AppPreferences.class, CalendarDatabase.class}) {
            // Setting each class's static instance field to null makes the next getInstance build
            // a fresh object on this test's context; getDeclaredField throws if a class lacks the
            // field, which fails setUp.
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // The server starts before any activity is built so the page's requests have something to
        // answer them; tearDown stops it.
        StubScreens.startServer();
        // The cache row for KEY exists before any activity is built; the remaining arguments are
        // passed as they stand.
        CalendarDatabase.getInstance(context).saveWeatherCache(KEY, "北京", "", 0L, 0);
        // The custom pair names the same city and key, which is the city text the first test
        // checks.
        AppSettings.getInstance(context).setCustomPair("北京", KEY);
    }

    @After
    public void tearDown() {
        // The store stays open: the app's late workers (the holiday download started with the tab
        // host, the month reload after it) would else open it again, under this test's files, while
        // the next test sets up its own.
        StubScreens.stopServer();
    }

    @Test
    public void savedCityPageShowsTheServersWeather() throws Exception {
        // setup drives the activity through create, start and resume, so the tab host exists
        // before selectTab.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.selectTab(MainActivity.TAB_WEATHER);
        TextView temp = null;
        // Polls up to 100 rounds, each advancing the main looper by 200 ms of fake time and then
        // sleeping 50 ms of real time so work off the main thread can deliver; it stops early once
        // tv_nowtemp reads 0.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            // The page's own condition card (the share view holds another, filled only to share).
            android.view.View page = activity.findViewById(R.id.fl_content);
            // Looking under fl_content keeps the search to the page's own card; a missing
            // container leaves temp null and the loop goes on.
            temp = page == null ? null : (TextView) page.findViewById(R.id.tv_nowtemp);
            if (temp != null && "0".equals(temp.getText().toString())) {
                break;
            }
            Thread.sleep(50);
        }
        assertEquals("北京", ((TextView) activity.findViewById(R.id.weather_city_txt)).getText().toString());
        // If the loop ran out, temp may hold other text and this assertion fails, or it throws a
        // null pointer if no card was ever found.
        assertEquals("0", temp.getText().toString());
        // The share picture's copy of the page is laid out for the picture, not shown over the page.
        assertFalse(activity.findViewById(R.id.rl_weather_share).isShown());

        // A forecast day opens its detail.
        Date today = new Date();
        // textStarting finds the view under the page whose text starts with today's yyyyMMdd and
        // clicks it.
        StubScreens.textStarting(activity.findViewById(R.id.fl_content),
                new SimpleDateFormat("yyyyMMdd", Locale.US).format(today)).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DayDetailDialog);
        // The dialog title is today as MM月dd日, so the clicked entry must be the one dated today.
        assertEquals(new SimpleDateFormat("MM月dd日", Locale.US).format(today),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());

        // After the share click the looper is idled so the dialog is posted before it is checked.
        activity.findViewById(R.id.weather_share_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Running the activity down through pause, stop and destroy releases it before the next
        // test's setUp resets the singletons.
        controller.pause().stop().destroy();
    }

    @Test
    public void pageBackgroundIsTheWeathersPicture() {
        WeatherInfo cached = new WeatherInfo();
        cached.city = "北京";
        // Only the URL handed to the image view is checked below, not a loaded picture.
        cached.dayBgPic = "http://127.0.0.1:1/bg.jpg";
        cached.nightBgPic = "http://127.0.0.1:1/bg.jpg";
        WeatherDay today = new WeatherDay();
        today.date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        cached.forecast15.add(today);
        // updateWeatherCache replaces setUp's row for KEY with this WeatherInfo's JSON, stamped
        // with the current time.
        CalendarDatabase.getInstance(context).updateWeatherCache(KEY, "北京", cached.toJson(), System.currentTimeMillis());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().selectTab(MainActivity.TAB_WEATHER);
        // A single idle, with no polling, is used here because the asserted URL comes from the
        // cache row written above.
        shadowOf(Looper.getMainLooper()).idle();

        ETNetImageView background = controller.get().findViewById(R.id.weather_bg_img);
        assertEquals("http://127.0.0.1:1/bg.jpg", background.getImageUrl());
        controller.pause().stop().destroy();
    }

    @Test
    public void cityAddedFromTheTabGetsItsPage() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.selectTab(MainActivity.TAB_WEATHER);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.weather_view_pager);
        // Before adding, only the saved city from setUp has a page.
        assertEquals(1, pager.getAdapter().getCount());

        main.findViewById(R.id.weather_city_txt).performClick();
        // The city text's click starts AddCityActivity; getNextStartedActivity captures that
        // intent so the screen can be built with it.
        Intent open = shadowOf(main).getNextStartedActivity();
        AddCityActivity cities = Robolectric.buildActivity(AddCityActivity.class, open).setup().get();
        cities.findViewById(R.id.btn_add).performClick();
        Intent chooser = shadowOf(cities).getNextStartedActivity();
        // btn_add's click starts another screen, and receiveResult answers it with RESULT_OK as if
        // 天津 with key 101030100 had been picked.
        shadowOf(cities).receiveResult(chooser, Activity.RESULT_OK, new Intent()
                .putExtra("cityname", "天津").putExtra("citykey", "101030100").putExtra("province", "天津"));
        // Backing out of the city list and idling lets the tab pick up the added city, which gives
        // the pager its second page.
        cities.findViewById(R.id.btn_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, pager.getAdapter().getCount());
        controller.pause().stop().destroy();
    }

    /** Another city's page (not the city the home page follows) shows the weather the server sends. */
    @Test
    public void anotherCitysPageShowsTheServersWeather() throws Exception {
        // A cache row for the second key is saved first, as setUp does for KEY.
        CalendarDatabase.getInstance(context).saveWeatherCache("101030100", "天津", "", 0L, 0);
        WeatherDetailView panel = new WeatherDetailView(Robolectric.buildActivity(Activity.class).setup().get());
        panel.loadWeather("天津", "101030100", false);
        panel.refreshIfIdle();
        TextView temp = panel.findViewById(R.id.tv_nowtemp);
        // waitUntil polls until the text reads 0; the assertion after it fails if the wait gave up
        // first.
        StubScreens.waitUntil(() -> "0".equals(temp.getText().toString()));
        assertEquals("0", temp.getText().toString());
    }
}
