package cn.ralvitor.ecalendar.module.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.module.video.ui.VideoDetailActivity;
import cn.ralvitor.ecalendar.module.video.ui.VideoListFragment;
import cn.ralvitor.stubserver.StubServer;

import java.time.Duration;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** L2: the video page of the life tab lists the server's videos, and a video opens its detail page. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

    @Before
    public void startServer() throws Exception {
        System.setProperty(ApiUrls.SERVER_PROPERTY, "http://127.0.0.1:" + StubServer.start(0));
        ApiUrls.resetBaseUrls();
        ApiUrls.refresh();
    }

    @After
    public void stopServer() {
        StubServer.stop();
        VideoManager.getInstance().setVideoList(new java.util.ArrayList<>());
        VideoManager.getInstance().setVideoEnabled(false);
    }

    /** Idles the main looper (and real time, for the app's requests) until found gives a view. */
    private static View waitFor(Supplier<View> found) throws Exception {
        for (int i = 0; i < 100 && found.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        return found.get();
    }

    /** The shown text view whose text starts with prefix, or null. */
    private static TextView textStarting(View view, String prefix) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().startsWith(prefix)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView t = textStarting(((ViewGroup) view).getChildAt(i), prefix);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    @Test
    public void aVideoOfTheListOpensItsDetailPage() throws Exception {
        final EFragmentActivity host = Robolectric.buildActivity(EFragmentActivity.class).setup().get();
        // As the life tab makes its video page (LifeTabFragment2.populatePages, tab 101).
        Fragment page = VideoListFragment.instantiate(host, VideoListFragment.class.getName());
        Bundle args = new Bundle();
        args.putInt("video_from", 0);
        page.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.setUserVisibleHint(true); // the pager's current page

        View title = waitFor(() -> textStarting(host.getWindow().getDecorView(), "占位视频"));
        assertNotNull(title);
        View row = title;
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();

        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), open.getComponent().getClassName());
        final VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, open).setup().get();
        assertNotNull(waitFor(() -> textStarting(detail.getWindow().getDecorView(), "占位视频")));
    }
}
