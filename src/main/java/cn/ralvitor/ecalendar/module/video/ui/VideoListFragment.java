/*
 * Shows a two-column grid of videos supplied by a presenter, with pull-to-refresh, load-more and
 * error-retry all going to presenter.requestVideoList. Results come back through the view
 * callbacks such as showVideoList, appendVideoList and showEmpty, which do nothing once the
 * fragment is detached. A single muted VideoPlayView is moved into the first fully visible video
 * cell when scrolling stops or a new list arrives. It is released on pause, when the tab is
 * hidden, on scroll-to-top, on refresh and when the view is destroyed. VideoEventBus events keep
 * the list in step with the detail screen, filtered by mVideoFrom and the "headline" type.
 */
package cn.ralvitor.ecalendar.module.video.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.net.video.VideoBean;
import cn.ralvitor.ecalendar.event.ProfileSlot;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.component.ui.BaseFragment;
import cn.ralvitor.ecalendar.common.customviews.smartrefresh.WeRefreshRecyclerView;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.main.component.widget.RefreshableFragment;
import cn.ralvitor.ecalendar.module.video.VideoManager;
import cn.ralvitor.ecalendar.module.video.component.adapter.VideoListAdapter;
import cn.ralvitor.ecalendar.module.video.component.helper.VideoEventBus;
import cn.ralvitor.ecalendar.module.video.component.widget.VideoPlayView;
import cn.ralvitor.ecalendar.module.video.presenter.VideoHeadlinePresenter;
import cn.ralvitor.ecalendar.module.video.view.VideoRecommendView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.AdLayoutUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

import org.json.JSONObject;

