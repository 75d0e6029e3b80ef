/*
 * Checks the horoscope header two ways. The first walks from the tools tab to the horoscope, which
 * opens as another MainActivity. The second builds AstroHeaderView directly after the remote
 * config sync has run. The StubScreens server is started inside each test and stopped after every
 * test.
 */
package cn.ralvitor.ecalendar.tools.astro;

import static cn.ralvitor.ecalendar.StubScreens.shownText;
import static cn.ralvitor.ecalendar.StubScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.settings.RemoteConfigManager;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job A2: the tools tab's 星座 opens the horoscope, the life tab's channel 73, whose header shows its
 * five period tabs by name and marks the one tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class AstroHeaderTest {

    @After
    public void stopServer() {
        StubScreens.stopServer();
    }

    @Test
    public void theToolsTabsHoroscopeNamesItsPeriodTabsAndMarksTheTappedOne() throws Exception {
        StubScreens.startServer();
        MainActivity tools = Robolectric.buildActivity(MainActivity.class).setup().get();
        tools.selectTab(MainActivity.TAB_TOOLS);
        View entry = waitFor(() -> shownText(tools.getWindow().getDecorView(), "星座"));
        // The 星座 text view is climbed to its first ancestor with a click listener, the view that
        // handles the tap.
        while (!entry.hasOnClickListeners()) {
            entry = (View) entry.getParent();
        }
        entry.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The horoscope is hosted by MainActivity again, so the second MainActivity is built from
        // the started intent.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TextView today = (TextView) waitFor(() -> shownText(main.getWindow().getDecorView(), "今日"));
        assertEquals(R.id.tv_today, today.getId());
        ViewGroup header = (ViewGroup) today.getParent();
        // ids and names pair by index: tv_tomorrow must read 明日, tv_week 本周, and so on, each
        // looked up inside today's parent, the header.
        int[] ids = {R.id.tv_tomorrow, R.id.tv_week, R.id.tv_month, R.id.tv_year};
        String[] names = {"明日", "本周", "本月", "本年"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(names[i], ((TextView) header.findViewById(ids[i])).getText().toString());
        }
        TextView tomorrow = header.findViewById(R.id.tv_tomorrow);
        // color_e04d31 marks the chosen tab and color_333333 the rest. Today starts marked;
        // tapping tomorrow moves the mark to tomorrow and leaves today unmarked.
        int marked = main.getResources().getColor(R.color.color_e04d31);
        assertEquals(marked, today.getCurrentTextColor());
        tomorrow.performClick();
        assertEquals(marked, tomorrow.getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.color_333333), today.getCurrentTextColor());
    }

    /** The first start's config sync leaves the horoscope's chosen sign alone, so the header still opens. */
    @Test
    public void theHeaderOpensAfterTheConfigSync() throws Exception {
        StubScreens.startServer();
        RemoteConfigManager.getInstance().syncRemoteConfig();
        // The view is built only after the widget month update broadcast has been sent, so it sees
        // the state the sync left.
        StubScreens.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> "cn.ralvitor.ecalendar_CC_ETOUCH_ECALENDAR_WIDGET_MONTH_UPDATE".equals(sent.getAction())));

        // There is no assertion: the test passes as long as constructing the view with -1 throws
        // nothing.
        new AstroHeaderView(Robolectric.buildActivity(Activity.class).setup().get(), -1);
    }
}
