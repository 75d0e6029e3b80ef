/*
 * Callbacks for a paged video list screen: replace or append videos, show their count, and show
 * loading, empty, error, retry and end-of-list states.
 */
package cn.ralvitor.ecalendar.module.video.view;

import cn.ralvitor.ecalendar.bean.net.video.VideoBean;
import cn.ralvitor.ecalendar.common.component.view.MvpView;

import java.util.List;

public interface VideoListView extends MvpView {
    void showVideoList(List<VideoBean> videoList);

    void showVideoCount(int count);

    void appendVideoList(List<VideoBean> videoList);

    void showEmpty();

    void showLoading();

    void hideLoading();

    void showError();

    void showRetry();

    void showNoMore();
}
