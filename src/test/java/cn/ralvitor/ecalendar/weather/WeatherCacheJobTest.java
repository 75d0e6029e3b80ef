/*
 * Checks that WeatherLoader.getCachedWeather returns null for a city key with no cache row. Once a
 * WeatherInfo is saved as JSON under that key, it must rebuild the object with its city, current
 * weather and one-day forecast.
 */
package cn.ralvitor.ecalendar.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import cn.ralvitor.ecalendar.bean.WeatherDay;
import cn.ralvitor.ecalendar.bean.WeatherInfo;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherCacheJobTest {

    @Test
    public void cityWeatherComesBackFromTheCache() {
        Application app = RuntimeEnvironment.getApplication();
        // No row exists yet for this key in a fresh test database, so the read must give null
        // rather than an empty object.
        assertNull(WeatherLoader.getCachedWeather(app, "101010100"));

        WeatherInfo reply = new WeatherInfo();
        reply.city = "北京";
        reply.temp = "12";
        reply.weather = "晴";
        WeatherDay day = new WeatherDay();
        day.date = "03-06";
        day.high = "15";
        day.low = "2";
        day.dayWeather = "晴";
        reply.forecast15.add(day);
        // The JSON from toJson is saved with the current time and position 0, and it is what the
        // cache read parses back.
        CalendarDatabase.getInstance(app).saveWeatherCache("101010100", "北京", reply.toJson(), System.currentTimeMillis(), 0);

        WeatherInfo cached = WeatherLoader.getCachedWeather(app, "101010100");
        assertEquals("北京", cached.city);
        assertEquals("晴", cached.weather);
        assertEquals(1, cached.forecast15.size());
        assertEquals("15", cached.forecast15.get(0).high);
    }
}
