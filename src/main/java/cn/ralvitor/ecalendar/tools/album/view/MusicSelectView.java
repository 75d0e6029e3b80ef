/*
 * Implemented by the picker that MusicPresenter drives: it receives categories and track lists,
 * redraws after selection changes, and is given the chosen track to show.
 */
package cn.ralvitor.ecalendar.tools.album.view;

import cn.ralvitor.ecalendar.bean.net.album.AlbumTypeBean;
import cn.ralvitor.ecalendar.bean.net.album.MusicBean;
import cn.ralvitor.ecalendar.common.component.view.MvpView;

import java.util.List;

public interface MusicSelectView extends MvpView {

    void showAlbumTypes(List<AlbumTypeBean> list);

    void showMusicList(List<MusicBean> musicList);

    void hideLoading();

    void refreshMusicList();

    void showMusic(MusicBean musicBean);
}
