/*
 * Requests one page of topics through CalendarTopicModel and routes the outcome to TopicView. A
 * loading dialog shows on start and hides in reset. A non-empty page goes to showTopics with its
 * has_more flag and start_time, while a server message or a network failure also falls back to the
 * empty state.
 */
package cn.ralvitor.ecalendar.module.calendar.presenter;

import cn.ralvitor.ecalendar.bean.net.calendar.CalendarTopicListBean;
import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.module.calendar.model.CalendarTopicModel;
import cn.ralvitor.ecalendar.module.calendar.view.TopicView;

public class CalendarTopicPresenter implements Presenter {

    TopicView mView;
    CalendarTopicModel mModel;

    public CalendarTopicPresenter(TopicView view){
        mView = view;
        mModel = new CalendarTopicModel();
    }

    /**
     * 获取日历话题聚合列表
     * @param uid 时间戳
     */
    public void getTopicList(long uid, final boolean refresh){
        // uid becomes the model's page_start_id, sent as the "timestamp" cursor.
        mModel.loadTopicList(uid,new Callbacks.EmptyListener() {
            @Override
            public void onStart() {
                mView.showLoadingDialog();
            }

            @Override
            public void onSuccess(Object data) {
                if (data != null) {
                    // The model passes bean.data as is, so this cast relies on that data being a
                    // CalendarTopicData.
                    CalendarTopicListBean.CalendarTopicData topicData = (CalendarTopicListBean.CalendarTopicData) data;
                    // An empty page shows the empty state whether or not this call is a refresh.
                    if(topicData !=null && topicData.getList()!=null && topicData.getList().size()>0){
                        // refresh only reaches the view here; it does not change the request.
                        mView.showTopics(topicData.getList(),topicData.isHas_more(),topicData.getStart_time(),refresh);
                    }else {
                        mView.showEmpty();
                    }
                }
            }

            @Override
            public void onMessage(String msg, int status) {
                mView.showToast(msg);
                // This shows the empty state even when loading a later page.
                mView.showEmpty();
            }

            @Override
            public void onFailure(Object tag) {
                mView.showNetException();
                mView.showEmpty();
            }

            @Override
            public void reset() {
                mView.hideLoadingDialog();
            }
        });
    }

    /**
     * Nothing is cancelled here, so a pending topic request can still call back into mView.
     */
    @Override
    public void clear() {}
}
