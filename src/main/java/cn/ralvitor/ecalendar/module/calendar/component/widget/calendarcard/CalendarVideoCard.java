/*
 * Shows a horizontal strip of recommended short videos inside a calendar card. The strip is filled
 * from the card's cached data or from a network request, and its first item plays muted when the
 * host asks. The host calls bindData with the card bean and its list position, then
 * playVideoIfVisible with the range of visible card positions. One shared VideoPlayView moves into
 * the holder of item 0 and is taken out again by stopPlayback. Taps open VideoDetailActivity
 * tagged with videoFrom. While the card is attached to a window, VideoEventBus events with the
 * same videoFrom scroll the strip or update the like and comment counts of its items.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardBean;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardVideoBean;
import cn.ralvitor.ecalendar.bean.net.video.VideoBean;
import cn.ralvitor.ecalendar.bean.net.video.VideoListBean;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.video.VideoManager;
import cn.ralvitor.ecalendar.module.video.component.adapter.VideoRecAdapter;
import cn.ralvitor.ecalendar.module.video.component.helper.VideoEventBus;
import cn.ralvitor.ecalendar.module.video.component.widget.VideoPlayView;
import cn.ralvitor.ecalendar.module.video.ui.VideoDetailActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.AdLayoutUtils;
import cn.ralvitor.ecalendar.module.video.model.VideoRepository;
import cn.ralvitor.ecalendar.common.net.Callbacks;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own adapter's items and as a video event listener, so both
 * paths read the same adapter items and the same videoFrom.
 */
public class CalendarVideoCard extends ETADLayout implements BaseRecyclerAdapter.OnItemClickListener, VideoEventBus.VideoEventListener {

    @BindView(R.id.video_title_txt)
    TextView mTitleTxt;
    @BindView(R.id.video_rec_recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.video_more_txt)
    TextView mMoreTxt;
    @BindView(R.id.video_loading_view)
    LoadingView mLoadingView;

    /**
     * This card's index in the host list. isInVisibleRange compares it against the range the host
     * passes in.
     */
    private int position;
    @BindView(R.id.title_view)
    View mTitleView;
    /**
     * Holds the hasBindData flag that bindData checks, and the data.small_videos cache that a
     * successful load writes back to.
     */
    private CalendarCardBean cardBean;

    private Animation refreshAnim;
    @BindView(R.id.video_refresh_img)
    ImageView mRefreshImg;
    private VideoRepository dataManager;

    private Context context;
    private VideoRecAdapter adapter;

    private LinearLayoutManager layoutManager;
    /**
     * A single player reused for every item. It is never in more than one holder's layout at a
     * time.
     */
    private VideoPlayView playView;
    /**
     * The holder that last received the player. stopPlayback uses it to show that holder's play
     * icon again.
     */
    private VideoRecAdapter.VideoRecHolder playingHolder;
    /**
     * Set only by the cardType constructor and zero otherwise. It tags detail-page launches, and
     * events carrying any other value are ignored.
     */
    private int videoFrom;
    private int cardType;

    /**
     * The chained constructor runs initView before cardType is assigned, so initView must not
     * depend on cardType. cardType 1, 2, 3 and 4 map to videoFrom 258, 259, 260 and 265. Any other
     * value leaves videoFrom at 0.
     */
    public CalendarVideoCard(Context context, int cardType) {
        this(context, null);
        this.cardType = cardType;
        if (cardType == 1) {
            videoFrom = 258;
        } else if (cardType == 2) {
            videoFrom = 259;
        } else if (cardType == 3) {
            videoFrom = 260;
        } else if (cardType == 4) {
            videoFrom = 265;
        }
    }

