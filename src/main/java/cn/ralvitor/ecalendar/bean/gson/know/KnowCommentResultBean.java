package cn.ralvitor.ecalendar.bean.gson.know;

import cn.ralvitor.ecalendar.common.net.NetResponse;
import java.util.ArrayList;

/**
 * The server's reply with a page of a course's comments.
 */
public class KnowCommentResultBean extends NetResponse {
    public Data data;

    /** A page of comments. */
    public static class Data {
        public ArrayList<KnowCommentItemBean> content = new ArrayList<>();
        public int page_index;
        public int total_page;
    }
}
