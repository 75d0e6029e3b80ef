package cn.ralvitor.ecalendar.bean.gson.know;

import cn.ralvitor.ecalendar.common.net.NetResponse;
import java.util.ArrayList;

/**
 * The server's reply with the search box hints.
 */
public class KnowSearchHintKeywordsBean extends NetResponse {
    public ArrayList<HintDataBean> data;

    /** A word shown as a hint in the search box. */
    public static class HintDataBean {
        public String keyword = "";
    }
}
