/*
 * Checks the two notification dialogs against a bare activity. The open button starts the app's
 * details page in system settings, calls the confirm listener and dismisses the dialog, while the
 * close button only dismisses it; the hint dialog's button dismisses the hint.
 */
package cn.ralvitor.ecalendar.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.ralvitor.ecalendar.module.main.component.widget.dialog.OpenNoticeDialog;
import cn.ralvitor.ecalendar.module.main.component.widget.dialog.OpenNoticeHintDialog;
import cn.ralvitor.ecalendar.play.R;

@RunWith(RobolectricTestRunner.class)
public class OpenNoticeDialogTest {
    @Before
    public void enableClicks() throws Exception {
        // Runs before each test, ahead of any dialog being made.
        cn.ralvitor.ecalendar.ButterKnifeClicks.enable();
    }


    @Test
    public void openGoesToTheAppSettingsAndConfirms() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OpenNoticeDialog dialog = new OpenNoticeDialog(activity);
        final boolean[] confirmed = {false};
        dialog.show();
        // The listener is set after show, so it is read when the click happens, not when the
        // dialog is shown.
        dialog.setOnConfirmListener(() -> confirmed[0] = true);
        // Idling the main looper runs the queued show work before the click; the idle after the
        // click lets the dismiss and the activity start complete.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.dailog_open_notice_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        // The data is a package: URI naming this app, which opens its own details page.
        assertEquals("package:" + activity.getPackageName(), started.getDataString());
        assertTrue(confirmed[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void closeOnlyCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OpenNoticeDialog dialog = new OpenNoticeDialog(activity);
        final boolean[] confirmed = {false};
        dialog.show();
        dialog.setOnConfirmListener(() -> confirmed[0] = true);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.dailog_open_notice_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null means the close button started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(confirmed[0]);
        assertFalse(dialog.isShowing());

        // The hint dialog is shown from the same activity; its one button must only dismiss it.
        OpenNoticeHintDialog hint = new OpenNoticeHintDialog(activity);
        hint.show();
        shadowOf(Looper.getMainLooper()).idle();
        hint.findViewById(R.id.dailog_open_notice_hint_i_know_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(hint.isShowing());
    }
}
