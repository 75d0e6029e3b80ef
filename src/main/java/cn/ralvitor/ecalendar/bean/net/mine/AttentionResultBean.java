/*
 * Response wrapping a page of AttentionBean items; start_time is declared both at the top level
 * and inside AttentionResult, and the two fields are separate.
 */
package cn.ralvitor.ecalendar.bean.net.mine;

import cn.ralvitor.ecalendar.common.net.NetResponse;

import java.util.List;

public class AttentionResultBean extends NetResponse {

    public long start_time;
    public AttentionResult data;

    public static class AttentionResult {
        public boolean has_more;
        public long total_count;
        public long start_time;
        public List<AttentionBean> list;
    }

}
