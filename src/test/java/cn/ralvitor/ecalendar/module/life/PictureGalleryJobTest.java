/*
 * Drives the life tab's picture pages against the stub server: posts are submitted through the
 * community API, then a page is opened and waited on until their text appears. Setup starts the
 * server and signs in account 1002. Teardown signs out, empties the pic_cache entry and stops the
 * server, so no test inherits kept pictures. The gallery tests open the detail screen by tapping
 * the picture card, then act on it with synthesised touch events.
 */
package cn.ralvitor.ecalendar.module.life;

import static cn.ralvitor.ecalendar.StubScreens.waitFor;
import static cn.ralvitor.ecalendar.StubScreens.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.manager.CacheManager;
import cn.ralvitor.ecalendar.module.life.ui.BeautifulPicActivity;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.tools.life.cycle.LifeTimeGalleryDetailActivity;
import cn.ralvitor.ecalendar.tools.notebook.LifeCommunityApi;
import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** L2: the life tab's picture channel lists the pictures users posted, with their text. */
@RunWith(RobolectricTestRunner.class)
public class PictureGalleryJobTest {

    private Context context;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        StubScreens.startServer();
        SyncPrefs.getInstance(context).setSyncAccount("1002");
    }

    @After
    public void stopServer() {
        SyncPrefs.getInstance(context).setSyncAccount("");
        // An empty value with time 0 leaves no kept page for the next test's gallery.
        CacheManager.getInstance(context).saveCache("pic_cache", "", 0);
        StubServer.stop();
    }

    @Test
    public void theGalleryListsAPostedPicture() throws Exception {
        // There are two posts, one with an image and one with text only; the check below looks
        // only for the image post's text.
        LifeCommunityApi.getInstance().submitPhotoThread(context, "{\"img\":[\"http://127.0.0.1/1.png\"]}", "", "0", "0",
                "山顶的云海", "", "", "", "", "", "", "", "", "");
        LifeCommunityApi.getInstance().submitPhotoThread(context, "{\"img\":[]}", "", "0", "0",
                "只有文字", "", "", "", "", "", "", "", "", "");

        // The life tab's picture channel (71: a PicFragment, the page BeautifulPicActivity hosts too).
        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("jumpToTab", MainActivity.TAB_LIFE)).setup().get();
        // The channel tab is found by its shown text and tapped once it appears.
        waitFor(() -> shownText(main.getWindow().getDecorView(), "美图")).performClick();

        // In the picture page's list (the post is in the feed page beside it too).
        assertNotNull(waitFor(() -> main.findViewById(R.id.lv_post) == null ? null
                : shownText(main.findViewById(R.id.lv_post), "山顶的云海")));
    }

    @Test
    public void aTapOnThePraiseOfTheGalleryPagePraisesThePicture() throws Exception {
        BeautifulPicActivity pictures = picturesWithOnePosted();
        pictures.findViewById(R.id.cs_pic).performClick();
        // The tap only records the start; the detail screen is then built by hand from the
        // recorded intent.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LifeTimeGalleryDetailActivity.class.getName(), open.getComponent().getClassName());
        final LifeTimeGalleryDetailActivity gallery = Robolectric.buildActivity(LifeTimeGalleryDetailActivity.class, open).setup().get();
        final View praise = waitFor(() -> shownText(gallery.getWindow().getDecorView(), gallery.getString(R.string.zan)));

        // The praise view is hit by a touch at its centre in screen coordinates, so the screen's
        // own touch handling runs, as it would for a finger.
        int[] at = new int[2];
        praise.getLocationOnScreen(at);
        float x = at[0] + praise.getWidth() / 2f;
        float y = at[1] + praise.getHeight() / 2f;
        // A down at time 0 and an up at 50 ms on the same point make a tap.
        gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));

        // After the praise, the count shows as 1.
        assertNotNull(waitFor(() -> shownText(gallery.getWindow().getDecorView(), "1")));
    }

    @Test
    public void aSwipeToTheRightTurnsTheGalleryToTheDayBefore() throws Exception {
        BeautifulPicActivity pictures = picturesWithOnePosted();
        // The gallery starts from the page it keeps: yesterday's picture and today's.
        long now = System.currentTimeMillis();
        // The two posts are one day, 86400000 ms, apart, the older one first, each with its start
        // time.
        CacheManager.getInstance(context).saveCache("pic_cache", "{\"status\":1000,\"data\":{\"post\":{\"data\":["
                + "{\"id\":1,\"ads\":{\"title\":\"昨天的晚霞\",\"startTime\":" + (now - 86400000L) + "}},"
                + "{\"id\":2,\"ads\":{\"title\":\"今天的云海\",\"startTime\":" + now + "}}]}}}", now);
        pictures.findViewById(R.id.cs_pic).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final LifeTimeGalleryDetailActivity gallery = Robolectric.buildActivity(LifeTimeGalleryDetailActivity.class, open).setup().get();
        waitFor(() -> shownText(gallery.getWindow().getDecorView(), "今天的云海"));

        // Six events, a down, four moves and an up, carry the finger from x 100 to 600 at y 800
        // within 50 ms, a swipe to the right.
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            gallery.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, 100 + i * 100, 800, 0));
        }

        assertNotNull(waitFor(() -> shownText(gallery.getWindow().getDecorView(), "昨天的晚霞")));
    }

    /** A picture posted, and the picture page opened and showing it. */
    private BeautifulPicActivity picturesWithOnePosted() throws Exception {
        LifeCommunityApi.getInstance().submitPhotoThread(context, "{\"img\":[\"http://127.0.0.1/1.png\"]}", "", "0", "0",
                "山顶的云海", "", "", "", "", "", "", "", "", "");
        final BeautifulPicActivity pictures = Robolectric.buildActivity(BeautifulPicActivity.class,
                new Intent(context, BeautifulPicActivity.class)).setup().get();
        // The method returns only once the posted text is on screen, so callers can tap the card
        // straight away.
        waitFor(() -> shownText(pictures.getWindow().getDecorView(), "山顶的云海"));
        return pictures;
    }
}
