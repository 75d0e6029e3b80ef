/*
 * Shows a paged comment list inside a bottom sheet and serves as the CommentView for
 * VideoCommentListPresenter. On first inflation it binds views and builds a CommentAdapter wrapped
 * by a CommentLoadAdapter that draws the loading, failed and no-more footer. It then creates the
 * presenter from the arguments and requests the first page. The presenter answers through
 * showCommentList, appendCommentList, showLoadFailed and the other callbacks, while row taps, the
 * comment_show_txt button and removals are reported to the host through OnCommentActionListener.
 * Because the RecyclerView holds the wrapping adapter, all row notifications go to widgetAdapter,
 * using positions in the inner adapter's list.
 */
package cn.ralvitor.ecalendar.module.video.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.net.CommentBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.component.ui.BottomSheetFragment;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.video.component.adapter.CommentAdapter;
import cn.ralvitor.ecalendar.module.video.component.widget.recycler.loadmore.adapter.CommentLoadAdapter;
import cn.ralvitor.ecalendar.module.video.presenter.VideoCommentListPresenter;
import cn.ralvitor.ecalendar.module.video.view.CommentView;
import cn.ralvitor.ecalendar.play.R;

import java.util.List;

public class VideoCommentFragment extends BottomSheetFragment implements BaseRecyclerAdapter.OnItemClickListener, CommentView, CommentAdapter.CommentActionListener {
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.comment_empty_txt)
    TextView mCommentEmptyTxt;

    @BindView(R.id.comment_layout)
    RelativeLayout mCommentLayout;

    private CommentAdapter adapter;
    /**
     * This is the adapter actually attached to the RecyclerView; it wraps adapter and adds the
     * footer state.
     */
    private CommentLoadAdapter widgetAdapter;
    private View rootView;
    private VideoCommentListPresenter presenter;
    /**
     * Set by the host through setActionListener; while it is null, taps and list changes are not
     * reported.
     */
    private OnCommentActionListener actionListener;

    /**
     * Arguments are read in initPresenter: a Serializable CommentBean under "comment_base_bean"
     * and a long under "post_id".
     */
    public static VideoCommentFragment newInstance(Bundle extras) {
        VideoCommentFragment fragment = new VideoCommentFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept between onCreateView calls, so the presenter is created and the first
        // page requested only once; later calls just detach the view from its old parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_video_comment, container, false);
            ButterKnife.bind(this, rootView);
            // Must run before initPresenter, because the first request there calls
            // widgetAdapter.reset().
            initRecyclerView();
            initPresenter();
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    public void refreshComments() {
        if (isAdded()) {
            // Resets the footer state before asking for the list again.
            widgetAdapter.reset();
            // Passes true here, while loadMoreComments passes false.
            presenter.requestCommentList(true);
        }
    }

    @Override
    public void showCommentList(List<CommentBean> addItems) {
        if (isAdded()) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mCommentEmptyTxt.setVisibility(View.GONE);
            adapter.setItems(addItems);
            // completeLoad takes the footer out of its loading state, and the change is sent to
            // the wrapper so the footer row is redrawn along with the new items.
            widgetAdapter.completeLoad();
            widgetAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void appendCommentList(List<CommentBean> addItems) {
        if (isAdded()) {
            adapter.addItems(addItems);
            widgetAdapter.completeLoad();
            widgetAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showLoadFailed() {
        if (isAdded()) {
            // Only the footer changes; rows already shown stay.
            widgetAdapter.failLoad();
        }
    }

    @Override
    public void showToast(String toast) {
        if (isAdded()) {
            CalendarUtils.showToast(ApplicationManager.appContext, toast);
        }
    }

    @Override
    public void showNetworkError() {
        if (isAdded()) {
            CalendarUtils.showToast(ApplicationManager.appContext, R.string.netException);
        }
    }

    @Override
    public void showCommentCount(int position) {
        if (isAdded()) {
            try {
                // Exceptions from the notification are logged instead of crashing the sheet.
                widgetAdapter.notifyItemChanged(position);
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
    }

    @Override
    public void showMoreComments(List<CommentBean> mComment) {
        // Also requires isVisible, so a hidden sheet is not scrolled.
        if (isAdded() && isVisible()) {
            try {
                mRecyclerView.setVisibility(View.VISIBLE);
                mCommentEmptyTxt.setVisibility(View.GONE);
                widgetAdapter.notifyDataSetChanged();
                // Posted so that the scroll to the first row runs after the data change has been
                // laid out.
                mRecyclerView.post(() -> mRecyclerView.scrollToPosition(0));
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
    }

    public void loadMoreComments() {
        if (isAdded()) {
            presenter.requestCommentList(false);
        }
    }

    @Override
    public void showError() {
        if (isAdded()) {
            mRecyclerView.setVisibility(View.GONE);
            mCommentEmptyTxt.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Ignores a position outside the list, for example 3 on a three-item list; the tapped
        // comment goes as the first argument and null as the second.
        if (actionListener != null && adapter != null && position >= 0 && position < adapter.getItems().size()) {
            actionListener.onCommentAction(adapter.getItems().get(position), null);
        }
    }

    @Override
    public void onCommentSelected(CommentBean commentBean) {
        if (actionListener != null && adapter != null && commentBean != null) {
            actionListener.onCommentAction(commentBean, null);
        }
    }

    @Override
    public void onItemChanged(int position) {
        if (isAdded()) {
            widgetAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onItemRemoved(int position) {
        // Removes the item from the adapter's list directly, then tells the wrapper. For example,
        // removing 1 from three items leaves two, sends notifyItemRemoved(1) and then
        // notifyItemRangeChanged(0, 2) so the remaining rows rebind with their new positions.
        if (isAdded() && position >= 0 && position < adapter.getItems().size()) {
            adapter.getItems().remove(position);
            widgetAdapter.notifyItemRemoved(position);
            widgetAdapter.notifyItemRangeChanged(0, adapter.getItems().size());
            if (adapter.getItems().isEmpty()) {
                // An empty list switches to comment_empty_txt, which can be tapped to reload.
                showError();
            }
            if (actionListener != null) {
                // Reported after every successful removal, including the one that empties the
                // list.
                actionListener.onCommentListChanged();
            }
        }
    }

    public void setActionListener(OnCommentActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void onReplyInserted(CommentBean currentComment, CommentBean lastReplyComment, CommentBean parentComment) {
        if (isAdded() && isVisible()) {
            // Ignored unless the sheet is shown; the presenter gets the three comments and the
            // adapter's live list.
            presenter.handleReplayInsert(currentComment, lastReplyComment, parentComment, adapter.getItems());
        }
    }

    @OnClick(R.id.comment_empty_txt)
    public void onViewClicked() {
        if (isAdded()) {
            // Shows the list again before refreshing, since showError hid it.
            mRecyclerView.setVisibility(View.VISIBLE);
            mCommentEmptyTxt.setVisibility(View.GONE);
            refreshComments();
        }
    }

    private void initRecyclerView() {
        // Returns early without an activity, leaving adapter and widgetAdapter null.
        if (getActivity() == null) {
            return;
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // 禁止滑动到顶部或底部后，出现发光效果
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new CommentAdapter(getActivity());
        adapter.setOnItemClickListener(this);
        adapter.setActionListener(this);
        // The inner adapter keeps the click and action callbacks; the wrapper only adds the
        // footer.
        widgetAdapter = new CommentLoadAdapter(getContext(), adapter);
        widgetAdapter.setLoadingColor(R.color.color_999999);
        widgetAdapter.setFailColor(R.color.color_999999);
        widgetAdapter.setNoMoreColor(R.color.color_999999);
        widgetAdapter.setLoadListener(new CommentLoadAdapter.LoadListener() {
            // Both the footer's refresh and its load-more call fetch the next page; a full reload
            // only happens through refreshComments.
            @Override
            public void onRefresh() {
                loadMoreComments();
            }

            @Override
            public void onLoadMore() {
                loadMoreComments();
            }
        });
        mRecyclerView.setAdapter(widgetAdapter);
    }

    private void initPresenter() {
        try {
            // Reused if it already exists.
            if (presenter == null) {
                presenter = new VideoCommentListPresenter(this);
            }
            Bundle bundle = getArguments();
            if (bundle != null) {
                CommentBean commentInfo = (CommentBean) bundle.getSerializable("comment_base_bean");
                // getLong returns 0 when the key is absent, so the id becomes "0"; a stored 12345
                // becomes "12345".
                String postId = String.valueOf(bundle.getLong("post_id"));
                presenter.setCommentInfo(postId, commentInfo);
            }
            // This is the first request; a failure here or while reading the arguments is logged
            // by the catch below.
            refreshComments();
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Shared handler for the close icon, which dismisses the sheet, and for comment_show_txt,
     * which asks the host for an action with null for both comments.
     */
    @OnClick(value = {R.id.comment_close_img, R.id.comment_show_txt})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.comment_close_img:
                dismiss();
                break;
            case R.id.comment_show_txt:
                if (actionListener != null) {
                    actionListener.onCommentAction(null, null);
                }
                break;
        }
    }

    /**
     * Implemented by the host: onCommentAction receives the tapped comment or nulls, and
     * onCommentListChanged follows each removal.
     */
    public interface OnCommentActionListener {
        void onCommentAction(CommentBean parentComment, CommentBean currentComment);

        void onCommentListChanged();
    }
}
