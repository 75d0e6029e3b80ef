/*
 * Tests getWeatherCached in two cases. With a live stub server it returns the server's reply and
 * writes it into the city's cache row. With an address where nothing answers it returns the older
 * cached reply unchanged. Each test resets the settings singleton, seeds an empty row for the key,
 * and points ApiUrls at its server through a system property that tearDown clears.
 */
package cn.ralvitor.ecalendar.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.WeatherDay;
import cn.ralvitor.ecalendar.bean.WeatherInfo;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** W1: a city's weather as the weather pages load it (server, then the city's cache row). */
@RunWith(RobolectricTestRunner.class)
public class WeatherLoaderTest {
    private static final String KEY = "101010100";
    private Context context;
    private CalendarDatabase db;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Nulling the settings instance by reflection keeps state from an earlier test from
        // carrying over.
        java.lang.reflect.Field f = AppSettings.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        db = CalendarDatabase.getInstance(context);
        // The city as the city page adds it: a row without weather yet.
        db.saveWeatherCache(KEY, "北京", "", 0L, 0);
    }

    @After
    public void tearDown() {
        db.close();
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        ApiUrls.resetBaseUrls();
        ApiUrls.refresh();
    }

    /**
     * The property is set first and ApiUrls is then reset and refreshed, so the next request uses
     * the new base URL.
     */
    private static void pointAt(String server) {
        System.setProperty(ApiUrls.SERVER_PROPERTY, server);
        ApiUrls.resetBaseUrls();
        ApiUrls.refresh();
    }

    @Test
    public void cityWeatherComesFromTheServerAndStaysInTheCitysCache() throws Exception {
        // StubServer.start(0) binds a free port and returns it, and the URL is built from that
        // port.
        pointAt("http://127.0.0.1:" + StubServer.start(0));

        WeatherInfo info = WeatherLoader.getWeatherCached(context, "北京", KEY);

        assertEquals(0, info.status);
        // The stub's reply names the city with its key, and has 15 forecast days and an hourly
        // temperature of 0.
        assertTrue(info.city, info.city.contains(KEY));
        assertEquals(15, info.forecast15.size());
        assertTrue(info.getCurrentIndex() >= 0);
        assertEquals("0", info.hourForecasts.get(0).temp);
        WeatherInfo cached = WeatherLoader.getCachedWeather(context, KEY);
        assertEquals(info.city, cached.city);
        assertEquals(15, cached.forecast15.size());
        // A cacheTime above zero shows that the row was rewritten, since the seeded row had time
        // 0.
        assertTrue(cached.cacheTime > 0);
    }

    @Test
    public void staleCacheIsKeptWhenTheServerGivesNothing() throws Exception {
        WeatherInfo old = new WeatherInfo();
        old.city = "北京";
        WeatherDay day = new WeatherDay();
        day.date = "20200101";
        old.forecast15.add(day);
        db.updateWeatherCache(KEY, "北京", old.toJson(), 1L);
        // Nothing is expected to answer on port 1 of localhost, so the server request yields
        // nothing.
        pointAt("http://127.0.0.1:1");

        WeatherInfo info = WeatherLoader.getWeatherCached(context, "北京", KEY);

        assertEquals("北京", info.city);
        // Cache time 1 and the 20200101 date show that the old row came back as it was.
        assertEquals(1L, info.cacheTime);
        assertEquals("20200101", info.forecast15.get(0).date);
    }
}
