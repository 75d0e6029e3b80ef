/*
 * Backs a list of comments. getView reuses CommentViewHolder rows built from the adapter's
 * settings and binds each CommentBean together with a shared click listener for the row's more
 * icon and praise area. Report, delete and praise requests go through the CommentActionManager
 * singleton. Their callbacks post Messages to the handler, so toasts, list removal and refreshes
 * run on the handler's thread. Results reach an optional AdapterListener. Setters such as
 * setUserKey and setRequestCode must be called before rows are first created, because only new
 * holders receive them.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ralvitor.ecalendar.bean.net.CommentBean;
import cn.ralvitor.ecalendar.event.ShareSlot;
import cn.ralvitor.ecalendar.common.CommentMenuPopup;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CommentListAdapter extends BaseAdapter {

    /**
     * The displayed list. setComments swaps in the caller's list by reference and does not notify,
     * so the caller must call notifyDataSetChanged afterwards.
     */
    private ArrayList<CommentBean> comments = new ArrayList<CommentBean>();
    private Activity activity;
    private boolean showBottomLine = false;
    private int parentCommentId = -1;
    /**
     * A positive value makes rows open the details screen with startActivityForResult.
     */
    private int requestCode = 0;
    /**
     * Key of the thread author. Rows and replies whose userKey matches it get the author badge.
     */
    private String userKey = "";
    private CommentActionManager commentManager;
    private CommentMenuPopup commentMenu;
    private AdapterListener listener;

    /**
     * These are the what codes for the handler. msgIdle is accepted but does nothing.
     */
    private final int msgIdle = 5;
    private final int msgToast = 6;
    private final int msgDeleted = 8;
    private final int msgRefresh = 10;

    /**
     * Forwards a reply deleted through a row's long-press menu to AdapterListener.onReplyClicked,
     * with the parent comment id and the reply id.
     */
    private CommentViewHolder.DeleteListener replyCallback = new CommentViewHolder.DeleteListener() {
        @Override
        public void onReplyDeleted(int commentId, int replyId) {
            if (listener != null) {
                listener.onReplyClicked(commentId, replyId);
            }
        }
    };
    /**
     * Receives clicks from the more icon and praise area of every row. The row position is parsed
     * from the view tag that CommentViewHolder sets during bind. Any failure, such as a missing
     * tag, is only printed.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                int id = v.getId();
                if (id == R.id.imageView_more) {
                    final int position = Integer.valueOf(v.getTag().toString());
                    // The popup is built once and reused. Its onItemClick gets back the position
                    // passed to show, so the listener is not tied to one row. which 0 reports the
                    // comment; which 1 asks for confirmation and then deletes it.
                    if (commentMenu == null) {
                        commentMenu = new CommentMenuPopup(activity,
                                new CommentMenuPopup.CommentMenuListener() {
                                    @Override
                                    public void onItemClick(final int p, int which) {
                                        if (which == 0) {
                                            reportComment(comments.get(p).id + "");
                                        } else if (which == 1) {
                                            NoticeDialog2 dialog = new NoticeDialog2(activity);
                                            dialog.setMessageRes(R.string.delete_my_comment_notice);
                                            dialog.setFirstButton(R.string.btn_delete,
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            deleteComment(comments.get(p).id, p);
                                                        }
                                                    });
                                            dialog.setSecondButton(R.string.btn_cancel, null);
                                            dialog.show();
                                        }
                                    }
                                });
                    }
                    // Tells the menu whether this is the user's own comment, which is marked by
                    // is_my_commont == 1.
                    commentMenu.setMyComment(comments.get(position).is_my_commont == 1);
                    commentMenu.show(v, position);
                } else if (id == R.id.ll_zan) {
                    final int position = Integer.valueOf(v.getTag().toString());
                    praiseComment(position);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    };

    /**
     * Created with no Looper argument, so it runs on the thread that constructed the adapter. The
     * manager callbacks only post messages here and never touch the list or views directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgIdle:
                    break;
                case msgToast:
                    try {
                        String content = (String) msg.obj;
                        CalendarUtils.showToast(activity, content);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    break;
                case msgDeleted:
                    // arg1 is the id of the deleted comment; its current position is looked up
                    // because the list may have changed since the request. The listener is
                    // told before removal so it can still read the item's id.
                    int index = -1;
                    for (int i = 0; i < comments.size(); i++) {
                        if (comments.get(i).id == msg.arg1) {
                            index = i;
                            break;
                        }
                    }
                    if (index >= 0) {
                        CommentBean removedItem = comments.get(index);
                        if (listener != null) {
                            listener.onCommentDeleted(index, removedItem.id);
                        }
                        comments.remove(index);
                        notifyDataSetChanged();
                    }
                    // The success toast and the ShareSlot event are sent even when the id is no
                    // longer in the list.
                    CalendarUtils.showToast(activity, R.string.delete_my_thread_success);
                    EventBus.getDefault().post(new ShareSlot());

                    // onListEmpty fires only when this message actually removed the last item.
                    if (index >= 0 && comments.size() == 0 && listener != null) {
                        listener.onListEmpty();
                    }
                    break;
                case msgRefresh:
                    notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Captures the CommentActionManager singleton that is used for report, delete and praise.
     */
    public CommentListAdapter(Activity activity, boolean showBottomLine) {
        this.activity = activity;
        this.showBottomLine = showBottomLine;
        this.commentManager = CommentActionManager.getInstance();
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setComments(ArrayList<CommentBean> comments) {
        this.comments = comments;
    }

    public void setParentCommentId(int parentCommentId) {
        this.parentCommentId = parentCommentId;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the CommentBean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View convertViewUse = null;
        CommentViewHolder holder = null;
        final CommentBean comment = comments.get(position);

        // A new holder is configured from the adapter's current settings. A recycled row reuses
        // its holder from the view tag and keeps the settings it was created with. Only the bound
        // data and the click listener are refreshed on every call, through bind.
        if (convertView == null) {
            holder = new CommentViewHolder(activity);
            holder.setShowBottomLine(showBottomLine);
            holder.setParentCommentId(parentCommentId);
            holder.setRequestCode(requestCode);
            holder.setUserKey(userKey);
            holder.setDeleteListener(replyCallback);
            convertViewUse = holder.getItemView();

            convertViewUse.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
            convertViewUse = convertView;
        }
        holder.bind(comment, position, clickListener);
        return convertViewUse;
    }

    /**
     * Replaces the internal more/praise handler. Rows pick up the new listener on their next
     * getView.
     */
    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * The result string from the manager is shown as a toast through msgToast.
     */
    private void reportComment(String commentId) {
        commentManager.reportComment(activity, commentId, new CommentActionManager.ReportCallback() {
            @Override
            public void onResult(String msg) {
                Message m = handler.obtainMessage();
                m.what = msgToast;
                m.obj = msg;
                handler.sendMessage(m);
            }
        });
    }

    /**
     * On success the comment id travels in arg1, so the handler finds the item by id rather than
     * by the position the user tapped. On failure a localized toast is posted.
     */
    private void deleteComment(int commentId, final int position) {
        commentManager.deleteThread(activity, commentId, new CommentActionManager.DeleteCallback() {
            @Override
            public void onResult(boolean success) {
                Message m = handler.obtainMessage();
                if (success) {
                    m.what = msgDeleted;
                    m.arg1 = commentId;
                    handler.sendMessage(m);
                } else {
                    m.what = msgToast;
                    m.obj = activity.getString(R.string.delete_my_thread_failed);
                    handler.sendMessage(m);
                }
            }
        });
    }

    /**
     * The bean is captured at click time and updated in place. For a comment with praise_num 4, a
     * successful praise sets has_praised 1 and praise_num 5; an unpraise sets 0 and 3. The refresh
     * goes through the handler. On failure, the toast text depends on whether a praise or an
     * unpraise was attempted.
     */
    private void praiseComment(final int position) {
        final CommentBean comment = comments.get(position);

        commentManager.togglePraise(activity, comment, new CommentActionManager.PraiseCallback() {
            @Override
            public void onResult(boolean success, boolean isPraise) {
                if (success) {
                    if (isPraise) {
                        comment.has_praised = 1;
                        comment.praise_num += 1;
                    } else {
                        comment.has_praised = 0;
                        comment.praise_num -= 1;
                    }
                    if (listener != null) {
                        listener.onPraiseChanged(position, comment.id, isPraise);
                    }
                    handler.sendEmptyMessage(msgRefresh);
                } else {
                    if (isPraise) {
                        Message m = handler.obtainMessage();
                        m.what = msgToast;
                        m.obj = activity.getString(R.string.praise_failed);
                        handler.sendMessage(m);
                    } else {
                        Message m = handler.obtainMessage();
                        m.what = msgToast;
                        m.obj = activity.getString(R.string.unpraise_failed);
                        handler.sendMessage(m);
                    }
                }
            }
        });
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the host. onReplyClicked also receives reply deletions from rows.
     */
    public interface AdapterListener {
        void onCommentDeleted(int position, int commentId);

        void onPraiseChanged(int position, int commentId, boolean isPraise);

        void onReplyClicked(int commentId, int replyCommentId);

        void onListEmpty();
    }
}
