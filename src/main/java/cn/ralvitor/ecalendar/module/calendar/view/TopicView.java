/*
 * View contract for a topic list: receives topics with top and reload flags and nexOffset, or an
 * empty state.
 */
package cn.ralvitor.ecalendar.module.calendar.view;

import cn.ralvitor.ecalendar.bean.net.calendar.TopicListBean;
import cn.ralvitor.ecalendar.common.component.view.MvpView;

import java.util.List;

public interface TopicView extends MvpView
{
    void showTopics(List<TopicListBean> data, boolean isTop, long nexOffset, boolean reload);

    void showEmpty();
}
