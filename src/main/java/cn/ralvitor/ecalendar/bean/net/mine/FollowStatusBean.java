/*
 * Response whose data holds attention_status_list, pairing each user_key with an int
 * attention_status; both nested classes are static and need no outer instance.
 */
package cn.ralvitor.ecalendar.bean.net.mine;

import cn.ralvitor.ecalendar.common.net.NetResponse;

import java.util.List;

public class FollowStatusBean extends NetResponse {
    public StatusResult data;

    public static class StatusResult {
        public List<FollowBean> attention_status_list;
    }

    public static class FollowBean {
        public int attention_status;
        public String user_key;
    }
}
