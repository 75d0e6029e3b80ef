/*
 * Drives AlbumSubmitPresenter.handleSubmitInfo with pictures, music and a template, then reads
 * back the AlbumBean it hands to the view. The view is a dynamic proxy that keeps the last album
 * passed to showAlbum and counts refreshData calls, so each test asserts on those two fields. The
 * sensitive-word check reads shared state from the AlbumDataManager singleton, which is cleared
 * after every test.
 */
package cn.ralvitor.ecalendar.tools.album.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.ralvitor.ecalendar.bean.net.album.AlbumBean;
import cn.ralvitor.ecalendar.bean.net.album.AlbumDetailResponseBean.DataBean.SensitiveContent;
import cn.ralvitor.ecalendar.bean.net.album.AlbumDetailResponseBean.DataBean.SensitiveInfo;
import cn.ralvitor.ecalendar.bean.net.album.ModuleBean;
import cn.ralvitor.ecalendar.bean.net.album.MusicBean;
import cn.ralvitor.ecalendar.bean.net.album.PictureBean;
import cn.ralvitor.ecalendar.tools.album.AlbumDataManager;
import cn.ralvitor.ecalendar.tools.album.view.AlbumView;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** B1's rules for the album that goes to the server: cover, template and music, and the adjust check. */
@RunWith(RobolectricTestRunner.class)
public class AlbumSubmitPresenterTest {

    private final AlbumBean[] shown = new AlbumBean[1];
    private final int[] refreshed = {0};
    /**
     * Every AlbumView method goes through this handler. Only showAlbum and refreshData are
     * recorded, and every call returns null.
     */
    private final AlbumSubmitPresenter presenter = new AlbumSubmitPresenter((AlbumView) Proxy.newProxyInstance(
            AlbumView.class.getClassLoader(), new Class<?>[]{AlbumView.class}, (proxy, method, args) -> {
                if ("showAlbum".equals(method.getName())) {
                    shown[0] = (AlbumBean) args[0];
                } else if ("refreshData".equals(method.getName())) {
                    refreshed[0]++;
                }
                return null;
            }));

    @After
    public void clearSensitive() {
        // Clearing the singleton keeps a flagged title set by one test from blocking albums in the
        // next.
        AlbumDataManager.getInstance().setSensitiveInfo(null);
    }

    private static PictureBean picture(String url, boolean cover, String sub) {
        PictureBean p = new PictureBean();
        p.setNetPath(url);
        p.setCover(cover);
        p.setSubTitle(sub);
        return p;
    }

    private static MusicBean music(long id, String name, String url) {
        MusicBean m = new MusicBean();
        m.setId(id);
        m.setName(name);
        m.setMusicUrl(url);
        return m;
    }

    private static ModuleBean template(int id, String name) {
        ModuleBean t = new ModuleBean();
        t.setId(id);
        t.setName(name);
        return t;
    }

    @Test
    public void markedPictureIsCoverAndPhotosKeepOrderAndSubtitles() {
        List<PictureBean> pictures = Arrays.asList(picture("u1", false, "a"), picture("u2", true, "b"));
        // u2 is marked as cover, so it becomes the cover although it is second in the list. Each
        // picture's subtitle becomes its photo's text, so photo 1 reads b.
        presenter.handleSubmitInfo(false, pictures, music(5, "歌", "m5"), template(3, "春"), "t", "s", "p", "", "");
        AlbumBean album = shown[0];
        assertEquals(-1, album.getId());
        assertEquals("u2", album.getCover());
        assertEquals(2, album.getPhotos().size());
        assertEquals("u1", album.getPhotos().get(0).getUrl());
        assertEquals("b", album.getPhotos().get(1).getText());
        assertEquals(3, album.getTplId());
        assertEquals("春", album.getTplName());
        assertEquals(5, album.getMusicId());
        assertEquals("m5", album.getMusicUrl());
        assertEquals("歌", album.getMusicName());
    }

    @Test
    public void noTemplateAndNoMusicTakeTheCallersNames() {
        // Template id -1 and music id -1 take their names from the last two arguments: the ninth
        // names the template and the eighth the music. The music address drops to empty, and with
        // no picture marked the cover stays null.
        presenter.handleSubmitInfo(false, Collections.singletonList(picture("u1", false, "")), music(-1, "x", "m"),
                template(-1, "y"), "t", "s", "p", "智能音乐", "智能模板");
        AlbumBean album = shown[0];
        assertNull(album.getCover());
        assertEquals(-1, album.getTplId());
        assertEquals("智能模板", album.getTplName());
        assertEquals(-1, album.getMusicId());
        assertEquals("", album.getMusicUrl());
        assertEquals("智能音乐", album.getMusicName());
    }

    @Test
    public void adjustingWithAFlaggedTitleBuildsNoAlbum() {
        SensitiveContent title = new SensitiveContent();
        title.txt = new SensitiveContent.TxtBean();
        title.txt.hits = Collections.singletonList("坏词");
        SensitiveInfo info = new SensitiveInfo();
        info.sensitive_detail = new SensitiveInfo.SensitiveDetail();
        info.sensitive_detail.title = title;
        // A single hit word on the title is stored as the shared sensitive info.
        AlbumDataManager.getInstance().setSensitiveInfo(info);
        List<PictureBean> pictures = Collections.singletonList(picture("u1", true, ""));

        // With the adjust flag true, the flagged title makes the presenter call refreshData once
        // and never call showAlbum.
        presenter.handleSubmitInfo(true, pictures, music(-1, "", ""), template(1, "春"), "有坏词的标题", "s", "p", "", "");
        assertEquals(1, refreshed[0]);
        assertNull(shown[0]);

        // the same words outside an adjusted album pass
        presenter.handleSubmitInfo(false, pictures, music(-1, "", ""), template(1, "春"), "有坏词的标题", "s", "p", "", "");
        // Passing false skips the check, so the same title goes through unchanged.
        assertEquals("有坏词的标题", shown[0].getTitle());
    }
}
