/*
 * Receives an upload response to display and a call to dismiss the upload dialog.
 */
package cn.ralvitor.ecalendar.tools.album.view;

import cn.ralvitor.ecalendar.bean.net.album.UploadPhotoResponseBean;
import cn.ralvitor.ecalendar.common.component.view.MvpView;

public interface UploadView extends MvpView {

    void showUploadResult(UploadPhotoResponseBean responseBean);

    void hideUploadDialog();
}
