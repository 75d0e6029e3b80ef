/*
 * Callbacks a comment screen implements so other code can replace, append or extend comment lists,
 * show a count, report errors and toasts, and size its bottom sheet.
 */
package cn.ralvitor.ecalendar.module.video.view;

import cn.ralvitor.ecalendar.bean.net.CommentBean;

import java.util.List;

public interface CommentView {
    void showCommentList(List<CommentBean> commentList);

    void showCommentCount(int count);

    void appendCommentList(List<CommentBean> commentList);

    void applyDialogHeight();

    android.support.design.widget.BottomSheetBehavior getBottomSheetBehavior();

    void showMoreComments(List<CommentBean> commentList);

    void showError();

    void showToast(String content);

    void showNetworkError();

    void showLoadFailed();
}
