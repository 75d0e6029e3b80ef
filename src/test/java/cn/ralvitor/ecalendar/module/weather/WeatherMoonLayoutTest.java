/*
 * Robolectric tests of WeatherMoonLayout.bindData. A card bound to a WeatherInfo with no moon
 * phases is GONE, and binding the same card again with a phase dated today makes it VISIBLE and
 * shows that phase's name. Five phases from today onward give its feature strip five children.
 * Dates are written as yyyyMMdd from the current clock, so the tests follow the day they run on.
 */
package cn.ralvitor.ecalendar.module.weather;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.WeatherInfo;
import cn.ralvitor.ecalendar.bean.net.weather.WeatherMoonBean;
import cn.ralvitor.ecalendar.module.weather.component.widget.WeatherMoonLayout;
import cn.ralvitor.ecalendar.play.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** W1: a page's moon card, hidden while the weather has no moon phases, shows once it has them. */
@RunWith(RobolectricTestRunner.class)
public class WeatherMoonLayoutTest {

    @Test
    public void moonCardComesBackWhenTheWeatherBringsMoonPhases() {
        WeatherMoonLayout card = new WeatherMoonLayout(RuntimeEnvironment.getApplication());
        // A city's first page load reads its empty cache row.
        card.bindData(new WeatherInfo());
        // The same card instance is bound again below, so that bind must undo this GONE state for
        // the next assertion to pass.
        assertEquals(View.GONE, card.getVisibility());

        WeatherInfo loaded = new WeatherInfo();
        WeatherMoonBean today = new WeatherMoonBean();
        // Today's date as yyyyMMdd, formatted with Locale.US so the digits are ASCII whatever the
        // default locale.
        today.date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        today.name = "满月";
        loaded.moonPhases = new ArrayList<>();
        loaded.moonPhases.add(today);
        card.bindData(loaded);

        assertEquals(View.VISIBLE, card.getVisibility());
        // The text in moon_type_txt is expected to be the phase's name exactly as set above.
        assertEquals("满月", ((TextView) card.findViewById(R.id.moon_type_txt)).getText().toString());
    }

    @Test
    public void fiveMoonPhasesFromTodayFillTheFiveDayStrip() {
        WeatherMoonLayout card = new WeatherMoonLayout(RuntimeEnvironment.getApplication());
        WeatherInfo loaded = new WeatherInfo();
        loaded.moonPhases = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            WeatherMoonBean moon = new WeatherMoonBean();
            // Day i is now plus i times 86400000 ms (24 hours), so i from 0 to 4 gives today and
            // the next four days.
            moon.date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() + i * 86400000L));
            moon.name = "满月";
            loaded.moonPhases.add(moon);
        }
        card.bindData(loaded);

        // The strip is expected to hold as many child views as the five phases bound.
        assertEquals(5, ((LinearLayout) card.findViewById(R.id.moon_feature_layout)).getChildCount());
    }
}
