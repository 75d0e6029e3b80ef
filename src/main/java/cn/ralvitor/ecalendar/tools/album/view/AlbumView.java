/*
 * Contract for an album screen: show an album, reload its data, and set an action's visibility and
 * enabled state.
 */
package cn.ralvitor.ecalendar.tools.album.view;

import cn.ralvitor.ecalendar.bean.net.album.AlbumBean;
import cn.ralvitor.ecalendar.common.component.view.MvpView;

public interface AlbumView extends MvpView {

    void refreshData();

    void setActionState(boolean visible,boolean enable);

    public void showAlbum(AlbumBean albumBean);
}
