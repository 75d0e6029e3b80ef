/*
 * Drives a full-screen video feed: it pages videos from VideoRepository, loads more as playback
 * nears the end of the list, and applies praise, comment, report and share actions to the shown
 * VideoBean objects. initVideoListData should run before any request, because it sets the source
 * number mVideoFrom, the type string, the starting page and a one-shot item id. Appended pages,
 * count changes and the current position are pushed through VideoEventBus so other screens stay in
 * step. When mVideoFrom is 264, loading goes through the collected-videos request, and beans whose
 * praise is withdrawn are gathered and posted on the greenrobot EventBus. clear cancels list,
 * comment and publish requests.
 */
package cn.ralvitor.ecalendar.module.video.presenter;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.net.CommentBean;
import cn.ralvitor.ecalendar.bean.net.video.VideoBean;
import cn.ralvitor.ecalendar.bean.net.video.VideoCommentResultBean;
import cn.ralvitor.ecalendar.bean.net.video.VideoListBean;
import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.video.model.VideoRepository;
import cn.ralvitor.ecalendar.module.video.component.helper.VideoEventBus;
import cn.ralvitor.ecalendar.module.video.component.model.VideoListHolder;
import cn.ralvitor.ecalendar.module.video.view.VideoFeedView;

import java.util.ArrayList;
import java.util.List;

public class VideoFeedPresenter implements Presenter {
    private static final int FLAG_DEFAULT_PAGE_SIZE = 10;

    private static final int FLAG_FIRST_PAGE = 1;

    /**
     * Threshold of remaining items: when fewer than this many videos lie beyond the playing index,
     * the next page is fetched.
     */
    private static final int FLAG_NEED_REQUEST_SIZE = 4;

    private String mVideoType;

    private String mVideoItemId;

    /**
     * Source number used for event routing, for the 264 checks and for getVideoType. 261 is both
     * the default and the substitute for 0.
     */
    private int mVideoFrom = 261;

    /**
     * Starts at page 1, so a request works even before initVideoListData.
     */
    private int mCurrentPage = FLAG_FIRST_PAGE;

    private boolean hasMore = true;

    /**
     * Beans whose praise was withdrawn while mVideoFrom is 264; handleCurrentPositionSync posts
     * this list and never clears it.
     */
    private List<VideoBean> mCancelCollectList = new ArrayList<>();

    private VideoFeedView mView;

    private VideoRepository mModel;

    public VideoFeedPresenter(VideoFeedView view) {
        this.mView = view;
        this.mModel = new VideoRepository();
    }

    /**
     * @param videoFrom   视频来处
     * @param videoType   视频类型
     * @param videoCount  当前集合里面的数量
     * @param videoItemId videoItemId
     * @param tempVideo   是否是原来的容器
     *
     */
    public void initVideoListData(int videoFrom, String videoType, int videoCount, String videoItemId,
            boolean tempVideo) {
        // 0 becomes 261 and a null or empty type becomes "headline", so later checks never see
        // those values.
        this.mVideoFrom = videoFrom == 0 ? 261 : videoFrom;
        this.mVideoType = StringUtils.isEmptyOrNull(videoType) ? "headline" : videoType;
        this.mVideoItemId = videoItemId;

        // An empty item id only triggers the view callback; setup goes on, and getVideoItemId
        // later sends "".
        if (StringUtils.isEmptyOrNull(mVideoItemId)) {
            mView.showInvalidItemId();
        }
        // 如果是临时数据（原来的容器），第一页从头开始
        if (tempVideo) {
            mCurrentPage = FLAG_FIRST_PAGE;
        } else {
            // Paging continues after the videos the caller already holds. videoCount 25 gives 25 /
            // 10 + 1 = 3, and videoCount 0 gives 1.
            mCurrentPage = videoCount / FLAG_DEFAULT_PAGE_SIZE + FLAG_FIRST_PAGE;
        }
        Logger.log("Video type is [" + mVideoType + "], current page is [" + mCurrentPage + "], video from is [" + mVideoFrom + "], item id is [" + mVideoItemId + "]");
    }

