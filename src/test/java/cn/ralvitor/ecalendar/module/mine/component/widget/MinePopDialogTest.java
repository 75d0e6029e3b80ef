/*
 * Starts the main activity against a local test server and waits for the app's pop dialog to
 * appear. The server's /popup answer carries a title and a subtitle, with empty button text and
 * action URL; every other path gets a status-1000 answer with an empty data list. The test checks
 * that the dialog shows the title, the subtitle and the default button string. It also checks that
 * a tap on its layout dismisses it.
 */
package cn.ralvitor.ecalendar.module.mine.component.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The pop the server sends when the tab host opens shows in the app's own pop dialog. */
@RunWith(RobolectricTestRunner.class)
public class MinePopDialogTest {
    /**
     * Created before and stopped after each test, so every test gets its own server.
     */
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        // Only the path suffix picks the answer; the posted form is ignored.
        server = new TestServer((path, form) -> path.endsWith("/popup")
                ? "{\"status\":1000,\"data\":{\"title\":\"会员特惠\",\"sub_title\":\"今日开通立减\",\"button\":\"\",\"action_url\":\"\"}}"
                : "{\"status\":1000,\"data\":[]}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void thePopShowsItsTextAndATapClosesIt() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog appears only once the server's answer has come back, so the test polls for it
        // instead of asserting right after setup.
        StubScreens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MinePopDialog);
        Dialog pop = ShadowDialog.getLatestDialog();
        assertTrue(pop instanceof MinePopDialog);
        assertEquals("会员特惠", ((TextView) pop.findViewById(R.id.pop_title_txt)).getText().toString());
        assertEquals("今日开通立减", ((TextView) pop.findViewById(R.id.pop_desc_txt)).getText().toString());
        // No button text from the server: the button says 查看详情.
        assertEquals(pop.getContext().getString(R.string.see_details), ((TextView) pop.findViewById(R.id.pop_go_txt)).getText().toString());
        // The tap goes to the whole pop layout, not to the button, and that alone is expected to
        // close the dialog.
        pop.findViewById(R.id.pop_layout).performClick();
        assertFalse(pop.isShowing());
    }
}
