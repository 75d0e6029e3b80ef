/*
 * Checks IconResources lookups: the weather icon index from a type code, a weather text and a
 * day/night flag. It also checks the AQI band's text and background drawable, and the summary
 * string built from the WeatherInfo forecast entry for a date.
 */
package cn.ralvitor.ecalendar.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.ralvitor.ecalendar.bean.WeatherDay;
import cn.ralvitor.ecalendar.bean.WeatherInfo;
import cn.ralvitor.ecalendar.play.R;

@RunWith(RobolectricTestRunner.class)
public class IconResourcesTest {

    @Test
    public void theWeatherTextWinsOverTheTypeCode() {
        // Type code 0 is paired with each text here, so the icon asserted can only come from the
        // text.
        assertEquals(IconResources.THUNDER, IconResources.getWeatherIconIndex(0, "雷阵雨", true));
        assertEquals(IconResources.SLEET, IconResources.getWeatherIconIndex(0, "雨夹雪", true));
        assertEquals(IconResources.HAZE, IconResources.getWeatherIconIndex(0, "霾", true));
    }

    @Test
    public void withoutAKnownTextTheTypeCodeDecides() {
        // Empty or null text falls back to the code; an unmapped code such as 99 gives UNKNOWN.
        assertEquals(IconResources.RAIN, IconResources.getWeatherIconIndex(8, "", true));
        assertEquals(IconResources.SNOW, IconResources.getWeatherIconIndex(15, null, true));
        assertEquals(IconResources.UNKNOWN, IconResources.getWeatherIconIndex(99, "", true));
    }

    @Test
    public void sunnyAndCloudyHaveNightIcons() {
        // false as the third argument picks the night icons for the sunny and cloudy texts, while
        // the rain text still gives RAIN.
        assertEquals(IconResources.SUNNY_NIGHT, IconResources.getWeatherIconIndex(0, "晴", false));
        assertEquals(IconResources.CLOUDY_NIGHT, IconResources.getWeatherIconIndex(1, "多云", false));
        assertEquals(IconResources.RAIN, IconResources.getWeatherIconIndex(7, "小雨", false));
    }

    @Test
    public void airQualityLevelsFollowTheAqiBands() {
        // 50 and 51 fall either side of a band boundary; the non-numeric "--" gives an empty
        // string.
        assertEquals("优", IconResources.getAqiText(RuntimeEnvironment.getApplication(), "50"));
        assertEquals("良", IconResources.getAqiText(RuntimeEnvironment.getApplication(), "51"));
        assertEquals("严重污染", IconResources.getAqiText(RuntimeEnvironment.getApplication(), "301"));
        assertEquals("", IconResources.getAqiText(RuntimeEnvironment.getApplication(), "--"));
        // The value 200 maps to the aqi_bg_4 background.
        assertEquals(R.drawable.aqi_bg_4, IconResources.getAqiBackground("200"));
    }

    @Test
    public void theSummaryIsTheForecastOfThatDate() {
        WeatherInfo info = new WeatherInfo();
        WeatherDay day = new WeatherDay();
        day.date = "20261215";
        day.dayWeather = "晴";
        day.low = "-2";
        day.high = "8";
        info.forecast15.add(day);

        // The summary is the day's weather, then low~high and a degree sign; a date with no
        // forecast entry gives "".
        assertEquals("晴 -2~8°", IconResources.getWeatherSummary(info, "20261215"));
        assertEquals("", IconResources.getWeatherSummary(info, "20261216"));
    }
}