    /**
     * @param isNeedRefresh 是否刷新
     * @param isClickMore   是否是点击加载更多
     */
    public void requestVideoList(final boolean isNeedRefresh, final boolean isClickMore) {
        // A refresh restarts at page 1 and re-allows loading.
        if (isNeedRefresh) {
            mCurrentPage = FLAG_FIRST_PAGE;
            hasMore = true;
        }
        // Once paging has ended, isClickMore false shows the no-more state. isClickMore true, as
        // passed by checkCurrentPlayPosition, returns with no view change.
        if (!hasMore && !isClickMore) {
            Logger.log("Video load more end and not silence");
            mView.showNoMore();
            mView.hideLoading();
            return;
        }
        if (!hasMore) {
            Logger.log("Video load more end and is silence, so not load more");
            return;
        }
        // getVideoItemId supplies the item id only once, so only the first request after setup
        // carries it. The type sent is either "today" or "headline".
        mModel.requestVideoList(getRequestVideoType(), getVideoItemId(), mCurrentPage, FLAG_DEFAULT_PAGE_SIZE, new Callbacks.EmptyListener() {

            @Override
            public void onFailure(Object result) {
                // The page response is read in this callback.
                VideoListBean.VideoResponseBean responseBean = (VideoListBean.VideoResponseBean) result;
                if (responseBean != null) {
                    hasMore = responseBean.hasMore();
                    List<VideoBean> list = responseBean.getList();
                    if (list != null && !list.isEmpty()) {
                        mCurrentPage++;
                        // Every non-empty page goes to showVideoList, load-more included, and is
                        // then shared with the already incremented page number.
                        mView.showVideoList(list);
                        handleVideoListAppend(mVideoType, list);
                    } else {
                        // 第一页请求到空数据才需要显示空界面
                        if (mCurrentPage == FLAG_FIRST_PAGE) {
                            mView.showEmpty();
                        }
                        hasMore = false;
                        mView.showNoMore();
                    }
                }
                // Loading is hidden after every response, a null one included.
                mView.hideLoading();
            }

            @Override
            public void onCancel(Object result) {
                // 这里屏蔽今日推荐的请求错误提示
                if (!StringUtils.isEqual(mVideoType, "today")) {
                    if (result instanceof String) {
                        String desc = (String) result;
                        mView.showToast(desc);
                    } else {
                        mView.showNetException();
                    }
                }
                mView.hideLoading();
                // A failed refresh falls back to the repository cache. Because refresh set the
                // page to 1, the increment makes 2, so the next load-more continues after the
                // cached items.
                if (isNeedRefresh) {
                    List<VideoBean> list = mModel.getCachedVideoList();
                    if (list != null && !list.isEmpty()) {
                        mCurrentPage++;
                        mView.showVideoList(list);
                    } else {
                        mView.showEmpty();
                    }
                }
            }
        });
    }

    /**
     * Collected-videos paging used when mVideoFrom is 264. It shares mCurrentPage and hasMore with
     * requestVideoList, has no refresh path, and its onSuccess and onCancel do nothing.
     */
    public void requestCollectList() {
        if (!hasMore) {
            return;
        }
        mModel.requestCollectedVideos(mCurrentPage, FLAG_DEFAULT_PAGE_SIZE, new Callbacks.EmptyListener() {

            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onFailure(Object result) {
                VideoListBean.VideoResponseBean responseBean = (VideoListBean.VideoResponseBean) result;
                if (responseBean != null) {
                    hasMore = responseBean.hasMore();
                    List<VideoBean> list = responseBean.getList();
                    if (list != null && !list.isEmpty()) {
                        mCurrentPage++;
                        mView.showVideoList(list);
                        handleVideoListAppend(mVideoType, list);
                    } else {
                        hasMore = false;
                        mView.showNoMore();
                    }
                }
            }

            @Override
            public void onCancel(Object result) {
            }
        });
    }

