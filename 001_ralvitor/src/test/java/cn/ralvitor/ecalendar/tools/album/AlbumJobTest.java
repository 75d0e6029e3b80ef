package cn.ralvitor.ecalendar.tools.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.album.AlbumBean;
import cn.ralvitor.ecalendar.bean.net.album.MineTimeAlbumBean;
import cn.ralvitor.ecalendar.bean.net.album.ModuleBean;
import cn.ralvitor.ecalendar.bean.net.album.MusicBean;
import cn.ralvitor.ecalendar.bean.net.album.PictureBean;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.customviews.smartrefresh.WeRefreshRecyclerView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.album.component.adapter.MineAlbumAdapter;
import cn.ralvitor.ecalendar.tools.album.presenter.AlbumSubmitPresenter;
import cn.ralvitor.ecalendar.tools.album.ui.MineAlbumActivity;
import cn.ralvitor.ecalendar.tools.album.ui.NewAlbumDetailActivity;
import cn.ralvitor.ecalendar.tools.album.view.AlbumView;
import cn.ralvitor.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * B1: a photo goes up through the album uploader, the album is built from it with a template,
 * submitted from its detail page, followed until it is made, and then found under my albums.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumJobTest {

    @Before
    public void startServer() throws Exception {
        int port = StubServer.start(0);
        System.setProperty("ecalendar.server", "http://127.0.0.1:" + port);
        ApiUrls.resetBaseUrls();
        ApiUrls.refresh();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    @Test
    public void makeAlbumFollowItAndFindItUnderMine() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo1.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PictureBean picture = new PictureBean();
        picture.setLocalPath(photo.getPath());
        picture.setCover(true);
        AlbumDataManager.getInstance().downloadPictures(Collections.singletonList(picture));
        waitFor(() -> picture.getStatus() >= 2);
        assertEquals(2, picture.getStatus());
        assertTrue(picture.getNetPath(), picture.getNetPath().startsWith("http://127.0.0.1"));

        AlbumBean[] made = new AlbumBean[1];
        AlbumView view = (AlbumView) Proxy.newProxyInstance(AlbumView.class.getClassLoader(),
                new Class<?>[]{AlbumView.class}, (proxy, method, args) -> {
                    if ("showAlbum".equals(method.getName())) {
                        made[0] = (AlbumBean) args[0];
                    }
                    return null;
                });
        ModuleBean template = new ModuleBean();
        template.setId(1);
        template.setName("模板 1");
        MusicBean noMusic = new MusicBean();
        noMusic.setId(-1);
        new AlbumSubmitPresenter(view).handleSubmitInfo(false, Collections.singletonList(picture), noMusic, template,
                "春游", "一天", "我", "", "");
        assertNotNull(made[0]);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewAlbumDetailActivity.class);
        intent.putExtra("extra_album_submit_info", made[0]);
        NewAlbumDetailActivity detail = Robolectric.buildActivity(NewAlbumDetailActivity.class, intent).setup().get();
        View loading = detail.findViewById(R.id.ll_loading_view);
        waitFor(() -> loading.getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, loading.getVisibility());
        assertEquals("春游", ((TextView) detail.findViewById(R.id.tv_album_title)).getText().toString());

        MineAlbumActivity mine = Robolectric.buildActivity(MineAlbumActivity.class).setup().get();
        RecyclerView list = ((WeRefreshRecyclerView) mine.findViewById(R.id.mine_album_refresh_layout)).getRecyclerView();
        MineAlbumAdapter adapter = (MineAlbumAdapter) list.getAdapter();
        waitFor(() -> !adapter.getData().isEmpty());
        List<MineTimeAlbumBean> albums = adapter.getData();
        assertEquals(1, albums.size());
        assertEquals("春游", albums.get(0).getTitle());
        assertEquals(1, albums.get(0).getState());
    }
}
