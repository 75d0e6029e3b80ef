package cn.ralvitor.ecalendar.bean.gson.know;

import cn.ralvitor.ecalendar.common.net.NetResponse;
import java.util.ArrayList;

/**
 * The server's reply with the hot search words.
 */
public class KnowSearchKeywordsBean extends NetResponse {
    public ArrayList<String> data;
}
