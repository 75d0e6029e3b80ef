/*
 * Shows the album delete dialog in a bare activity and clicks its OK and cancel buttons, found by
 * id. It counts confirm-listener calls to show that only OK deletes and that cancel closes the
 * dialog.
 */
package cn.ralvitor.ecalendar.tools.album.component.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.ralvitor.ecalendar.play.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job B1: deleting a made album asks first; its buttons come through the dialog's view binding. */
@RunWith(RobolectricTestRunner.class)
public class AlbumDeleteDialogTest {
    @Before
    public void enableClicks() throws Exception {
        // Enabled before each test, since the dialog's buttons get their clicks through its view
        // binding.
        cn.ralvitor.ecalendar.ButterKnifeClicks.enable();
    }


    @Test
    public void okDeletesAndCancelOnlyCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] deletes = {0};
        AlbumDeleteDialog dialog = new AlbumDeleteDialog(activity);
        dialog.setOnConfirmListener(() -> deletes[0]++);
        dialog.show();
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(1, deletes[0]);
        // the binding's click debouncer re-arms on the main looper
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel must leave the count at the 1 from OK and leave the dialog hidden.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals(1, deletes[0]);
        assertFalse(dialog.isShowing());
    }
}
