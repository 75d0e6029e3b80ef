/*
 * Checks that DatePickerView converts the chosen date between solar and lunar on switchType, keeps
 * the leap-month flag across a round trip, and clamps the day to the month's length.
 */
package cn.ralvitor.ecalendar.tools.picker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatePickerViewTest {

    /**
     * The constructor takes a solar flag, hence !lunar; the other arguments stay fixed for every
     * test here.
     */
    private DatePickerView picker(boolean lunar, int y, int m, int d) {
        return new DatePickerView(RuntimeEnvironment.getApplication(), !lunar, true, false, false, y, m, d, 0, false);
    }

    @Test
    public void switchingConvertsBetweenSolarAndLunar() {
        DatePickerView picker = picker(false, 2024, 2, 10);
        picker.switchType();
        // getDate gives the type flag first (0 lunar, 1 solar): solar 2024-02-10 is lunar 2024,
        // month 1, day 1.
        assertArrayEquals(new int[]{0, 2024, 1, 1}, picker.getDate());
        assertFalse(picker.isLeapMonth());
        picker.switchType();
        // Switching back restores the same solar date.
        assertArrayEquals(new int[]{1, 2024, 2, 10}, picker.getDate());
    }

    @Test
    public void leapMonthSurvivesTheRoundTrip() {
        // 2023-04-10 is in the leap second lunar month of 2023.
        DatePickerView picker = picker(false, 2023, 4, 10);
        picker.switchType();
        assertTrue(picker.isLeapMonth());
        // The month reads 2 with isLeapMonth true; without the flag, switching back would land in
        // the ordinary second month.
        assertArrayEquals(new int[]{0, 2023, 2, 20}, picker.getDate());
        picker.switchType();
        assertArrayEquals(new int[]{1, 2023, 4, 10}, picker.getDate());
    }

    @Test
    public void dayIsClampedToTheMonth() {
        // February 2023 has 28 days, so a requested 31st becomes the 28th.
        assertArrayEquals(new int[]{1, 2023, 2, 28}, picker(false, 2023, 2, 31).getDate());
    }
}
