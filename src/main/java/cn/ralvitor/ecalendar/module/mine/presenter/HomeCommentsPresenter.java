/*
 * Loads a paged list of one user's comments and hands each page to a CommentView, which either
 * replaces the list or appends to it. It keeps a time cursor and a more-pages flag that each
 * response overwrites and a refresh resets. clear cancels the comment request.
 */
package cn.ralvitor.ecalendar.module.mine.presenter;

import cn.ralvitor.ecalendar.bean.net.mine.CommentBean;
import cn.ralvitor.ecalendar.bean.net.mine.HomeCommentsBean;
import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.module.mine.request.UserSocialRequest;
import cn.ralvitor.ecalendar.module.mine.view.CommentView;

import java.util.List;

public class HomeCommentsPresenter implements Presenter {
    private CommentView mView;
    private UserSocialRequest mModel;

    /**
     * Holds the last non-empty key passed to setUserKey. An empty key keeps the previous value,
     * which is null until a valid key has been given.
     */
    private String mUserKey;
    private long mTimestamp;
    private boolean hasMore;

    public HomeCommentsPresenter(CommentView view) {
        this.mView = view;
        mModel = new UserSocialRequest();
    }

    /**
     * The refresh runs even when userKey is empty, using whatever key was stored earlier.
     */
    public void setUserKey(String userKey) {
        if (!StringUtils.isEmptyOrNull(userKey)){
            this.mUserKey = userKey;
        }
        requestList(true, true);
    }

    public void requestList(final boolean refresh, final boolean showLoading) {
        if (refresh) {
            // Same first-page cursor as the follow list: Integer.MAX_VALUE ms past the current
            // time.
            mTimestamp = System.currentTimeMillis() + Integer.MAX_VALUE;
            hasMore = true;
        }

        // hasMore starts false, so a load-more call made before any refresh stops here without
        // sending a request.
        if (!hasMore) {
            mView.finishCommentLoadMore();
            return;
        }
        mModel.getCommentList(mUserKey, mTimestamp, new Callbacks.EmptyListener() {

            @Override
            public void onSuccess(Object result) {
                if (showLoading)
                    mView.hideCommentLoading();
            }

            @Override
            public void onFailure(Object result) {
                HomeCommentsBean.CommentListBean data = (HomeCommentsBean.CommentListBean) result;
                if (data != null) {
                    // The next page starts from the start_time in this response.
                    mTimestamp = data.start_time;
                    hasMore = data.has_more;

                    List<CommentBean> comments = data.list;
                    if (comments != null && !comments.isEmpty()) {
                        if (refresh) {
                            mView.showComments(comments);
                        } else {
                            mView.appendComments(comments);
                        }
                    } else {
                        if (refresh) {
                            mView.showCommentError();
                        } else {
                            mView.showEmptyState();
                        }
                    }

                    // When the server reports no more pages, the empty state is shown too, even
                    // after a page with items.
                    if (!hasMore) {
                        mView.showEmptyState();
                    }
                }

                if (!refresh)
                    mView.finishCommentLoadMore();
            }

            @Override
            public void onCancel(Object error) {
                // On error, a refresh hides the refresh indicator and a load-more ends loading.
                // The cursor and flag stay as they were, and the error is toasted if it is a
                // String or shown as a network message otherwise.
                if (refresh)
                    mView.hideCommentRefresh();
                else
                    mView.finishCommentLoadMore();

                if (error instanceof String) {
                    mView.showToast((String) error);
                } else {
                    mView.showNetException();
                }
            }
        });
    }



    @Override
    public void clear() {
        mModel.cancelCommentList();
    }
}
