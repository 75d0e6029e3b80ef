/*
 * Drives the life tab and its post pages through the app's screens against the stub server, with
 * an account set before each test. Posts and comments are made straight through LifeCommunityApi
 * and ContentFormatter. The screens are then opened and searched by their text: helpers walk view
 * trees, and waitUntil idles the looper until a wanted text or state appears. The tests follow a
 * post from the feed to its page, its comments and replies, collections and a share. Some point
 * the app at a port with nothing listening to make one request fail. A few build single cards or
 * media views in a bare activity instead.
 */
package cn.ralvitor.ecalendar.tools.life;

import static cn.ralvitor.ecalendar.StubScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.ButterKnifeClicks;
import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.ecalendar.bean.net.video.VideoBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.life.video.ETMediaView;
import cn.ralvitor.ecalendar.life.video.VideoPlayerManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;
import cn.ralvitor.ecalendar.module.video.VideoManager;
import cn.ralvitor.ecalendar.module.video.component.helper.VideoEventBus;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountApi;
import cn.ralvitor.ecalendar.tools.life.bean.LifeItemBean;
import cn.ralvitor.ecalendar.tools.read.CollectTipDialog;
import cn.ralvitor.ecalendar.tools.read.ui.MineCollectActivity;
import cn.ralvitor.ecalendar.tools.notebook.LifeCommunityApi;
import cn.ralvitor.ecalendar.tools.share.ShareHelper;
import cn.ralvitor.ecalendar.tools.share.channel.LifeCircleShareChannel;
import cn.ralvitor.stubserver.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** L1 through the screens: the life tab of the tab host lists the posts of the server. */
@RunWith(RobolectricTestRunner.class)
public class LifeJobsTest {

