/*
 * Shows the videos full screen in a vertical RecyclerView that a PagerSnapHelper pages one item at
 * a time. initList fills the adapter from VideoManager's list, or asks VideoFeedPresenter for a
 * first page when that list is empty, and then plays the item in view. Each time scrolling stops,
 * playAt starts the holder at the fully visible position, pauses the rest and tells the presenter
 * the new position. The presenter answers through the VideoFeedView methods, which mostly rebind
 * the current item, while adapter clicks arrive through VideoActionListener and become praise,
 * comment, share and report requests. Lifecycle callbacks pause, resume and finally release the
 * videos.
 */
package cn.ralvitor.ecalendar.module.video.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvitor.ecalendar.bean.net.CommentBean;
import cn.ralvitor.ecalendar.bean.net.video.VideoBean;
import cn.ralvitor.ecalendar.common.customviews.smartrefresh.WeRefreshRecyclerView;
import cn.ralvitor.ecalendar.module.mine.ui.LoginTransActivity;
import cn.ralvitor.ecalendar.module.video.VideoManager;
import cn.ralvitor.ecalendar.module.video.component.adapter.VideoAdapter;
import cn.ralvitor.ecalendar.module.video.component.widget.videoholder.VideoPlayHolder;
import cn.ralvitor.ecalendar.module.video.presenter.VideoFeedPresenter;
import cn.ralvitor.ecalendar.module.video.view.VideoFeedView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

/**
 * The videos one under another, a screen each: the one in view plays, a swipe moves to the next,
 * and near the end the next page loads. It starts from the list that VideoManager holds, at the
 * position the intent gives ("video_position", "video_type", "video_from").
 */
public class VideoPlayFragment extends Fragment implements VideoFeedView, VideoAdapter.VideoActionListener {
    /** The screen that shows the fragment: its more button. */
    public interface VideoPlayListener {
        void showMoreButton();

        void hideMoreButton();
    }

    /** Play state of the video in view. */
    public interface VideoStateListener {
        void onVideoStarted();

        void onVideoPaused();

        void onVideoCompleted();
    }

    RelativeLayout mContentLayout;
    WeRefreshRecyclerView mRefreshRecyclerView;
    TextView mCommentTxt;

    private View rootView;
    private Unbinder unbinder;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private VideoAdapter adapter;
    private VideoFeedPresenter presenter;
    private VideoCommentFragment openComments;
    private VideoPlayListener playListener;
    /**
     * It is -1 until playAt runs, which keeps notifyCurrent and currentHolder from touching any
     * item before a video is chosen.
     */
    private int currentPosition = -1;
    /**
     * The item at currentPosition, read by the more panel, the comment bar and the hot-comment
     * handler. It is null until the first playAt.
     */
    private VideoBean currentVideo;

