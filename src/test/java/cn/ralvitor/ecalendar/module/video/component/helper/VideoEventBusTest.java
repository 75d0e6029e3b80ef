/*
 * Robolectric test that registers two listeners on the VideoEventBus instance, one overriding
 * onVideoPraiseChanged and onVideoPositionChanged and the other onPraiseChanged and
 * onScrollToVideo, then sends one praise change and two position changes, unregistering one
 * listener in between. The logged order shows each send reaching each still-registered listener,
 * feed before card, through whichever pair of callbacks it overrides.
 */
package cn.ralvitor.ecalendar.module.video.component.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The video lists hear each other's praise and position changes under either of their names. */
@RunWith(RobolectricTestRunner.class)
public class VideoEventBusTest {
    @Test
    public void praiseAndPositionReachBothKindsOfListeners() {
        // Each callback appends one line, so the final list records both which listener heard an
        // event and in what order.
        final List<String> heard = new ArrayList<>();
        VideoEventBus.VideoEventListener feed = new VideoEventBus.VideoEventListener() {
            @Override
            public void onVideoPraiseChanged(int from, String type, int postId, int hasPraise, long praise) {
                heard.add("feed praise " + postId + " " + praise);
            }

            @Override
            public void onVideoPositionChanged(int from, String type, int position) {
                heard.add("feed position " + position);
            }
        };
        VideoEventBus.VideoEventListener card = new VideoEventBus.VideoEventListener() {
            @Override
            public void onPraiseChanged(int from, String type, int postId, int hasPraise, long praise) {
                heard.add("card praise " + postId + " " + praise);
            }

            @Override
            public void onScrollToVideo(int from, String type, int position) {
                heard.add("card position " + position);
            }
        };
        // The bus comes from getInstance, so listeners left on it would outlast this test; both
        // are unregistered below.
        VideoEventBus bus = VideoEventBus.getInstance();
        bus.register(feed);
        bus.register(card);

        // Arguments are from, type, postId, hasPraise and praise: post 42 with a praise count of 8
        // is what both listeners log as "42 8".
        bus.sendPraiseChange(261, "headline", 42, 1, 8);
        bus.sendCurrentPosition(261, "headline", 3);
        // With card unregistered, position 4 reaches only feed, which is why the log ends with a
        // single feed line.
        bus.unregister(card);
        bus.sendCurrentPosition(261, "headline", 4);
        bus.unregister(feed);

        assertEquals(List.of("feed praise 42 8", "card praise 42 8", "feed position 3", "card position 3",
                "feed position 4"), heard);
    }
}
