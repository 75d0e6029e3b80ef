/*
 * Runs the phone-code login from the mine tab against a TestServer that logs in a request to the
 * phone-login path only when its code is 1234. loginWith goes from the mine tab through the login
 * hand-over to the login screen, fills the phone-code page, and polls the main looper until the
 * screen finishes or a second has passed since the server saw the request. The tests check the
 * stored account and token, that a wrong code leaves the user logged out and the screen open, and
 * that a logged-in user's blessing-card tap starts no login screen. Login data is cleared before
 * and after each test.
 */
package cn.ralvitor.ecalendar.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.EcalendarItemActions;
import cn.ralvitor.ecalendar.module.mine.ui.LoginTransActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.account.AccountApi;
import cn.ralvitor.ecalendar.sync.account.AccountUtils;
import cn.ralvitor.ecalendar.tools.notice.FestivalDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * U1: a user logs in by phone code on the login screen; a wrong code logs no one in; the logged-in
 * user is known by the key the login gives (user_key) where a page asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        // Clearing first makes each test start logged out, whatever an earlier test left behind.
        AccountApi.clearLoginData(RuntimeEnvironment.getApplication());
        server = new TestServer(new TestServer.Answer() {
            @Override
            public String answer(String path, Map<String, String> form) {
                // Only the phone-login path with code 1234 gets the answer carrying uid, token and
                // user_key; any other path or code, such as 0000, gets the other status.
                if (path.endsWith("/account/login/phone") && "1234".equals(form.get("code"))) {
                    return "{\"status\":\"1000\",\"desc\":\"ok\",\"data\":{\"uid\":\"u42\",\"acctk\":\"tk42\",\"is_ssy_binding\":\"1\",\"nick\":\"小明\",\"user_key\":\"u42\"}}";
                }
                return "{\"status\":\"1005\",\"desc\":\"code\"}";
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
        AccountApi.clearLoginData(RuntimeEnvironment.getApplication());
    }

    private RegistAndLoginActivity loginWith(String code) throws Exception {
        // From the mine tab, "login now" opens the login hand-over, which opens the login screen.
        MineTab.tap(MineTab.open(), R.id.mine_user_login_layout, LoginTransActivity.class);
        RegistAndLoginActivity activity = MineTab.next(RegistAndLoginActivity.class);
        // The screen opens on the password page; the user switches to the phone-code page.
        activity.findViewById(R.id.sms_login).performClick();
        // Idling the main looper lets the switch to the phone-code page finish before its views
        // are searched.
        shadowOf(Looper.getMainLooper()).idle();
        View page = activity.findViewById(R.id.et_phone);
        // Climbing from the phone field to the nearest view that also holds a login button finds
        // the phone-code page, so its own checkbox, fields and button are used and not those of
        // the password page.
        while (page.findViewById(R.id.btn_login) == null) {
            page = (View) page.getParent();
        }
        ((CheckBox) page.findViewById(R.id.login_privacy_checkbox)).setChecked(true);
        ((EditText) page.findViewById(R.id.et_phone)).setText("13812345678");
        ((EditText) page.findViewById(R.id.et_identify_code)).setText(code);
        page.findViewById(R.id.btn_login).performClick();
        // The login runs on a worker thread and answers through the main looper.
        long answeredAt = 0;
        // At most 200 rounds of 25 ms, about 5 s plus idling, ending early once the screen
        // finishes; a wrong code never finishes it, so the 1 s grace after the server records the
        // request ends that case sooner.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            // answeredAt stays 0 until the first round in which the server has recorded the
            // request, and is set only once.
            if (answeredAt == 0 && server.received.containsKey("/account/login/phone")) {
                answeredAt = System.currentTimeMillis();
            }
            if (answeredAt != 0 && System.currentTimeMillis() - answeredAt > 1000) {
                break;
            }
        }
        return activity;
    }

    @Test
    public void phoneCodeLoginStoresTheAccountAndClosesTheScreen() throws Exception {
        RegistAndLoginActivity activity = loginWith("1234");
        // The phone number typed on the page reaches the server as the usr form field.
        assertEquals("13812345678", server.received.get("/account/login/phone").get("usr"));
        assertTrue(AccountUtils.isLogin(activity));
        assertEquals("u42", SyncPrefs.getInstance(activity).getSyncAccount());
        assertEquals("tk42", AccountPrefs.getInstance(activity).getUserAccessToken());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongCodeLogsNoOneIn() throws Exception {
        RegistAndLoginActivity activity = loginWith("0000");
        assertFalse(AccountUtils.isLogin(activity));
        // The wrong-code answer leaves the screen open, so loginWith ends by the one-second grace
        // rather than by the screen finishing.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aLoggedInUserIsNotSentToLogInAgainForABlessingCard() throws Exception {
        RegistAndLoginActivity activity = loginWith("1234");
        EcalendarTableDataBean countdown = new EcalendarTableDataBean();
        countdown.title = "考试";
        countdown.lineType = 2;
        countdown.subCatId = 1005;
        countdown.startYear = 2026;
        countdown.startMonth = 12;
        countdown.startDate = 31;
        // The countdown is stored so onItemClick works on a saved item with a real event id;
        // insertTableData's long id is narrowed to int.
        countdown.eventId = (int) CalendarDatabase.getInstance(activity).insertTableData(countdown);
        // A tap on the countdown in a list opens its page; its blessing card asks a logged-out user to log in.
        new EcalendarItemActions(activity).onItemClick(countdown);
        FestivalDetailActivity page = MineTab.next(FestivalDetailActivity.class);
        MineTab.tap(page.findViewById(R.id.rl_birth_card));
        // The start is read from the application, and the row is deleted before asserting so a
        // failure leaves no stored countdown behind.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CalendarDatabase.getInstance(activity).deleteTableData(countdown.eventId);
        // A null start passes; the test fails only if the card started the login screen.
        assertFalse(started != null && RegistAndLoginActivity.class.getName().equals(started.getComponent().getClassName()));
    }
}
