/*
 * Holds the topic card's list of TopicListBean entries, read through its only getter.
 */
package cn.ralvitor.ecalendar.bean.net.calendar;

import java.util.List;

/**
 * The topic card: its topics.
 */
public class CalendarCardTopicBean {
    private List<TopicListBean> topic_list;

    public List<TopicListBean> getTopic_list() {
        return topic_list;
    }
}
