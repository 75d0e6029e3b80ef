/*
 * Loads pages of comments for one post into a CommentView and merges newly published comments or
 * replies into a list the view holds. setCommentInfo must be called first, because
 * requestCommentList returns without a request while the post id is null or empty. The page number
 * and has-more flag persist between calls and are reset by a refresh. The comment passed to
 * setCommentInfo is pinned to the top of a refreshed page that lacks it, and clear cancels the
 * pending comment request.
 */
package cn.ralvitor.ecalendar.module.video.presenter;

import cn.ralvitor.ecalendar.bean.net.CommentBean;
import cn.ralvitor.ecalendar.bean.net.video.VideoCommentListBean;
import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.module.video.model.VideoRepository;
import cn.ralvitor.ecalendar.module.video.view.CommentView;

import java.util.ArrayList;
import java.util.List;

public class VideoCommentListPresenter implements Presenter {

    private static final int FLAG_FIRST_PAGE = 1;

    /**
     * Next page to request; 0 until the first refresh sets it to 1.
     */
    private int mPage;

    private boolean hasMore = true;

    private CommentView mView;

    private VideoRepository mModel;

    private String mPostId;

    private CommentBean mCommentBaseBean;

    public VideoCommentListPresenter(CommentView view) {
        this.mView = view;
        this.mModel = new VideoRepository();
    }

    /**
     *  请求评论列表，并进行相应的更新
     *
     * @param refresh 是否是刷新
     */
    public void requestCommentList(final boolean refresh) {
        if (refresh) {
            mPage = FLAG_FIRST_PAGE;
            hasMore = true;
        }
        if (!hasMore) {
            return;
        }
        // Without a post id there is nothing to query, so the call ends quietly after any refresh
        // reset above.
        if (StringUtils.isEmptyOrNull(mPostId)) {
            return;
        }
        mModel.requestVideoComments(mPostId, mPage, new Callbacks.EmptyListener() {

            @Override
            public void onFailure(Object result) {
                // The comment page is delivered to this callback as a VideoCommentListBean.
                VideoCommentListBean responseBean = (VideoCommentListBean) result;
                if (responseBean != null) {
                    // Compares the page just requested with getTotal before mPage advances. For
                    // example, with total 3, page 3 gives false and page 2 gives true.
                    hasMore = mPage < responseBean.getTotal();
                    List<CommentBean> list = responseBean.getData();
                    if (list != null && !list.isEmpty()) {
                        mPage++;
                        if (refresh) {
                            if (mCommentBaseBean != null) {
                                // 如果列表中的没有点击的评论，则需要插入进去
                                boolean hasClickComment = false;
                                // Every entry is compared by id, and the scan continues past a
                                // match. When no entry matches, the pinned comment is inserted at
                                // index 0 of the list handed to showCommentList.
                                for (CommentBean commentBean : list) {
                                    if (mCommentBaseBean.id == commentBean.id) {
                                        hasClickComment = true;
                                    }
                                }
                                if (!hasClickComment) {
                                    list.add(0, mCommentBaseBean);
                                }
                            }
                            mView.showCommentList(list);
                        } else {
                            mView.appendCommentList(list);
                        }
                    } else {
                        // An empty refresh is shown as an error, and an empty load-more only
                        // adjusts the dialog height. hasMore stays as computed from getTotal.
                        if (refresh) {
                            mView.showError();
                        } else {
                            mView.applyDialogHeight();
                        }
                    }
                    // Runs whenever paging ended, after non-empty pages too, so with an empty
                    // load-more the height is applied twice.
                    if (!hasMore) {
                        mView.applyDialogHeight();
                    }
                }
            }

            @Override
            public void onCancel(Object result) {
                // A String result is shown as a toast; any other result, null included, is
                // reported as a network error.
                if (result instanceof String) {
                    String desc = (String) result;
                    mView.showToast(desc);
                } else {
                    mView.showNetworkError();
                }
            }
        });
    }

    /**
     * Stores the post id and the optional pinned comment that the next requestCommentList uses;
     * either may be replaced between calls.
     */
    public void setCommentInfo(String postId, CommentBean commentBean) {
        this.mPostId = postId;
        this.mCommentBaseBean = commentBean;
    }

    /**
     * When replay is set, the reply goes into the subList of each comment whose id equals
     * newComment.id. replay2comments is inserted at the front if given, otherwise replay is added
     * at the end, and the view redraws that index. When replay is null, newComment goes first and
     * the whole list goes to showMoreComments. A null comments is replaced by a local empty list,
     * so a reply finds no target and a new comment is shown alone without reaching the caller.
     */
    public void handleReplayInsert(CommentBean newComment, CommentBean replay,
            CommentBean replay2comments, List<CommentBean> comments) {
        if (newComment == null) {
            return;
        }
        // 如果当前的数据源为null，则只需要显示评论，不需要显示回复
        if (comments == null) {
            comments = new ArrayList<>();
        }
        // 如果当前回复信息不为空，则更新回复
        if (replay != null) {
            // 更新到某个评论
            for (int i = 0; i < comments.size(); i++) {
                CommentBean bean = comments.get(i);
                if (newComment.id == bean.id) {
                    if (bean.subList == null) {
                        bean.subList = new ArrayList<>();
                    }
                    if (replay2comments != null) {
                        bean.subList.add(0, replay2comments);
                    } else {
                        bean.subList.add(replay);
                    }
                    mView.showCommentCount(i);
                }
            }
        } else {
            // 插入的回复为评论
            comments.add(0, newComment);
            mView.showMoreComments(comments);
        }
    }

    @Override
    public void clear() {
        // Cancels the comment request still in flight.
        this.mModel.cancelVideoCommentRequest();
    }
}
