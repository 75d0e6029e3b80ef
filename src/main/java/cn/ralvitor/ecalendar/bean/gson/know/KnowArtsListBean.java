package cn.ralvitor.ecalendar.bean.gson.know;

import cn.ralvitor.ecalendar.common.net.NetResponse;
import java.util.ArrayList;

/**
 * The server's reply with a page of courses.
 */
public class KnowArtsListBean extends NetResponse {
    public Data data;

    /** A page of courses. */
    public static class Data {
        public ArrayList<ArticleBean> content = new ArrayList<>();
        public int page_index;
        public int total_page;
    }
}
