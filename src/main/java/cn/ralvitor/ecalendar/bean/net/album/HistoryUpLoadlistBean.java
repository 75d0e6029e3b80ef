/*
 * Response for earlier uploads, holding a list of UploadPhotoResponseBean.PhotoBean entries beside
 * NetResponse's shared fields.
 */
package cn.ralvitor.ecalendar.bean.net.album;

import cn.ralvitor.ecalendar.common.net.NetResponse;

import java.util.List;

public class HistoryUpLoadlistBean extends NetResponse {

    public List<UploadPhotoResponseBean.PhotoBean> data;

}
