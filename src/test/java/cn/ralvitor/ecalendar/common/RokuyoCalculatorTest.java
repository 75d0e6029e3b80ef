package cn.ralvitor.ecalendar.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rokuyo of the Japanese calendar: lunar new year's day is 先勝, and the cycle then runs on. */
@RunWith(RobolectricTestRunner.class)
public class RokuyoCalculatorTest {

    private static final String[] NAMES = {"先勝", "友引", "先負", "仏滅", "大安", "赤口"};

    @Test
    public void lunarNewYearIsSenshoAndTheNextDaysFollow() {
        // 2025-01-29 is the first day of the first lunar month.
        int[] january = new RokuyoCalculator().getMonthIndices(2025, 1);

        assertEquals(31, january.length);
        assertEquals("先勝", NAMES[january[28]]);
        assertEquals("友引", NAMES[january[29]]);
        assertEquals("先負", NAMES[january[30]]);
    }

    @Test
    public void aNewLunarMonthRestartsFromItsOwnStart() {
        // 2025-02-28 is the first day of the second lunar month: (2 + 1) % 6 = 3 is 友引.
        int[] february = new RokuyoCalculator().getMonthIndices(2025, 2);

        assertEquals("友引", NAMES[february[27]]);
    }
}
