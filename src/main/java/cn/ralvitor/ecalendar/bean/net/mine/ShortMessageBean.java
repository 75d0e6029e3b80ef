/*
 * Response whose data groups six strings: city name and key, send time, user name, relation and
 * phone, with no parsing of their formats.
 */
package cn.ralvitor.ecalendar.bean.net.mine;

import cn.ralvitor.ecalendar.common.net.NetResponse;

public class ShortMessageBean extends NetResponse {
    public ShortMessageData data;

    public static class ShortMessageData {
        public String city_name;
        public String send_time;
        public String user_name;
        public String city_key;
        public String relation;
        public String phone;
    }
}
