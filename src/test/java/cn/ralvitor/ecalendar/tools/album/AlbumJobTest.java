/*
 * Drives the album maker through its screens under Robolectric, against the in-process stub
 * server. The path runs from the date calculator's add button to the add screen's album tab, then
 * through the photo picker, template and music screens, the confirm dialog, the detail page and
 * the my-albums list. Robolectric only records started intents, so each next screen is built by
 * hand from the intent the previous one started. Asynchronous work is awaited with waitUntil or by
 * idling the main looper. The smaller tests reach the edit page with one picked photo through
 * editPageWithAPhoto, then check its summary line, a reattached template page, mixed picture
 * uploads and listener cleanup.
 */
package cn.ralvitor.ecalendar.tools.album;

import static cn.ralvitor.ecalendar.StubScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvitor.ecalendar.ButterKnifeClicks;
import cn.ralvitor.ecalendar.bean.net.album.MineTimeAlbumBean;
import cn.ralvitor.ecalendar.bean.net.album.MusicBean;
import cn.ralvitor.ecalendar.bean.net.album.PictureBean;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.customviews.smartrefresh.WeRefreshRecyclerView;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.ImageUploader;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.tools.album.component.adapter.MineAlbumAdapter;
import cn.ralvitor.ecalendar.tools.album.component.adapter.ModuleListAdapter;
import cn.ralvitor.ecalendar.tools.album.component.adapter.MusicListAdapter;
import cn.ralvitor.ecalendar.tools.album.component.adapter.PictureAdapter;
import cn.ralvitor.ecalendar.tools.album.ui.AlbumModuleSelectActivity;
import cn.ralvitor.ecalendar.tools.album.ui.AlbumMusicSelectActivity;
import cn.ralvitor.ecalendar.tools.album.ui.MineAlbumActivity;
import cn.ralvitor.ecalendar.tools.album.ui.NewAlbumDetailActivity;
import cn.ralvitor.ecalendar.tools.calculate.CalculateActivity;
import cn.ralvitor.ecalendar.tools.ugc.UGCDataAddActivity;
import cn.ralvitor.ecalendar.tools.ugc.component.adapter.UgcTabAdapter;
import cn.ralvitor.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

