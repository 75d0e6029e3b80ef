/*
 * Callbacks that an album detail presenter makes: a loading state, a field update given by type
 * and value, the fetched detail or other data, and showing or redrawing pictures.
 */
package cn.ralvitor.ecalendar.tools.album.view;

import cn.ralvitor.ecalendar.bean.net.album.AlbumDetailResponseBean;
import cn.ralvitor.ecalendar.bean.net.album.PictureBean;
import cn.ralvitor.ecalendar.common.component.view.MvpView;

import java.util.List;

public interface AlbumDetailView extends MvpView {

    void showLoading();

    void hideLoading();

    void showAlbumUpdated(int type,String value);

    void showAlbumDetail(AlbumDetailResponseBean responseBean);

    void showData(Object data);

    void refreshPictures();

    void showPictures(List<PictureBean> photoList);
}
