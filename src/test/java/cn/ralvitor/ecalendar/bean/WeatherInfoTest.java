/*
 * Tests WeatherInfo's JSON cache round trip and its today lookups, using WeatherDay entries keyed
 * by yyyyMMdd dates built from the current clock.
 */
package cn.ralvitor.ecalendar.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Locale;

/** The weather cache (toJson / parseJson) and the today lookups the weather pages rest on. */
@RunWith(RobolectricTestRunner.class)
public class WeatherInfoTest {

    /**
     * Calendar months start at 0, so 1 is added; for example, 5 March 2024 gives "20240305".
     * Locale.US keeps the digits ASCII.
     */
    private static String key(Calendar c) {
        return String.format(Locale.US, "%04d%02d%02d", c.get(Calendar.YEAR),
            c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Each day gets sunset "18:30", which the test later reads back through getSunTimes()[1].
     */
    private static WeatherDay day(String date, String high) {
        WeatherDay d = new WeatherDay();
        d.date = date;
        d.high = high;
        d.sunset = "18:30";
        return d;
    }

    @Test
    public void cacheRoundTripKeepsForecastAndAirQualityButNotCacheTime() {
        WeatherInfo info = new WeatherInfo();
        info.city = "北京";
        info.weatherType = 7;
        info.cacheTime = 123L;
        info.forecast15.add(day("20240101", "5"));
        info.airQuality = new AirQualityBean();
        info.airQuality.aqi = "88";

        WeatherInfo read = new WeatherInfo();
        // The target object is given a cache time of its own first, so the assertion shows that
        // parseJson leaves cacheTime alone.
        read.cacheTime = 456L;
        read.parseJson(info.toJson());

        assertEquals("北京", read.city);
        assertEquals(7, read.weatherType);
        assertEquals(1, read.forecast15.size());
        assertEquals("5", read.forecast15.get(0).high);
        assertEquals("88", read.airQuality.aqi);
        assertEquals(456L, read.cacheTime);
        assertNotNull(read.forecast40);
    }

    @Test
    public void todayIndexFindsTodayAndIsPastTheEndWithoutIt() {
        Calendar c = Calendar.getInstance();
        String today = key(c);
        // Adding -1 day rolls the month and year back when needed, so yesterday is right on the
        // 1st of a month.
        c.add(Calendar.DAY_OF_MONTH, -1);
        String yesterday = key(c);

        WeatherInfo info = new WeatherInfo();
        info.forecast15.add(day(yesterday, "1"));
        info.forecast15.add(day(today, "2"));
        assertEquals(1, info.getTodayIndex());
        assertEquals(1, info.getCurrentIndex());
        assertEquals("18:30", info.getSunTimes()[1]);
        assertEquals("今天", info.getDayLabel(today));

        // With today's entry removed, getTodayIndex gives 1, the list's size, and getCurrentIndex
        // gives -1.
        info.forecast15.remove(1);
        assertEquals(1, info.getTodayIndex());
        assertEquals(-1, info.getCurrentIndex());
    }
}