    public void setPlayListener(VideoPlayListener listener) {
        playListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and the list built once per view lifetime, because onDestroyView
        // nulls rootView so the next call inflates afresh. A reused view is first detached from
        // its old parent, since a view that still has a parent cannot be added to another.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_video_play, container, false);
            unbinder = ButterKnife.bind(this, rootView);
            initList();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    private void initList() {
        recyclerView = mRefreshRecyclerView.getRecyclerView();
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // With the snap helper each fling settles on one item, and the idle listener then plays
        // the first completely visible one.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        adapter = new VideoAdapter(getActivity());
        adapter.setOnItemClickListener(this);
        adapter.setPlayEnabled(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    playAt(layoutManager.findFirstCompletelyVisibleItemPosition());
                }
            }
        });

        // Without an activity, an empty Intent supplies the defaults: position 0, a null type and
        // from 0.
        Intent intent = getActivity() != null ? getActivity().getIntent() : new Intent();
        int position = intent.getIntExtra("video_position", 0);
        String videoType = intent.getStringExtra("video_type");
        int videoFrom = intent.getIntExtra("video_from", 0);
        List<VideoBean> list = VideoManager.getInstance().getVideoList();
        if (list == null) {
            list = new ArrayList<>();
        }
        // The id of the video the list opens on, or an empty string when the position is outside
        // the list, which is always the case when the list is empty.
        String itemId = position >= 0 && position < list.size() ? String.valueOf(list.get(position).post_id) : "";
        presenter = new VideoFeedPresenter(this);
        presenter.initVideoListData(videoFrom, videoType, list.size(), itemId, list.isEmpty());
        if (list.isEmpty()) {
            presenter.requestVideoList(true, false);
        } else {
            adapter.setItems(list);
            adapter.notifyDataSetChanged();
            // The start is clamped into the list: position 7 with 5 items gives 4, and -3 gives 0.
            // Playback is posted so it runs after the scroll has laid out the holders that playAt
            // must find.
            final int start = Math.max(0, Math.min(position, list.size() - 1));
            recyclerView.scrollToPosition(start);
            recyclerView.post(() -> playAt(start));
        }
    }

    /** Plays the video at the position and pauses the others. */
    private void playAt(int position) {
        // Out-of-range positions are ignored, including the -1 that
        // findFirstCompletelyVisibleItemPosition returns when no item is fully visible.
        if (position < 0 || adapter == null || position >= adapter.getItemCount()) {
            return;
        }
        // The adapter and presenter hear only about a new position, so settling on the same item
        // again just restarts its video. currentVideo is refreshed on every call.
        if (position != currentPosition) {
            currentPosition = position;
            adapter.setPosition(position);
            presenter.handleCurrentPositionSync(position);
            presenter.checkCurrentPlayPosition(adapter.getItemCount(), position);
        }
        currentVideo = adapter.getItems().get(position);
        for (VideoPlayHolder holder : adapter.getPlayHolders()) {
            // Holders not bound to a position report -1 and so never match. Every other holder
            // that is playing is paused, leaving at most the matching one playing.
            if (holder.getAdapterPosition() == position) {
                holder.mVideoView.start();
            } else if (holder.mVideoView.isPlaying()) {
                holder.mVideoView.pause();
            }
        }
    }

    /**
     * Returns the holder bound at currentPosition, or null when no holder of the adapter is at
     * that position.
     */
    private VideoPlayHolder currentHolder() {
        if (adapter == null) {
            return null;
        }
        for (VideoPlayHolder holder : adapter.getPlayHolders()) {
            if (holder.getAdapterPosition() == currentPosition) {
                return holder;
            }
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        VideoPlayHolder holder = currentHolder();
        if (holder != null) {
            holder.mVideoView.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        VideoPlayHolder holder = currentHolder();
        if (holder != null && holder.mVideoView.isPlaying()) {
            holder.mVideoView.pause();
        }
    }

    @Override
    public void onDestroyView() {
        // The videos are released and the presenter cleared before the views are unbound. rootView
        // is nulled so the next onCreateView inflates a new view.
        if (adapter != null) {
            adapter.releaseVideos();
        }
        if (presenter != null) {
            presenter.clear();
        }
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        rootView = null;
        super.onDestroyView();
    }

    /** Back from the screen: the video stops. */
    public void handleBackPressed() {
        if (adapter != null) {
            adapter.releaseVideos();
        }
    }

    /** The more panel: share and report of the video in view. */
    public void showMorePanel(boolean fromVideo) {
        // Nothing shows until a video has been played. Item 0 shares the video in view, and item 1
        // reports it through the presenter.
        if (currentVideo == null || getActivity() == null) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setItems(new String[]{getString(R.string.share_now), getString(R.string.share_action_report)}, (dialog, which) -> {
                    if (which == 0) {
                        onShareClick(currentVideo);
                    } else {
                        presenter.handleJuBaoVideo(currentVideo);
                    }
                })
                .show();
    }

    /** The comment bar under the videos: write a comment on the video in view. */
    void onCommentClick() {
        if (currentVideo != null) {
            showCommentInput(currentVideo, null, null);
        }
    }

    /**
     * parent and reply are null for a comment on the video itself and carry the sheet's comments
     * for a reply. The text is trimmed, and an empty one is not sent.
     */
    private void showCommentInput(final VideoBean video, final CommentBean parent, final CommentBean reply) {
        if (getActivity() == null) {
            return;
        }
        final EditText input = new EditText(getActivity());
        input.setHint(R.string.video_comment_hint);
        new AlertDialog.Builder(getActivity())
                .setView(input)
                .setPositiveButton(R.string.video_comment_send, (dialog, which) -> {
                    String content = input.getText().toString().trim();
                    if (!TextUtils.isEmpty(content)) {
                        presenter.handleVideoComment(video, content, parent, reply);
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    private void showComments(final VideoBean video) {
        Bundle args = new Bundle();
        args.putLong("post_id", video.post_id);
        VideoCommentFragment comments = VideoCommentFragment.newInstance(args);
        // The newest sheet is kept so that showNewComment can insert a sent comment into it.
        openComments = comments;
        comments.setActionListener(new VideoCommentFragment.OnCommentActionListener() {
            @Override
            public void onCommentAction(CommentBean parentComment, CommentBean currentComment) {
                showCommentInput(video, parentComment, currentComment);
            }

            /** A comment of the sheet was deleted: the video's count goes down. */
            @Override
            public void onCommentListChanged() {
                presenter.handleVideoCommentDeleteOnce(video);
            }
        });
        comments.show(getChildFragmentManager(), "video_comment");
    }

    // ---- VideoAdapter.VideoActionListener ----

    @Override
    public void onPraiseClick(VideoBean videoBean) {
        presenter.handleVideoPraise(videoBean);
    }

    @Override
    public void onDoubleClickPraise(VideoBean videoBean) {
        presenter.handleVideoDoublePraise(videoBean);
    }

    @Override
    public void onCommentClick(VideoBean videoBean, CommentBean comment) {
        showComments(videoBean);
    }

    @Override
    public void onHotCommentClick(CommentBean comment) {
        // The comment passed in is not used; the sheet opens for the video in view.
        if (currentVideo != null) {
            showComments(currentVideo);
        }
    }

    @Override
    public void onShareClick(VideoBean videoBean) {
        if (getActivity() == null || videoBean == null) {
            return;
        }
        ShareDialog dialog = new ShareDialog(getActivity());
        // The title is passed twice, followed by the cover URL and the play URL.
        dialog.setShareContent(videoBean.title, videoBean.title, videoBean.img_url, videoBean.play_url);
        dialog.show();
    }

    @Override
    public void onVideoStart() {
        if (playListener != null) {
            playListener.showMoreButton();
        }
    }

    // ---- VideoFeedView ----

    @Override
    public void showVideoList(List<VideoBean> list) {
        if (!isAdded() || list == null) {
            return;
        }
        // Whether the list was empty is read before adding, so only the first page starts playback
        // at 0 and later pages leave the current video playing. The items are copied into a new
        // list before being added.
        boolean first = adapter.getItemCount() == 0;
        adapter.addItems(new ArrayList<>(list));
        adapter.notifyDataSetChanged();
        mRefreshRecyclerView.showContent();
        if (first) {
            recyclerView.post(() -> playAt(0));
        }
    }

    @Override
    public void showEmpty() {
        if (isAdded()) {
            mRefreshRecyclerView.setEmptyView(getString(R.string.video_empty));
        }
    }

    @Override
    public void showNoMore() {
        if (isAdded()) {
            mRefreshRecyclerView.markNoMoreData();
        }
    }

    @Override
    public void hideLoading() {
        if (isAdded()) {
            mRefreshRecyclerView.showContent();
        }
    }

    @Override
    public void showNetException() {
        if (isAdded()) {
            Toast.makeText(getActivity(), R.string.netException, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showInvalidItemId() {
    }

    @Override
    public void showToast(String msg) {
        if (isAdded() && !TextUtils.isEmpty(msg)) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void goToLogin() {
        if (isAdded()) {
            startActivity(new Intent(getActivity(), LoginTransActivity.class));
        }
    }

    @Override
    public void showPraised() {
        notifyCurrent();
    }

    @Override
    public void showUnpraised() {
        notifyCurrent();
    }

    @Override
    public void showFirstPraiseGuide() {
    }

    @Override
    public void updatePraiseView() {
        notifyCurrent();
    }

    @Override
    public void updateCommentCount() {
        notifyCurrent();
    }

    @Override
    public void showNewComment(CommentBean parent, CommentBean comment, CommentBean reply) {
        // The count rises on the page, and an open comment sheet lists the new comment.
        presenter.handleVideoCommentSuccess(currentVideo);
        if (openComments != null) {
            openComments.onReplyInserted(parent, comment, reply);
        }
        notifyCurrent();
    }

    @Override
    public void showShareSuccess() {
    }

    @Override
    public void showShareFailure() {
    }

    @Override
    public void showShareResult() {
    }

    @Override
    public void notifyAdRemoved() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void notifyCurrent() {
        // Rebinds only the item at currentPosition. The praise, comment-count and new-comment
        // callbacks all come through here, and nothing happens before the first playAt.
        if (adapter != null && currentPosition >= 0) {
            adapter.notifyItemChanged(currentPosition);
        }
    }
}
