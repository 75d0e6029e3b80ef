package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.net.NetResponse;

/**
 * The server's reply with the client config.
 */
public class ClientConfigBean extends NetResponse {
    public ConfigBean data;

    public static class ConfigBean {
        public long updateTime;
        /** a JSON object text of key/value pairs */
        public String config = "";
    }
}
