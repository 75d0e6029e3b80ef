/*
 * Checks, against a local stub server, how the music chosen for a new album is stored. Each test
 * submits an album through AlbumApi, waits on the main looper for the new id, then reads the album
 * back by that id and compares its music fields. A stub server is started and the API base address
 * is pointed at it before each test, and the server is stopped after it.
 */
package cn.ralvitor.ecalendar.tools.album.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.ralvitor.ecalendar.bean.net.album.AlbumBean;
import cn.ralvitor.ecalendar.bean.net.album.AlbumDetailResponseBean;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.stubserver.StubServer;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** B1: the music an album is submitted with, as the server records it. */
@RunWith(RobolectricTestRunner.class)
public class AlbumApiTest {

    @Before
    public void startServer() throws Exception {
        int port = StubServer.start(0);
        // The server property is set before ApiUrls is reset and refreshed, so it is already in
        // place when the base addresses are rebuilt.
        System.setProperty("ecalendar.server", "http://127.0.0.1:" + port);
        ApiUrls.resetBaseUrls();
        ApiUrls.refresh();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /**
     * Polls a one-slot box that a callback fills. Each of up to 100 rounds sleeps 50 ms and runs
     * 100 ms of main-looper time, so posted callbacks get to run. If the box is still empty after
     * roughly 5 s of real time, the test fails.
     */
    private static Object await(Object[] box) throws Exception {
        for (int i = 0; i < 100 && box[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNotNull(box[0]);
        return box[0];
    }

    private static AlbumDetailResponseBean.DataBean submitAndRead(long musicId, String musicUrl) throws Exception {
        AlbumBean bean = new AlbumBean();
        bean.setId(-1);
        bean.setTitle("t");
        bean.setTplId(1);
        bean.setMusicId(musicId);
        bean.setMusicUrl(musicUrl);
        AlbumBean.PhotosBean photo = new AlbumBean.PhotosBean();
        photo.setUrl("http://127.0.0.1/p.png");
        bean.setPhotos(Collections.singletonList(photo));
        Object[] id = new Object[1];
        // The submit's result reaches onFailure, and its data is taken as the new album's id.
        // onCancel instead leaves an AssertionError in the box, so await returns at once and the
        // refusal is rethrown below.
        new AlbumApi().submitAlbum(bean, new Callbacks.EmptyListener() {
            @Override
            public void onFailure(Object data) {
                id[0] = data;
            }

            @Override
            public void onCancel(Object e) {
                id[0] = new AssertionError("submit refused: " + e);
            }
        });
        if (await(id) instanceof AssertionError) {
            throw (AssertionError) id[0];
        }
        Object[] detail = new Object[1];
        // This second await returns at once, because the id is already in the box.
        new AlbumApi().getAlbumDetail(String.valueOf(await(id)), new Callbacks.EmptyListener() {
            @Override
            public void onFailure(Object data) {
                detail[0] = data;
            }
        });
        return ((AlbumDetailResponseBean) await(detail)).getData();
    }

    @Test
    public void localMusicGoesAsMinusTwoWithItsAddressAndServerMusicByIdAlone() throws Exception {
        // Worked case: a negative music id such as -57 comes back as -2 with the address kept,
        // while id 5 comes back as 5 with an empty address.
        AlbumDetailResponseBean.DataBean local = submitAndRead(-57, "http://127.0.0.1/m.mp3");
        assertEquals(-2, local.getMusic_id());
        assertEquals("http://127.0.0.1/m.mp3", local.getMusic_url());

        AlbumDetailResponseBean.DataBean served = submitAndRead(5, "http://127.0.0.1/m.mp3");
        assertEquals(5, served.getMusic_id());
        assertEquals("", served.getMusic_url());
    }
}
