package cn.ralvitor.ecalendar.module.video.view;

import cn.ralvitor.ecalendar.bean.net.CommentBean;
import cn.ralvitor.ecalendar.bean.net.video.VideoBean;

import java.util.List;

/**
 * What VideoFeedPresenter asks of the full-screen video list: the list and its states, praise,
 * comment and share results.
 */
public interface VideoFeedView {
    void showVideoList(List<VideoBean> list);

    void showEmpty();

    void showNoMore();

    void hideLoading();

    void showNetException();

    void showInvalidItemId();

    void showToast(String msg);

    void goToLogin();

    void showPraised();

    void showUnpraised();

    void showFirstPraiseGuide();

    void updatePraiseView();

    void updateCommentCount();

    void showNewComment(CommentBean parent, CommentBean comment, CommentBean reply);

    void showShareSuccess();

    void showShareFailure();

    void showShareResult();

    void notifyAdRemoved();
}