    /**
     * The application context, set before each test and used by the helpers and the After method.
     */
    private Context context;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        StubScreens.startServer();
        // A signed-in user (publishing needs one); the server takes the uid the app sends.
        SyncPrefs.getInstance(context).setSyncAccount("1001");
        SyncPrefs.getInstance(context).setSyncPassword("token-1001");
    }

    @After
    public void stopServer() {
        // Login data is cleared before the server stops, so an account set by one test does not
        // carry into the next.
        AccountApi.clearLoginData(context);
        StubServer.stop();
    }

    private static List<String> texts(View view, List<String> into) {
        // Depth first: a TextView adds its text only when isShown is true, and the children of
        // every ViewGroup are visited in order.
        if (view instanceof TextView && view.isShown()) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /** The texts shown in a window, idling the main looper (and real time) until one is there. */
    private static boolean shows(android.app.Activity activity, String text) throws Exception {
        // The tree is read once more after the wait, and that read gives the result.
        waitUntil(() -> texts(activity.getWindow().getDecorView(), new ArrayList<>()).contains(text));
        return texts(activity.getWindow().getDecorView(), new ArrayList<>()).contains(text);
    }

    private String publish(String text) throws Exception {
        // Publishes a thread with an empty image list and the given text, then returns
        // data.post_id from the JSON answer. org.json throws a JSONException when that path is
        // missing.
        return new org.json.JSONObject(LifeCommunityApi.getInstance().submitPhotoThread(context, "{\"img\":[]}", "", "0", "0",
                text, "", "", "", "", "", "", "", "", "")).getJSONObject("data").getString("post_id");
    }

    private MainActivity openLifeTab() {
        // Each call builds and sets up a new main activity, opened on the life tab through the
        // jumpToTab extra.
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("jumpToTab", MainActivity.TAB_LIFE)).setup().get();
    }

    @Test
    public void theLifeTabListsThePostsOfTheServer() throws Exception {
        // The post is published before the tab opens, so the feed's first load already holds it.
        publish("江边的晚霞");

        assertTrue(shows(openLifeTab(), "江边的晚霞"));
    }

    @Test
    public void aPostOfTheFeedOpensWithItsCommentsAndTakesANewOne() throws Exception {
        String postId = publish("求推荐一本书");
        // The comment goes to the server directly, so the post's page must load it rather than
        // have it typed in.
        ContentFormatter.getInstance().publishComment(context, "看三体", postId, "", "");
        MainActivity main = openLifeTab();
        assertTrue(shows(main, "求推荐一本书"));

        // findText returns the nearest clickable view at or above the post's text, and that view
        // is tapped.
        findText(main.getWindow().getDecorView(), "求推荐一本书").performClick();
        // The started intent is read from the application's shadow here rather than from the main
        // activity's shadow.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LifeDetailsActivity.class.getName(), open.getComponent().getClassName());
        LifeDetailsActivity details = Robolectric.buildActivity(LifeDetailsActivity.class, open).setup().get();
        ListView comments = details.findViewById(R.id.listView1);
        // Comments arrive after setup. waitUntil idles until the adapter's rows hold the comment,
        // and the assert repeats that check.
        waitUntil(() -> rowTexts(comments).contains("看三体"));
        assertTrue(rowTexts(comments).contains("看三体"));
        // the page's first loads (hot and newest comments) have all answered before the reply
        StubScreens.awaitThreadsOf(LifeDetailsActivity.class);
        // Idling afterwards runs what those answers posted to the main thread, before the reply
        // button is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        details.findViewById(R.id.button_reply).performClick(); // nothing written: refused as empty
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) details.findViewById(R.id.editText1)).setText("我也想看");
        // The second tap carries text, and the new comment must then appear among the rows.
        details.findViewById(R.id.button_reply).performClick();
        waitUntil(() -> rowTexts(comments).contains("我也想看"));
        assertTrue(rowTexts(comments).contains("我也想看"));
    }

    @Test
    public void aPostSharedToTheLifeCircleIsPublishedAndListedInTheFeed() throws Exception {
        // A bare activity is enough to host ShareHelper. The life_circle channel is registered by
        // hand before share is called with that name.
        android.app.Activity page = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ShareHelper share = ShareHelper.getInstance(page);
        share.setShareContent("夜听", "今晚的故事", "", "http://127.0.0.1/night/1");
        share.registerChannel("life_circle", new LifeCircleShareChannel(share));
        share.share("life_circle");
        // Sharing to the life circle must start LifePublishActivity, which is then built from that
        // intent.
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(LifePublishActivity.class.getName(), open.getComponent().getClassName());

        LifePublishActivity publish = Robolectric.buildActivity(LifePublishActivity.class, open).setup().get();
        // under 10 characters: refused as too short
        ((TextView) publish.findViewById(R.id.editText_content)).setText("很好听");
        publish.findViewById(R.id.btn_ok).performClick();
        assertEquals("内容太短了，至少10个字", ShadowToast.getTextOfLatestToast());
        ((TextView) publish.findViewById(R.id.editText_content)).setText("今晚的故事很好听，推荐给大家");
        publish.findViewById(R.id.btn_ok).performClick();
        // Waits until the page finishes itself, and the assert below checks that again.
        waitUntil(publish::isFinishing);
        ShareHelper.clear();

        assertTrue(publish.isFinishing());
        // A new life tab is opened, so the published text must come from the feed's own load.
        assertTrue(shows(openLifeTab(), "今晚的故事很好听，推荐给大家"));
    }

    @Test
    public void aPostCollectedFromItsPageIsListedUnderMyCollections() throws Exception {
        AccountApi.oauthLogin(1, "token", "collector", context); // signed in, as the login screen leaves it
        // Two posts are published, and the second is the one collected.
        publish("第一条");
        publish("江边晚霞值得收藏");
        MainActivity main = openLifeTab();
        assertTrue(shows(main, "江边晚霞值得收藏"));
        findText(main.getWindow().getDecorView(), "江边晚霞值得收藏").performClick();
        LifeDetailsActivity details = Robolectric.buildActivity(LifeDetailsActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The star is waited for until it shows before it is tapped.
        View star = details.findViewById(R.id.btn_collect);
        waitUntil(star::isShown);
        star.performClick();
        // Either a toast or a dialog ends the wait. With the collect success dialog preference on,
        // a collect shows a CollectTipDialog. With it off, a toast is shown, as the failing
        // collect test relies on.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null || ShadowDialog.getLatestDialog() != null);

        // The same main activity switches to its tools tab, where "我的收藏" must show.
        main.selectTab(MainActivity.TAB_TOOLS);
        assertTrue(shows(main, "我的收藏"));
        ButterKnifeClicks.enable();
        findText(main.getWindow().getDecorView(), "我的收藏").performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MineCollectActivity.class.getName(), open.getComponent().getClassName());
        // The collections page, built from the started intent, must list the collected post.
        assertTrue(shows(Robolectric.buildActivity(MineCollectActivity.class, open).setup().get(), "江边晚霞值得收藏"));
    }

    @Test
    public void aPostUncollectedFromItsPageInMyCollectionsLeavesThem() throws Exception {
        AccountApi.oauthLogin(1, "token", "collector", context);
        publish("第一条");
        publish("看过就不要了");
        // A null comment makes openPost return without waiting on the comment list.
        LifeDetailsActivity details = openPost("看过就不要了", null);
        waitUntil(details.findViewById(R.id.btn_collect)::isShown);
        details.findViewById(R.id.btn_collect).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null || ShadowDialog.getLatestDialog() != null);

        // The collections list its row; the post's page it opens takes the star off again.
        MineCollectActivity collections = Robolectric.buildActivity(MineCollectActivity.class,
                new Intent(context, MineCollectActivity.class)).setup().get();
        assertTrue(shows(collections, "看过就不要了"));
        findText(collections.getWindow().getDecorView(), "看过就不要了").performClick();
        LifeDetailsActivity collected = Robolectric.buildActivity(LifeDetailsActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        waitUntil(collected.findViewById(R.id.btn_collect)::isShown);
        // The toast record is cleared, so the wait below sees only the toast of the uncollect.
        ShadowToast.reset();
        collected.findViewById(R.id.btn_collect).performClick();
        // The wait ends only on the exact cancel_collect_success text.
        waitUntil(() -> context.getString(R.string.cancel_collect_success).equals(ShadowToast.getTextOfLatestToast()));
        collected.findViewById(R.id.button1).performClick();

        // Back on the collections the row is gone, and so it stays when they open again.
        assertTrue(shows(collections, context.getString(R.string.no_collect_data)));
        // A newly built collections page must also show the empty text, so the removal holds
        // beyond the open page's list.
        assertTrue(shows(Robolectric.buildActivity(MineCollectActivity.class, new Intent(context, MineCollectActivity.class))
                .setup().get(), context.getString(R.string.no_collect_data)));
    }

    @Test
    public void aPostWhoseCollectFailedIsCollectedOnTheNextTap() throws Exception {
        AccountApi.oauthLogin(1, "token", "collector", context);
        // With the success dialog turned off, a collect answers with a toast, which the end of the
        // test reads.
        cn.ralvitor.ecalendar.common.AppPreferences.getInstance(context).setNeedShowCollectSuccessDialog(false);
        publish("第一条");
        publish("收藏没成功的一条");
        LifeDetailsActivity details = openPost("收藏没成功的一条", null);
        View star = details.findViewById(R.id.btn_collect);
        waitUntil(star::isShown);

        // The current server address is kept, so the app can be pointed back at it after the
        // failing tap.
        String server = System.getProperty(ApiUrls.SERVER_PROPERTY);
        StubScreens.pointTheAppAt("http://127.0.0.1:1"); // nothing answers there: the collect fails
        star.performClick();
        // Real time passes for the failing request, and idling then runs its answer on the main
        // thread before the app is pointed back.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        StubScreens.pointTheAppAt(server);
        // Clearing the toasts makes the wait below end only on the toast of the second tap.
        ShadowToast.reset();
        star.performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        // The second tap must report collect_success.
        assertEquals(context.getString(R.string.collect_success), ShadowToast.getTextOfLatestToast());
    }

    /** The post's page as a tap on its row in the life tab opens it, with its comment list filled (when a comment is named). */
    private LifeDetailsActivity openPost(String text, String comment) throws Exception {
        MainActivity main = openLifeTab();
        assertTrue(shows(main, text));
        findText(main.getWindow().getDecorView(), text).performClick();
        LifeDetailsActivity details = Robolectric.buildActivity(LifeDetailsActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView comments = details.findViewById(R.id.listView1);
        // Without a named comment, the page is returned as soon as it is set up.
        if (comment != null) {
            waitUntil(() -> rowTexts(comments).contains(comment));
        }
        return details;
    }

    /** The row view the comment list's adapter makes for the first comment. */
    private static View firstCommentRow(LifeDetailsActivity details) {
        ListView comments = details.findViewById(R.id.listView1);
        // The first comment sits right after the headers; with one header it is at position 1.
        // Asking the adapter directly gives a fresh row view whether or not the list has laid it
        // out.
        return comments.getAdapter().getView(comments.getHeaderViewsCount(), null, comments);
    }

    @Test
    public void aCommentsRepliesOpenOnItsOwnPage() throws Exception {
        String postId = publish("周末去哪");
        // The first comment's id comes from data.id in the publishComment answer. Passing it as
        // the fourth argument makes the next two comments its replies.
        String commentId = new org.json.JSONObject(ContentFormatter.getInstance().publishComment(context, "去爬山", postId, "", ""))
                .getJSONObject("data").getString("id");
        ContentFormatter.getInstance().publishComment(context, "带上水", postId, commentId, "");
        ContentFormatter.getInstance().publishComment(context, "带上伞", postId, commentId, "");
        LifeDetailsActivity details = openPost("周末去哪", "去爬山");

        // The first comment's tv_all_comments view is tapped, and it must open
        // LifeCommentDetailsActivity.
        firstCommentRow(details).findViewById(R.id.tv_all_comments).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LifeCommentDetailsActivity.class.getName(), open.getComponent().getClassName());

        LifeCommentDetailsActivity replies = Robolectric.buildActivity(LifeCommentDetailsActivity.class, open).setup().get();
        assertTrue(shows(replies, "带上水"));
        // Its one page of replies is all there is: the list's footer shows no "loading more".
        ListView list = replies.findViewById(R.id.lv_reply);
        // The footers are read by reflection from ListView's private mFooterViewInfos field. The
        // first child of the first footer must be gone.
        List<ListView.FixedViewInfo> footers = ReflectionHelpers.getField(list, "mFooterViewInfos");
        assertEquals(View.GONE, ((ViewGroup) footers.get(0).view).getChildAt(0).getVisibility());
    }

    @Test
    public void aCommentShowsTheDayItWasWritten() throws Exception {
        String postId = publish("雨后的彩虹");
        ContentFormatter.getInstance().publishComment(context, "拍到了", postId, "", "");
        LifeDetailsActivity details = openPost("雨后的彩虹", "拍到了");

        TextView time = firstCommentRow(details).findViewById(R.id.textView_time);
        // Today's date is formatted as yyyy-MM-dd with Locale.CHINA. The message argument puts the
        // shown text into the failure report.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA).format(new java.util.Date());
        assertTrue(time.getText().toString(), time.getText().toString().startsWith(today));
    }

    @Test
    public void aCommentsMenuCopiesItsText() throws Exception {
        String postId = publish("今天的晚饭");
        ContentFormatter.getInstance().publishComment(context, "番茄炒蛋", postId, "", "");
        LifeDetailsActivity details = openPost("今天的晚饭", "番茄炒蛋");

        firstCommentRow(details).findViewById(R.id.imageView_more).performClick();
        // The more button must show a CommentOperateDialog, whose "复制" entry is then tapped.
        android.app.Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof CommentOperateDialog && menu.isShowing());
        ButterKnifeClicks.enable();
        findText(menu.getWindow().getDecorView(), "复制").performClick();

        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's primary clip must hold exactly the comment's text.
        assertEquals("番茄炒蛋", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theFirstCollectedPostSaysSoInATipThatClosesOnItsButton() throws Exception {
        AccountApi.oauthLogin(1, "token", "collector", context);
        // With the dialog preference on, the first collect must show a CollectTipDialog that holds
        // the collect_success text.
        cn.ralvitor.ecalendar.common.AppPreferences.getInstance(context).setNeedShowCollectSuccessDialog(true);
        publish("第一条");
        publish("山里的星空");
        LifeDetailsActivity details = openPost("山里的星空", null);
        View star = details.findViewById(R.id.btn_collect);
        waitUntil(star::isShown);

        star.performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CollectTipDialog);
        android.app.Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof CollectTipDialog && tip.isShowing());
        assertTrue(texts(tip.getWindow().getDecorView(), new ArrayList<>()).contains(context.getString(R.string.collect_success)));
        // A tap on the calendar_weather_know button must close the tip.
        findText(tip.getWindow().getDecorView(), context.getString(R.string.calendar_weather_know)).performClick();
        assertTrue(!tip.isShowing());
    }

    @Test
    public void aPostDeletedSinceTheFeedListedItOpensAsDeleted() throws Exception {
        String postId = publish("删掉的一条");
        MainActivity main = openLifeTab();
        assertTrue(shows(main, "删掉的一条"));
        // The post is deleted after the feed has listed it, so its row is still there to tap while
        // the page must show the deleted text.
        ContentFormatter.getInstance().deletePost(context, postId, false);

        findText(main.getWindow().getDecorView(), "删掉的一条").performClick();
        LifeDetailsActivity details = Robolectric.buildActivity(LifeDetailsActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();

        assertTrue(shows(details, context.getString(R.string.jubao_thread_delete)));
    }

    @Test
    public void aCommentsSingleGifPictureIsMarkedAsAGif() throws Exception {
        String postId = publish("小猫打哈欠");
        // The fifth argument carries a JSON array of picture names. A single ".gif" name must make
        // the gif tag on the big picture layout visible.
        ContentFormatter.getInstance().publishComment(context, "动图", postId, "", "[\"cat.gif\"]");
        View bigPicture = firstCommentRow(openPost("小猫打哈欠", "动图")).findViewById(R.id.life_big_img_layout);

        assertEquals(View.VISIBLE, bigPicture.findViewById(R.id.iv_gif_tag).getVisibility());
    }

    @Test
    public void theCommentsShownStayWhenTheNextPageFailsToLoad() throws Exception {
        String postId = publish("评论很多的帖子");
        // Twenty-one comments, 第0条 to 第20条, are published, and the page is used once 第20条 is among
        // the rows.
        for (int i = 0; i < 21; i++) {
            ContentFormatter.getInstance().publishComment(context, "第" + i + "条", postId, "", "");
        }
        ListView comments = openPost("评论很多的帖子", "第20条").findViewById(R.id.listView1);

        StubServer.stop(); // the next page fails
        // Scrolling to the end asks for the next page, which fails because the server is stopped.
        StubScreens.scrollToTheEnd(comments);
        // The failed page changes nothing shown: real time for its request, then its answer.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // A row shown before the failure must still be there.
        assertTrue(rowTexts(comments).contains("第20条"));
    }

    @Test
    public void aPageOfRepliesThatFailedToLoadComesOnTheNextScroll() throws Exception {
        String postId = publish("回复很多的评论");
        String commentId = new org.json.JSONObject(ContentFormatter.getInstance().publishComment(context, "说说看", postId, "", ""))
                .getJSONObject("data").getString("id");
        // Twenty-one replies, 回复0 to 回复20, go under one comment.
        for (int i = 0; i < 21; i++) {
            ContentFormatter.getInstance().publishComment(context, "回复" + i, postId, commentId, "");
        }
        LifeCommentDetailsActivity replies = Robolectric.buildActivity(LifeCommentDetailsActivity.class,
                new Intent(context, LifeCommentDetailsActivity.class).putExtra("comment_id", Integer.parseInt(commentId))).setup().get();
        ListView list = replies.findViewById(R.id.lv_reply);
        // Waits until the list's adapter reports more than 20 entries before the next page is
        // asked for.
        waitUntil(() -> list.getAdapter().getCount() > 20);

        String server = System.getProperty(ApiUrls.SERVER_PROPERTY);
        StubScreens.pointTheAppAt("http://127.0.0.1:1"); // nothing answers there: the next page fails
        StubScreens.scrollToTheEnd(list);
        List<ListView.FixedViewInfo> footers = ReflectionHelpers.getField(list, "mFooterViewInfos");
        // After the failed page, the first child of the first footer must return to GONE before
        // the app is pointed back at the server.
        waitUntil(() -> ((ViewGroup) footers.get(0).view).getChildAt(0).getVisibility() == View.GONE);
        StubScreens.pointTheAppAt(server);
        // A second scroll to the end, with the server reachable again, must bring both the first
        // and the last reply into the rows.
        StubScreens.scrollToTheEnd(list);
        waitUntil(() -> rowTexts(list).contains("回复0") && rowTexts(list).contains("回复20"));

        assertTrue(rowTexts(list).contains("回复0") && rowTexts(list).contains("回复20"));
    }

    @Test
    public void aVideoCardTakenOffTheScreenHearsNoPraiseTillItIsBack() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        FrameLayout screen = new FrameLayout(activity);
        activity.setContentView(screen);
        LifeRecVideoCard card = new LifeRecVideoCard(activity, 1);
        VideoBean video = new VideoBean();
        video.post_id = 9;
        video.stats = new VideoBean.Stats();
        LifeItemBean bean = new LifeItemBean();
        bean.videoList = new ArrayList<>(Collections.singletonList(video));
        // The videoOpen flag is saved, turned on only for setBindData, and then put back.
        boolean open = VideoManager.getInstance().videoOpen;
        VideoManager.getInstance().setVideoOpen(true);
        card.setBindData(bean);
        VideoManager.getInstance().setVideoOpen(open);
        // Adding and then removing the card takes it off the screen.
        screen.addView(card);
        screen.removeView(card);

        // Post 9 matches the bound video's post_id. The last argument, 5, is the praise count the
        // stats must take only once the card is attached again.
        VideoEventBus.getInstance().sendPraiseChange(258, "rec_tab", 9, 1, 5);
        assertEquals(0, video.stats.praise);
        screen.addView(card);
        // With the card back on the screen, the same change must reach its bean.
        VideoEventBus.getInstance().sendPraiseChange(258, "rec_tab", 9, 1, 5);
        assertEquals(5, video.stats.praise);
    }

    @Test
    public void aVideoPlayedAfterAnotherScrolledAwayAndBackStartsFromItsBeginning() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // Both sources are registered with ShadowMediaPlayer as clips of 60000 ms that prepare
        // with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://video/1.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://video/2.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ETMediaView first = new ETMediaView(activity);
        ETMediaView second = new ETMediaView(activity);
        // The first view's surface holder is reused for its destroy and its recreation.
        SurfaceHolder holder = ((SurfaceView) first.findViewById(R.id.media_surface)).getHolder();
        first.setVideoData("http://video/1.mp4", null, "一", "", true);
        first.surfaceCreated(holder);
        // Idling five seconds of looper time plays the first video to 0:05.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        first.surfaceDestroyed(holder); // scrolled away at 0:05
        first.surfaceCreated(holder); // and back: it goes on where it was

        // The second view gets its surface before its data, the reverse of the first view. After
        // idling, the shared player's position must be 0, not the first video's 5 seconds.
        second.surfaceCreated(((SurfaceView) second.findViewById(R.id.media_surface)).getHolder());
        second.setVideoData("http://video/2.mp4", null, "二", "", true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, VideoPlayerManager.getInstance().getCurrentPosition());
        // The shared player is released at the end of the test.
        VideoPlayerManager.getInstance().release();
    }

    @Test
    public void anAlmanacCardTakenOffTheScreenIsNotRedrawnTillItIsBack() throws Exception {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        FrameLayout screen = new FrameLayout(activity);
        activity.setContentView(screen);
        LifeTimeLineAlmanacWeatherCard card = new LifeTimeLineAlmanacWeatherCard(activity, true);
        screen.addView(card);
        card.setCalendarMode(3);
        card.setData(new org.json.JSONObject("{\"almanac\":{}}"));
        // Removed and set to GONE, the card must stay GONE when the weather arrives. Once it is
        // added back, the same event must make it VISIBLE.
        screen.removeView(card);
        card.setVisibility(View.GONE);

        weatherLoaded();
        assertEquals(View.GONE, card.getVisibility());
        screen.addView(card);
        weatherLoaded();
        assertEquals(View.VISIBLE, card.getVisibility());
    }

    /** This month's weather has come: the month's listeners are told to redraw. */
    private static void weatherLoaded() {
        ApplicationManager app = ApplicationManager.getInstance();
        Calendar today = Calendar.getInstance();
        // The month key is the year followed by the two-digit month, such as the year then "03" in
        // March. The empty list is put under that key before the weather is reported.
        app.getMonthCache().put(today.get(Calendar.YEAR) + CalendarUtils.formatTwoDigits(today.get(Calendar.MONTH) + 1), new ArrayList<>());
        // Reports the app's current weather info as loaded, and idling then runs what the
        // listeners post.
        app.onWeatherLoaded(app.getWeatherInfo(), true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The texts of a list's comment rows as its adapter makes them (the header and footer left out). */
    private static List<String> rowTexts(ListView list) {
        List<String> into = new ArrayList<>();
        // The loop covers only the adapter's data rows. With 1 header, 21 rows and 1 footer,
        // getCount is 23 and positions 1 to 21 are read.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            List<View> views = new ArrayList<>();
            // Each row is made fresh with no convert view, so rows off screen are included and
            // isShown is not checked.
            collect(list.getAdapter().getView(i, null, list), views);
            for (View v : views) {
                if (v instanceof TextView) {
                    into.add(((TextView) v).getText().toString());
                }
            }
        }
        return into;
    }

    /** The shown view holding text, or its nearest clickable parent. */
    private static View findText(View view, String text) {
        List<View> all = new ArrayList<>();
        collect(view, all);
        for (View v : all) {
            if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
                View target = v;
                // Climbs until a view is clickable or its parent is not a View, so the topmost
                // view is returned when nothing on the way is clickable.
                while (!target.isClickable() && target.getParent() instanceof View) {
                    target = (View) target.getParent();
                }
                return target;
            }
        }
        // An AssertionError naming the text is thrown when no shown TextView matches.
        throw new AssertionError("not shown: " + text);
    }

    private static void collect(View view, List<View> into) {
        // Adds the view first, then every descendant depth first in child order, whether shown or
        // not.
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
