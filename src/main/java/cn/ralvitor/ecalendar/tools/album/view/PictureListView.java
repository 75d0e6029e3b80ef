/*
 * View that is given a picture list and, through a separate call, a list of selected pictures.
 */
package cn.ralvitor.ecalendar.tools.album.view;

import cn.ralvitor.ecalendar.bean.net.album.PictureBean;
import cn.ralvitor.ecalendar.common.component.view.MvpView;

import java.util.List;

public interface PictureListView extends MvpView {

    void showPictures(List<PictureBean> list);

    void showSelectedPictures(List<PictureBean> list);
}
