/*
 * Seeds the sync prefs with account u42 and password tk42, opens the Mine tab and taps its VIP
 * entry. It then waits until the VIP centre's tip shows the not-VIP string. The test server
 * answers /membership/center with a user whose vip_status is 0 only when the form carries uid u42
 * and acctk tk42, so the stored values must reach the request as those two fields. Login data are
 * cleared before and after, so no other test's login carries in.
 */
package cn.ralvitor.ecalendar.module.mine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import cn.ralvitor.ecalendar.module.main.AppInfoManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.MineTab;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.sync.TestServer;
import cn.ralvitor.ecalendar.sync.account.AccountApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** U3: the VIP centre shows a logged-in user who has not paid as not a VIP. */
@RunWith(RobolectricTestRunner.class)
public class VipCenterJobTest {
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        // The centre answers the user that the request names by uid and access token.
        server = new TestServer((path, form) -> !path.endsWith("/membership/center")
                ? "{\"status\":1000,\"data\":[]}"
                : "u42".equals(form.get("uid")) && "tk42".equals(form.get("acctk"))
                ? "{\"status\":1000,\"data\":{\"user\":{\"user_key\":\"k42\",\"vip_status\":0,\"nick\":\"小明\"}}}"
                : "{\"status\":1005,\"desc\":\"未登录\"}");
        // Cleared first, so the two values seeded below are the only login state the screen can
        // use.
        AccountApi.clearLoginData(RuntimeEnvironment.getApplication());
        SyncPrefs.getInstance(RuntimeEnvironment.getApplication()).setSyncAccount("u42");
        SyncPrefs.getInstance(RuntimeEnvironment.getApplication()).setSyncPassword("tk42");
    }

    @After
    public void tearDown() {
        server.stop();
        AccountApi.clearLoginData(RuntimeEnvironment.getApplication());
    }

    @Test
    public void vipCentreShowsTheUserUnpaid() throws Exception {
        VipCenterActivity activity = MineTab.tap(MineTab.open(), R.id.mine_vip_layout, VipCenterActivity.class);
        TextView tip = activity.findViewById(R.id.vip_user_tip_txt);
        String notVip = activity.getString(R.string.vip_not_vip_user);
        // Polls up to 100 rounds of 50 ms and stops once the tip equals the string; contentEquals
        // compares the CharSequence without converting it first.
        for (int i = 0; i < 100 && !notVip.contentEquals(tip.getText()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(notVip, tip.getText().toString());
        // Loading the centre and getting the unpaid user back does not make AppInfoManager report
        // a valid sync.
        assertFalse(AppInfoManager.getInstance().isSyncValid());
    }
}
