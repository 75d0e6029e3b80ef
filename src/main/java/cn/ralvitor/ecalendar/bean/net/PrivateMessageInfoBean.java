package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.net.NetResponse;
import java.util.ArrayList;

/**
 * The server's reply with a page of a private conversation.
 */
public class PrivateMessageInfoBean extends NetResponse {
    public Data data = new Data();
    /** the page the data is for, set by the loader */
    public int page;

    public static class Data {
        public ArrayList<PrivateMessageItemBean> list = new ArrayList<>();
        public boolean hasMore;
        public String nextCursor = "";
        /** 1 the other user is blocked */
        public int shield;
        public OtherInfo otherInfo;
    }

    /** the other user of the conversation */
    public static class OtherInfo {
        public String user_key = "";
        public String nick = "";
        public String avatar = "";
    }
}
