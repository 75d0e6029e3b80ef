package cn.ralvitor.ecalendar.bean.gson.know;

import cn.ralvitor.ecalendar.common.net.NetResponse;

/**
 * The server's reply with a page of a topic's sections.
 */
public class KnowTopicSectionsBean extends NetResponse {
    public KnowArtsListBean.Data data;
}
