/*
 * Response holding a private list of SearchHotBean entries behind a getter and setter; the setter
 * stores the given list reference as is.
 */
package cn.ralvitor.ecalendar.bean.net.search;

import cn.ralvitor.ecalendar.common.net.NetResponse;

import java.util.List;

public class SearchHotListBean extends NetResponse {

    private List<SearchHotBean> data;

    public List<SearchHotBean> getData() {
        return data;
    }

    public void setData(List<SearchHotBean> data) {
        this.data = data;
    }
}
