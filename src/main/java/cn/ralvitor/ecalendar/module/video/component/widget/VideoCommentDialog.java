/*
 * Shows a list dialog of actions on one comment and maps the tapped row to a listener call. The
 * comment, position, own-comment flag and listener are set beforehand through setters. The flag is
 * read when show runs, while the listener and comment are read only when a row is tapped.
 */
package cn.ralvitor.ecalendar.module.video.component.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import cn.ralvitor.ecalendar.bean.net.CommentBean;
import cn.ralvitor.ecalendar.play.R;

import java.util.ArrayList;

/**
 * The menu of a video comment: reply, report, and delete for the user's own comment.
 */
public class VideoCommentDialog {
    public interface CommentDialogListener {
        /** Reply to the comment. */
        void onCommentSelected(CommentBean comment);

        /** Report the comment. */
        void onReplyRequested(CommentBean comment);

        /**
         * Position is handed on unchanged from setPosition and is 0 if it was never set.
         */
        void onDeleteRequested(CommentBean comment, int position);
    }

    private final Context context;
    private CommentDialogListener listener;
    private CommentBean comment;
    private int position;
    private boolean myComment;

    public VideoCommentDialog(Context context) {
        this.context = context;
    }

    public void setListener(CommentDialogListener listener) {
        this.listener = listener;
    }

    public void setMyComment(boolean myComment) {
        this.myComment = myComment;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setComment(CommentBean comment) {
        this.comment = comment;
    }

    public void show() {
        // Nothing is shown over an Activity that is already finishing.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // Actions run in step with labels, so the tapped index picks a code. For someone else's
        // comment the labels are [reply, report], and which = 1 gives code 1 and onReplyRequested.
        // For one's own comment which = 2 gives code 2 and onDeleteRequested.
        final ArrayList<Integer> actions = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        actions.add(0);
        labels.add(context.getString(R.string.video_comment_reply));
        actions.add(1);
        labels.add(context.getString(R.string.share_action_report));
        if (myComment) {
            actions.add(2);
            labels.add(context.getString(R.string.share_action_delete));
        }
        new AlertDialog.Builder(context)
                .setItems(labels.toArray(new String[0]), (dialog, which) -> {
                    // With no listener or comment at tap time, the tap just closes the dialog.
                    if (listener == null || comment == null) {
                        return;
                    }
                    switch (actions.get(which)) {
                        case 0:
                            listener.onCommentSelected(comment);
                            break;
                        case 1:
                            listener.onReplyRequested(comment);
                            break;
                        // Default is reached only by code 2, which exists only if myComment was
                        // true when show ran.
                        default:
                            listener.onDeleteRequested(comment, position);
                            break;
                    }
                })
                .show();
    }
}