    /**
     * 本地记录视频集合
     */
    private void handleVideoListAppend(String videoType, List<VideoBean> beans) {
        // 如果是信息流和点赞数据，则需要同步
        if (StringUtils.isEqual("headline", mVideoType)
                || StringUtils.isEqual("video_collect", mVideoType)) {
            // Publishes the new beans with source, type and the already advanced page number, only
            // for the "headline" and "video_collect" types.
            VideoEventBus.getInstance().appendVideoList(mVideoFrom, videoType, beans, mCurrentPage);
        }
    }

    /**
     * 同步当前的位置，同步到其他界面
     *
     * @param currentPos 当前视频位置
     */
    public void handleCurrentPositionSync(int currentPos) {
        // The position is broadcast only for the three listed types.
        if (StringUtils.isEqual("headline", mVideoType)
                || StringUtils.isEqual("video_collect", mVideoType)
                || StringUtils.isEqual("rec_tab", mVideoType)) {
            VideoEventBus.getInstance().sendCurrentPosition(mVideoFrom, mVideoType, currentPos);
        }

        // 当取消收藏个数大于0才需要同步
        if (mVideoFrom == 264) {
            if (!mCancelCollectList.isEmpty()) {
                Logger.log("collect video list cancel is not empty, so send event!");
                // Posts the accumulated cancel list, wrapped in VideoListHolder, on every sync
                // while it is non-empty.
                de.greenrobot.event.EventBus.getDefault().post(new VideoListHolder(mCancelCollectList));
            }
        }
    }

    /**
     * 检测当前播放的位置，判断集合中剩余的个数，如果小于一个特定的数就加载更多
     *
     * @param totalCount   总数
     * @param currentIndex 当前播放位置的下标
     */
    public void checkCurrentPlayPosition(int totalCount, int currentIndex) {
        // Example: with totalCount 10, index 7 leaves 3, which is below 4, so more are loaded;
        // index 6 leaves 4 and nothing happens.
        if (totalCount - currentIndex < FLAG_NEED_REQUEST_SIZE) {
            Logger.log("Check position, need to load more video list");
            if (mVideoFrom == 264) {
                // 加载收藏列表
                requestCollectList();
            } else {
                // isClickMore true makes this call return silently once paging has ended.
                requestVideoList(false, true);
            }
        }
    }

    /**
     * 分享成功和失败处理
     *
     * @param bean        当前的视频数据
     * @param status      状态，true为分享成功，false为失败
     * @param isCollecter 分享的方式，是否为收藏
     */
    public void handleVideoShareEvent(VideoBean bean, boolean status, boolean isCollecter) {
        // A failed share shows the failure and then opens login. On success, isCollecter chooses
        // between two success views.
        if (!status) {
            mView.showShareFailure();
            mView.goToLogin();
        } else {
            if (isCollecter) {
                mView.showShareSuccess();
            } else {
                mView.showShareResult();
            }
        }
    }

    /**
     * 举报视频
     */
    public void handleJuBaoVideo(VideoBean bean) {
        // Reports by post id; in both callbacks only a String result is shown, as a toast.
        mModel.reportVideo(String.valueOf(bean.post_id), new Callbacks.EmptyListener() {

            @Override
            public void onFailure(Object result) {
                if (result instanceof String) {
                    mView.showToast((String) result);
                }
            }

            @Override
            public void onCancel(Object result) {
                if (result instanceof String) {
                    mView.showToast((String) result);
                }
            }
        });
    }

