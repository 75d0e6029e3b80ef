package cn.ralvitor.ecalendar.tools.tag;

import static cn.ralvitor.ecalendar.StubScreens.shownText;
import static cn.ralvitor.ecalendar.StubScreens.textStarting;
import static cn.ralvitor.ecalendar.StubScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;
import cn.ralvitor.ecalendar.play.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job N3: channel management, opened from the life tab, lists the channels, and a channel unfollowed there stays unfollowed. */
@RunWith(RobolectricTestRunner.class)
public class ChannelManageJobTest {

    @After
    public void stopServer() {
        StubScreens.stopServer();
    }

    @Test
    public void aChannelUnfollowedThereIsOfferedToFollowNextTime() throws Exception {
        StubScreens.startServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra("jumpToTab", MainActivity.TAB_LIFE)).setup().get();
        // the button beside the life tab's channel strip, once the strip has the channels
        View more = waitFor(() -> {
            View strip = main.findViewById(R.id.indicator);
            return strip != null && textStarting(strip, "星座") != null ? ((View) strip.getParent()).findViewById(R.id.tv_more) : null;
        });
        more.performClick();

        ChannelManageActivity manage = open();
        View astro = waitFor(() -> shownText(manage.getWindow().getDecorView(), "星座 \u00D7"));
        assertNotNull(astro);
        // the "×" on the channel's right
        long now = SystemClock.uptimeMillis();
        astro.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, astro.getWidth() - 1, 1, 0));
        manage.findViewById(R.id.iv_close).performClick();

        more.performClick();
        ChannelManageActivity again = open();
        assertNotNull(waitFor(() -> shownText(again.getWindow().getDecorView(), "+ 星座")));
    }

    @Test
    public void theChannelReplyFillsTheListsOnTheUiThread() throws Exception {
        StubScreens.startServer();
        ActivityController<ChannelManageActivity> screen = Robolectric.buildActivity(ChannelManageActivity.class);
        ChannelManageActivity manage = screen.get();
        RecyclerView.Adapter<?> adapter;
        int shown;
        // the screen's lock held while it starts, so that its reply is not in before this count
        synchronized (manage) {
            screen.setup();
            adapter = ((RecyclerView) manage.findViewById(R.id.recyclerView)).getAdapter();
            shown = adapter.getItemCount();
        }
        // the fetch thread has begun (a message of its waits on the main looper), then ends
        for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        StubScreens.awaitThreadsOf(ChannelManageActivity.class);
        // the grid's lists change only when the UI thread runs
        assertEquals(shown, adapter.getItemCount());
        assertNotNull(waitFor(() -> shownText(manage.getWindow().getDecorView(), "星座 \u00D7")));
    }

    private static ChannelManageActivity open() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ChannelManageActivity.class, started).setup().get();
    }
}
