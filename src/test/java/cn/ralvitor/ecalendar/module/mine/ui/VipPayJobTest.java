/*
 * Starts the shared stub server, seeds account u42 and password tk42, opens the VIP centre through
 * the Mine tab, waits for its pay button to show and taps it. Robolectric records activities
 * started for a result rather than launching them, so the pay activity is built by hand from the
 * captured intent. The test then waits until that screen finishes on its own. It checks that the
 * result the screen set carries payStatus "unknown" and that sync is not reported valid.
 */
package cn.ralvitor.ecalendar.module.mine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.ecalendar.module.main.AppInfoManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.MineTab;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** U3: paying in the VIP centre against the billing stand-in ends unpaid and leaves the pay screen. */
@RunWith(RobolectricTestRunner.class)
public class VipPayJobTest {

    @Before
    public void setUp() throws Exception {
        StubScreens.startServer();
        SyncPrefs.getInstance(RuntimeEnvironment.getApplication()).setSyncAccount("u42");
        SyncPrefs.getInstance(RuntimeEnvironment.getApplication()).setSyncPassword("tk42");
    }

    @After
    public void tearDown() {
        // The login is cleared as well, so later tests start logged out.
        StubScreens.stopServer();
        AccountApi.clearLoginData(RuntimeEnvironment.getApplication());
    }

    @Test
    public void payEndsUnpaid() throws Exception {
        VipCenterActivity centre = MineTab.tap(MineTab.open(), R.id.mine_vip_layout, VipCenterActivity.class);
        StubScreens.waitUntil(() -> centre.findViewById(R.id.vip_pay_txt).isShown());
        MineTab.tap(centre.findViewById(R.id.vip_pay_txt));
        // This is null when nothing was started for a result, which the next assertion reports
        // with a message.
        ShadowActivity.IntentForResult pay = shadowOf(centre).getNextStartedActivityForResult();
        assertNotNull("no pay screen was started", pay);
        SsyPayActivity screen = Robolectric.buildActivity(SsyPayActivity.class, pay.intent).setup().get();
        // The pay screen must finish without any input from the test.
        StubScreens.waitUntil(screen::isFinishing);
        // The intent the screen passed to setResult; null means it never set one.
        Intent result = shadowOf(screen).getResultIntent();
        assertNotNull("the pay screen answered nothing", result);
        assertEquals("unknown", result.getStringExtra("payStatus"));
        assertFalse(AppInfoManager.getInstance().isSyncValid());
    }
}
