package cn.ralvitor.ecalendar.tools.almanac;

import static cn.ralvitor.ecalendar.StubScreens.shownText;
import static cn.ralvitor.ecalendar.StubScreens.textStarting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;
import cn.ralvitor.ecalendar.module.mine.ui.LoginTransActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.settings.UserInfoSettingsActivity;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Job A2: the fortune page's 填写 takes the user's birth details, and the page then shows them. */
@RunWith(RobolectricTestRunner.class)
public class FortuneJobTest {

    @After
    public void stopServer() {
        StubScreens.stopServer();
    }

    @Test
    public void detailsFilledInFromTheFortunePageAreShownThere() throws Exception {
        StubScreens.startServer();
        MainActivity main = openFortunePage();
        View page = main.getWindow().getDecorView();
        // the page's first request (made without birth details) answers before the form's request
        assertNotNull(StubScreens.waitFor(() -> textStarting(page, "占位运势：万年历")));
        page.findViewById(R.id.btn_input).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(UserInfoSettingsActivity.class.getName(), asked.intent.getComponent().getClassName());

        Activity form = Robolectric.buildActivity(UserInfoSettingsActivity.class, asked.intent).setup().get();
        View formView = form.getWindow().getDecorView();
        edit(formView, "昵称").setText("小明");
        // 立春 1995 fell on 02-04, after the lunar new year (01-31)
        edit(formView, "生日").setText("1995-02-03");
        shownText(formView, "男").performClick();
        shownText(formView, "保存").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        shadowOf(main).receiveResult(asked.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // the page's name row (ll_user_info) shows only a complete birth profile
        assertNotNull(shownText(page, "小明"));
        // the bazi's year is the one before 立春, beside its month
        assertNotNull(textStarting(page, "甲戌年  丁丑月"));
        // and the 填写 prompt goes with the rest of ll_input_info
        assertFalse(page.findViewById(R.id.btn_input).isShown());
        // the page then asks the server for this person's fortune and shows its reading
        assertNotNull(StubScreens.waitFor(() -> textStarting(page, "占位运势：小明 19950203")));
    }

    /** The fortune page's 登录 goes through the login hand-over, which closes at once: the login screen answers the page. */
    @Test
    public void theLoginScreenAnswersTheFortunePage() {
        MainActivity main = openFortunePage();
        main.findViewById(R.id.btn_login).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        Activity handOver = Robolectric.buildActivity(LoginTransActivity.class, asked.intent).setup().get();
        Intent login = shadowOf(handOver).getNextStartedActivity();
        assertEquals(RegistAndLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(handOver.isFinishing());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
    }

    private static MainActivity openFortunePage() {
        Application app = RuntimeEnvironment.getApplication();
        // the start's config (fortune_switch) turns the fortune page on
        AppPreferences.getInstance(app).setYunShiEnable(true);
        CalendarUtils.openFortune(app, new Intent());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    private static EditText edit(View view, String hint) {
        if (view instanceof EditText && hint.equals(String.valueOf(((EditText) view).getHint()))) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = edit(((ViewGroup) view).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
