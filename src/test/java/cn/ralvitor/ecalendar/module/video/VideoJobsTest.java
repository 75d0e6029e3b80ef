/*
 * Walks the app from its splash activity to a video's detail page through the life feed, then
 * checks video features from there. The features are the life tab's video channel after a restart,
 * a like showing in the collected videos, the comment sheet and its bar, and sharing to QQ. The
 * rest are deleting a comment, a recreated page's more button, and removing ad items from the
 * channel list. openVideoFromTheFeed leaves the main activity's controller in first and the detail
 * page's in detailPage for the tests to reuse. After each test the stub server stops and the
 * VideoManager singleton is reset to an empty list with its open and enabled flags false, so its
 * state does not carry into the next test.
 */
package cn.ralvitor.ecalendar.module.video;

import static cn.ralvitor.ecalendar.StubScreens.waitFor;
import static cn.ralvitor.ecalendar.StubScreens.textStarting;
import static cn.ralvitor.ecalendar.StubScreens.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvitor.ecalendar.ButterKnifeClicks;
import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.bean.net.video.VideoBean;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;
import cn.ralvitor.ecalendar.module.video.component.adapter.VideoListAdapter;
import cn.ralvitor.ecalendar.module.video.ui.VideoDetailActivity;
import cn.ralvitor.ecalendar.module.video.ui.VideoListFragment;
import cn.ralvitor.ecalendar.module.video.ui.VideoPlayFragment;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.LifeTabFragment2;
import cn.ralvitor.ecalendar.tools.read.ui.MineCollectActivity;
import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.stubserver.StubServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * L2: with the start config's video switch on, the life feed's videos card lists the server's
 * videos; one opens its detail page, and from then on the life tab has its video channel.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

    @Before
    public void startServer() throws Exception {
        StubScreens.startServer();
    }

    @After
    public void stopServer() {
        // Stopped through StubServer directly, though started through StubScreens.
        StubServer.stop();
        VideoManager.getInstance().setVideoList(new java.util.ArrayList<>());
        VideoManager.getInstance().setVideoOpen(false);
        VideoManager.getInstance().setVideoEnabled(false);
    }

    /** The row of the recycler view that shows view. */
    private static View row(View view) {
        // The view must lie inside a RecyclerView; otherwise the climb runs past the top of the
        // hierarchy and fails there.
        while (!(view.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Set by openVideoFromTheFeed; tests either reuse this main activity or destroy it to simulate
     * closing the app.
     */
    private ActivityController<MainActivity> first;

    /**
     * Kept so a test can recreate the detail page.
     */
    private ActivityController<VideoDetailActivity> detailPage;

    /** The app from its start to a video's detail page, opened from the life feed's videos card. */
    private VideoDetailActivity openVideoFromTheFeed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the manifest requests, so no permission request holds up the
        // start.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        ECalendar splash = Robolectric.buildActivity(ECalendar.class).setup().get();
        // Four seconds of main-looper time let the splash's timed steps run before its dialogs are
        // looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Each splash dialog fragment that has a view gets its tv_ok button tapped, to move past
        // it.
        for (Fragment f : splash.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.getView() != null) {
                f.getView().findViewById(R.id.tv_ok).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Captured before the wait, as the activity the splash launched.
        Intent next = shadowOf(app).getNextStartedActivity();
        // Polls until VideoManager.videoOpen turns true or 100 rounds pass; each round sleeps 50
        // ms and advances the main looper 500 ms.
        for (int i = 0; i < 100 && !VideoManager.getInstance().videoOpen; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Built from the splash's own intent, so whatever extras it carried reach the main
        // activity.
        first = Robolectric.buildActivity(MainActivity.class, next).setup();
        first.get().selectTab(MainActivity.TAB_LIFE);

        // The test waits for text starting with 占位视频 in the life feed and taps the recycler row
        // that holds it, not the text view itself.
        row(waitFor(() -> textStarting(first.get().getWindow().getDecorView(), "占位视频"))).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), open.getComponent().getClassName());
        // The detail intent was only recorded, so the page is built from it here.
        detailPage = Robolectric.buildActivity(VideoDetailActivity.class, open).setup();
        final VideoDetailActivity detail = detailPage.get();
        // The detail page is ready once it shows text with the same prefix.
        assertNotNull(waitFor(() -> textStarting(detail.getWindow().getDecorView(), "占位视频")));
        return detail;
    }

    @Test
    public void aVideoOfTheFeedOpensItsDetailAndTheLifeTabThenListsTheVideos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        openVideoFromTheFeed();

        // The app closed and opened again: its life tab now has the video channel (101).
        first.pause().stop().destroy();
        // A fresh main activity opened straight on the life tab stands for the app started again.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("jumpToTab", MainActivity.TAB_LIFE)).setup().get();
        // The indicator entry starting with 小视频 is tapped to open the video channel.
        waitFor(() -> textStarting(main.findViewById(R.id.indicator), "小视频")).performClick();
        // The null check keeps textStarting from being given a missing view before the channel's
        // list view exists.
        assertNotNull(waitFor(() -> main.findViewById(R.id.video_list_view) == null ? null
                : textStarting(main.findViewById(R.id.video_list_view), "占位视频")));
    }

    @Test
    public void aVideoLikedOnItsPageIsListedInTheCollectedVideos() throws Exception {
        VideoDetailActivity detail = openVideoFromTheFeed();
        // A single like on the detail page.
        detail.findViewById(R.id.video_praise_layout).performClick();

        first.get().selectTab(MainActivity.TAB_TOOLS);
        ButterKnifeClicks.enable();
        // The collect button sits on the tools tab, selected just above.
        waitFor(() -> first.get().findViewById(R.id.tools_collect_txt)).performClick();
        MineCollectActivity collections = Robolectric.buildActivity(MineCollectActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ButterKnifeClicks.enable();
        collections.findViewById(R.id.collect_video_layout).performClick();
        // After one like, the collected videos list must show a row with the text 1赞.
        assertNotNull(waitFor(() -> shownText(collections.findViewById(R.id.collect_recycler_view), "1赞")));
    }

    @Test
    public void aVideosCommentsOpenWithTheirCommentBar() throws Exception {
        VideoDetailActivity detail = openVideoFromTheFeed();

        ButterKnifeClicks.enable();
        // The comment button opens the sheet, taken below as the latest dialog.
        detail.findViewById(R.id.video_comment_txt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ButterKnifeClicks.enable();
        // Tapping the hint text inside the sheet opens the comment bar as an AlertDialog.
        shownText(sheet.getWindow().getDecorView(), detail.getString(R.string.life_comment_hint)).performClick();

        AlertDialog bar = (AlertDialog) ShadowDialog.getLatestDialog();
        // The bar's positive button carries the send label.
        assertEquals(detail.getString(R.string.video_comment_send), bar.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // A comment written and sent there is listed in the open comment sheet once the server took it.
        StubScreens.findView(bar.getWindow().getDecorView(), EditText.class).setText("好看的视频");
        bar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The sheet stays open and must list the new comment once the server has taken it.
        assertNotNull(waitFor(() -> shownText(sheet.getWindow().getDecorView(), "好看的视频")));
    }

    @Test
    public void aVideoSharedToQqWithoutTheQqAppSaysNoAppCanTakeIt() throws Exception {
        VideoDetailActivity detail = openVideoFromTheFeed();

        detail.findViewById(R.id.video_share_txt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The QQ entry of the share dialog just opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_qq).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // With no QQ app present, the latest toast must be the no_app_can_use string.
        assertEquals(detail.getString(R.string.no_app_can_use), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCommentDeletedFromTheSheetTakesItsCountOffTheVideo() throws Exception {
        final VideoDetailActivity detail = openVideoFromTheFeed();
        ButterKnifeClicks.enable();
        detail.findViewById(R.id.video_comment_txt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Dialog sheet = ShadowDialog.getLatestDialog();
        ButterKnifeClicks.enable();
        shownText(sheet.getWindow().getDecorView(), detail.getString(R.string.life_comment_hint)).performClick();
        AlertDialog bar = (AlertDialog) ShadowDialog.getLatestDialog();
        StubScreens.findView(bar.getWindow().getDecorView(), EditText.class).setText("说完就删");
        bar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shownText(sheet.getWindow().getDecorView(), "说完就删"));
        // After this one comment, the comment count on the page reads 1.
        assertNotNull(shownText(detail.findViewById(R.id.video_comment_txt), "1"));

        // The comment's more button, its delete, and the confirmation.
        sheet.findViewById(R.id.imageView_more).performClick();
        // Index 2 of the options list is the third item, which this test uses as delete.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // The confirmation dialog's delete button, found by its shown text.
        shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(R.string.btn_delete)).performClick();

        // Once the delete is done, the count label falls back to the plain comment string.
        assertNotNull(waitFor(() -> shownText(detail.findViewById(R.id.video_comment_txt), detail.getString(R.string.comment))));
    }

    @Test
    public void aVideoPageTurnedStillShowsItsMoreButtonWhenAVideoStarts() throws Exception {
        openVideoFromTheFeed();
        // recreate rebuilds the detail activity as a configuration change would, and the new
        // instance is used from here on.
        VideoDetailActivity turned = detailPage.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Hidden first, so only onVideoStart can make it visible again.
        turned.hideMoreButton();

        ((VideoPlayFragment) turned.getSupportFragmentManager().findFragmentByTag("video_detail")).onVideoStart();
        ViewGroup frame = turned.findViewById(R.id.video_parent_layout);
        View more = null;
        // Keeps the last ImageView child of the frame; if there is none, more stays null and the
        // assertion throws.
        for (int i = 0; i < frame.getChildCount(); i++) {
            more = frame.getChildAt(i) instanceof ImageView ? frame.getChildAt(i) : more;
        }
        assertEquals(View.VISIBLE, more.getVisibility());
    }

    @Test
    public void theVideoChannelTakesOutItsAdItemsAndKeepsItsVideoPosts() throws Exception {
        openVideoFromTheFeed();
        first.pause().stop().destroy();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra("jumpToTab", MainActivity.TAB_LIFE)).setup().get();
        waitFor(() -> textStarting(main.findViewById(R.id.indicator), "小视频")).performClick();
        View channel = waitFor(() -> main.findViewById(R.id.video_list_view) == null ? null
                : textStarting(main.findViewById(R.id.video_list_view), "占位视频"));

        // The list the channel holds: its video post, carrying an ad id, and an ad item without one.
        List<VideoBean> shown = ((VideoListAdapter) ((android.support.v7.widget.RecyclerView) row(channel).getParent()).getAdapter()).getItems();
        VideoBean post = shown.get(0);
        // Giving the post an ad id shows that a video post is kept even when it carries one.
        post.ad_id = "1";
        VideoBean ad = new VideoBean();
        // An item of action type "ad" with no ad id, appended after the post.
        ad.action_type = "ad";
        shown.add(ad);
        // The video list fragments are children of the life tab fragment, which is found by its
        // class name as tag.
        for (Fragment f : main.getSupportFragmentManager().findFragmentByTag(LifeTabFragment2.class.getName()).getChildFragmentManager().getFragments()) {
            if (f instanceof VideoListFragment) {
                ((VideoListFragment) f).removeAdItems(true);
            }
        }
        // After removal only the post is left: the ad item is gone and the post with an ad id
        // stays.
        assertEquals(Arrays.asList(post), shown);
    }
}
