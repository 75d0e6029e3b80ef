/*
 * Drives the SMS settings activity against a test server whose /short_message/list answer holds
 * one stored record with phone, name, city, relation and send time 08:00. Any other path gets a
 * bare status-1000 answer. One test checks that the record fills a read-only form and that the
 * edit button unlocks it and reveals save. Another swaps in a server that fails every request and
 * checks no dialog is left showing. The third opens the time picker in edit mode and confirms it
 * unchanged. Each tap on a screen view is preceded by ButterKnifeClicks.enable().
 */
package cn.ralvitor.ecalendar.module.mine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import cn.ralvitor.ecalendar.ButterKnifeClicks;
import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** U4: the SMS settings screen shows the stored record read-only until the user taps edit; editing picks a send time. */
@RunWith(RobolectricTestRunner.class)
public class ShortMessageSettingJobTest {
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        // The form is ignored; only the path suffix decides which answer is sent.
        server = new TestServer((path, form) -> path.endsWith("/short_message/list")
                ? "{\"status\":1000,\"data\":{\"phone\":\"13812345678\",\"user_name\":\"妈妈\",\"city_name\":\"北京\","
                        + "\"city_key\":\"101010100\",\"relation\":\"母亲\",\"send_time\":\"08:00\"}}"
                : "{\"status\":1000}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheStoredRecordThenEdits() throws Exception {
        ShortMessageSettingActivity activity = Robolectric.buildActivity(ShortMessageSettingActivity.class).setup().get();
        EditText phone = activity.findViewById(R.id.et_input_phone);
        // Polls up to 100 rounds of 50 ms, about five seconds, and stops as soon as the phone
        // field is non-empty, that is once the loaded record has been written into the form.
        for (int i = 0; i < 100 && phone.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("13812345678", phone.getText().toString());
        assertEquals("北京", ((TextView) activity.findViewById(R.id.short_message_adress_tv)).getText().toString());
        // Until edit is tapped the form is read-only: the phone field is disabled and the save
        // button is gone.
        assertFalse(phone.isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.short_message_save_tv).getVisibility());

        ButterKnifeClicks.enable();
        // The edit tap must both enable the phone field and make save visible.
        activity.findViewById(R.id.short_message_edit_tv).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.short_message_save_tv).getVisibility());
        assertTrue(phone.isEnabled());
    }

    @Test
    public void aRefusedLoadTakesTheSpinnerAway() throws Exception {
        // The setUp server is stopped before a second one is made; reassigning the field lets
        // tearDown stop the replacement.
        server.stop();
        server = new TestServer((path, form) -> "{\"status\":5000,\"desc\":\"busy\"}");
        Robolectric.buildActivity(ShortMessageSettingActivity.class).setup();
        // the answer comes in before the spinner's delay is up
        for (int i = 0; i < 40; i++) {
            // Forty rounds of 50 ms, about two seconds, let the failed answer arrive while the
            // spinner is still waiting out its delay.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Advancing the main looper's clock two seconds runs any delayed spinner show still
        // queued; a dialog showing now would mean the failure did not cancel it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Dialog latest = ShadowDialog.getLatestDialog();
        // A null latest dialog also passes: then no dialog was ever shown.
        assertFalse(latest != null && latest.isShowing());
    }

    @Test
    public void editPicksASendTime() throws Exception {
        ShortMessageSettingActivity activity = Robolectric.buildActivity(ShortMessageSettingActivity.class).setup().get();
        ButterKnifeClicks.enable();
        activity.findViewById(R.id.short_message_edit_tv).performClick();
        ButterKnifeClicks.enable();
        // The send-time row is tapped only after edit mode is on.
        activity.findViewById(R.id.rl_time).performClick();
        // The latest dialog is taken to be the picker that tap opened.
        Dialog picker = ShadowDialog.getLatestDialog();
        // The OK button is found by its shown text in the picker window.
        TextView ok = StubScreens.shownText(picker.getWindow().getDecorView(), "确定");
        // The tap lands on the row that holds the button.
        ButterKnifeClicks.enable();
        ((View) ok.getParent()).performClick();
        // Confirming must close the picker.
        assertFalse(picker.isShowing());
        // The wheel opens on 08:00, and OK without a scroll keeps what it shows.
        assertEquals("08:00", ((TextView) activity.findViewById(R.id.short_message_time_tv)).getText().toString());
    }
}