public class VideoListFragment extends BaseFragment<VideoHeadlinePresenter, VideoRecommendView>
        implements WeRefreshRecyclerView.ErrorRefreshListener, RefreshableFragment,
        VideoRecommendView, VideoListAdapter.OnVideoClickListener, VideoEventBus.VideoEventListener,
        OnLoadmoreListener, OnRefreshListener {
    /**
     * Kept across view recreations so that onCreateView reuses one inflated layout instead of
     * inflating again.
     */
    private View mRootView;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    private VideoListAdapter mAdapter;
    /**
     * Source code sent to the detail screen and compared with every bus event. parseArguments sets
     * it to 261, 262 or 263 for tab values 1, 2 or 3; any other value leaves it at 0.
     */
    private int mVideoFrom;
    /**
     * Cell whose mVideoPlayLayout receives the shared player once playback is prepared.
     */
    private VideoListAdapter.VideoListHolder mPlayingHolder;
    private VideoPlayView mVideoPlayView;
    /**
     * Adapter position of the item being played, or -1 when nothing plays. playVideo ignores a
     * request for this same position, and releasePlayer resets it to -1.
     */
    private int mPlayingPosition = -1;
    /**
     * The first onResume only clears this flag; every later resume schedules updateListTopOffset.
     */
    private boolean mIsFirstResume = true;

    @BindView(R.id.video_list_view)
    WeRefreshRecyclerView mRefreshRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate and bind only once. On later calls the cached root is detached from its previous
        // parent first, because Android refuses to add a view that already has a parent.
        if (null == mRootView) {
            mRootView = inflater.inflate(R.layout.fragment_video_list, container, false);
            ButterKnife.bind(this, mRootView);
        } else {
            if (mRootView.getParent() != null) {
                ((ViewGroup) mRootView.getParent()).removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // The player is detached while the fragment is still added, since releasePlayer returns
        // early once isAdded() is false.
        releasePlayer();
        super.onDestroyView();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // This method and onLoadmore differ only in the second flag passed to requestVideoList. Both do
        // nothing once the fragment is detached.
        if (!isAdded()) {
            return;
        }
        presenter.requestVideoList(false, true);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        if (!isAdded()) {
            return;
        }
        presenter.requestVideoList(false, false);
    }

    @Override
    public void hideLoading() {
        if (isAdded()) {
            mRefreshRecyclerView.showContent();
        }
    }

    @Override
    public void showEmpty() {
        if (isAdded()) {
            mRefreshRecyclerView.setEmptyView(getString(R.string.video_empty));
        }
    }

    @Override
    public void showRetry() {
        if (isAdded()) {
            mRefreshRecyclerView.markNoMoreData();
        }
    }

    @Override
    public void showVideoList(List<VideoBean> videos) {
        if (isAdded()) {
            mRefreshRecyclerView.showContent();
            mAdapter.setItems(videos);
            // After each full list, a ProfileSlot event is posted on the greenrobot EventBus for
            // its subscribers.
            de.greenrobot.event.EventBus.getDefault().post(new ProfileSlot());
            // Autoplay waits one second so the new rows can be laid out. tabAutoPlayOpen is read
            // when the task runs, so turning it off within that second stops the play.
            new Handler().postDelayed(() -> {
                if (!VideoManager.getInstance().tabAutoPlayOpen) {
                    return;
                }
                playFirstVisibleVideo();
            }, 1000L);
        }
    }

    @Override
    public void appendVideoList(List<VideoBean> videos) {
        if (!isAdded()) {
            return;
        }
        mAdapter.addItems(videos);
    }

    @Override
    public void showLoading() {
        if (isAdded()) {
            mRefreshRecyclerView.setEmptyView(getString(R.string.noData));
        }
    }

    @Override
    public void onRefreshComplete() {
        if (isAdded()) {
            mRefreshRecyclerView.finishRefresh();
        }
    }

    @Override
    public void showVideoCount(int count) {
        if (isAdded()) {
            mAdapter.notifyItemChanged(count);
        }
    }

    @Override
    public void showNoMore() {
        if (isAdded()) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRetry() {
        if (isAdded()) {
            mRefreshRecyclerView.showContent();
            // Retry passes true as the first flag, as loadData does when initVideoList returns
            // false.
            presenter.requestVideoList(true, true);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (!isAdded()) {
            return;
        }
        // The position comes from the adapter callback, so it is bounds-checked before the list is
        // indexed.
        if (mAdapter == null || position < 0 || position >= mAdapter.getItemCount()) {
            return;
        }
        // Items with action_type "post" open VideoDetailActivity, items with gdt_sdk "kuaima" pass
        // the click to their ad object, and any other item ignores the click.
        if (StringUtils.isEqual(mAdapter.getItems().get(position).action_type,  "post")) {
            try {
                Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
                // The whole list goes to VideoManager so the detail screen can page through it
                // from video_position.
                VideoManager.getInstance().setVideoList(mAdapter.getItems());
                intent.putExtra("video_position", position);
                intent.putExtra("video_type", "headline");
                intent.putExtra("video_from", mVideoFrom);
                startActivity(intent);
                VideoManager.getInstance().setVideoEnabled(true);
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
            JSONObject obj = new JSONObject();
            try {
                obj.put("pos", "feed");
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            // Records a "click" event for the item id, with {"pos":"feed"} as the JSON extra.
            AdEventTracker.trackEvent("click", mAdapter.getItems().get(position).item_id, 60, 0,  "", obj.toString());
        } else if (StringUtils.isEqual(mAdapter.getItems().get(position).gdt_sdk, "kuaima")) {
            VideoBean bean = mAdapter.getItems().get(position);
            // Ad items with no ad data attached are ignored.
            if (bean == null || bean.mETKuaiMaAdData == null) {
                return;
            }
            bean.mETKuaiMaAdData.performClick(false);
        }
    }

    @Override
    public void onVideoListAppended(int from, String type, List<VideoBean> videos, int currentPage) {
        // Events from another source or of another type are ignored, so several list fragments can
        // listen on one bus.
        if (!isAdded() || from != mVideoFrom || !StringUtils.isEqual("headline", type)) {
            return;
        }
        Logger.debug("Video list append change, video from is [" + from + " video type is [" + type + "]");
        mAdapter.addItems(videos);
        // The presenter takes the page reached in the detail screen, so the next load-more
        // continues from that page.
        presenter.setCurrentPage(currentPage);
        // The top offset is applied again after 300 ms, once the appended rows have been laid out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateListTopOffset();
            }
        }, 300);
    }

    @Override
    public void onVideoPositionChanged(int from, String type, int position) {
        if (!isAdded() || from != mVideoFrom || !StringUtils.isEqual("headline", type)) {
            return;
        }
        Logger.debug("Video position change, video from is [" + from + " video type is [" + type + "]");
        if (mAdapter.getItems() != null && !mAdapter.getItems().isEmpty()) {
            // The cached hot-comment list is cleared on every item before the jump.
            for (VideoBean bean : mAdapter.getItems()) {
                bean.mHotCommentList = null;
            }
        }
        mLayoutManager.scrollToPosition(position);
        // scrollToPositionWithOffset with 0 puts the item at the top edge; scrollToPosition alone
        // only brings it into view.
        mLayoutManager.scrollToPositionWithOffset(position, 0);
    }

    @Override
    public void onVideoPraiseChanged(int from, String type, int position, int isPraised, long praiseNumber) {
        // Here the type is checked after logging, so every event from this source is logged
        // whatever its type.
        if (!isAdded() || from != mVideoFrom || getActivity() == null) {
            return;
        }
        Logger.debug("Video praise change, video from is [" + from + " video type is [" + type + "]");
        if (StringUtils.isEqual("headline", type)) {
            // The presenter changes the matching item in the adapter's own list.
            presenter.handleVideoPraise(position, isPraised, mAdapter.getItems(), praiseNumber);
        }
    }

    @Override
    public void onVideoCommentChanged(int from, String type, int position, long commentCount) {
        if (!isAdded() || from != mVideoFrom || getActivity() == null) {
            return;
        }
        Logger.debug("Video comment change, video from is [" + from + " video type is [" + type + "]");
        if (StringUtils.isEqual("headline", type)) {
            presenter.handleVideoComment(position, commentCount, mAdapter.getItems());
        }
    }

    @SuppressWarnings("unused")
    public void checkVisibleItems(boolean isScrolled) {
        if (!isAdded() || mRefreshRecyclerView == null || mRecyclerView == null || mAdapter == null || mAdapter.getItemCount() == 0) {
            return;
        }
    }

    @Override
    public void loadData() {
        // Setup runs before any request, because presenter callbacks write into mAdapter and
        // mRefreshRecyclerView.
        initRecyclerView();
        parseArguments();
        if (presenter != null) {
            // If initVideoList returns true, the request passes false as its first flag; otherwise
            // it passes true, the same as onRetry.
            boolean isListNotEmpty = presenter.initVideoList();
            if (isListNotEmpty) {
                presenter.requestVideoList(false, true);
            } else {
                presenter.requestVideoList(true, true);
            }
        }
    }

    private void initRecyclerView() {
        // Registers for bus events each time loadData runs.
        VideoEventBus.getInstance().register(this);
        mRefreshRecyclerView.setRefreshEnabled(true);
        mRefreshRecyclerView.setLoadMoreEnabled(true);
        mRefreshRecyclerView.setOnLoadMoreListener(this);
        mRefreshRecyclerView.setOnRefreshListener(this);
        mRefreshRecyclerView.setRefreshEnabled(true);
        mRefreshRecyclerView.setErrorRefreshListener(this);
        mRecyclerView = mRefreshRecyclerView.getRecyclerView();
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Autoplay and the top offset are also driven from here, when a scroll comes to rest.
        mRecyclerView.addOnScrollListener(new RecyclerScrollListener());
        mAdapter = new VideoListAdapter(getActivity());
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        // One player is shared by all cells. It uses repeat mode 2 and clear mode, and its volume
        // is 0, so autoplay is silent.
        mVideoPlayView = new VideoPlayView(getActivity());
        mVideoPlayView.setRepeatMode(2);
        mVideoPlayView.setClearMode(true);
        mVideoPlayView.setVolume(0f);
    }

    private void parseArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // getInt returns 0 when the key is missing, which leaves mVideoFrom at its default.
            int tabFrom = args.getInt("video_from");
            if (tabFrom == 1) {
                mVideoFrom = 261;
            } else if (tabFrom == 2) {
                mVideoFrom = 262;
            } else if (tabFrom == 3) {
                mVideoFrom = 263;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsFirstResume) {
            mIsFirstResume = false;
        } else {
            // From the second resume on, the offset is applied again after 500 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateListTopOffset();
                }
            }, 500);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Release only while attached to an activity.
        if (isAdded() && getActivity() != null) {
            releasePlayer();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding the tab stops and removes the player.
        if (!isVisibleToUser) {
            releasePlayer();
        }
    }

    public void updateListTopOffset() {
        int offset;
        try {
            // The offset is the status bar height plus the value of dipToPx for 46. Together with
            // the theme color it goes to applyTopOffset. Any exception is printed and the list
            // stays as it was.
            offset = CalendarUtils.getStatusBarHeight(getActivity()) + CalendarUtils.dipToPx(getActivity(), 46.0f);
            int topColor = ThemeColors.themeColor;
            AdLayoutUtils.applyTopOffset(mRecyclerView, offset, topColor);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void playFirstVisibleVideo() {
        if (!isAdded() || getActivity() == null || mLayoutManager == null) {
            return;
        }
        try {
            if (!VideoManager.getInstance().tabAutoPlayOpen) {
                return;
            }
            // Example: if visible positions run from 4 to 9, count is 5 and children 0 to 4 are
            // checked.
            int start = mLayoutManager.findFirstVisibleItemPosition();
            int count = mLayoutManager.findLastVisibleItemPosition() - start;
            // Play the first child that is fully visible.
            for (int i = 0; i < count; i++) {
                View view = mRecyclerView.getChildAt(i);
                if (view == null) {
                    continue;
                }
                Rect rect = new Rect();
                view.getLocalVisibleRect(rect);
                int height = view.getHeight();
                // A local visible rect running from 0 to the full height means the cell is not
                // clipped vertically.
                if (rect.top == 0 && rect.bottom == height) {
                    VideoListAdapter.BaseVideoHolder viewHolder = (VideoListAdapter.BaseVideoHolder) mRecyclerView.getChildViewHolder(view);
                    // Holders of any other type are skipped and the scan goes on.
                    if (viewHolder instanceof VideoListAdapter.VideoListHolder) {
                        VideoListAdapter.VideoListHolder holder = (VideoListAdapter.VideoListHolder) viewHolder;
                        playVideo(holder, holder.getAdapterPosition());
                        // Only the first match plays.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    private void playVideo(VideoListAdapter.VideoListHolder holder, int position) {
        try {
            if (!isAdded() || getActivity() == null || holder == null || position < 0 || position >= mAdapter.getItems().size()) {
                return;
            }
            // A repeated request for the current position is ignored, so each idle scroll does not
            // restart playback.
            if (mPlayingPosition == position) {
                return;
            }
            // The previous cell's player is released before the new position and holder are
            // stored.
            releasePlayer();
            mPlayingPosition = position;
            mPlayingHolder = holder;
            VideoBean videoBean = mAdapter.getItems().get(mPlayingPosition);
            mVideoPlayView.loadCoverImage(videoBean.img_url, ImageView.ScaleType.CENTER_CROP, false);
            // Vertical videos ("V") are cropped to fill the cell; all others are fitted inside it.
            if (StringUtils.isEqual(videoBean.direction, "V")) {
                mVideoPlayView.setScaleType(video.movieous.droid.player.core.video.scale.ScaleType.CENTER_CROP);
                mVideoPlayView.loadCoverImage(videoBean.img_url, ImageView.ScaleType.CENTER_CROP, false);
            } else {
                mVideoPlayView.setScaleType(video.movieous.droid.player.core.video.scale.ScaleType.FIT_CENTER);
                mVideoPlayView.loadCoverImage(videoBean.img_url, ImageView.ScaleType.FIT_CENTER, false);
            }
            mVideoPlayView.setVideoPath(videoBean.play_url);
            // Playback starts only when the player has no parent and a URI. If the tag differs
            // from the URI string it always starts; otherwise it starts only when not already
            // playing.
            if (mVideoPlayView.getParent() == null && mVideoPlayView != null && mVideoPlayView.getVideoUri() != null) {
                if (mVideoPlayView.getTag() == null || !mVideoPlayView.getTag().equals(mVideoPlayView.getVideoUri().toString())) {
                    mVideoPlayView.start();
                } else if (!mVideoPlayView.isPlaying()) {
                    mVideoPlayView.start();
                }
                // The player joins the holder's layout only once it is prepared. If it is still
                // attached somewhere, it is detached and released first.
                mVideoPlayView.setPreparedListener(new VideoPlayView.PreparedListener() {
                    @Override
                    public void onPrepared() {
                        if (mVideoPlayView != null && mVideoPlayView.getParent() != null) {
                            ViewParent oldParent = mVideoPlayView.getParent();
                            if (oldParent instanceof FrameLayout) {
                                ((FrameLayout) oldParent).removeView(mVideoPlayView);
                            }
                            mVideoPlayView.release();
                        }
                        mPlayingHolder.mVideoPlayLayout.addView(mVideoPlayView);
                    }
                });
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    private void releasePlayer() {
        try {
            // Does nothing when no position is stored, or when the stored position is outside the
            // current list. mPlayingHolder keeps its last value.
            if (!isAdded() || getActivity() == null || mPlayingPosition < 0 || mPlayingPosition >= mAdapter.getItems().size() || mPlayingHolder == null) {
                return;
            }
            // The player can only be attached to a FrameLayout; any other parent is left alone.
            ViewParent oldParent = mVideoPlayView.getParent();
            if (oldParent instanceof FrameLayout) {
                ((FrameLayout)oldParent).removeView(mVideoPlayView);
            }
            mVideoPlayView.release();
            mPlayingPosition = -1;
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    @Override
    public void onTabShown() {

    }

    @Override
    public boolean isDefaultTab() {
        // This fragment always reports itself as the default tab.
        return true;
    }

    @Override
    public void onTabHidden() {

    }

    @Override
    public void refreshAdapter() {

    }

    @Override
    protected Class<VideoHeadlinePresenter> presenterClass() {
        return VideoHeadlinePresenter.class;
    }

    @Override
    protected Class<VideoRecommendView> modelClass() {
        return VideoRecommendView.class;
    }

    @Override
    public void scrollToTop() {
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
            // Scroll-to-top releases after scrolling, and a refresh request releases before it.
            releasePlayer();
        }
    }

    @Override
    public void onRefreshRequested(boolean isDoubleTap) {
        if (mRefreshRecyclerView != null) {
            releasePlayer();
            mRecyclerView.scrollToPosition(0);
            mRefreshRecyclerView.autoRefresh();
        }
    }

    @Override
    public void removeAdItems(boolean isVisible) {
        if (!isAdded() || getActivity() == null || mAdapter == null) {
            return;
        }
        // When visible, the presenter removes ad items. When hidden, the same request as onRefresh() is
        // made.
        if (isVisible) {
            presenter.handleRemoveAd(mAdapter.getItems());
        } else {
            // onRefresh is handed the wrapper view, which it ignores.
            onRefresh(mRefreshRecyclerView);
        }
    }

    @Override
    public void onRefreshAdapter() {
        // After an outside adapter refresh, autoplay is tried again.
        playFirstVisibleVideo();
    }

    private class RecyclerScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Only the moment scrolling stops triggers autoplay and the offset; onScrolled does
            // nothing.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                playFirstVisibleVideo();
                updateListTopOffset();
            }
        }
    }
}
