/*
 * Drives the article add screen, the article's own page and the screens they open, all inside
 * Robolectric. Each test builds its activities itself, taps views, then reads a queue of started
 * intents to check where a tap led. newArticle and saved supply a fresh add screen and a saved
 * article's page. row and addBlock work the add screen's RecyclerView, whose first row is a header
 * and whose last row is a footer holding the add entries. The main looper is idled after taps
 * whose effects are posted, so adapters and dialogs are current before they are read.
 */
package cn.ralvitor.ecalendar.tools.article;

import static cn.ralvitor.ecalendar.StubScreens.waitFor;
import static cn.ralvitor.ecalendar.StubScreens.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import cn.ralvitor.ecalendar.ButterKnifeClicks;
import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.ecalendar.bean.net.article.ArticleBean;
import cn.ralvitor.ecalendar.common.customviews.smartrefresh.WeRefreshRecyclerView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.MineTab;
import cn.ralvitor.ecalendar.tools.album.ui.AlbumMusicSelectActivity;
import cn.ralvitor.ecalendar.tools.album.ui.EditStoryActivity;
import cn.ralvitor.ecalendar.tools.article.component.adapter.ArticleDetailAdapter;
import cn.ralvitor.ecalendar.tools.article.ui.ArticleDetailActivity;
import cn.ralvitor.ecalendar.tools.record.UGCDataListActivity;
import cn.ralvitor.ecalendar.tools.ugc.UGCDataAddActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** L4: an article is written on the add screen's article page (我的 -> 新建文章), saved, and then shown on its own page. */
@RunWith(RobolectricTestRunner.class)
public class ArticleEditorTest {

