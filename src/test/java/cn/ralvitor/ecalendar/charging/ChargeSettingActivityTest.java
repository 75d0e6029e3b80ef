/*
 * Checks that a power-connected intent handed to ChargingReceiver starts ChargingActivity. After
 * the protection option in ChargeSettingActivity is turned off through its confirm dialog, the
 * same intent starts nothing. The AppPreferences singleton is cleared first, so the setting is
 * read fresh.
 */
package cn.ralvitor.ecalendar.charging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;

import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.play.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** W3: the charging screen's setting decides whether plugging in opens it. */
@RunWith(RobolectricTestRunner.class)
public class ChargeSettingActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Nulls the static instance field by reflection, so AppPreferences is built again in this
        // test instead of reusing one left by an earlier test.
        java.lang.reflect.Field f = AppPreferences.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void plugInOpensTheChargingScreenUntilProtectionIsTurnedOffInTheSetting() {
        // onReceive is called directly and synchronously, without going through the broadcast
        // machinery.
        new ChargingReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        // Reading the next started activity also removes it from the queue, so the later
        // assertNull sees only starts made after the setting changed.
        assertEquals(ChargingActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        ChargeSettingActivity setting = Robolectric.setupActivity(ChargeSettingActivity.class);
        CheckBox box = setting.findViewById(R.id.cb_charging_protection);
        assertTrue(box.isChecked());

        // Clicking the row opens a dialog; getLatestDialog returns the one most recently shown,
        // and button1 is pressed on it.
        setting.findViewById(R.id.ll_charging_protection).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();

        assertFalse(box.isChecked());
        new ChargingReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
