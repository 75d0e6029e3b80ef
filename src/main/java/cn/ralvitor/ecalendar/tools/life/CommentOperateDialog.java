/*
 * Bottom-anchored, full-width action sheet for one comment, offering delete or report, plus copy
 * and reply. The constructor inflates the layout and binds its views and click handler through
 * ButterKnife, so the fields are ready before setData runs. setData stores the comment, its list
 * position and the current user id, and shows delete for the user's own comment or report
 * otherwise. Each action forwards to the listener when both listener and comment are set, logs a
 * click event, and dismisses the dialog whether or not anything was forwarded.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.bean.net.CommentBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.component.ui.BaseDialog;
import cn.ralvitor.ecalendar.play.R;

/**
 * 评论操作弹窗
 */
public class CommentOperateDialog extends BaseDialog {

    @BindView(R.id.comment_delete_tv)
    TextView commentDeleteTv;
    @BindView(R.id.comment_jubao_tv)
    TextView commentJuBaoTv;
    /**
     * Receives the chosen action. While it is null, every button only dismisses the dialog.
     */
    CommentOperateListener listener;
    CommentBean comment;
    /**
     * Position of the comment in the caller's list, passed back unchanged with deleteComment.
     */
    int position;
    private long currentUserId;

    public CommentOperateDialog(Context context) {
        super(context);
        View contextView = LayoutInflater.from(context).inflate(R.layout.dialog_comment_operate, null);
        // Binding must happen before setData, which changes the visibility of commentDeleteTv and
        // commentJuBaoTv.
        ButterKnife.bind(this, contextView);
        setContentView(contextView);

        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.dialogWindowAnim);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        if (window != null) {
            // Width is read from the display when the window attaches, so the sheet spans the
            // screen width and sits at the bottom edge.
            Display d = window.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = d.getWidth();
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }
    }

    public void setListener(CommentOperateListener listener) {
        this.listener = listener;
    }

    @OnClick({R.id.comment_delete_tv, R.id.comment_jubao_tv, R.id.comment_copy_tv, R.id.comment_repely_tv, R.id.tv_cancel})
    public void onViewClicked(View view) {

        switch (view.getId()) {
            case R.id.comment_delete_tv:
                if (listener != null && comment != null) {
                    listener.deleteComment(comment.id, position);
                    AdEventTracker.trackEvent("click", -3014L, 10, 0, "", "");
                }
                dismiss();
                break;
            case R.id.comment_jubao_tv:
                if (listener != null && comment != null) {
                    // The comment id is passed as text, so id 42 becomes "42".
                    listener.report(comment.id + "");
                    AdEventTracker.trackEvent("click", -3013L, 10, 0, "", "");
                }
                dismiss();
                break;
            case R.id.comment_copy_tv:
                if (listener != null && comment != null) {
                    listener.copyText(comment.content);
                    AdEventTracker.trackEvent("click", -3011L, 10, 0, "", "");
                }
                dismiss();
                break;
            case R.id.comment_repely_tv:
                if (listener != null && comment != null) {
                    // The comment's own id goes in as both the parent and the mention id, with its
                    // author's nickname as the mention and the stored current user id as the
                    // owner.
                    listener.reply(currentUserId, comment.id, comment.user_nick, comment.id);
                    AdEventTracker.trackEvent("click", -3012L, 10, 0, "", "");
                }
                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        // Logs a view event on every show, including when the same instance is shown again.
        AdEventTracker.trackEvent("view", -301L, 10, 0, "", "");
    }

    public void setData(CommentBean comment, int position, long currentUserId) {
        this.comment = comment;
        this.position = position;
        this.currentUserId = currentUserId;
        // Only is_my_commont == 1 counts as the user's own comment. A null comment or any other
        // value hides delete and shows report.
        if (this.comment != null && this.comment.is_my_commont == 1) {
            commentDeleteTv.setVisibility(View.VISIBLE);
            commentJuBaoTv.setVisibility(View.GONE);
        } else {
            commentDeleteTv.setVisibility(View.GONE);
            commentJuBaoTv.setVisibility(View.VISIBLE);
        }
    }

    public interface CommentOperateListener {
        void deleteComment(int commentId, int position);

        void reply(long mOwnerId, int mParentTopicId, String mentionUserName, int mmentionId);

        void copyText(String source);

        void report(String commentId);

    }
}
