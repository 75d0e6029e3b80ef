/*
 * Response listing album types: NetResponse's shared fields plus a private list of AlbumTypeBean
 * entries. The list starts as null and is reached only through its accessors.
 */
package cn.ralvitor.ecalendar.bean.net.album;

import cn.ralvitor.ecalendar.common.net.NetResponse;

import java.util.List;

public class AlbumTypeResponseBean extends NetResponse {

    private List<AlbumTypeBean> data;

    public List<AlbumTypeBean> getData() {
        return data;
    }

    public void setData(List<AlbumTypeBean> data) {
        this.data = data;
    }
}
