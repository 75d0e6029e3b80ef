/*
 * Opens the homepage activity for user key u1 against a server that answers every request with
 * status 5000. It switches the pager to its third page and checks that the visible fans fragment
 * shows the tap-to-retry text. An AtomicBoolean records whether a fans-list request reached the
 * server, so the test waits for that request specifically rather than for any traffic.
 */
package cn.ralvitor.ecalendar.module.mine.ui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import java.util.concurrent.atomic.AtomicBoolean;

import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A user's homepage: its fans tab, when the list can't be had, offers the retry. */
@RunWith(RobolectricTestRunner.class)
public class PerFansJobTest {

    @Test
    public void aFailedFansListOffersTheRetry() throws Exception {
        AtomicBoolean answered = new AtomicBoolean();
        TestServer server = new TestServer((path, form) -> {
            // compareAndSet from false sets the flag only for the first request whose path ends in
            // /attention/fansV2. Earlier requests to other paths pass false and change nothing,
            // and once it is true every later call fails the compare and leaves it set.
            answered.compareAndSet(false, path.endsWith("/attention/fansV2"));
            return "{\"status\":5000,\"desc\":\"busy\"}";
        });
        try {
            PerHomepageActivity page = Robolectric.buildActivity(PerHomepageActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), PerHomepageActivity.class).putExtra("userKey", "u1"))
                    .setup().get();
            ((ViewPager) page.findViewById(R.id.homepage_view_pager)).setCurrentItem(2);
            // The pager page at index 2 has asked for the fans list by now, but the failure still
            // has to travel back to the fragment.
            StubScreens.waitUntil(answered::get);
            // the answer's way back to the screen
            for (int i = 0; i < 20; i++) {
                // Twenty rounds of a 50 ms sleep plus a main-looper idle give that answer about a
                // second to be posted and run.
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The user-visible hint picks the fans fragment of the page now shown; get() throws if
            // no fragment matches.
            Fragment fans = page.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof PerFansFragment && f.getUserVisibleHint()).findFirst().get();
            assertNotNull(StubScreens.shownText(fans.getView(), "加载失败，点击重试"));
        } finally {
            // Stopped in finally, so the server is released even when an assertion fails.
            server.stop();
        }
    }
}
