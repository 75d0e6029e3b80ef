package cn.ralvitor.ecalendar.module.mine.view;

import cn.ralvitor.ecalendar.bean.net.mine.AttentionBean;
import cn.ralvitor.ecalendar.common.component.view.MvpView;

import java.util.List;

/**
 * View contract for the attention list. A presenter drives refresh, paging, item refreshes,
 * follow changes, and the empty or error states through it.
 */
public interface AttentionView extends MvpView {
    void hideRefresh();

    void hideLoading();

    void onFollowChanged(boolean isFollow);

    void finishLoadMore();

    void showAttentions(List<AttentionBean> list);

    void appendAttentions(List<AttentionBean> list);

    void refreshItem(int position);

    void showEmpty();

    void showLoadError();
}
