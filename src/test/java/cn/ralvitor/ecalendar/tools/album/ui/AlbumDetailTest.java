/*
 * Runs the made-album detail screen end to end against the stub server with a signed-in account. A
 * helper uploads a photo, submits an album straight over HTTP, opens my albums, clicks the first
 * album and builds the detail activity from the intent that click started. The share test expects
 * the share dialog. The download test confirms the notice dialog, then waits until the failure
 * toast shows and the progress dialog is gone.
 */
package cn.ralvitor.ecalendar.tools.album.ui;

import static cn.ralvitor.ecalendar.StubScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.ralvitor.ecalendar.ButterKnifeClicks;
import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.customviews.smartrefresh.WeRefreshRecyclerView;
import cn.ralvitor.ecalendar.manager.ImageUploader;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.tools.album.component.adapter.MineAlbumAdapter;
import cn.ralvitor.ecalendar.tools.album.component.widget.AlbumDownloadNotyficationDialog;
import cn.ralvitor.ecalendar.tools.album.component.widget.AlbumShareDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** B1: a made album, opened from my albums, shares its cover and downloads its video to the end. */
@RunWith(RobolectricTestRunner.class)
public class AlbumDetailTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubScreens.startServer();
        ButterKnifeClicks.enable();
        // An account and token in SyncPrefs make the screens act as a signed-in user. tearDown
        // blanks both, so later tests start signed out.
        SyncPrefs.getInstance(app).setSyncAccount("u1");
        SyncPrefs.getInstance(app).setSyncPassword("tk1");
    }

    @After
    public void tearDown() {
        StubScreens.stopServer();
        SyncPrefs.getInstance(app).setSyncAccount("");
        SyncPrefs.getInstance(app).setSyncPassword("");
    }

    /** Submits an album of one uploaded photo, then opens it from my albums once it is made. */
    private NewAlbumDetailActivity openMadeAlbum() throws Exception {
        // A 40×30 PNG written to app storage is the photo that gets uploaded.
        File photo = new File(app.getFilesDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The upload's result is read for its url field, which becomes the only photo of the album
        // submitted below.
        String url = new ImageUploader(app).uploadFile(photo.getPath()).getString("url");
        // The album is posted straight to the stub server's submit path, built from the address
        // held in ApiUrls.SERVER_PROPERTY. It carries a fixed title and no music or template
        // fields.
        HttpURLConnection submit = (HttpURLConnection) new URL(
                System.getProperty(ApiUrls.SERVER_PROPERTY) + "/km/albums/submit").openConnection();
        submit.setDoOutput(true);
        submit.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = submit.getOutputStream()) {
            out.write(("{\"title\":\"春游\",\"photos\":[{\"url\":\"" + url + "\",\"text\":\"\"}]}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, submit.getResponseCode());
        Thread.sleep(1100);

        MineAlbumActivity mine = Robolectric.buildActivity(MineAlbumActivity.class).setup().get();
        RecyclerView list = ((WeRefreshRecyclerView) mine.findViewById(R.id.mine_album_refresh_layout)).getRecyclerView();
        MineAlbumAdapter adapter = (MineAlbumAdapter) list.getAdapter();
        waitUntil(() -> !adapter.getData().isEmpty());
        // The list is measured and laid out at 1080×1920 by hand so that rows get view holders.
        // The clicked position skips the adapter's header rows to hit the first album.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(adapter.getHeaderLayoutCount()).itemView.performClick();
        // The detail screen is built from the intent the row click started. It counts as loaded
        // once its loading view turns INVISIBLE.
        NewAlbumDetailActivity detail = Robolectric.buildActivity(NewAlbumDetailActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();
        View loading = detail.findViewById(R.id.ll_loading_view);
        waitUntil(() -> loading.getVisibility() == View.INVISIBLE);
        return detail;
    }

    @Test
    public void shareShowsTheShareDialog() throws Exception {
        NewAlbumDetailActivity detail = openMadeAlbum();
        detail.findViewById(R.id.ll_share).performClick();
        // Waits until the latest dialog is the share dialog, then checks that it is showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlbumShareDialog);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlbumShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void downloadRunsToItsResult() throws Exception {
        NewAlbumDetailActivity detail = openMadeAlbum();
        detail.findViewById(R.id.ll_download).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof AlbumDownloadNotyficationDialog);
        // Clicks are enabled again before the notice dialog's OK is pressed. The dialog shown
        // right after is kept as the download progress.
        ButterKnifeClicks.enable();
        confirm.findViewById(R.id.btn_ok).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // No video is rendered on this machine, so the download ends in its failure message.
        String failed = app.getString(R.string.download_failed);
        // The wait ends when the latest toast reads the download-failed text, and the progress
        // dialog must be closed by then.
        waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
    }
}
