/*
 * Checks the period tracker's cycle rules: buildGrid labels each day of one cycle with a state and
 * a running count, and stateOf and daysToNextPeriod read a settings string from toSettings against
 * any calendar day.
 */
package cn.ralvitor.ecalendar.tools.mc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** The period tracker's cycle rules. */
@RunWith(RobolectricTestRunner.class)
public class PeriodConstantsTest {

    @Test
    public void gridMarksPeriodFertileWindowAndOvulationDay() {
        // With a 28-day cycle and 5-day period, days 0–4 are period, 5–8 safe, 9–18 fertile apart
        // from ovulation on day 14, and day 19 is safe again.
        int[][] grid = PeriodConstants.buildGrid(28, 5);
        assertEquals(PeriodConstants.STATE_PERIOD, grid[0][0]);
        // The second column counts days within a stretch: the fifth period day is 5, the first
        // fertile day is 1.
        assertEquals(5, grid[4][1]);
        assertEquals(PeriodConstants.STATE_SAFE, grid[5][0]);
        assertEquals(PeriodConstants.STATE_FERTILE, grid[9][0]);
        assertEquals(1, grid[9][1]);
        assertEquals(PeriodConstants.STATE_OVULATION, grid[14][0]);
        assertEquals(PeriodConstants.STATE_FERTILE, grid[18][0]);
        assertEquals(PeriodConstants.STATE_SAFE, grid[19][0]);
    }

    @Test
    public void periodOverridesAnEarlyFertileWindow() {
        // In a 20-day cycle with a 7-day period, days 0–6 stay period even where the fertile
        // window reaches back into them, and day 7 is the first fertile day.
        int[][] grid = PeriodConstants.buildGrid(20, 7);
        assertEquals(PeriodConstants.STATE_PERIOD, grid[6][0]);
        assertEquals(PeriodConstants.STATE_FERTILE, grid[7][0]);
    }

    @Test
    public void dayStateWrapsAroundTheCycleBothWays() {
        Calendar last = Calendar.getInstance();
        // clear() zeroes every field first, so only the set date and 08:00 remain; the hour does
        // not shift which day a date counts as.
        last.clear();
        last.set(2024, Calendar.MARCH, 10, 8, 0);
        String settings = PeriodConstants.toSettings(28, 5, last.getTimeInMillis());
        // Months are 1-based here: March 14 is the fifth day from March 10 (index 4, period),
        // March 15 is index 5 (safe), March 24 is index 14 (ovulation).
        assertEquals(PeriodConstants.STATE_PERIOD, PeriodConstants.stateOf(settings, 2024, 3, 14));
        assertEquals(PeriodConstants.STATE_SAFE, PeriodConstants.stateOf(settings, 2024, 3, 15));
        assertEquals(PeriodConstants.STATE_OVULATION, PeriodConstants.stateOf(settings, 2024, 3, 24));
        // 28 days on a new period starts; a day before the stored start counts back into the cycle
        assertEquals(PeriodConstants.STATE_PERIOD, PeriodConstants.stateOf(settings, 2024, 4, 7));
        // March 9 is one day before the start, so it wraps to index 27, which is safe.
        assertEquals(PeriodConstants.STATE_SAFE, PeriodConstants.stateOf(settings, 2024, 3, 9));
        assertEquals(1, PeriodConstants.daysToNextPeriod(settings, 2024, 4, 6));
        // On April 7 a period starts, so zero days remain; April 6 is one day away.
        assertEquals(0, PeriodConstants.daysToNextPeriod(settings, 2024, 4, 7));
    }
}
