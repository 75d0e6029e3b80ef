/*
 * Drives the WeChat reminder screen from the settings hub against a TestServer whose answer
 * depends only on the request path, with a sync account and password stored first. The test taps
 * the phone-binding step, fills and submits the phone screen that opens, and waits for the second
 * step's text to show on the reminder screen; tearDown stops the server and clears the login data.
 */
package cn.ralvitor.ecalendar.settings.ui;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.EditText;

import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.settings.SettingsActivity;
import cn.ralvitor.ecalendar.sync.BindPhoneActivity;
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

/** WeChat reminders: a user with no phone binds one from the first step, and the second step shows. */
@RunWith(RobolectricTestRunner.class)
public class WxNotificationOpenActivityTest {
    /**
     * One stub server per test, created in setUp and stopped in tearDown.
     */
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        // The account has no phone; a phone code and a binding are accepted.
        server = new TestServer((path, form) -> path.endsWith("/account/wx_info")
                ? "{\"status\":1000,\"data\":{\"mobile_phone_verified\":0,\"wx_bind_success\":0,\"wx_mp_subscribe\":0}}"
                : "{\"status\":1000,\"desc\":\"ok\",\"data\":[]}");
        // The login values are written after the server is up and before any screen is built, so
        // the reminder screen sees a logged-in user.
        SyncPrefs.getInstance(RuntimeEnvironment.getApplication()).setSyncAccount("u42");
        SyncPrefs.getInstance(RuntimeEnvironment.getApplication()).setSyncPassword("tk42");
    }

    @After
    public void tearDown() {
        server.stop();
        AccountApi.clearLoginData(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aPhoneBoundFromTheFirstStepLeadsToTheSecond() throws Exception {
        SettingsActivity hub = MineTab.tap(MineTab.open(), R.id.mine_setting_txt, SettingsActivity.class);
        WxNotificationOpenActivity screen = MineTab.tap(hub, R.id.ll_private_wx_notification, WxNotificationOpenActivity.class);
        View steps = screen.getWindow().getDecorView();
        // waitFor retries until the bind-phone text is shown, since it may appear only after the
        // screen's request returns; tapping through MineTab drops earlier start requests first.
        MineTab.tap(StubScreens.waitFor(() -> StubScreens.shownText(steps, "绑定手机")));
        // The phone screen is built from the intent the tap recorded; next fails unless it is
        // BindPhoneActivity.
        BindPhoneActivity phone = MineTab.next(BindPhoneActivity.class);
        ((EditText) phone.findViewById(R.id.et_phone)).setText("13812345678");
        ((EditText) phone.findViewById(R.id.et_identify_code)).setText("1234");
        // The stub answers every path but wx_info the same way, so any phone number and code are
        // accepted.
        phone.findViewById(R.id.btn_next).performClick();
        // Success is looked for on the reminder screen's decor view captured before the tap, not
        // on the phone screen.
        assertNotNull(StubScreens.waitFor(() -> StubScreens.shownText(steps, "第二步：绑定微信")));
    }
}