/**
 * B1 from the add screen the date calculator opens: the album tab takes a photo from the picker, a
 * template, music and a title, OK submits it, its detail page follows it until it is made and plays it,
 * and it is then found under my albums.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets StubServer take a free port. The app's base URL is then pointed at it
        // through the ecalendar.server property, and ApiUrls is reset and refreshed so the new
        // address takes effect.
        int port = StubServer.start(0);
        System.setProperty("ecalendar.server", "http://127.0.0.1:" + port);
        ApiUrls.resetBaseUrls();
        ApiUrls.refresh();
        ButterKnifeClicks.enable();
        SyncPrefs.getInstance(app).setSyncAccount("u1");
        SyncPrefs.getInstance(app).setSyncPassword("tk1");
    }

    @After
    public void stopServer() {
        StubServer.stop();
        // Empties the stored account and password so later tests do not run logged in.
        SyncPrefs.getInstance(app).setSyncAccount("");
        SyncPrefs.getInstance(app).setSyncPassword("");
    }

    private static void idle() {
        // Runs the tasks queued on the main looper that are due now, without advancing the clock,
        // so later delayed posts stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView.ViewHolder holderAt(RecyclerView list, int position) {
        // Scrolling alone does not bind a view holder in the test. Measuring and laying the list
        // out at a fixed 1080 by 1920 size makes it create the holder for that position, which
        // otherwise would come back null.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static View withText(View root, String text) {
        // Searches depth first, in child order, for the first TextView whose whole text equals the
        // given text, and returns null if none matches. Callers click the result directly, so a
        // missing text ends in a NullPointerException.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void makeAlbumFromTheAddScreenPlayItAndFindItUnderMine() throws Exception {
        // The photo the picker will return is a 40 by 30 ARGB PNG written to the app's files
        // directory.
        File photo = new File(app.getFilesDir(), "photo1.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // A track of the phone's that the user uploaded earlier.
        File song = new File(app.getFilesDir(), "song.mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
        }
        MusicBean track = new MusicBean();
        track.setId(-7);
        track.setName("春天");
        track.setLocalPath(song.getPath());
        // The track is uploaded to the stub server through ImageUploader, and the returned url is
        // saved with it. The saved entry therefore carries a server url as well as its local path.
        track.setMusicUrl(new ImageUploader(app).uploadFile(song.getPath()).getString("url"));
        CalendarDatabase.getInstance(app).saveUploadMusic(track);

        // The date calculator (calendar tab, tools card) opens the add screen from its "add".
        CalculateActivity calculator = Robolectric.buildActivity(CalculateActivity.class).setup().get();
        calculator.findViewById(R.id.tv_new_add).performClick();
        // The calculator's add button only records its intent, and the add screen is built from
        // that intent.
        Intent open = shadowOf(calculator).getNextStartedActivity();
        UGCDataAddActivity add = Robolectric.buildActivity(UGCDataAddActivity.class, open).setup().get();
        ShadowActivity addShadow = shadowOf(add);
        RecyclerView tabs = add.findViewById(R.id.ugc_tab_recycler_view);
        UgcTabAdapter tabAdapter = (UgcTabAdapter) tabs.getAdapter();
        int albumTab = -1;
        // Finds the tab with id 7, which the album steps below use. The loop keeps the last match,
        // and the assertion fails if the adapter has no such tab.
        for (int i = 0; i < tabAdapter.getData().size(); i++) {
            if (tabAdapter.getData().get(i).getTabId() == 7) {
                albumTab = i;
            }
        }
        assertTrue(albumTab >= 0);
        holderAt(tabs, albumTab).itemView.performClick();
        idle();

        // Make an album: from the phone's photos; the picker answers with one picture.
        add.findViewById(R.id.add_album_layout).performClick();
        Dialog source = ShadowDialog.getLatestDialog();
        withText(source.getWindow().getDecorView(), "从手机相册选择").performClick();
        Intent picker = addShadow.getNextStartedActivityForResult().intent;
        Intent picked = new Intent();
        picked.putStringArrayListExtra("pictures", new ArrayList<>(Collections.singletonList(photo.getPath())));
        picked.putIntegerArrayListExtra("orientation", new ArrayList<>(Collections.singletonList(0)));
        // The picker's answer carries a list of picture paths and a matching list of orientations,
        // with one entry each here.
        addShadow.receiveResult(picker, Activity.RESULT_OK, picked);
        idle();
        List<PictureBean> pictures = ((PictureAdapter) ((RecyclerView) add.findViewById(R.id.picture_recycler_view)).getAdapter()).getData();
        // Waits until the picture reaches status 2 or higher, then requires exactly 2, so any
        // status beyond 2 fails.
        waitUntil(() -> !pictures.isEmpty() && pictures.get(0).getStatus() >= 2);
        assertEquals(2, pictures.get(0).getStatus());

        // A template from the template screen.
        add.findViewById(R.id.album_module_txt).performClick();
        idle();
        add.findViewById(R.id.module_module_layout).performClick();
        Intent moduleIntent = addShadow.getNextStartedActivity();
        AlbumModuleSelectActivity modules = Robolectric.buildActivity(AlbumModuleSelectActivity.class, moduleIntent).setup().get();
        RecyclerView moduleList = modules.findViewById(R.id.music_recycler_view);
        ModuleListAdapter moduleAdapter = (ModuleListAdapter) moduleList.getAdapter();
        waitUntil(() -> !moduleAdapter.getData().isEmpty());
        int row = 0;
        // Skips leading rows whose id is -1 to reach the first row with another id. The holder
        // position adds the adapter's header count, because adapter positions count the headers
        // and data indexes do not.
        while (moduleAdapter.getData().get(row).getId() == -1) {
            row++;
        }
        holderAt(moduleList, row + moduleAdapter.getHeaderLayoutCount()).itemView.findViewById(R.id.module_use_layout).performClick();
        modules.findViewById(R.id.tool_bar_menu_txt).performClick();
        idle();
        String moduleName = ((TextView) add.findViewById(R.id.module_module_name_txt)).getText().toString();
        // After the use button, the toolbar menu and an idle pass, the add screen's template name
        // must contain 模板 1.
        assertTrue(moduleName, moduleName.contains("模板 1"));

        // Music: the phone's track uploaded earlier, from the "本地" list of the music screen.
        add.findViewById(R.id.module_music_layout).performClick();
        idle();
        AlbumMusicSelectActivity music = Robolectric.buildActivity(AlbumMusicSelectActivity.class, addShadow.getNextStartedActivity()).setup().get();
        MusicListAdapter musicAdapter = (MusicListAdapter) ((RecyclerView) music.findViewById(R.id.music_recycler_view)).getAdapter();
        waitUntil(() -> !musicAdapter.getData().isEmpty());
        withText(music.getWindow().getDecorView(), "本地").performClick();
        // The local list loads asynchronously, so the test waits until the uploaded track's id -7
        // appears before it looks for that track's row.
        waitUntil(() -> musicAdapter.getData().stream().anyMatch(m -> m.getId() == track.getId()));
        int trackRow = 0;
        while (musicAdapter.getData().get(trackRow).getId() != track.getId()) {
            trackRow++;
        }
        // Uses the same header offset as the template list above.
        holderAt((RecyclerView) music.findViewById(R.id.music_recycler_view), trackRow + musicAdapter.getHeaderLayoutCount())
                .itemView.findViewById(R.id.music_use_layout).performClick();
        music.findViewById(R.id.tool_bar_menu_txt).performClick();
        idle();
        assertEquals("春天", ((TextView) add.findViewById(R.id.module_music_name_txt)).getText().toString());

        // A title, then OK and the confirm dialog's OK.
        add.findViewById(R.id.album_sub_txt).performClick();
        idle();
        ((EditText) add.findViewById(R.id.album_title_edit)).setText("春游");
        add.findViewById(R.id.ugc_add_ok_txt).performClick();
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm text combines the title, the photo count and the music name. With one photo
        // and the track chosen above, it must match this string exactly.
        assertEquals("春游\n照片1张  音乐：春天", ((TextView) confirm.findViewById(R.id.tv_desc)).getText().toString());
        confirm.findViewById(R.id.btn_ok).performClick();
        idle();

        Intent detailIntent = addShadow.getNextStartedActivity();
        NewAlbumDetailActivity detail = Robolectric.buildActivity(NewAlbumDetailActivity.class, detailIntent).setup().get();
        View loading = detail.findViewById(R.id.ll_loading_view);
        // The album is ready once the loading view turns INVISIBLE. The player is the first child
        // of the display view and must then be in the started state.
        waitUntil(() -> loading.getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, loading.getVisibility());
        assertEquals("春游", ((TextView) detail.findViewById(R.id.tv_album_title)).getText().toString());
        android.widget.VideoView player = (android.widget.VideoView) ((ViewGroup) detail.findViewById(R.id.display_view)).getChildAt(0);
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());

        // A fresh my-albums screen loads its list from the stub server. It must hold exactly one
        // album: the new one, with its title and state 1.
        MineAlbumActivity mine = Robolectric.buildActivity(MineAlbumActivity.class).setup().get();
        RecyclerView list = ((WeRefreshRecyclerView) mine.findViewById(R.id.mine_album_refresh_layout)).getRecyclerView();
        MineAlbumAdapter adapter = (MineAlbumAdapter) list.getAdapter();
        waitUntil(() -> !adapter.getData().isEmpty());
        List<MineTimeAlbumBean> albums = adapter.getData();
        assertEquals(1, albums.size());
        assertEquals("春游", albums.get(0).getTitle());
        assertEquals(1, albums.get(0).getState());
    }

    /**
     * Set by editPageWithAPhoto, so a test can drive the add screen's later lifecycle steps, as
     * the listener test at the end does.
     */
    private ActivityController<UGCDataAddActivity> addScreen;

    /** The add screen's album tab with one phone picture picked, which opens the edit page. */
    private UGCDataAddActivity editPageWithAPhoto(String name) throws Exception {
        File photo = new File(app.getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CalculateActivity calculator = Robolectric.buildActivity(CalculateActivity.class).setup().get();
        calculator.findViewById(R.id.tv_new_add).performClick();
        // The controller is kept in addScreen instead of only the activity, so the screen can
        // later be paused, stopped and destroyed.
        addScreen = Robolectric.buildActivity(UGCDataAddActivity.class, shadowOf(calculator).getNextStartedActivity()).setup();
        UGCDataAddActivity add = addScreen.get();
        holderAt(add.findViewById(R.id.ugc_tab_recycler_view), tabPosition(add, 7)).itemView.performClick();
        idle();
        add.findViewById(R.id.add_album_layout).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从手机相册选择").performClick();
        Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
        Intent picked = new Intent();
        picked.putStringArrayListExtra("pictures", new ArrayList<>(Collections.singletonList(photo.getPath())));
        picked.putIntegerArrayListExtra("orientation", new ArrayList<>(Collections.singletonList(0)));
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, picked);
        idle();
        return add;
    }

    private static int tabPosition(UGCDataAddActivity add, int tabId) {
        UgcTabAdapter tabAdapter = (UgcTabAdapter) ((RecyclerView) add.findViewById(R.id.ugc_tab_recycler_view)).getAdapter();
        int position = 0;
        // Returns the first position with the given tab id. When no tab has that id, get throws
        // once position runs past the end of the list.
        while (tabAdapter.getData().get(position).getTabId() != tabId) {
            position++;
        }
        return position;
    }

    /** The edit page's summary line counts the picked picture. */
    @Test
    public void theSummaryLineCountsThePickedPicture() throws Exception {
        UGCDataAddActivity add = editPageWithAPhoto("photo3.png");
        String summary = ((TextView) add.findViewById(R.id.album_info_txt)).getText().toString();
        assertTrue(summary, summary.startsWith("相册照片数量：1  模板："));
    }

    /** After another tab and back, the edit page's summary line still follows what the user types. */
    @Test
    public void theSummaryLineStillFollowsEditsAfterAnotherTabAndBack() throws Exception {
        UGCDataAddActivity add = editPageWithAPhoto("photo4.png");
        RecyclerView tabs = add.findViewById(R.id.ugc_tab_recycler_view);
        // Selecting tab 0 and then tab 7 again makes the edit page leave and come back before the
        // title is typed.
        holderAt(tabs, tabPosition(add, 0)).itemView.performClick();
        idle();
        holderAt(tabs, tabPosition(add, 7)).itemView.performClick();
        idle();
        add.findViewById(R.id.album_sub_txt).performClick();
        idle();
        ((EditText) add.findViewById(R.id.album_title_edit)).setText("春游");
        idle();
        String summary = ((TextView) add.findViewById(R.id.album_info_txt)).getText().toString();
        // The summary is read after the title is typed and the looper has idled, so it must
        // already reflect the edit.
        assertTrue(summary, summary.endsWith("字幕：1"));
    }

    /** With the template tab's page detached and attached again, as a pager does, a chosen template still shows. */
    @Test
    public void aTemplateChosenAfterTheTemplatePageIsReattachedStillShows() throws Exception {
        UGCDataAddActivity add = editPageWithAPhoto("photo5.png");
        android.support.v4.app.FragmentManager fm = add.getSupportFragmentManager();
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so this
        // finds the page at position 1 of album_view_pager. commitNow runs each transaction at
        // once, so the page goes through detach and attach before the click.
        android.support.v4.app.Fragment page = fm.findFragmentByTag("android:switcher:" + R.id.album_view_pager + ":1");
        fm.beginTransaction().detach(page).commitNow();
        fm.beginTransaction().attach(page).commitNow();
        add.findViewById(R.id.module_module_layout).performClick();
        AlbumModuleSelectActivity modules = Robolectric.buildActivity(AlbumModuleSelectActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
        RecyclerView moduleList = modules.findViewById(R.id.music_recycler_view);
        ModuleListAdapter moduleAdapter = (ModuleListAdapter) moduleList.getAdapter();
        // At least two rows are needed because data index 1 is chosen. Its holder sits after the
        // header rows.
        waitUntil(() -> moduleAdapter.getData().size() > 1);
        holderAt(moduleList, 1 + moduleAdapter.getHeaderLayoutCount()).itemView.findViewById(R.id.module_use_layout).performClick();
        idle();
        // Unlike the main test, no toolbar click follows, so the use button alone must update the
        // name shown on the add screen.
        assertEquals(moduleAdapter.getData().get(1).getName(), ((TextView) add.findViewById(R.id.module_module_name_txt)).getText().toString());
    }

    /** A phone picture after one already on the server, as when an album is edited, is still uploaded. */
    @Test
    public void aPhonePictureAfterAServerPictureIsStillUploaded() throws Exception {
        File photo = new File(app.getFilesDir(), "photo2.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PictureBean onServer = new PictureBean();
        // The first picture is already on the server, with from set to 1, status 2 and a net path.
        // The second has only a local path.
        onServer.setFrom(1);
        onServer.setStatus(2);
        onServer.setNetPath("http://127.0.0.1/p.png");
        PictureBean onPhone = new PictureBean();
        onPhone.setLocalPath(photo.getPath());

        // With the server picture first in the list, the phone picture after it must still reach
        // exactly status 2.
        AlbumDataManager.getInstance().downloadPictures(java.util.Arrays.asList(onServer, onPhone));
        waitUntil(() -> onPhone.getStatus() >= 2);
        assertEquals(2, onPhone.getStatus());
    }

    /** Once the add screen is closed, its picture grid no longer hears the picture uploads. */
    @Test
    public void aClosedEditPageNoLongerHearsThePictureUploads() throws Exception {
        // The listener count before the page opens is the baseline. After the add screen is
        // paused, stopped and destroyed, the count must return to it.
        int listening = AlbumDataManager.getInstance().getPictureListeners().size();
        editPageWithAPhoto("photo6.png");
        addScreen.pause().stop().destroy();
        assertEquals(listening, AlbumDataManager.getInstance().getPictureListeners().size());
    }
}
