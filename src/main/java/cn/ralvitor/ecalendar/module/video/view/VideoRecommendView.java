/*
 * Callbacks for a recommended-videos screen: replace or append videos, show their count, show
 * loading, empty, retry and end-of-list states, and signal a finished refresh.
 */
package cn.ralvitor.ecalendar.module.video.view;

import cn.ralvitor.ecalendar.bean.net.video.VideoBean;
import cn.ralvitor.ecalendar.common.component.view.MvpView;

import java.util.List;

public interface VideoRecommendView extends MvpView {
    void showVideoList(List<VideoBean> videoList);

    void appendVideoList(List<VideoBean> videoList);

    void showEmpty();

    void showRetry();

    void showLoading();

    void hideLoading();

    void showNoMore();
    void showVideoCount(int count);

    void onRefreshComplete();
}