    /**
     * 视频评论
     *
     * @param videoBean       当前选择的视频数据
     * @param content         评论内容
     * @param commentBaseBean 基准评论信息，第一层
     * @param replyBean       需要回复的信息，第二层，可能为空
     */
    public void handleVideoComment(final VideoBean videoBean, final String content, final CommentBean commentBaseBean, final CommentBean replyBean) {
        if (videoBean == null) {
            return;
        }
        // 评论信息，会在回调时判断是否是评论还是回复
        String replyId = commentBaseBean == null ? "" : String.valueOf(commentBaseBean.id);
        // 回复的评论id，可能是第二层的，也可能是第一层的，如果回复为空说明是回复的第一层直接的评论
        String replyToCommentsId = replyBean == null ? replyId : String.valueOf(replyBean.id);
        // Example: base 5 with no reply sends "5","5"; base 5 with reply 8 sends "5","8"; no base
        // and no reply sends "","".
        mModel.publishComment(content, String.valueOf(videoBean.post_id), replyId, replyToCommentsId, new Callbacks.EmptyListener() {

            @Override
            public void onFailure(Object result) {
                // The publish result arrives here, and its data must be present for the local
                // comment to be built.
                VideoCommentResultBean resultBean = (VideoCommentResultBean) result;
                if (resultBean != null && resultBean.data != null) {
                    // Builds the new comment locally from the signed-in user's profile and the
                    // server's comment_id, and marks it as the user's own with the value 1.
                    CommentBean commentBean = new CommentBean();
                    commentBean.user_icon = mModel.getSyncManager().getUserLogo();
                    commentBean.user_nick = mModel.getSyncManager().getUserNick();
                    commentBean.userKey = mModel.getSyncManager().getUserKey();
                    commentBean.id = resultBean.data.comment_id;
                    commentBean.content = content;
                    commentBean.is_my_commont = FLAG_FIRST_PAGE;
                    commentBean.post_id = videoBean.post_id;
                    commentBean.vip_status = mModel.getSyncManager().getVipStatus();
                    commentBean.time = CalendarUtils.formatTime(System.currentTimeMillis());
                    // Replying to a reply points reply2comments_id at that reply; replying to a
                    // top comment points it at the top comment. Either way the top comment's
                    // sub-list count goes up when one is given.
                    if (replyBean != null) {
                        commentBean.reply2comments_id = replyBean.id;
                        commentBean.reply_to_nick = replyBean.user_nick;
                        if (commentBaseBean != null) {
                            commentBaseBean.subListCount++;
                        }
                    } else {
                        // 评论的是第一层数据
                        if (commentBaseBean != null) {
                            commentBean.reply2comments_id = commentBaseBean.id;
                            commentBean.reply_to_nick = commentBaseBean.user_nick;
                            commentBaseBean.subListCount++;
                        }
                    }
                    // showNewComment gets (base, reply, new) for a second-level reply, (base, new,
                    // null) for a reply to a top comment, and (new, null, null) for a new
                    // top-level comment.
                    if (replyBean != null) {
                        mView.showNewComment(commentBaseBean, replyBean, commentBean);
                    } else if (commentBaseBean != null) {
                        mView.showNewComment(commentBaseBean, commentBean, null);
                    } else {
                        mView.showNewComment(commentBean, null, null);
                    }
                }
            }

            @Override
            public void onCancel(Object result) {
                if (result instanceof String) {
                    String desc = (String) result;
                    mView.showToast(desc);
                } else {
                    mView.showNetException();
                }
            }
        });
    }

    /**
     * 视频点赞事件的处理
     *
     * @param bean 列表数据
     */
    public void handleVideoPraise(VideoBean bean) {
        if (bean != null && bean.stats != null) {
            // Praise is toggled locally first. The server call carries no listener, so the view
            // updates at once and server failures are not reported back.
            if (bean.stats.hasPraised()) {
                // 如果当前视频已经点过赞，则取消
                bean.stats.has_praise = 0;
                bean.stats.praise = bean.stats.praise - 1;

                mModel.praiseVideo(String.valueOf(bean.post_id), false, null);
                mView.showUnpraised();
                // 删除收藏
                handleCollectVideoStatus(bean, true);
            } else {
                // 如果当前视频没点过赞，则赞
                bean.stats.has_praise = 1;
                bean.stats.praise = bean.stats.praise + 1;

                mModel.praiseVideo(String.valueOf(bean.post_id), true, null);
                mView.showPraised();
                // The first-praise guide shows once, because the model flag is cleared right
                // after.
                if (mModel.isFirstVideoPraise()) {
                    mView.showFirstPraiseGuide();
                    mModel.clearFirstVideoPraise();
                }
                // 添加收藏
                handleCollectVideoStatus(bean, false);
            }
            // Keeps the count from going negative, for example when withdrawing from 0.
            if (bean.stats.praise < 0) {
                bean.stats.praise = 0;
            }
            mView.updatePraiseView();

            // 本地记录点赞 并 发送到其他界面
            VideoEventBus.getInstance().sendPraiseChange(mVideoFrom, mVideoType, bean.post_id, bean.stats.has_praise, bean.stats.praise);
        }
    }

