/*
 * Response whose data is a PopBean of six strings for a popup; type is a string here, not an int.
 */
package cn.ralvitor.ecalendar.bean.net.mine;

import cn.ralvitor.ecalendar.common.net.NetResponse;

public class MinePopBean extends NetResponse {

    public PopBean data;

    public static class PopBean {
        public String title;
        public String sub_title;
        public String button;
        public String type;
        public String action_url;
        public String image;
    }
}