    /**
     * The selectType extra of 4 opens the add screen straight on its article page, skipping the
     * Mine tab route that the block test walks.
     */
    private static UGCDataAddActivity newArticle() {
        return Robolectric.buildActivity(UGCDataAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UGCDataAddActivity.class).putExtra("selectType", 4)).setup().get();
    }

    /** Saves a new article with only a title; the add screen then opens the article's page. */
    private static ArticleDetailActivity saved(String title) throws Exception {
        UGCDataAddActivity add = newArticle();
        ((EditText) add.findViewById(R.id.article_title_edit)).setText(title);
        // enable() comes right before each tap on a ButterKnife-bound view in this class, and
        // again before the menu's second tap, so every such tap gets its own call.
        ButterKnifeClicks.enable();
        add.findViewById(R.id.ugc_add_ok_txt).performClick();
        // The page is built from the very intent the save started, so its extras, such as
        // articleId, are the ones the save sent.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(ArticleDetailActivity.class, open).setup().get();
    }

    @Test
    public void addTextOnANewArticleOpensTheTextEditor() throws Exception {
        final UGCDataAddActivity add = newArticle();

        // waitFor retries until the 添加文字 label is shown; the tap then goes to the label's parent,
        // the view the test treats as the entry.
        View addText = waitFor(() -> shownText(add.getWindow().getDecorView(), "添加文字"));
        ((View) addText.getParent()).performClick();

        Intent editor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EditStoryActivity.class.getName(), editor.getComponent().getClassName());
        // The default of 0 given to getIntExtra means a missing maxSize extra fails the check
        // instead of passing it.
        assertEquals(5000, editor.getIntExtra("maxSize", 0));
    }

    /** The row of the editor's list at that position, scrolled into view. */
    private static View row(RecyclerView blocks, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // list is scrolled there and the looper idled first to run the layout pass.
        blocks.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return blocks.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the editor's footer entry with that text and answers the screen it asks for with data. */
    private static void addBlock(UGCDataAddActivity add, RecyclerView blocks, String entry, Intent data) {
        ((View) shownText(row(blocks, blocks.getAdapter().getItemCount() - 1), entry).getParent()).performClick();
        // Idling lets the tap's posted work run, which may show a dialog before any for-result
        // screen starts.
        shadowOf(Looper.getMainLooper()).idle();
        // A picture entry may first show a source chooser; picking 从手机相册选择 there leads on to the
        // screen that returns pictures. When no dialog is showing, the entry is taken to have
        // started its screen directly.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从手机相册选择").performClick();
        }
        // The screen the entry asked for is answered at once with RESULT_OK and the given data
        // (info for text, pictures for images); idling afterwards puts the new block in the
        // adapter before the next row lookup.
        ShadowActivity.IntentForResult asked = shadowOf(add).getNextStartedActivityForResult();
        shadowOf(add).receiveResult(asked.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anArticleFromTheMineTabKeepsItsTextAndPictureBlocks() throws Exception {
        // 我的 -> 新建文章 -> 添加
        MineTab.tap((View) shownText(MineTab.open().getWindow().getDecorView(), "新建文章").getParent());
        UGCDataListActivity articles = MineTab.next(UGCDataListActivity.class);
        MineTab.tap(shownText(articles.getWindow().getDecorView(), "添加"));
        UGCDataAddActivity add = MineTab.next(UGCDataAddActivity.class);
        RecyclerView blocks = add.findViewById(R.id.recyclerView);

        addBlock(add, blocks, "添加文字", new Intent().putExtra("info", "清晨的江边"));
        addBlock(add, blocks, "添加图片", new Intent().putStringArrayListExtra("pictures",
                new java.util.ArrayList<>(java.util.Collections.singletonList("/sdcard/river.jpg"))));
        addBlock(add, blocks, "添加文字", new Intent().putExtra("info", "删掉这段"));
        // header, 清晨的江边, the picture, 删掉这段, footer: the last text goes, the picture moves up
        row(blocks, 3).findViewById(R.id.img_delete).performClick();
        // After the delete, 清晨的江边 is at position 1 and the picture at 2; img_insert_up on the
        // picture swaps them, giving the saved order img then txt.
        row(blocks, 2).findViewById(R.id.img_insert_up).performClick();
        ButterKnifeClicks.enable();
        add.findViewById(R.id.ugc_add_ok_txt).performClick();

        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), open.getComponent().getClassName());
        ArticleDetailActivity page = Robolectric.buildActivity(ArticleDetailActivity.class, open).setup().get();
        RecyclerView shown = ((WeRefreshRecyclerView) page.findViewById(R.id.article_recycler_view)).getRecyclerView();
        // Loading is asynchronous, so the test waits until exactly the two kept blocks are in the
        // adapter; the deleted block must not come back.
        StubScreens.waitUntil(() -> ((ArticleDetailAdapter) shown.getAdapter()).getData().size() == 2);
        java.util.List<ArticleBean> kept = ((ArticleDetailAdapter) shown.getAdapter()).getData();
        // Both blocks are checked in one joined string, type then data for each, so a failure
        // shows the whole saved order.
        assertEquals("img /sdcard/river.jpg, txt 清晨的江边", kept.get(0).type + " " + kept.get(0).data + ", " + kept.get(1).type + " " + kept.get(1).data);
    }

    @Test
    public void aSavedArticleOpensOnItsOwnPage() throws Exception {
        final ArticleDetailActivity page = saved("江边的一天");

        assertNotNull(waitFor(() -> shownText(page.getWindow().getDecorView(), "江边的一天")));
    }

    @Test
    public void editOnTheArticlesPageOpensItInTheEditor() throws Exception {
        ArticleDetailActivity page = saved("周末的早餐");
        // articleId is read with default -1 and the edit intent's data_id with default -2, so a
        // missing extra on either side can never make the two match.
        int id = page.getIntent().getIntExtra("articleId", -1);

        page.findViewById(R.id.tool_bar_right_txt).performClick();

        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UGCDataAddActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getIntExtra("data_id", -2));
    }

    @Test
    public void aPictureOfTheArticleTakesTheShapeOfItsBlock() throws Exception {
        ArticleDetailActivity page = saved("山顶的日出");
        // Waiting for the title means the page has loaded its own rows before a block is added
        // behind them.
        waitFor(() -> shownText(page.getWindow().getDecorView(), "山顶的日出"));
        RecyclerView list = ((WeRefreshRecyclerView) page.findViewById(R.id.article_recycler_view)).getRecyclerView();
        // An img block of 800 by 600 with no data is all the adapter needs to size its article_img
        // view.
        ArticleBean picture = new ArticleBean();
        picture.type = "img";
        picture.w = 800;
        picture.h = 600;
        ((ArticleDetailAdapter) list.getAdapter()).addData(java.util.Collections.singletonList(picture));
        shadowOf(Looper.getMainLooper()).idle();

        View shown = list.findViewById(R.id.article_img);
        // The height must be the width times 600 over 800, multiplied first so that integer
        // division truncates only once; a width of 1080 gives 810.
        assertEquals(shown.getLayoutParams().width * 600 / 800, shown.getLayoutParams().height);
    }

    @Test
    public void theArticlesMenuSetsItsBackgroundMusic() throws Exception {
        ArticleDetailActivity page = saved("下雨天");
        ButterKnifeClicks.enable();
        // The more entry is found by its string resource; the menu it opens is read as the latest
        // dialog once the looper has run.
        shownText(page.getWindow().getDecorView(), page.getString(R.string.more)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();

        ButterKnifeClicks.enable();
        shownText(menu.getWindow().getDecorView(), "背景音乐").performClick();

        // Only the started class is checked for 背景音乐, not any extras.
        Intent music = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlbumMusicSelectActivity.class.getName(), music.getComponent().getClassName());
    }
}
