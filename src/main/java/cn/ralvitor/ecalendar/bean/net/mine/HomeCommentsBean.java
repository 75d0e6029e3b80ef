/*
 * Response carrying one page of CommentBean items plus start_time, has_more and total_count inside
 * the static nested CommentListBean.
 */
package cn.ralvitor.ecalendar.bean.net.mine;

import cn.ralvitor.ecalendar.common.net.NetResponse;

import java.util.List;

public class HomeCommentsBean extends NetResponse {

    public CommentListBean data;

    public static class CommentListBean {
        public long start_time;
        public boolean has_more;
        public long total_count;
        public List<CommentBean> list;
    }
}
