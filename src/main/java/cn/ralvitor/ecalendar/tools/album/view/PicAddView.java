/*
 * Receives the PictureBean list that PicAddPresenter builds from picked image paths.
 */
package cn.ralvitor.ecalendar.tools.album.view;

import cn.ralvitor.ecalendar.bean.net.album.PictureBean;
import cn.ralvitor.ecalendar.common.component.view.MvpView;

import java.util.List;

public interface PicAddView extends MvpView {

    void showPictures(List<PictureBean> list);
}
