/*
 * Receives the three stages of a single picture upload, each with the picture being uploaded.
 */
package cn.ralvitor.ecalendar.tools.album.component.upload;

import cn.ralvitor.ecalendar.bean.net.album.PictureBean;

public interface UploadCallback {

    void onUploadStart(PictureBean pictureBean);

    void onUploadSuccess(PictureBean pictureBean);

    void onUploadFail(PictureBean pictureBean);

}
