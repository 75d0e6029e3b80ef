/*
 * Covers how KnowHeaderAdapter binds a course and the life cycle of the static player in
 * KnowMediaService. The header test binds a priced course, then rebinds it at price 0 to see the
 * free label. The service tests build the service under Robolectric: creating it sets the static
 * player and destroying it clears it. ShadowMediaPlayer media info lets the shadow player prepare
 * a url with no network.
 */
package cn.ralvitor.ecalendar.know;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.know.ArticleBean;
import cn.ralvitor.ecalendar.bean.gson.know.ArticleContentBean;
import cn.ralvitor.ecalendar.bean.gson.know.ArticleTradeBean;
import cn.ralvitor.ecalendar.know.adapter.KnowHeaderAdapter;
import cn.ralvitor.ecalendar.know.home.KnowMediaService;
import cn.ralvitor.ecalendar.life.video.PlayerListener;
import cn.ralvitor.ecalendar.life.video.VideoPlayerManager;
import cn.ralvitor.ecalendar.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A course page's head, and the course player that other players can stop. */
@RunWith(RobolectricTestRunner.class)
public class KnowCourseTest {
    @Test
    public void theHeadShowsTheCourseAndItsPriceOrFree() {
        // A bare Activity gives the adapter a context to inflate its header view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KnowHeaderAdapter header = new KnowHeaderAdapter(activity);
        ArticleBean course = new ArticleBean();
        course.content = new ArticleContentBean();
        course.content.title = "节气课";
        course.reader_num = 12;
        course.trade = new ArticleTradeBean();
        course.trade.price = 9.9;

        header.bindData(course);
        TextView title = header.getHeaderView().findViewById(R.id.know_header_title);
        TextView price = header.getHeaderView().findViewById(R.id.know_header_price);
        assertEquals("节气课", title.getText().toString());
        assertEquals("¥9.9", price.getText().toString());

        // The same bean and adapter are reused, so the second bind must overwrite the text the
        // first one set.
        course.trade.price = 0;
        header.bindData(course);
        assertEquals(activity.getString(R.string.free), price.getText().toString());
    }

    @Test
    public void anotherPlayerStartingStopsTheCourseService() {
        ServiceController<KnowMediaService> controller = Robolectric.buildService(KnowMediaService.class).create();
        assertNotNull(KnowMediaService.player);
        // The broadcast is sent with the detail page marked as not showing. In that state the test
        // expects the service to stop itself.
        KnowMediaService.detailPageShowing = false;

        // The broadcast is addressed to the app's own package. Idling the main looper then runs
        // its receiver.
        controller.get().sendBroadcast(new Intent(KnowMediaService.ACTION_CANCEL).setPackage(controller.get().getPackageName()));
        ShadowLooper.idleMainLooper();

        assertTrue(Shadows.shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        // Destroying the service must clear the static player, so later tests start without one.
        assertNull(KnowMediaService.player);
    }

    @Test
    public void theCoursePlayerPlaysWhenItsPageStartsItOnBeingToldItStarted() {
        String url = "http://127.0.0.1/know/1.mp3";
        // MediaInfo(1000, 0) gives the url a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ServiceController<KnowMediaService> controller = Robolectric.buildService(KnowMediaService.class).create();
        final int[] started = {0};
        // As the course page's player callback does: told the play started, it starts the player.
        KnowMediaService.player.setPlayerListener(new PlayerListener() {
            @Override
            public void onPlayStarted() {
                started[0]++;
                KnowMediaService.player.start();
            }
        });

        KnowMediaService.player.play(url, null);
        // Idling lets the shadow player finish preparing, which triggers the started callback.
        ShadowLooper.idleMainLooper();

        assertEquals(VideoPlayerManager.STATE_PLAYING, KnowMediaService.player.getPlayState());
        assertEquals(1, started[0]);
        // Destroying the service clears the static player for later tests.
        controller.destroy();
    }
}
