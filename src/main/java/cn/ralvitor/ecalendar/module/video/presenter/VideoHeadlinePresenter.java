/*
 * Loads the headline video list for a VideoRecommendView, 10 per page. On start it shows a
 * repository cache, and it replaces that cache after each refreshed first page. requestVideoList
 * keeps the page number and has-more flag across calls; refresh resets them, while pullToRefresh
 * only affects which loading views are touched. handleVideoPraise and handleVideoComment write
 * counts received from elsewhere into a list the view holds and redraw the matching row. clear
 * cancels the pending list request.
 */
package cn.ralvitor.ecalendar.module.video.presenter;

import cn.ralvitor.ecalendar.bean.net.video.VideoBean;
import cn.ralvitor.ecalendar.bean.net.video.VideoListBean;
import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.module.video.model.VideoRepository;
import cn.ralvitor.ecalendar.module.video.view.VideoRecommendView;

import java.util.List;

public class VideoHeadlinePresenter implements Presenter {

    private static final int FLAG_DEFAULT_PAGE_SIZE = 10;

    private static final int FLAG_FIRST_PAGE = 1;

    private VideoRecommendView mView;

    private VideoRepository mModel;

    /**
     * Next page to request; 0 until a refresh or setCurrentPage sets it.
     */
    private int mCurrentPage;

    private boolean hasMore = true;

    public VideoHeadlinePresenter(VideoRecommendView view) {
        this.mView = view;
        this.mModel = new VideoRepository();
    }

    /**
     * Shows the cached list with ad entries filtered out and returns true. It returns false when
     * the cache is null or empty.
     */
    public boolean initVideoList() {
        List<VideoBean> list = mModel.getCachedVideoList();
        if (list != null && !list.isEmpty()) {
            VideoListBean.filterAdData(list, "headline");
            mView.showVideoList(list);
            return true;
        }
        return false;
    }

    /**
     * 请求数据
     *
     * @param pullToRefresh 是否是下拉刷新
     * @param refresh       下拉刷新和加载更多字段区分
     */
    public void requestVideoList(final boolean pullToRefresh, final boolean refresh) {
        // A refresh restarts at page 1 and re-allows loading.
        if (refresh) {
            hasMore = true;
            mCurrentPage = FLAG_FIRST_PAGE;
        }
        if (!hasMore) {
            return;
        }
        // Always requests the "headline" type with an empty item id.
        mModel.requestVideoList("headline", "", mCurrentPage, FLAG_DEFAULT_PAGE_SIZE, new Callbacks.EmptyListener() {

            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onFailure(Object result) {
                // The page response is read in this callback.
                VideoListBean.VideoResponseBean responseBean = (VideoListBean.VideoResponseBean) result;
                if (responseBean != null) {
                    hasMore = responseBean.hasMore();
                    List<VideoBean> list = responseBean.getList();
                    if (list != null && !list.isEmpty()) {
                        mCurrentPage++;
                        // Only a refreshed first page is written to the cache; appended pages are
                        // shown but not cached.
                        if (refresh) {
                            mView.showVideoList(list);
                            mModel.cacheVideoList(list);
                        } else {
                            mView.appendVideoList(list);
                        }
                    } else {
                        // An empty page ends paging and shows retry; on pull-to-refresh the
                        // loading view is shown as well.
                        if (pullToRefresh) {
                            mView.showLoading();
                        }
                        hasMore = false;
                        mView.showRetry();
                    }
                }
                // Runs after every response, null included: a refresh completes the refresh
                // indicator, and a load-more hides loading.
                if (refresh) {
                    mView.onRefreshComplete();
                } else {
                    mView.hideLoading();
                }
            }

            @Override
            public void onCancel(Object result) {
                // When both flags are set, onRefreshComplete is called twice.
                if (pullToRefresh) {
                    mView.onRefreshComplete();
                }
                if (refresh) {
                    mView.onRefreshComplete();
                } else {
                    mView.hideLoading();
                }
            }
        });
    }

    public void setCurrentPage(int currentPage) {
        this.mCurrentPage = currentPage;
    }

    /**
     * 更新点赞数和点过赞状态
     *
     * @param hasPraised 是否点过赞
     * @param praiseCount 点赞数
     * @param postId   帖子id
     * @param beans 集合
     */
    public void handleVideoPraise(int postId, int hasPraised, List<VideoBean> beans, long praiseCount) {
        // Finds the first bean with postId, sets its praise flag and count, clamps a negative
        // count to 0, and redraws that index. The search stops at the first match even when it has
        // no stats.
        if (beans == null || beans.isEmpty()) {
            return;
        }
        for (int i = 0; i < beans.size(); i++) {
            if (postId == beans.get(i).post_id) {
                if (beans.get(i).stats != null) {
                    beans.get(i).stats.has_praise = hasPraised;
                    beans.get(i).stats.praise = praiseCount;
                    if (beans.get(i).stats.praise < 0) {
                        beans.get(i).stats.praise = 0;
                    }
                    mView.showVideoCount(i);
                }
                break;
            }
        }
    }

    /**
     * 更新评论数量
     *
     * @param commentCount  评论数
     * @param postId  帖子id
     * @param beans  集合
     */
    public void handleVideoComment(int postId, long commentCount, List<VideoBean> beans) {
        // Same lookup as for praise, but it writes the comment count with no clamp.
        if (beans == null || beans.isEmpty()) {
            return;
        }
        for (int i = 0; i < beans.size(); i++) {
            if (postId == beans.get(i).post_id) {
                if (beans.get(i).stats != null) {
                    beans.get(i).stats.comment = commentCount;
                    mView.showVideoCount(i);
                }
                break;
            }
        }
    }

    /**
     * 删除广告数据
     *
     * @param list 数据源
     */
    public void handleRemoveAd(List<VideoBean> list) {
        // Filters ad entries from list with the "headline" rule and then shows the no-more state.
        VideoListBean.filterAdData(list, "headline");
        mView.showNoMore();
    }

    @Override
    public void clear() {
        this.mModel.cancelVideoListRequest();
    }
}
