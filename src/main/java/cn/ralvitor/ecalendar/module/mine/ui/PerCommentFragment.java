/*
 * Shows a user's comments in a refreshable list driven by HomeCommentsPresenter. loadData gives
 * the presenter the userKey from the host activity's intent. Refresh, retry and load-more gestures
 * ask the presenter for pages, and it answers through the CommentView callbacks that replace,
 * append or end the list. Each view callback and gesture handler first checks that the fragment is
 * still added to an activity, so an answer arriving after detachment does nothing. Taps lead to
 * three screens: a comment opens its details, a reply opens a video or a post, and an image opens
 * the viewer.
 */
package cn.ralvitor.ecalendar.module.mine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.bean.net.mine.CommentBean;
import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.component.ui.BaseFragment;
import cn.ralvitor.ecalendar.common.customviews.imageviewer.ImageViewer;
import cn.ralvitor.ecalendar.common.customviews.smartrefresh.WeRefreshRecyclerView;
import cn.ralvitor.ecalendar.module.mine.component.adapter.HomepageCommentAdapter;
import cn.ralvitor.ecalendar.module.mine.presenter.HomeCommentsPresenter;
import cn.ralvitor.ecalendar.module.mine.view.CommentView;
import cn.ralvitor.ecalendar.module.video.ui.VideoDetailActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.LifeCommentDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Comment list with pull-to-refresh, load-more and retry. The OnLoadmoreListener and OnRefreshListener callbacks are the
 * overridden onLoadmore and onRefresh methods, registered in initRecyclerView.
 */
