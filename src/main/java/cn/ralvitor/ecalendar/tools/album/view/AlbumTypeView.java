/*
 * View fed with album categories and module lists, with separate calls to show and hide the
 * category loading indicator.
 */
package cn.ralvitor.ecalendar.tools.album.view;

import cn.ralvitor.ecalendar.bean.net.album.AlbumTypeBean;
import cn.ralvitor.ecalendar.bean.net.album.ModuleBean;
import cn.ralvitor.ecalendar.common.component.view.MvpView;

import java.util.List;

public interface AlbumTypeView extends MvpView {

    void showAlbumTypes(List<AlbumTypeBean> list);

    void showTypeLoading();

    void hideTypeLoading();

    void showModules(List<ModuleBean> list);
}
