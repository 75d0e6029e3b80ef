/*
 * Checks that selectedAdvances turns the checked rows of an offset table into the reminder offsets
 * they stand for, in table order.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class AdvanceDialogTest {

    @Test
    public void checkedOffsetsBecomeTheReminders() {
        boolean[] checked = new boolean[AdvanceDialog.TIMED.length];
        checked[1] = true;
        checked[3] = true;
        // Rows 1 and 3 of TIMED give 0 and 15*60.
        assertArrayEquals(new long[]{0, 15 * 60}, AdvanceDialog.selectedAdvances(AdvanceDialog.TIMED, checked));

        checked = new boolean[AdvanceDialog.ALL_DAY.length];
        checked[0] = true;
        // Row 0 of ALL_DAY adds no reminder, so checking only it gives an empty array.
        assertArrayEquals(new long[0], AdvanceDialog.selectedAdvances(AdvanceDialog.ALL_DAY, checked));
    }
}