    public CalendarVideoCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarVideoCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * The layout has to be inflated and bound first, because mRecyclerView, mTitleView and the
     * other bound fields are still null until ButterKnife.bind returns.
     */
    private void initView() {
        dataManager = new VideoRepository();
        ButterKnife.bind(this, LayoutInflater.from(context).inflate(R.layout.item_calendar_card_video, this, true));
        reportCardView();
        // Turning off vertical scrolling leaves vertical drags to the enclosing list, while the
        // strip itself scrolls only sideways.
        layoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        final int width = ThemeColors.screenWidth;
        int icon_mar = context.getResources().getDimensionPixelSize(R.dimen.common_len_98px);
        // Item width allows for about two and a half cards across, and the strip's height is 1.34
        // times that width. For example, a 1080 px screen with a 98 px margin gives (1080 - 98) /
        // 2.5 = 392.8, truncated to 392, and a height of 392 * 1.34 = 525.28, truncated to 525.
        int iv_videoImg_width = (int) ((width - icon_mar) / 2.5f);
        int iv_videoImg_height = (int) (iv_videoImg_width * 1.34f);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRecyclerView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = iv_videoImg_height;
        mRecyclerView.setLayoutParams(layoutParams);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Acts only once the scroll settles, so height is recomputed and playback checked
                // once per fling rather than on every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    adjustRecyclerHeight();
                    stopVideoIfScrolled();
                }
            }
        });
        adapter = new VideoRecAdapter(context);
        adapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(adapter);
        // The player is created once and muted, so autoplay inside the calendar makes no sound.
        playView = new VideoPlayView(context);
        playView.setRepeatMode(2);
        playView.setClearMode(true);
        playView.setVolume(0.0f);
    }

    public void reportCardView() {
        // The dimension comes back in whole pixels and is used as the corner radius for the title
        // view's background.
        float radius = context.getResources().getDimensionPixelSize(R.dimen.common_len_3px);
        CalendarUtils.setRoundBackground(mTitleView, radius);
    }

    /**
     * With a bound card, the card's module_type goes into a JSON string under "task" and is passed
     * as the extra event argument. Without one, only the numeric parameters are set. A
     * JSONException is printed and the report is skipped.
     */
    private void reportCardShow() {
        try {
            JSONObject extParams = null;
            if (cardBean != null) {
                extParams = new JSONObject();
                extParams.put("task", cardBean.module_type);
            }
            if (extParams != null) {
                setEventParamsWithArgs(-1L, 88, 0,
                        extParams.toString());
            } else {
                setEventParams(-1L, 88, 0);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void adjustRecyclerHeight() {
        try {
            int stateBarHeight = CalendarUtils.getStatusBarHeight(context);
            int titleBarHeight = CalendarUtils.dipToPx(context, 46.0f);
            // The top offset is the status bar plus a 46 dp title bar, converted to pixels. It is
            // passed to AdLayoutUtils with the screen height, and any exception is printed and
            // ignored.
            int topHeight = stateBarHeight + titleBarHeight;
            int screenHeight = ThemeColors.screenHeight;
            AdLayoutUtils.setRecyclerHeight(mRecyclerView, topHeight, screenHeight);
        } catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Exceptions are logged instead of thrown, so a cast failure on cardBean.data leaves the card
     * partly bound.
     */
    public void bindData(CalendarCardBean cardBean, int position) {
        try {
            if (cardBean == null) {
                return;
            }
            // A card bean that is already bound and already has items is not reloaded when the
            // same card is bound again. If a bound card's load produced no items, it will still
            // load again.
            if (cardBean.hasBindData && adapter.getItems() != null && !adapter.getItems().isEmpty()) {
                return;
            }
            // position and cardBean are stored before any load starts, so the load callback can
            // write the fetched list back into this cardBean.
            this.position = position;
            this.cardBean = cardBean;

            // The network is used when there is no card data, or when the data has no small_videos
            // list. Otherwise the cached list is shown directly.
            if (this.cardBean.data == null) {
                loadVideos(false);
            } else {
                CalendarCardVideoBean data = (CalendarCardVideoBean) cardBean.data;
                if (data.small_videos != null) {
                    adapter.setItems(data.small_videos);
                } else {
                    loadVideos(false);
                }
            }

            // The server-given link text and title replace the layout defaults only when they are
            // non-empty.
            if (!StringUtils.isEmptyOrNull(this.cardBean.action_name)) {
                mMoreTxt.setText(this.cardBean.action_name);
            }
            if (!StringUtils.isEmptyOrNull(this.cardBean.module_name)) {
                mTitleTxt.setText(this.cardBean.module_name);
            }
            // The flag is set even while a fetch is still pending. The adapter check in the early
            // return covers the case where that fetch later fails.
            this.cardBean.hasBindData = true;
            reportCardShow();
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Autoplay only ever uses item 0. Once the first visible index is 1 or more, item 0 is fully
     * scrolled off to the left, so playback stops.
     */
    private void stopVideoIfScrolled() {
        try {
            int index = layoutManager.findFirstVisibleItemPosition();
            if (index >= 1) {
                stopPlayback();
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Returns true only after setting up playback of item 0. It returns false when the card is
     * outside the range or not fully on screen (playback is also stopped then), when the player
     * has already started, when item 0 is not fully visible, when its holder is not laid out, or
     * when an exception is logged.
     */
    public boolean playVideoIfVisible(int startPosition, int endPosition) {
        try {
            if (!isInVisibleRange(startPosition, endPosition)) {
                stopPlayback();
                return false;
            }

            if (playView != null && playView.isStarted()) {
                return false;
            }

            // If the strip has been scrolled so that item 1 is the first fully visible item, index
            // is 1 and nothing plays.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == 0) {
                VideoRecAdapter.VideoRecHolder holder = (VideoRecAdapter.VideoRecHolder) mRecyclerView.findViewHolderForLayoutPosition(index);
                if (holder == null) {
                    return false;
                }

                // A view can have only one parent, so the player is taken out of its previous
                // holder and stopped before it is reused.
                ViewParent parent = playView.getParent();
                if (parent instanceof FrameLayout) {
                    ((FrameLayout) parent).removeView(playView);
                }
                playView.stopPlay();
                playingHolder = holder;
                VideoBean bean = adapter.getItems().get(index);
                playView.setCoverImage(bean.img_url, ImageView.ScaleType.CENTER_CROP, false);
                // Items whose direction is "V" are cropped to fill the frame. Any other direction
                // is fitted whole inside it.
                if (StringUtils.isEqual(bean.direction, "V")) {
                    playView.setScaleType(video.movieous.droid.player.core.video.scale.ScaleType.CENTER_CROP);
                    playView.setCoverImage(bean.img_url, ImageView.ScaleType.CENTER_CROP, false);
                } else {
                    playView.setScaleType(video.movieous.droid.player.core.video.scale.ScaleType.FIT_CENTER);
                    playView.setCoverImage(bean.img_url, ImageView.ScaleType.FIT_CENTER, false);
                }
                playView.setVideoPath(bean.play_url);
                if (playView.getParent() == null && playView != null && playView.getVideoUri() != null) {
                    // When the player's tag matches the new URI, it is restarted only if it is not
                    // already playing. A different or missing tag always starts playback.
                    if (playView.getTag() != null && playView.getTag().equals(playView.getVideoUri().toString())) {
                        if (!playView.isPlaying()) {
                            playView.startPlay();
                        }
                    } else {
                        playView.startPlay();
                    }
                    // The player goes into the holder's layout, and the holder's play icon is
                    // hidden, only once the player reports that it is prepared. The check for a
                    // null parent stops it from being added twice.
                    playView.setPreparedListener(() -> {
                        if (playView.getParent() == null) {
                            playingHolder.mVideoPlayLayout.addView(playView);
                            playingHolder.mVideoPlayImg.setVisibility(View.GONE);
                        }
                    });
                }
                return true;
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return false;
    }

    /**
     * The card counts as visible only when its position lies in the inclusive range and its whole
     * height is on screen. For example, a card 600 px tall with its top 100 px clipped has
     * rect.top = 100, so this returns false.
     */
    private boolean isInVisibleRange(int startPosition, int endPosition) {
        if (position >= startPosition && position <= endPosition) {
            Rect rect = new Rect();
            getLocalVisibleRect(rect);
            int measuredHeight = getHeight();
            if (rect.top == 0 && rect.bottom == measuredHeight) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing until a holder has received the player. After that it shows the play icon
     * again, detaches the player and stops it.
     */
    public void stopPlayback() {
        try {
            if (playingHolder != null) {
                playingHolder.mVideoPlayImg.setVisibility(View.VISIBLE);
                ViewParent parent = playView.getParent();
                if (parent instanceof FrameLayout) {
                    ((FrameLayout) parent).removeView(playView);
                }
                playView.stopPlay();
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    private void loadVideos(final boolean refresh) {
        // Requests page 1 of up to 10 items for "cal_module". The refresh flag controls only the
        // spinning icon and the toasts shown on a manual change.
        dataManager.requestVideoList("cal_module", "", 1, 10, new Callbacks.EmptyListener() {
            @Override
            public void onSuccess(Object object) {
                mLoadingView.showLoading();
                if (refresh) {
                    startRefreshAnim();
                }
            }

            @Override
            public void onFailure(Object object) {
                // A non-empty list replaces the adapter items and scrolls the strip back to item
                // 0. An empty or missing list leaves the current items in place and lets
                // updateLoadingState choose the empty view.
                VideoListBean.VideoResponseBean bean = (VideoListBean.VideoResponseBean) object;
                if (bean != null) {
                    final List<VideoBean> list = bean.getList();
                    if (list != null && !list.isEmpty()) {
                        adapter.setItems(list);
                        // The list is written back into the card's cache only when card data
                        // already exists, so a bean that arrived with null data is not filled in
                        // here.
                        if (cardBean != null && cardBean.data != null) {
                            CalendarCardVideoBean videoCardData = (CalendarCardVideoBean) cardBean.data;
                            videoCardData.small_videos = list;
                        }

                        mRecyclerView.scrollToPosition(0);
                        mLoadingView.hideLoading();
                    } else {
                        updateLoadingState();
                    }
                } else {
                    updateLoadingState();
                }

                if (refresh) {
                    stopRefreshAnim();
                }
            }

            @Override
            public void onCancel(Object object) {
                // Toasts appear only for a manual refresh. A String payload is shown as the
                // message, and anything else shows the generic network error.
                updateLoadingState();
                if (refresh) {
                    try {
                        if (object instanceof String) {
                            CalendarUtils.showToast(context, (String) object);
                        } else {
                            CalendarUtils.showToast(context, R.string.netException);
                        }
                        stopRefreshAnim();
                    } catch (Exception e) {
                        Logger.error(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * The empty view appears only when there are no items at all, so a failed refresh keeps
     * earlier items visible.
     */
    private void updateLoadingState() {
        if (adapter == null || adapter.getItems() == null || adapter.getItems().isEmpty()) {
            mLoadingView.showEmpty();
        } else {
            mLoadingView.hideLoading();
        }
    }

    private void startRefreshAnim() {
        // The rotation animation is loaded once and reused on later refreshes.
        if (refreshAnim == null) {
            refreshAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
        }
        mRefreshImg.startAnimation(refreshAnim);
    }

    private void stopRefreshAnim() {
        mRefreshImg.clearAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers only while attached and unregisters before the view is detached, so bus events
        // stop reaching a card that has left the window.
        VideoEventBus.getInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        VideoEventBus.getInstance().unregister(this);
        super.onDetachedFromWindow();
    }

    @OnClick({R.id.video_more_txt, R.id.video_change_layout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.video_more_txt:
                // The detail page opens only when there are items, but the click event is tracked
                // either way.
                if (context != null && adapter != null && adapter.getItemCount() > 0) {
                    Intent intent = new Intent(context, VideoDetailActivity.class);
                    intent.putExtra("video_type", "rec_tab");
                    intent.putExtra("video_from", videoFrom);
                    context.startActivity(intent);
                }
                AdEventTracker.trackEvent("click", -104L, 88, 0, "", "");
                break;
            case R.id.video_change_layout:
                // Playback stops before the reload so the player is not left showing an item that
                // the new list replaces.
                stopPlayback();
                loadVideos(true);
                AdEventTracker.trackEvent("click", -105L, 88, 0, "", "");
                break;
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        // The position is checked against the item count before the list is handed to
        // VideoManager. The detail page receives the whole list plus the index of the tapped item.
        if (context != null && adapter != null && position >= 0 && position < adapter.getItemCount()) {
            Intent intent = new Intent(context, VideoDetailActivity.class);
            VideoManager.getInstance().setVideoList(adapter.getItems());
            intent.putExtra("video_position", position);
            intent.putExtra("video_type", "rec_tab");
            intent.putExtra("video_from", videoFrom);
            context.startActivity(intent);
            VideoManager.getInstance().setVideoEnabled(true);
            JSONObject extParams = new JSONObject();
            try {
                extParams.put("pos", "toutiao");
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            // The click is tracked with the tapped item's item_id and a JSON extra that holds a
            // fixed "pos" value.
            AdEventTracker.trackEvent("click", adapter.getItems().get(position).item_id, 60, 0, "", extParams.toString());
        }
    }

    @Override
    public void onVideoPositionChanged(int videoFrom, String videoType, int position) {
        if (videoFrom != this.videoFrom || !StringUtils.isEqual(videoType, "rec_tab")) {
            return;
        }
        // Positions at or past the end of the list are ignored.
        if (adapter == null || adapter.getItems() == null || position >= adapter.getItems().size()) {
            return;
        }
        // Scrolls to the position, then scrolls again with a dimension-based offset, so the item
        // stops that many pixels in from the left edge.
        layoutManager.scrollToPosition(position);
        int offset = context.getResources().getDimensionPixelSize(R.dimen.common_len_30px);
        layoutManager.scrollToPositionWithOffset(position, offset);
    }

    @Override
    public void onVideoPraiseChanged(int videoFrom, String videoType, int videoId, int hasPraise, long count) {
        if (videoFrom != this.videoFrom) {
            return;
        }
        // The update proceeds only when the type is "rec_tab" and the adapter has items.
        if (!(!StringUtils.isEqual(videoType, "rec_tab") || adapter == null || adapter.getItems() == null)) {
            Logger.debug("Video praise change, video from is [" + videoFrom + " video type is [" + videoType + "]");
            // Only the first item whose post_id matches is updated, and the loop stops there even
            // if that item has no stats.
            for (int i = 0; i < adapter.getItems().size(); i++) {
                if (videoId == adapter.getItems().get(i).post_id) {
                    if (adapter.getItems().get(i).stats != null) {
                        adapter.getItems().get(i).stats.has_praise = hasPraise;
                        adapter.getItems().get(i).stats.praise = count;
                        // A negative count is stored as 0; for example, a count of -1 shows as 0
                        // likes.
                        if (adapter.getItems().get(i).stats.praise < 0) {
                            adapter.getItems().get(i).stats.praise = 0;
                        }
                        adapter.notifyItemChanged(i);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onVideoCommentChanged(int videoFrom, String videoType, int videoId, long count) {
        if (videoFrom != this.videoFrom) {
            return;
        }
        if (!(!StringUtils.isEqual(videoType, "rec_tab") || adapter == null || adapter.getItems() == null)) {
            Logger.debug("Video comment change, video from is [" + videoFrom + " video type is [" + videoType + "]");
            // Like the like-count handler, this stops at the first matching post_id and redraws
            // only that item.
            for (int i = 0; i < adapter.getItems().size(); i++) {
                if (videoId == adapter.getItems().get(i).post_id) {
                    if (adapter.getItems().get(i).stats != null) {
                        adapter.getItems().get(i).stats.comment = count;
                        adapter.notifyItemChanged(i);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onVideoListChanged(int videoFrom, String videoType, List<VideoBean> list, int lastPosition) {
        // do nothing
    }
}
