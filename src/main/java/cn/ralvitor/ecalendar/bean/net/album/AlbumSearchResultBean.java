/*
 * Response for an album search: NetResponse's shared fields plus a private list of AlbumItem
 * results. The list is read and written only through its getter and setter and starts as null.
 */
package cn.ralvitor.ecalendar.bean.net.album;

import cn.ralvitor.ecalendar.common.net.NetResponse;
import cn.ralvitor.ecalendar.tools.find.model.bean.AlbumItem;

import java.util.List;

public class AlbumSearchResultBean extends NetResponse {

    private List<AlbumItem> data;

    public List<AlbumItem> getData() {
        return data;
    }

    public void setData(List<AlbumItem> data) {
        this.data = data;
    }


}
