/*
 * View that receives a music list and redraws it after the selection flags on its items change.
 */
package cn.ralvitor.ecalendar.tools.album.view;

import cn.ralvitor.ecalendar.bean.net.album.MusicBean;
import cn.ralvitor.ecalendar.common.component.view.MvpView;

import java.util.List;

public interface MusicListView extends MvpView {

    void showMusicList(List<MusicBean> musicList);

    void refreshMusicList();
}
