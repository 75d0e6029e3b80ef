package cn.ralvitor.ecalendar.bean.gson.know;

import cn.ralvitor.ecalendar.common.net.NetResponse;

/**
 * The server's reply with a page of course search results.
 */
public class KnowSearchResultBean extends NetResponse {
    public KnowArtsListBean.Data data;
    /** the page this reply is for, set by the loader */
    public int nowPage;
}