public class PerCommentFragment extends BaseFragment<HomeCommentsPresenter, CommentView>
        implements BaseRecyclerAdapter.OnItemClickListener, WeRefreshRecyclerView.ErrorRefreshListener,
        CommentView, HomepageCommentAdapter.CommentActionListener, OnLoadmoreListener, OnRefreshListener {
    /**
     * Kept across onCreateView calls so the list and its adapter are built once per fragment
     * instance.
     */
    private View rootView;
    @BindView(R.id.recycler_view)
    WeRefreshRecyclerView mRefreshRecyclerView;

    private HomepageCommentAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
            ButterKnife.bind(this, rootView);
            initRecyclerView();
        } else {
            // A View may have only one parent, so the cached root is detached from its old
            // container before being returned again.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        if (isAdded() && getActivity() != null) {
            // Refresh and retry pass true as the first argument and load-more passes false; only
            // retry passes true as the second.
            presenter.requestList(true, false);
        }
    }

    @Override
    public void onRetry() {
        if (isAdded() && getActivity() != null) {
            presenter.requestList(true, true);
        }
    }

    @Override
    public void showEmptyState() {
        if (isAdded() && getActivity() != null) {
            // Marks load-more as having no more data instead of changing the items.
            mRefreshRecyclerView.finishLoadMoreWithNoMoreData();
        }
    }

    @Override
    public void showComments(List<CommentBean> commments) {
        if (isAdded() && getActivity() != null) {
            // Clearing before setItems makes this a full replacement, so a refresh result replaces
            // earlier pages instead of adding to them.
            mRefreshRecyclerView.finishRefresh();
            adapter.clearItems();
            adapter.setItems(commments);
        }
    }

    @Override
    public void appendComments(List<CommentBean> commments) {
        if (isAdded() && getActivity() != null) {
            // Appends without finishing load-more; finishCommentLoadMore or hideCommentLoading
            // ends that state.
            adapter.addItems(commments);
        }
    }

    @Override
    public void showCommentError() {
        if (isAdded() && getActivity() != null) {
            // Uses the empty-comment title as the message shown for the error state.
            mRefreshRecyclerView.setEmptyView(getString(R.string.homepage_comment_empty_title));
        }
    }

    @Override
    public void hideCommentRefresh() {
        if (isAdded() && getActivity() != null) {
            mRefreshRecyclerView.finishRefresh();
        }
    }

    @Override
    public void finishCommentLoadMore() {
        if (isAdded() && getActivity() != null) {
            mRefreshRecyclerView.finishLoadMore();
        }
    }

    @Override
    public void hideCommentLoading() {
        if (isAdded() && getActivity() != null) {
            // Passes the loading string resource to finishLoadMore, unlike finishCommentLoadMore,
            // which passes nothing.
            mRefreshRecyclerView.finishLoadMore(R.string.loading);
        }
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        if (isAdded() && getActivity() != null) {
            presenter.requestList(false, false);
        }
    }

    @Override
    public void onImageClick(ArrayList<String> imgs, int position) {
        if (isAdded() && getActivity() != null) {
            try {
                Intent imageViewer = new Intent(getActivity(), ImageViewer.class);
                // ImageViewer takes the paths as a String array, so the list is copied into one. A
                // null list or a failed start is caught and printed, and the tap then has no
                // effect.
                imageViewer.putExtra("pic_paths", imgs.toArray(new String[imgs.size()]));
                imageViewer.putExtra("position", position);
                startActivity(imageViewer);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * 评论点击回复后跳转到文章详情或小视频详情页
     */
    @Override
    public void onReplyClick(CommentBean.ReplyBean replyBean) {
        if (isAdded() && getActivity() != null) {
            Intent intent = new Intent();
            // Ids are sent as strings: a small video sends item_id as video_id, and anything else
            // sends post_id as tid with isFromLifeCircle set.
            if (replyBean.isSmallVideo()) {
                intent.setClass(getActivity(), VideoDetailActivity.class);
                intent.putExtra("video_id", String.valueOf(replyBean.item_id));
                startActivity(intent);
            } else {
                intent.setClass(getActivity(), LifeDetailsActivity.class);
                intent.putExtra("isFromLifeCircle", true);
                intent.putExtra("tid", String.valueOf(replyBean.post_id));
                startActivity(intent);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (isAdded() && getActivity() != null) {
            CommentBean item = (CommentBean) adapter.getItems().get(position);
            // A go_comment_id of 0 or more opens the comment details with that id and its user
            // key. A negative id such as -1 leaves the tap without effect.
            if (item != null && item.go_comment_id >= 0){
                Intent intent = new Intent(getActivity(), LifeCommentDetailsActivity.class);
                intent.putExtra("comment_id", item.go_comment_id);
                intent.putExtra("userKey", item.go_comment_user_key);
                startActivity(intent);
            }
        }
    }

    @Override
    public void loadData() {
        if (isAdded() && getActivity() != null) {
            Intent intent = getActivity().getIntent();
            // Reads userKey from the host activity's launch intent, not from fragment arguments; a
            // missing extra passes null to the presenter.
            presenter.setUserKey(intent.getStringExtra("userKey"));
        }
    }

    private void initRecyclerView() {
        // Refresh and automatic load-more are both on, with this fragment as the refresh,
        // load-more and error-retry listener.
        mRefreshRecyclerView.setRefreshEnabled(true);
        // The casts name the listener each setter takes, since this fragment implements both
        // OnLoadmoreListener and OnRefreshListener.
        mRefreshRecyclerView.setOnRefreshListener((OnRefreshListener) this);
        mRefreshRecyclerView.setLoadMoreEnabled(true);
        mRefreshRecyclerView.setAutoLoadMoreEnabled(true);
        mRefreshRecyclerView.setOnLoadMoreListener((OnLoadmoreListener) this);
        mRefreshRecyclerView.setErrorRefreshListener(this);
        mRefreshRecyclerView.setHeaderTranslationContentEnabled(false);
        mRefreshRecyclerView.setLoadMoreWhenContentNotFull(false);
        mRefreshRecyclerView.setEmptyTopMargin(getResources().getDimensionPixelSize(R.dimen.common_len_200px));
        mRefreshRecyclerView.setEmptyErrorImg(R.drawable.img_moren);
        mRefreshRecyclerView.setEmptyErrorTxtColor(ContextCompat.getColor(getActivity(), R.color.color_BABABA));

        mRefreshRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        mRefreshRecyclerView.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new HomepageCommentAdapter(getActivity());
        // The adapter's setter is overloaded, and each cast picks the overload for plain item taps
        // or for comment image and reply actions.
        adapter.setOnItemClickListener((BaseRecyclerAdapter.OnItemClickListener) this);
        adapter.setOnItemClickListener((HomepageCommentAdapter.CommentActionListener) this);
        mRefreshRecyclerView.getRecyclerView().setAdapter(adapter);
    }

    @Override
    protected Class<HomeCommentsPresenter> presenterClass() {
        return HomeCommentsPresenter.class;
    }

    @Override
    protected Class<CommentView> modelClass() {
        return CommentView.class;
    }


}
