/*
 * Callbacks a presenter uses to drive a comment list: ending refresh, loading and load-more,
 * replacing or appending items, and showing empty or error states.
 */
package cn.ralvitor.ecalendar.module.mine.view;

import cn.ralvitor.ecalendar.bean.net.mine.CommentBean;
import cn.ralvitor.ecalendar.common.component.view.MvpView;

import java.util.List;

public interface CommentView extends MvpView {
    void hideCommentRefresh();

    void hideCommentLoading();

    void finishCommentLoadMore();

    void showComments(List<CommentBean> list);

    void appendComments(List<CommentBean> list);

    void showEmptyState();

    void showCommentError();
}
