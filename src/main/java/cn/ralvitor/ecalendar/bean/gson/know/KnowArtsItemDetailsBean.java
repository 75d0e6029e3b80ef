package cn.ralvitor.ecalendar.bean.gson.know;

import cn.ralvitor.ecalendar.common.net.NetResponse;

/**
 * The server's reply with one course.
 */
public class KnowArtsItemDetailsBean extends NetResponse {
    public ArticleBean data;
}
