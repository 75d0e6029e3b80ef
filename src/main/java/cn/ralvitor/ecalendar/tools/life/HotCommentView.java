/*
 * Builds the hot-comment block for a post. renderComments inflates one CommentViewHolder per bean
 * into a vertical container and hides the whole block when the list is empty. A tap on an item
 * opens LifePublishActivity to reply, or the login screen when signed out. The "more" icon opens a
 * report/delete popup, and the praise area toggles a like. Report, delete and praise go through
 * CommentActionManager, whose callbacks arrive on a worker thread and are forwarded to a
 * main-looper Handler that shows toasts and re-renders. The click listeners, the callbacks and the
 * Handler all share the comments list and address items by their index in it.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.ralvitor.ecalendar.bean.net.CommentBean;
import cn.ralvitor.ecalendar.common.CommentMenuPopup;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.event.ShareSlot;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.mine.ui.LoginTransActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.account.AccountUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

/**
 * Hot comment display view - Shows the hot comments
 * in the post detail page.
 * <p>
 * Features:
 * - Each item opens the reply page on tap, long press goes to a callback
 * - "See all" button to navigate to the full comment list
 */
public class HotCommentView {

    private Activity activity;
    private LinearLayout commentContainer;
    private RelativeLayout seeAllView;
    /**
     * setComments replaces this with the caller's own list, and deletions remove entries from that
     * list in place.
     */
    private ArrayList<CommentBean> comments = new ArrayList<>();
    private long postId;
    /**
     * Only values above 0 make the reply and "see all" screens start for a result; the default -1
     * uses a plain startActivity.
     */
    private int requestCode = -1;
    private boolean showFishpool = false;
    private String shareLink = "";
    private String userKey;

    /**
     * Created on the first "more" click and reused for every later item.
     */
    private CommentMenuPopup commentMenu;

    /**
     * Handler message codes: show a toast, drop a deleted comment, and re-render.
     */
    private final int msgToast = 6;
    private final int msgDeleted = 8;
    private final int msgRefresh = 10;

    // Comment actions delegated to CommentActionManager
    private CommentActionManager commentManager;

    private View rootView;

    // Listeners
    private ActionListener actionListener;
    private LongClickCallback longClickListener;
    /**
     * Forwards each holder's reply-deleted report, with its position and count, to the action
     * listener's onItemAction.
     */
    private CommentViewHolder.DeleteListener itemActionHandler =
            new CommentViewHolder.DeleteListener() {
                @Override
                public void onReplyDeleted(int position, int count) {
                    if (actionListener != null) {
                        actionListener.onItemAction(position, count);
                    }
                }
            };

