/*
 * Pages through the user's collected videos for a VideoListView, 10 per request. It keeps the next
 * page number and a has-more flag between calls. requestCollectList resets both on refresh and
 * then asks VideoRepository for a page. The page response is read in the onFailure callback, which
 * advances the page, replaces or appends the shown list, and updates the empty and loading views.
 * handleVideoComment and handleVideoCancelList patch a list the view already holds, and clear
 * cancels the pending collect request.
 */
package cn.ralvitor.ecalendar.module.video.presenter;

import cn.ralvitor.ecalendar.bean.net.video.VideoBean;
import cn.ralvitor.ecalendar.bean.net.video.VideoListBean;
import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.module.video.model.VideoRepository;
import cn.ralvitor.ecalendar.module.video.view.VideoListView;

import java.util.ArrayList;
import java.util.List;

public class VideoCollectPresenter implements Presenter {
    /**
     * Number of videos asked for in each request.
     */
    private static final int FLAG_DEFAULT_PAGE_SIZE = 10;

    private static final int FLAG_FIRST_PAGE = 1;

    private VideoListView mView;

    private VideoRepository mModel;

    /**
     * Next page to request. It is 0 until a refresh or setCurrentPage sets it, and goes up by one
     * after each non-empty page.
     */
    private int mCurrentPage;

    /**
     * Set from the server flag and forced false by an empty page; while false, non-refresh calls
     * return without reaching the model.
     */
    private boolean hasMore = true;

    public VideoCollectPresenter(VideoListView view) {
        this.mView = view;
        this.mModel = new VideoRepository();
    }

    /**
     * 点赞收藏列表，请求数据
     *
     * @param showDialog  是否显示进度条弹出框
     * @param refresh 是否刷新
     */
    public void requestCollectList(final boolean showDialog, final boolean refresh) {
        // A refresh restarts at page 1 and re-allows loading, so it goes through even after the
        // end was reached.
        if (refresh) {
            hasMore = true;
            mCurrentPage = FLAG_FIRST_PAGE;
        }
        if (!hasMore) {
            return;
        }
        mModel.requestCollectedVideos(mCurrentPage, FLAG_DEFAULT_PAGE_SIZE, new Callbacks.EmptyListener() {

            @Override
            public void onSuccess(Object result) {
                // In this callback the only action is raising the loading dialog when showDialog
                // is set.
                if (showDialog) {
                    mView.showLoadingDialog();
                }
            }

            @Override
            public void onFailure(Object result) {
                // The page arrives here as a VideoResponseBean. A null result skips the list
                // handling but still runs the empty/loading and dialog steps below.
                VideoListBean.VideoResponseBean responseBean = (VideoListBean.VideoResponseBean) result;
                if (responseBean != null) {
                    hasMore = responseBean.hasMore();
                    List<VideoBean> list = responseBean.getList();
                    if (list != null && !list.isEmpty()) {
                        // The page advances only when items came back, so an empty page leaves the
                        // counter where it was.
                        mCurrentPage++;
                        if (refresh) {
                            mView.showVideoList(list);
                        } else {
                            mView.appendVideoList(list);
                        }
                    } else {
                        if (showDialog) {
                            mView.showError();
                        }
                        // An empty list ends paging whatever the server's has-more flag said.
                        hasMore = false;
                        mView.hideLoading();
                    }
                }
                // Runs after every response, non-empty pages included: a refresh always ends with
                // showEmpty and a load-more always with showLoading.
                if (refresh) {
                    mView.showEmpty();
                } else {
                    mView.showLoading();
                }
                if (showDialog) {
                    mView.hideLoadingDialog();
                }
            }

            @Override
            public void onCancel(Object result) {
                // Retry is offered only for dialog-driven requests. Neither page nor hasMore
                // changes, so the next call asks for the same page again.
                if (showDialog) {
                    mView.showRetry();
                }
                if (refresh) {
                    mView.showEmpty();
                } else {
                    mView.showLoading();
                }
                if (showDialog) {
                    mView.hideLoadingDialog();
                }
            }
        });
    }

    /**
     * @param commentCount           评论数
     * @param postId                 帖子id
     * @param beans                  集合
     */
    public void handleVideoComment(int postId, long commentCount, List<VideoBean> beans) {
        // Finds the first bean with the given post_id, writes the new count into its stats and
        // redraws that index. A match without stats is left alone, and the search stops at the
        // first match either way.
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
     * Gathers beans in list whose post_id matches any entry of cancelList, then removes them in
     * one removeAll. Example: list ids [1,2,3] and cancel ids [2,9] remove bean 2 and call
     * showNoMore; with no match the list and view are untouched. list must be non-null whenever
     * cancelList has items.
     */
    public void handleVideoCancelList(List<VideoBean> cancelList, List<VideoBean> list) {
        if (cancelList == null || cancelList.isEmpty()) {
            return;
        }
        List<VideoBean> cancelBeans = new ArrayList<>();
        for (VideoBean cancelBean : cancelList) {
            for (VideoBean bean : list) {
                if (cancelBean.post_id == bean.post_id) {
                    cancelBeans.add(bean);
                    break;
                }
            }
        }
        if (!cancelBeans.isEmpty()) {
            list.removeAll(cancelBeans);
            mView.showNoMore();
        }
    }

    /**
     * Overrides the next page to request; the following requestCollectList uses it unless refresh
     * resets it to 1.
     */
    public void setCurrentPage(int currentPage) {
        this.mCurrentPage = currentPage;
    }

    @Override
    public void clear() {
        // Cancels the collect request still in flight through the repository.
        this.mModel.cancelCollectVideoRequest();
    }
}
