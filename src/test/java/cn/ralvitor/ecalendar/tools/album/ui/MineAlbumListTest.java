/*
 * Submits 21 albums to the stub server, one more than a page of 20, and counts each completion
 * that reaches onFailure. It then opens my albums and waits for exactly 20 rows. Next it asks for
 * the next page the way the list footer does, and expects more than 20 rows with the list still
 * visible.
 */
package cn.ralvitor.ecalendar.tools.album.ui;

import static cn.ralvitor.ecalendar.StubScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.ecalendar.bean.net.album.AlbumBean;
import cn.ralvitor.ecalendar.common.customviews.smartrefresh.WeRefreshRecyclerView;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.album.api.AlbumApi;
import cn.ralvitor.ecalendar.tools.album.component.adapter.MineAlbumAdapter;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** B1: my albums come 20 a page; the next page is added below the first and the list stays shown. */
@RunWith(RobolectricTestRunner.class)
public class MineAlbumListTest {

    @Before
    public void startServer() throws Exception {
        StubScreens.startServer();
    }

    @After
    public void stopServer() {
        StubScreens.stopServer();
    }

    @Test
    public void theNextPageOfMyAlbumsIsAddedBelowTheFirst() throws Exception {
        AtomicInteger made = new AtomicInteger();
        // Twenty-one makes the second page hold exactly one album: 20 + 1.
        for (int i = 0; i < 21; i++) {
            AlbumBean album = new AlbumBean();
            album.setTitle("相册" + i);
            AlbumBean.PhotosBean photo = new AlbumBean.PhotosBean();
            photo.setUrl("http://127.0.0.1/p.png");
            album.setPhotos(Collections.singletonList(photo));
            new AlbumApi().submitAlbum(album, new Callbacks.EmptyListener() {
                @Override
                public void onFailure(Object id) {
                    made.incrementAndGet();
                }
            });
        }
        // All submits must finish before the screen loads, otherwise the first page could hold
        // fewer than 20.
        waitUntil(() -> made.get() == 21);
        MineAlbumActivity mine = Robolectric.buildActivity(MineAlbumActivity.class).setup().get();
        WeRefreshRecyclerView list = mine.findViewById(R.id.mine_album_refresh_layout);
        MineAlbumAdapter adapter = (MineAlbumAdapter) list.getRecyclerView().getAdapter();
        // Waiting for exactly 20 checks that the first page stops at the page size even though 21
        // albums exist.
        waitUntil(() -> adapter.getData().size() == 20);

        mine.onLoadmore(list); // as the list's footer calls it when pulled up at the end
        waitUntil(() -> adapter.getData().size() > 20);

        assertTrue(adapter.getData().size() > 20);
        // The list's recycler must still be VISIBLE after the second page is added.
        assertEquals(View.VISIBLE, list.getRecyclerView().getVisibility());
    }
}
