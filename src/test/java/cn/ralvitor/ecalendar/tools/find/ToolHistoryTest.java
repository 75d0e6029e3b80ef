/*
 * Checks that opening a tool adds it to the tools tab's recently used list. The main screen opens
 * on its tools tab, and the tool shown as "日期计算" is tapped. The activity that tap starts is only
 * taken off the queue. Then the "最近使用" entry is tapped, which must start
 * HistoryToolsRecordActivity. That activity, built from the intent, must come to show the same
 * tool name.
 */
package cn.ralvitor.ecalendar.tools.find;

import static cn.ralvitor.ecalendar.StubScreens.waitFor;
import static cn.ralvitor.ecalendar.StubScreens.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import cn.ralvitor.ecalendar.ButterKnifeClicks;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;
import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** L4: a tool opened from the tools tab is listed under the tab's recently used tools. */
@RunWith(RobolectricTestRunner.class)
public class ToolHistoryTest {

    @Before
    public void startServer() throws Exception {
        StubScreens.startServer();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /** The clickable view that shows text. */
    private static View tappable(View text) {
        // Walks up from the given view through its parents and returns the first clickable one.
        // The view itself is returned when it is already clickable.
        while (!text.isClickable()) {
            text = (View) text.getParent();
        }
        return text;
    }

    @Test
    public void aToolOpenedFromTheToolsTabIsListedUnderRecentlyUsed() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra("jumpToTab", MainActivity.TAB_TOOLS)).setup().get();
        // ButterKnife click handling is enabled before each tap, here and again before the second
        // tap.
        ButterKnifeClicks.enable();
        // The tool name may appear only after the tab lays out, so waitFor polls for it before its
        // clickable ancestor is tapped.
        tappable(waitFor(() -> shownText(main.getWindow().getDecorView(), "日期计算"))).performClick();
        // The date tool's intent is only removed from the queue, so the next
        // getNextStartedActivity returns the intent of the recently used screen.
        shadowOf(main).getNextStartedActivity();

        ButterKnifeClicks.enable();
        tappable(shownText(main.getWindow().getDecorView(), "最近使用")).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryToolsRecordActivity.class.getName(), open.getComponent().getClassName());
        final HistoryToolsRecordActivity history = Robolectric.buildActivity(HistoryToolsRecordActivity.class, open).setup().get();

        // The history screen may list its tools after setup, so waitFor polls until the tool name
        // shows.
        assertNotNull(waitFor(() -> shownText(history.getWindow().getDecorView(), "日期计算")));
    }
}