    /**
     * 在取消收藏列表中添加或者删除一个视频
     *
     * @param bean         视频数据类
     * @param removeOrDrop 是添加还是删除，true为添加，false为删除
     */
    private void handleCollectVideoStatus(VideoBean bean, boolean removeOrDrop) {
        // Tracking applies only when mVideoFrom is 264. Withdrawing a praise adds the bean, and
        // praising again removes the last bean found with the same post_id.
        if (mVideoFrom == 264) {
            if (removeOrDrop) {
                Logger.log("handle collect video status, add a video collect");
                mCancelCollectList.add(bean);
            } else {
                // 从取消收藏列表中移除
                VideoBean oldVideo = null;
                for (VideoBean videoBean : mCancelCollectList) {
                    if (bean.post_id == videoBean.post_id) {
                        oldVideo = videoBean;
                    }
                }
                if (oldVideo != null) {
                    Logger.log("handle collect video status, remove a video collect");
                    mCancelCollectList.remove(oldVideo);
                }
            }
        }
    }

    /**
     * 处理双击点赞的情况
     */
    public void handleVideoDoublePraise(VideoBean bean) {
        if (bean != null && bean.stats != null) {
            // A double tap only adds praise; an already praised video is left as is.
            if (bean.stats.hasPraised()) {
                return;
            }
            handleVideoPraise(bean);
        }
    }

    /**
     * 处理评论成功的情况
     */
    public void handleVideoCommentSuccess(VideoBean bean) {
        if (bean != null && bean.stats != null) {
            // Raises the count by one, redraws, and broadcasts the new total.
            bean.stats.comment = bean.stats.comment + 1;
            mView.updateCommentCount();
            VideoEventBus.getInstance().sendCommentChange(mVideoFrom, mVideoType, bean.post_id, bean.stats.comment);
        }
    }

    public void handleVideoCommentDeleteOnce(VideoBean bean) {
        if (bean != null && bean.stats != null) {
            // The count is lowered by one and clamped at zero before the broadcast.
            bean.stats.comment = bean.stats.comment - 1;
            if (bean.stats.comment < 0) {
                bean.stats.comment = 0;
            }
            mView.updateCommentCount();
            VideoEventBus.getInstance().sendCommentChange(mVideoFrom, mVideoType, bean.post_id, bean.stats.comment);
        }
    }

    public void handleRemoveAd(List<VideoBean> list) {
        // 删除广告
        VideoListBean.filterAdData(list, "headline");
        mView.notifyAdRemoved();
    }

    /**
     * Maps the source number to a type number: 257 to 1, 258–260 to 3, 261–263 to 2, 264 to 4, 265
     * to 6, and any other value unchanged; the default 261 gives 2.
     */
    public int getVideoType() {
        switch (mVideoFrom) {
            case 257:
                return 1;
            case 258:
            case 259:
            case 260:
                return 3;
            case 261:
            case 262:
            case 263:
                return 2;
            case 264:
                return 4;
            case 265:
                return 6;
            default:
                return mVideoFrom;
        }
    }

    @Override
    public void clear() {
        // Cancels all three kinds of request this presenter can start.
        this.mModel.cancelVideoListRequest();
        this.mModel.cancelVideoCommentRequest();
        this.mModel.cancelPublishCommentRequest();
    }

    private String getRequestVideoType() {
        // Every type other than "today", "video_collect" and "rec_tab" included, is requested as
        // "headline".
        if (StringUtils.isEqual("today", mVideoType)) {
            return "today";
        } else {
            return "headline";
        }
    }

    private String getVideoItemId() {
        // Returns the stored item id and clears it, so only one request uses it; after that "" is
        // returned.
        if (!StringUtils.isEmptyOrNull(mVideoItemId)) {
            String temp = mVideoItemId;
            mVideoItemId = "";
            return temp;
        }
        return "";
    }
}
