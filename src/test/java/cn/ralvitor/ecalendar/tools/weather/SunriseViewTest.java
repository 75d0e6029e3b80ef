/*
 * Checks the pure helpers behind the sun arc and the AQI grades, with no Android runner.
 */
package cn.ralvitor.ecalendar.tools.weather;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SunriseViewTest {

    @Test
    public void sunPositionFollowsTheClock() {
        // minutes turns an HH:mm string into minutes after midnight, 06:30 giving 390, and turns
        // the unparsable "--" into -1.
        int rise = SunriseView.minutes("06:30");
        int set = SunriseView.minutes("18:30");
        assertEquals(390, rise);
        assertEquals(-1, SunriseView.minutes("--"));
        // With sunrise 390 and sunset 1110, 05:00 gives 0, 12:30 (750) gives (750−390)/(1110−390)
        // = 0.5, and 20:00 gives 1; an unknown sunrise of -1 gives 0.
        assertEquals(0f, SunriseView.dayFraction(rise, set, 5 * 60), 0f);
        assertEquals(0.5f, SunriseView.dayFraction(rise, set, 12 * 60 + 30), 0.001f);
        assertEquals(1f, SunriseView.dayFraction(rise, set, 20 * 60), 0f);
        assertEquals(0f, SunriseView.dayFraction(-1, set, 12 * 60), 0f);
    }

    @Test
    public void aqiGrades() {
        // Each pair sits on either side of a grade boundary: 50/51 and 300/301.
        assertEquals(0, EnvironmentCircleView.level(50));
        assertEquals(1, EnvironmentCircleView.level(51));
        assertEquals(4, EnvironmentCircleView.level(300));
        assertEquals(5, EnvironmentCircleView.level(301));
    }
}