    private View.OnClickListener replyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Login is required before replying; otherwise the item index that renderComments
            // stored as the view's tag picks the comment.
            if (!AccountUtils.isLoggedIn(activity)) {
                LoginTransActivity.start(activity, activity.getResources().getString(R.string.please_login));
            } else {
                int position = (int) v.getTag();
                // Skips a tag left from an earlier render when the list has since shrunk.
                if (position >= 0 && position < comments.size()) {
                    CommentBean comment = comments.get(position);

                    Intent intent = new Intent(activity,
                            LifePublishActivity.class);
                    intent.putExtra("flag", 3);
                    intent.putExtra("Show_Fishpool", showFishpool);
                    intent.putExtra("post_id", postId + "");
                    // The same comment id is sent as both the replied-to comment and the base
                    // comment.
                    intent.putExtra("reply_to_comment_id", comment.id + "");
                    intent.putExtra("reply_to_nick", comment.user_nick);
                    intent.putExtra("base_comment_id", comment.id + "");
                    // The host activity receives onActivityResult only when a positive request
                    // code was set.
                    if (requestCode > 0) {
                        activity.startActivityForResult(intent, requestCode);
                    } else {
                        activity.startActivity(intent);
                    }
                }
            }
        }
    };

    /**
     * Handles the "more" icon and the praise area of each item, and both carry the item index in
     * their tag. Any failure, such as a bad tag or an index past the end of the list, is caught
     * and logged.
     */
    public View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int i = v.getId();
                if (i == R.id.imageView_more) {

                    int position = Integer.valueOf(v.getTag()
                            .toString());

                    // The popup is built once, and its item listener uses the position given to
                    // onItemClick rather than the one read here, so reusing it for other items
                    // works.
                    if (commentMenu == null) {
                        commentMenu = new CommentMenuPopup(
                                activity,
                                new CommentMenuPopup.CommentMenuListener() {

                                    @Override
                                    public void onItemClick(final int position, final int type) {
                                        // Type 0 reports the comment right away; type 1 asks for
                                        // confirmation and deletes only when the delete button is
                                        // pressed.
                                        if (type == 0) {
                                            reportComment(comments.get(position).id + "");
                                        } else if (type == 1) {
                                            NoticeDialog2 dialog = new NoticeDialog2(activity);
                                            dialog.setMessageRes(R.string.delete_my_comment_notice);
                                            dialog.setFirstButton(R.string.btn_delete, new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    deleteThread(comments.get(position).id, position);
                                                }
                                            });
                                            dialog.setSecondButton(R.string.btn_cancel, null);
                                            dialog.show();
                                        }

                                    }
                                });
                    }
                    // Delete is offered only when is_my_commont equals 1 for the chosen comment.
                    commentMenu.setMyComment(comments.get(position).is_my_commont == 1);
                    commentMenu.show(v, position);

                } else if (i == R.id.ll_zan) {
                    int position = Integer.valueOf(v.getTag()
                            .toString());
                    togglePraise(position);
                }
            } catch (Exception e1) {
                ThrowableExtension.printStackTrace(e1);
            }
        }
    };

    /**
     * Bound to the main looper so toasts and view rebuilds triggered from worker-thread callbacks
     * run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgToast:
                    try {
                        // msg.obj must hold a String; a wrong type is caught and logged.
                        String str = (String) msg.obj;
                        CalendarUtils.showToast(activity, str);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    break;
                case msgDeleted:
                    // Removes the comment whose id matches the deleted one, wherever it now sits.
                    for (int i = 0; i < comments.size(); i++) {
                        if (comments.get(i).id == msg.arg1) {
                            comments.remove(i);
                            break;
                        }
                    }
                    // Re-renders even when no matching id was found, then toasts success and posts
                    // a ShareSlot event on the default EventBus.
                    renderComments();
                    CalendarUtils.showToast(activity, R.string.delete_my_thread_success);
                    de.greenrobot.event.EventBus.getDefault().post(new ShareSlot());
                    break;
                case msgRefresh:
                    renderComments();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the views at once, so getView returns a usable root right after construction.
     */
    public HotCommentView(Activity activity) {
        this.activity = activity;
        this.commentManager = CommentActionManager.getInstance();
        initView();
    }

    private void initView() {
        rootView = LayoutInflater.from(activity).inflate(
                R.layout.view_hot_comment_for_post, null);

        commentContainer = (LinearLayout) rootView.findViewById(R.id.ll_comments);
        seeAllView = (RelativeLayout) rootView.findViewById(R.id.rl_see_all);

        CalendarUtils.setRoundBackground(seeAllView,
                CalendarUtils.dipToPx(activity, 1.0f),
                activity.getResources().getColor(R.color.color_EAEAEA),
                activity.getResources().getColor(R.color.color_EAEAEA),
                activity.getResources().getColor(R.color.trans),
                activity.getResources().getColor(R.color.light_grey),
                CalendarUtils.dipToPx(activity, 35.0f));

        // Reads the share settings, user key and request code when clicked, so setters called
        // after construction still apply.
        seeAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activity,
                        LifeDetailsActivity.class);
                intent.putExtra("Show_Fishpool", showFishpool);
                intent.putExtra("share_link", shareLink);
                intent.putExtra("tid", postId + "");
                intent.putExtra("userKey", userKey);
                if (requestCode > 0) {
                    activity.startActivityForResult(intent, requestCode);
                } else {
                    activity.startActivity(intent);
                }

            }
        });
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * Control whether to show the "see all" button
     */
    public void setSeeAllVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        seeAllView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    /**
     * Set share info for "see all" navigation
     */
    public void setShareInfo(boolean showFishpool, String shareLink) {
        this.showFishpool = showFishpool;
        this.shareLink = shareLink;
    }

    /**
     * Bind comment data and refresh view
     */
    public void setComments(ArrayList<CommentBean> comments,
                            long postId) {
        // The list is stored, not copied, so later deletions change the caller's list too.
        this.comments = comments;
        this.postId = postId;
        renderComments();
    }

    /**
     * Rebuilds every item view on each call and reads the listener fields at that time, so later
     * setter calls take effect on the next render.
     */
    private void renderComments() {
        // A null or empty list hides the root and returns early, leaving the previous item views
        // in the container.
        if (comments == null || comments.size() == 0) {
            rootView.setVisibility(View.GONE);
            return;
        }
        rootView.setVisibility(View.VISIBLE);

        // Old item views are removed first so repeated renders don't stack duplicates.
        commentContainer.removeAllViews();
        for (int i = 0; i < comments.size(); i++) {
            CommentBean comment = comments.get(i);

            CommentViewHolder holder = new CommentViewHolder(activity);
            holder.setShowBottomLine(true);
            holder.setUserKey(userKey);
            holder.setDeleteListener(itemActionHandler);
            holder.bind(comment, i, moreClickListener);

            View itemView = holder.getItemView();
            // replyClickListener reads this index back; it stays correct only until the list
            // changes and is rendered again.
            itemView.setTag(i);
            itemView.setOnClickListener(replyClickListener);
            itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if(longClickListener!=null){
                        longClickListener.onCommentLongClick(v);
                    }
                    // Returning true consumes the long press, so the tap listener does not also
                    // fire.
                    return true;
                }
            });
            commentContainer.addView(itemView);
        }

    }

    public void setLongClickListener(LongClickCallback l) {
        this.longClickListener = l;
    }

    /**
     * Set the listener for the "more" and praise clicks of the items
     */
    public void setMoreClickListener(
            View.OnClickListener listener) {
        // Only holders built by later renders receive the new listener.
        this.moreClickListener = listener;
    }

    // ==================== Comment action methods ====================

    private void reportComment(final String id) {
        // The message is handed to the Handler because the callback runs on a pool thread.
        commentManager.reportComment(activity, id,
                new CommentActionManager.ReportCallback() {
                    @Override
                    public void onResult(String message) {
                        Message msg = handler.obtainMessage();
                        msg.what = msgToast;
                        msg.obj = message;
                        handler.sendMessage(msg);
                    }
                });
    }

    private void deleteThread(final int threadId, final int position) {
        commentManager.deleteThread(activity, threadId,
                new CommentActionManager.DeleteCallback() {
                    @Override
                    public void onResult(boolean success) {
                        Message msg = handler.obtainMessage();
                        // On success the id, not the position, goes in arg1 so the Handler can
                        // find the comment wherever it now sits. onDeleted is called right away on
                        // the worker thread, before the Handler removes the item.
                        if (success) {
                            msg.what = msgDeleted;
                            msg.arg1 = threadId;
                            handler.sendMessage(msg);
                            if (actionListener != null) {
                                actionListener.onDeleted(threadId);
                            }
                        } else {
                            msg.what = msgToast;
                            msg.obj = activity.getString(R.string.delete_my_thread_failed);
                            handler.sendMessage(msg);
                        }
                    }
                });
    }

    private void togglePraise(final int position) {
        // The bean is fetched before the request, so the callback updates that object even if the
        // list changes meanwhile.
        final CommentBean commentItem = comments.get(position);
        commentManager.togglePraise(activity, commentItem,
                new CommentActionManager.PraiseCallback() {
                    @Override
                    public void onResult(boolean success, boolean isPraise) {
                        // Example: has_praised 0 and praise_num 4 send a praise; on success
                        // has_praised becomes 1 and praise_num 5, and msgRefresh redraws the
                        // count. These updates and onPraised run on the pool thread, and only the
                        // re-render runs on the main thread.
                        if (success) {
                            if (isPraise) {
                                commentItem.has_praised = 1;
                                commentItem.praise_num++;
                            } else {
                                commentItem.has_praised = 0;
                                commentItem.praise_num--;
                            }
                            // Notify view callback for UI update
                            if (actionListener != null) {
                                actionListener.onPraised(commentItem.id, isPraise);
                            }
                            handler.sendEmptyMessage(msgRefresh);
                        } else {
                            // The failure toast depends on whether a praise or an undo was
                            // requested.
                            if (isPraise) {
                                Message msg = handler.obtainMessage();
                                msg.what = msgToast;
                                msg.obj = activity.getString(R.string.praise_failed);
                                handler.sendMessage(msg);
                            } else {
                                Message msg = handler.obtainMessage();
                                msg.what = msgToast;
                                msg.obj = activity.getString(R.string.unpraise_failed);
                                handler.sendMessage(msg);
                            }
                        }
                    }
                });
    }

    public View getView() {
        return rootView;
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Callback interface for comment actions.
     */
    public interface ActionListener {
        void onDeleted(int deletedCommentId);
        void onPraised(int commentId, boolean isPraised);
        void onItemAction(int position, int type);
    }

    /**
     * Receives the long-pressed item view, whose tag holds its index in the list.
     */
    public interface LongClickCallback{
        void onCommentLongClick(View v);
    }
}
