package cn.ralvitor.ecalendar.bean.gson.know;

import cn.ralvitor.ecalendar.common.net.NetResponse;

/**
 * The server's reply with a page of the courses the user bought.
 */
public class KnowMyBuyRecordBean extends NetResponse {
    public KnowArtsListBean.Data data;
}
