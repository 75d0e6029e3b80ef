package cn.ralvitor.ecalendar.bean.net.search;

import cn.ralvitor.ecalendar.common.net.NetResponse;

/**
 * The server's reply with the address of a search.
 */
public class SearchUrlBean extends NetResponse {
    private SearchUrl data;

    public SearchUrl getData() {
        return data;
    }

    public static class SearchUrl {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
