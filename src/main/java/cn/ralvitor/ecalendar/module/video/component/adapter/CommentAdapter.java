/*
 * Binds comment beans into a RecyclerView and turns taps on each row into comment actions. A row's
 * click handler either opens one shared options dialog, whose callbacks come back to this adapter,
 * or toggles praise. Delete, reply and praise each wrap a CommentActionManager callback in an
 * RxJava Observable. The Observable subscribes on the io scheduler and delivers its one result on
 * the main thread. There the adapter shows toasts, updates praise fields on the bean in place, and
 * tells the CommentActionListener which position changed or should be removed.
 */
package cn.ralvitor.ecalendar.module.video.component.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.bean.net.CommentBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.component.adapter.ItemViewHolder;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.video.component.widget.VideoCommentDialog;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.CommentActionManager;
import cn.ralvitor.ecalendar.tools.life.CommentViewHolder;
import cn.ralvitor.log.Logger;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CommentAdapter extends BaseRecyclerAdapter<CommentBean> implements VideoCommentDialog.CommentDialogListener {

    /**
     * Held as an Activity so onDeleteRequested can skip its dialog once the screen is finishing;
     * it is also handed to every CommentViewHolder.
     */
    private Activity activity;
    /**
     * Built on the first more-button tap and then reused for every row, which is why the
     * own-comment flag, position and comment are set again before each show.
     */
    private VideoCommentDialog commentDialog;
    /**
     * Optional; every use is null-checked, so actions still run and toasts still appear when it is
     * unset, but no row change is reported.
     */
    private CommentActionListener actionListener;

    public CommentAdapter(Activity context) {

        super(context);
        activity = context;
    }

    public void setActionListener(CommentActionListener listener) {

        this.actionListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The same holder kind is built for every view type; viewType is not consulted.
        CommentViewHolder commentViewHolder = new CommentViewHolder(activity, 256);
        return new CommentItemHolder(commentViewHolder, commentViewHolder.getItemView(), onItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast relies on every holder coming from onCreateViewHolder above.
        bindItemActions((CommentItemHolder) holder, getItems().get(position), position);
    }

    private void bindItemActions(CommentItemHolder holder, final CommentBean comment, final int position) {

        if (holder == null || comment == null) {
            return;
        }

        // The listener captures the position from bind time, so the dialog and praise toggle use
        // that index until the row is bound again.
        holder.card.bind(comment, position, new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // An exception from the dialog or the praise call is logged by message only, so a
                // failing tap does not propagate out of onClick.
                try {
                    int id = view.getId();
                    if (id == R.id.imageView_more) {
                        if (commentDialog == null) {
                            commentDialog = new VideoCommentDialog(context);
                            commentDialog.setListener(CommentAdapter.this);
                        }
                        // Only an is_my_commont value of exactly 1 marks the viewer's own comment;
                        // 0 or any other number counts as someone else's.
                        commentDialog.setMyComment(comment.is_my_commont == 1);
                        commentDialog.setPosition(position);
                        commentDialog.setComment(comment);
                        commentDialog.show();
                    } else if (id == R.id.ll_zan) {
                        togglePraise(position);
                    }
                } catch (Exception e) {
                    Logger.log(e.getMessage());
                }
            }
        });
        holder.card.setItemListener(new CommentViewHolder.ItemListener() {

        });
    }

    @Override
    public void onCommentSelected(CommentBean shortCommentBean) {

        if (actionListener != null) {
            actionListener.onCommentSelected(shortCommentBean);
        }
    }

    @Override
    public void onReplyRequested(CommentBean comment) {

        // The comment id, turned into text, is sent as the content of a report request, and the
        // string the callback returns is shown as a toast.
        sendComment(String.valueOf(comment.id));
    }

    @Override
    public void onDeleteRequested(final CommentBean comment, final int position) {

        // Creating a dialog on a finishing activity is avoided by returning early; the delete
        // request is then never made.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        NoticeDialog2 dialog = new NoticeDialog2(activity);
        dialog.centerMessage();
        dialog.setMessageRes(R.string.delete_my_comment_notice);
        // Only the first button leads to deleteComment; the second is given no listener.
        dialog.setFirstButton(R.string.btn_delete, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                deleteComment(comment.id, position);
            }
        });
        dialog.setSecondButton(R.string.btn_cancel, null);
        dialog.show();
    }

    private void deleteComment(final int commentId, final int position) {

        // The callback's single Boolean is pushed through onNext; subscribeOn(io) runs the request
        // call off the main thread and observeOn(mainThread) lets onNext show toasts and notify
        // the listener on the UI thread.
        Observable.create(new Observable.OnSubscribe<Boolean>() {

            @Override
            public void call(final Subscriber<? super Boolean> observer) {

                CommentActionManager.getInstance().deleteThread(ApplicationManager.appContext, commentId, new CommentActionManager
                        .DeleteCallback() {

                    @Override
                    public void onResult(boolean success) {

                        observer.onNext(success);
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new
                Subscriber<Boolean>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Boolean success) {

                        // On success the adapter only reports the position through onItemRemoved;
                        // the listener is expected to drop the row, while a failure just shows a
                        // toast.
                        if (success) {
                            CalendarUtils.showToast(ApplicationManager.appContext, R.string.delete_my_thread_success);
                            if (actionListener != null) {
                                actionListener.onItemRemoved(position);
                            }
                        } else {
                            CalendarUtils.showToast(ApplicationManager.appContext, R.string.delete_my_thread_failed);
                        }
                    }
                });
    }

    private void sendComment(final String content) {

        Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(final Subscriber<? super String> observer) {

                CommentActionManager.getInstance().reportComment(ApplicationManager.appContext, content, new CommentActionManager
                        .ReportCallback() {

                    @Override
                    public void onResult(String result) {

                        observer.onNext(result);
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new
                Subscriber<String>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String result) {

                        showResult(result);
                    }

                    private void showResult(final String result) {

                        CalendarUtils.showToast(ApplicationManager.appContext, result);
                    }
                });
    }

    private void togglePraise(final int position) {

        // The bean is fetched before the request starts, so the result below updates this same
        // object even if the list changes meanwhile.
        final CommentBean comment = getItems().get(position);
        Observable.create(new Observable.OnSubscribe<PraiseResult>() {

            @Override
            public void call(final Subscriber<? super PraiseResult> observer) {

                CommentActionManager.getInstance().togglePraise(ApplicationManager.appContext, comment, new CommentActionManager
                        .PraiseCallback() {

                    @Override
                    public void onResult(boolean success, boolean praised) {

                        // Both flags from the callback travel together, because the failure toast
                        // below also depends on which state was requested.
                        PraiseResult result = new PraiseResult();
                        result.success = success;
                        result.praised = praised;
                        observer.onNext(result);
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new
                Subscriber<PraiseResult>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(PraiseResult result) {

                        handlePraise(result);
                    }

                    private void handlePraise(PraiseResult result) {

                        // On success the bean follows the new state: praised true sets has_praised
                        // to 1 and turns praise_num 5 into 6, praised false sets 0 and turns 5
                        // into 4; only after that is onItemChanged sent so the row redraws.
                        if (result.success) {
                            if (result.praised) {
                                comment.has_praised = 1;
                                ++comment.praise_num;
                            } else {
                                comment.has_praised = 0;
                                --comment.praise_num;
                            }
                            if (actionListener != null) {
                                actionListener.onItemChanged(position);
                            }
                        } else {
                            // On failure the praised flag picks the message: true means a praise
                            // attempt failed, false means an unpraise attempt failed.
                            if (result.praised) {
                                CalendarUtils.showToast(ApplicationManager.appContext, R.string.praise_failed);
                            } else {
                                CalendarUtils.showToast(ApplicationManager.appContext, R.string.unpraise_failed);
                            }
                        }
                    }
                });
    }

    /**
     * Non-static inner class, so each result holds a reference to its adapter.
     */
    public class PraiseResult {

        public boolean success;
        public boolean praised;
    }

    /**
     * Implemented by the screen that owns the list; positions are those captured when the row was
     * bound.
     */
    public static interface CommentActionListener {

        void onItemChanged(int pos);

        void onCommentSelected(CommentBean shortCommentBean);

        void onItemRemoved(int pos);
    }

    public class CommentItemHolder extends ItemViewHolder {

        CommentViewHolder card;

        public CommentItemHolder(CommentViewHolder card, View itemView, OnItemClickListener
                onItemClickListener) {

            super(itemView, onItemClickListener);
            this.card = card;
            // Rows fill the list's width and wrap their height.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
        }
    }
}
