/*
 * View for check results: flagged text entries, per-module sensitive details, and a tip with
 * highlighted text. It also receives a photo check outcome with its messages, sub-item id and
 * result code, and a picture list to show.
 */
package cn.ralvitor.ecalendar.tools.album.view;

import cn.ralvitor.ecalendar.bean.net.album.AlbumDetailResponseBean;
import cn.ralvitor.ecalendar.bean.net.album.ModuleSubBean;
import cn.ralvitor.ecalendar.bean.net.album.PictureBean;
import cn.ralvitor.ecalendar.common.component.view.MvpView;

import java.util.List;

public interface SensitiveCheckView extends MvpView {

    void showSensitiveText(AlbumDetailResponseBean.DataBean.SensitiveContent.TxtBean txt);

    void showSensitiveDetail(ModuleSubBean subBean,
            AlbumDetailResponseBean.DataBean.SensitiveInfo.SensitiveDetail txtBean);

    void showSensitiveTip(String text, String highLightText, AlbumDetailResponseBean.DataBean.SensitiveContent.TxtBean
            txtBean);

    void showPhotoCheckResult(String result, List<String> msgList, int subBeanId, int resultCode);

    void showPictures(List<PictureBean> photoList);
}
