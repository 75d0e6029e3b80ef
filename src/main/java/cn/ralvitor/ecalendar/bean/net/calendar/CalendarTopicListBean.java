/*
 * Carries a page of topics: the public data holds the TopicListBean list with has_more and
 * start_time, read through getters.
 */
package cn.ralvitor.ecalendar.bean.net.calendar;

import cn.ralvitor.ecalendar.common.net.NetResponse;
import java.util.List;

/**
 * The server's reply with a page of topics.
 */
public class CalendarTopicListBean extends NetResponse {
    /**
     * Public with no initializer, so it is null when never set.
     */
    public CalendarTopicData data;

    public static class CalendarTopicData {
        private List<TopicListBean> list;
        private boolean has_more;
        private long start_time;

        public List<TopicListBean> getList() {
            return list;
        }

        public boolean isHas_more() {
            return has_more;
        }

        public long getStart_time() {
            return start_time;
        }
    }
}
