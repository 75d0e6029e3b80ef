/*
 * Binds one post-type video to a list row and drives its playback, praise and comment counts,
 * rolling hot comments and a delayed ad button. The adapter calls bind for a full refresh and
 * bindPartial for count changes, then attachStateListener when the row should play, which also
 * starts the 5-second ad timer; onRecycled suspends playback, remembers the URI in the view tag
 * and calls reset. Play URLs and hot comment pages are fetched through VideoRepository and cached
 * on the VideoBean so later binds reuse them. Taps go to the adapter's listener, and
 * releaseRequests cancels both kinds of pending fetch.
 */
package cn.ralvitor.ecalendar.module.video.component.widget.videoholder;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.net.CommentBean;
import cn.ralvitor.ecalendar.bean.net.video.VideoBean;
import cn.ralvitor.ecalendar.bean.net.video.VideoCommentListBean;
import cn.ralvitor.ecalendar.bean.net.video.VideoHotCommentBean;
import cn.ralvitor.ecalendar.bean.net.video.VideoPathBean;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.customviews.verticalbanner.RollingLayout;
import cn.ralvitor.ecalendar.common.helper.CountdownTimer;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.util.NumberFormatUtils;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.common.util.WeakHandler;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.video.model.VideoRepository;
import cn.ralvitor.ecalendar.module.video.component.adapter.RollingCommentAdapter;
import cn.ralvitor.ecalendar.module.video.component.adapter.VideoAdapter;
import cn.ralvitor.ecalendar.module.video.component.widget.VideoPlayView;
import cn.ralvitor.ecalendar.module.video.component.widget.videoheart.HeartRelativeLayout;
import cn.ralvitor.ecalendar.module.video.ui.VideoPlayFragment;
import cn.ralvitor.ecalendar.play.R;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayHolder extends BaseVideoHolder implements VideoPlayView.PlayErrorListener {

    /**
     * Filled by ButterKnife.bind in the constructor, so none of these views may be used before
     * that call returns.
     */
    @BindView(R.id.video_view)
    public VideoPlayView mVideoView;
    @BindView(R.id.video_rolling_view)
    public RollingLayout mRollingLayout;
    @BindView(R.id.video_heart_layout)
    HeartRelativeLayout mHeartLayout;
    @BindView(R.id.video_title_txt)
    TextView            mTitleTxt;
    @BindView(R.id.video_praise_img)
    public ImageView         mPraiseImg;
    @BindView(R.id.video_praise_layout)
    RelativeLayout mVideoPraiseLayout;
    @BindView(R.id.video_praise_txt)
    TextView       mPraiseTxt;
    @BindView(R.id.video_praise_anim_view)
    public LottieAnimationView mPraiseAnimView;
    @BindView(R.id.video_comment_txt)
    TextView mCommentTxt;
    @BindView(R.id.video_share_txt)
    TextView mShareTxt;
    @BindView(R.id.video_ad_action_txt)
    TextView mAdActionTxt;
    @BindView(R.id.video_bottom_view)
    View     mVideoBottomView;
    @BindView(R.id.video_operate_layout)
    LinearLayout   mOperateLayout;

    /**
     * Posts the delayed highlight of the ad button; reset clears its pending callbacks.
     */
    private WeakHandler           handler;
    private VideoRepository       videoDataManager;
    private RollingCommentAdapter rollingAdapter;
    private VideoAdapter          videoAdapter;
    /**
     * Set once onPlayError has asked for a fresh path, so a failing video refetches at most once
     * per bind; bind clears it again.
     */
    private boolean               playRequested;
    private CountdownTimer countDownTimer;
    /**
     * Pixel distance the ad button sits below its resting place while hidden; showAdButton
     * animates the translation from this value down to 0.
     */
    private float adOffset;
    /**
     * True when no ad countdown or reveal is running; startAdTimer does nothing while it is false.
     */
    private boolean               timerIdle     = true;

    public VideoPlayHolder(VideoAdapter adapter, View itemView, BaseRecyclerAdapter.OnItemClickListener mListener) {
        super(itemView, mListener);
        // Binding comes first because the lines below already use mRollingLayout, mVideoView and
        // mAdActionTxt.
        ButterKnife.bind(this, itemView);
        videoAdapter = adapter;
        videoDataManager = new VideoRepository();
        handler = new WeakHandler();
        mRollingLayout.setAutoStart(true);
        rollingAdapter = new RollingCommentAdapter(context, new ArrayList<>());
        mVideoView.setPlayErrorListener(this);
        playRequested = false;
        adOffset = context.getResources().getDimensionPixelSize(R.dimen.common_len_108px);
        // The ad button starts hidden by adOffset, the same state that reset restores.
        mAdActionTxt.setTranslationY(adOffset);
    }

    /**
     * Fully refreshes a reused row for a post item; any other action_type, or a null holder or
     * bean, leaves the row untouched. Visibility, padding and listeners are applied again on every
     * call because the holder may have shown another item before.
     */
    public void bind(VideoPlayHolder holder, final VideoBean bean, int position) {
        if (holder == null || bean == null || !StringUtils.isEqual(bean.action_type, "post")) {
            return;
        }
        // Clears the one-retry flag so that onPlayError may refetch for this item.
        holder.setPlayRequested(false);
        // With no cached URL, the path is fetched asynchronously and playback is set up in
        // requestVideoPath; otherwise the cached URL goes straight to the player.
        if (StringUtils.isEmptyOrNull(bean.play_url)) {
            holder.requestVideoPath(bean);
        } else {
            holder.mVideoView.setVideoPath(bean.play_url);
        }
        holder.mVideoView.setRepeatMode(2);
        holder.mHeartLayout.setEnableDoubleClick(true);
        holder.mTitleTxt.setText(bean.title);

        // Counts above zero are shown through formatCount; a zero count or missing stats fall back
        // to the plain label strings.
        if (bean.stats != null) {
            if (bean.stats.praise > 0) {
                holder.mPraiseTxt.setText(formatCount(bean.stats.praise));
            } else {
                holder.mPraiseTxt.setText(context.getResources().getString(R.string.video_like_title));
            }
            if (bean.stats.comment > 0) {
                holder.mCommentTxt.setText(formatCount(bean.stats.comment));
            } else {
                holder.mCommentTxt.setText(context.getResources().getString(R.string.comment));
            }
            holder.mPraiseImg.setImageResource(bean.stats.hasPraised() ? R.drawable.video_icon_like_selected :
                            R.drawable.video_icon_like_default);
        } else {
            holder.mPraiseTxt.setText(context.getResources().getString(R.string.video_like_title));
            holder.mCommentTxt.setText(context.getResources().getString(R.string.comment));
        }

        // Vertical videos ("V") crop to fill the view and every other direction is fitted whole;
        // the cover image is scaled the same way as the player.
        if (StringUtils.isEqual(bean.direction, "V")) {
            holder.mVideoView.setScaleType(video.movieous.droid.player.core.video.scale.ScaleType.CENTER_CROP);
            holder.mVideoView.setCoverImage(bean.img_url, ImageView.ScaleType.CENTER_CROP, true);
        } else {
            holder.mVideoView.setScaleType(video.movieous.droid.player.core.video.scale.ScaleType.FIT_CENTER);
            holder.mVideoView.setCoverImage(bean.img_url, ImageView.ScaleType.FIT_CENTER, true);
        }
        // Diversion items hide the progress bar and show the ad button with the diversion title
        // and the unselected background.
        if (bean.isDiversionVideo()) {
            holder.mVideoView.setHideProgress(true);
            holder.mAdActionTxt.setVisibility(View.VISIBLE);
            holder.mAdActionTxt.setText(bean.diversion.title);
            holder.mAdActionTxt.setBackgroundResource(R.drawable.shape_video_ad_btn_bg);
            holder.mAdActionTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the same tracking arguments as the view event in startAdTimer, with
                    // "click" in place of "view".
                    AdEventTracker.trackEvent("click", -101, 60, 0, "", "");
                    // The jump URL goes to CalendarUtils.handleUrl first; a web view opens only
                    // when that returns false, and this requires context to be an
                    // EFragmentActivity or the cast throws.
                    boolean isOpenView = CalendarUtils.handleUrl(context, bean.diversion.jump_url);
                    if (!isOpenView) {
                        WebViewActivity.startWebView((EFragmentActivity)context, bean.diversion.jump_url);
                    }
                }
            });
        } else {
            holder.mVideoView.setHideProgress(false);
            holder.mAdActionTxt.setVisibility(View.GONE);
        }

        if (videoAdapter != null) {
            videoAdapter.getPlayHolders().add(holder);
        }
        // Set visible on every bind because a reused holder keeps whatever state its last item
        // left.
        holder.mPraiseTxt.setVisibility(View.VISIBLE);
        holder.mPraiseImg.setVisibility(View.VISIBLE);
        holder.mCommentTxt.setVisibility(View.VISIBLE);
        holder.mShareTxt.setVisibility(View.VISIBLE);
        holder.mOperateLayout.setVisibility(View.VISIBLE);
        holder.mTitleTxt.setPadding(0, 0, 0, 0);

        // New listeners capture this bean, so taps refer to the item bound most recently.
        holder.mVideoPraiseLayout.setOnClickListener(new PraiseClickListener(bean));
        holder.mCommentTxt.setOnClickListener(new CommentClickListener(bean));
        holder.mShareTxt.setOnClickListener(new ShareClickListener(bean));
        holder.mHeartLayout.setTouchListener(new HeartTouchListener(bean, holder));
        holder.mVideoBottomView.setVisibility(View.GONE);

        // Hot comments load last, from the bean's cache when it has one.
        holder.loadHotComments(bean);
    }

    /**
     * Forwards a tap on the praise area to the adapter listener and logs a click event, both only
     * when that listener exists.
     */
    class PraiseClickListener implements View.OnClickListener {
        private VideoBean bean;
        public PraiseClickListener(VideoBean item) {
            bean = item;
        }

        @Override
        public void onClick(View view) {
            if (videoAdapter != null && videoAdapter.getListener() != null) {
                videoAdapter.getListener().onPraiseClick(bean);
                AdEventTracker.trackEvent("click", -1001, 60, 0, "", "");
            }
        }
    }

    class CommentClickListener implements View.OnClickListener {
        private VideoBean bean;
        public CommentClickListener(VideoBean item) {
            bean = item;
        }

        @Override
        public void onClick(View view) {
            if (videoAdapter != null && videoAdapter.getListener() != null) {
                videoAdapter.getListener().onCommentClick(bean, null);
                AdEventTracker.trackEvent("click", -1002, 60, 0, "", "");
            }
        }
    }

    /**
     * Unlike praise and comment taps, a share tap logs no event.
     */
    class ShareClickListener implements View.OnClickListener {
        private VideoBean bean;
        public ShareClickListener(VideoBean item) {
            bean = item;
        }

        @Override
        public void onClick(View view) {
            if (videoAdapter != null && videoAdapter.getListener() != null) {
                videoAdapter.getListener().onShareClick(bean);
            }
        }
    }

    /**
     * Routes taps on the heart layout: a single tap toggles playback, and a double tap plays the
     * praise animation and reports a double-click praise.
     */
    class HeartTouchListener implements HeartRelativeLayout.TouchListener {
        private VideoBean      bean;
        private VideoPlayHolder holder;

        public HeartTouchListener(VideoBean item, VideoPlayHolder holder) {
            bean = item;
            this.holder = holder;
        }

        @Override
        public void onSingleClick() {
            if (holder != null && holder.mVideoView != null) {
                holder.mVideoView.togglePlayPause();
            }
        }

        @Override
        public void onDoubleClick() {
            // The animation runs whenever the anim view exists, even when no adapter listener is
            // there to record the praise.
            if (holder != null && holder.mPraiseAnimView != null) {
                holder.mPraiseAnimView.playAnimation();
                if (videoAdapter != null && videoAdapter.getListener() != null) {
                    videoAdapter.getListener().onDoubleClickPraise(bean);
                }
            }
        }
    }

    /**
     * Updates only the count views for a change message and leaves playback alone; any other
     * msgType, or null stats, changes nothing.
     */
    public void bindPartial(VideoPlayHolder holder, VideoBean item, int position, int msgType) {
        if (holder == null || item == null) {
            return;
        }
        // 273: praise state changed, 546: comment count changed
        if (msgType == 273) {
            // Icon and count are refreshed together so the liked state and the number match.
            if (item.stats != null) {
                holder.mPraiseImg.setImageResource(item.stats.hasPraised() ? R.drawable.video_icon_like_selected :
                                R.drawable.video_icon_like_default);
                if (item.stats.praise > 0) {
                    holder.mPraiseTxt.setText(formatCount(item.stats.praise));
                } else {
                    holder.mPraiseTxt.setText(context.getResources().getString(R.string.video_like_title));
                }
            }
        } else if (msgType == 546) {
            if (item.stats != null) {
                if (item.stats.comment > 0) {
                    holder.mCommentTxt.setText(formatCount(item.stats.comment));
                } else {
                    holder.mCommentTxt.setText(context.getResources().getString(R.string.comment));
                }
            }
        }
    }

    /**
     * Starts a 5000 ms countdown that ticks every 1000 ms, and its finish slides in the ad button;
     * the ticks do nothing. timerIdle stays false until the reveal completes or reset runs, so
     * repeated attach calls start no second timer.
     */
    private void startAdTimer() {
        if (!timerIdle) {
            return;
        }
        timerIdle = false;
        countDownTimer = new CountdownTimer(5000, 1000);
        countDownTimer.setListener(new CountdownTimer.TickListener() {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // The null check covers views that were unbound before the countdown ended.
                if (mAdActionTxt!= null) {
                    showAdButton();
                }
            }

        });
        countDownTimer.start();
        // A view event is logged once for each countdown, at the moment it starts.
        AdEventTracker.trackEvent("view", -101, 60, 0, "", "");
    }

    /**
     * Stops any countdown and returns the ad button to its hidden, unselected state; clearing the
     * handler drops a pending 1500 ms highlight so it can't fire on a row that now shows another
     * item.
     */
    public void reset() {
        if (countDownTimer != null) {
            countDownTimer.stop();
        }
        timerIdle = true;
        mAdActionTxt.setBackgroundResource(R.drawable.shape_video_ad_btn_bg);
        mAdActionTxt.setTranslationY(adOffset);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Slides the ad button up over 500 ms: the fraction runs from 0 to 1 and the translation is
     * adOffset × (1 − fraction), so if adOffset were 108 px a fraction of 0.25 would give 81 px,
     * and 1 gives 0.
     */
    private void showAdButton() {
        try {
            ValueAnimator valueAnimator = ObjectAnimator.ofFloat(0, 1).setDuration(500);
            valueAnimator.addUpdateListener(animation -> {
                float value = (float) animation.getAnimatedValue();
                mAdActionTxt.setTranslationY(adOffset * (1 - value));
                if (value == 1) { // 动画执行完成
                    // 1500 ms after the slide ends, the button takes the selected background and
                    // fades from alpha 0.3 to 1 over 500 ms; only then is timerIdle set again,
                    // which allows a new countdown.
                    handler.postDelayed(() -> {
                        timerIdle = true;
                        mAdActionTxt.setBackgroundResource(R.drawable.shape_video_ad_btn_bg_selected);
                        mAdActionTxt.setAlpha(0.3f);
                        mAdActionTxt.animate().alpha(1f).setDuration(500).start();
                    }, 1500);
                }
            });
            valueAnimator.start();
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * A list cached on the bean is shown at once. Otherwise the rolling view is hidden while the
     * first page is requested, so the previous item's comments are not left showing.
     */
    public void loadHotComments(final VideoBean bean) {
        if (bean.mHotCommentList != null) {
            mRollingLayout.setVisibility(View.VISIBLE);
            showHotComments(bean.mHotCommentList);
            return;
        }
        showHotComments(null);
        // Requests page 1 only; the built list is stored on the bean so later binds skip the
        // request.
        videoDataManager.requestVideoComments(String.valueOf(bean.post_id), 1, new Callbacks
                .EmptyListener() {
            @Override
            public void onSuccess(Object response) {
                VideoCommentListBean commentBean;
                try {
                    commentBean = (VideoCommentListBean) response;
                    if (commentBean == null) {
                        return;
                    }
                    final List<CommentBean> data = commentBean.getData();
                    if (data == null || data.isEmpty()) {
                        return;
                    }
                    List<VideoHotCommentBean> list = new ArrayList<>();
                    // Comments are paired two per rolling entry, with a null second slot when the
                    // count is odd: 5 comments give (0,1), (2,3) and (4,null), which is three
                    // entries.
                    for (int i = 0; i < data.size(); i = i + 2) {
                        if (i+1 < data.size()) {
                            list.add(new VideoHotCommentBean(data.get(i), data.get(i+1)));
                        } else {
                            list.add(new VideoHotCommentBean(data.get(i), null));
                        }
                    }
                    if (!data.isEmpty()) {
                        bean.mHotCommentList = list;
                        showHotComments(bean.mHotCommentList);
                        mRollingLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                }
            }
        });
    }

    /**
     * Hides the rolling view for null or empty input. Rolling starts automatically only with more
     * than one entry, and a single entry is stopped in place. Each call builds a fresh adapter,
     * and comment taps go to the adapter listener's onHotCommentClick.
     */
    private void showHotComments(List<VideoHotCommentBean> list) {
        try {
            if (list == null || list.isEmpty()) {
                mRollingLayout.setVisibility(View.GONE);
                return;
            }
            mRollingLayout.setVisibility(View.VISIBLE);
            if (list.size() > 1) {
                mRollingLayout.setAutoStart(true);
            } else {
                mRollingLayout.stopRolling();
                mRollingLayout.setAutoStart(false);
            }
            rollingAdapter = new RollingCommentAdapter(context, list);
            rollingAdapter.setOnCommentClickListener(bean -> {
                if (videoAdapter != null && videoAdapter.getListener() != null) {
                    videoAdapter.getListener().onHotCommentClick(bean);
                }
            });
            mRollingLayout.setAdapter(rollingAdapter);
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * Fetches a play URL for the post and stores it on the bean, so the next bind takes the cached
     * branch. The result is read in the listener's onFailure override: a non-null VideoPathBean
     * with a non-empty URL is set on the player.
     */
    public void requestVideoPath(final VideoBean bean) {
        Logger.i("Current video path is empty, so request new path now!");
        videoDataManager.requestVideoPath(bean.post_id, new Callbacks.EmptyListener() {
            @Override
            public void onFailure(Object response) {
                if (response != null) {
                    VideoPathBean readyEntity = (VideoPathBean) response;
                    if (readyEntity.data != null && !StringUtils.isEmptyOrNull(readyEntity.data.url)) {
                        bean.play_url = readyEntity.data.url;
                        mVideoView.setVideoPath(readyEntity.data.url);
                        // Playback starts only if this row is still the adapter's current position
                        // and play is enabled, because the response may arrive after the list has
                        // moved; onVideoStart then informs the listener.
                        if (videoAdapter != null && videoAdapter.getPosition() == getAdapterPosition()) {
                            if (!videoAdapter.isPlayEnabled()) {
                                return;
                            }
                            Logger.i("Current video is new video path now, so play this video!");
                            mVideoView.start();
                            if (videoAdapter != null && videoAdapter.getListener() != null) {
                                videoAdapter.getListener().onVideoStart();
                            }
                        }
                    }
                }
            }

            @Override
            public void onCancel(Object response) {

            }
        });
    }

    public void setPlayRequested(boolean b) {
        playRequested = b;
    }

    /**
     * On a player error, refetches the path for the item at this row, once per bind; the range
     * check skips the call when the holder has a negative or out-of-range position.
     */
    @Override
    public void onPlayError() {
        if (!playRequested && videoAdapter != null && getAdapterPosition() >= 0 && getAdapterPosition() < videoAdapter.getItems()
                .size()) {
            playRequested = true;
            requestVideoPath(videoAdapter.getItems().get(getAdapterPosition()));
        }
    }

    /**
     * Cancels the path and comment requests started by requestVideoPath and loadHotComments.
     */
    public void releaseRequests() {
        if (videoDataManager != null) {
            videoDataManager.cancelVideoPathRequest();
            videoDataManager.cancelVideoCommentRequest();
        }
    }

    /**
     * Counts up to 9999 print as plain digits, so 9999 gives "9999"; from 10000 up, the value goes
     * through NumberFormatUtils.formatWan into the video_count_title string.
     */
    private String formatCount(long count) {
        if (count > 9999) {
            return context.getResources().getString(R.string.video_count_title, NumberFormatUtils.formatWan(count));
        }
        return String.valueOf(count);
    }

    /**
     * Registers the state listener and starts playback when a URI is set. If the tag left by
     * onRecycled matches the current URI, start is called only when the video is not already
     * playing; for a new or untagged URI, start is always called. The ad timer starts in both
     * cases, and nothing happens without a URI.
     */
    public void attachStateListener(VideoPlayHolder holder, VideoPlayFragment.VideoStateListener listener) {
        if (holder.mVideoView != null) {
            holder.mVideoView.setStateListener(listener);
            if (holder.mVideoView.getVideoUri() != null) {
                if (holder.mVideoView.getTag() != null && holder.mVideoView.getTag().equals(holder.mVideoView.getVideoUri().toString())) {
                    if (!holder.mVideoView.isPlaying()) {
                        holder.mVideoView.start();
                    }
                } else {
                    holder.mVideoView.start();
                }
                holder.startAdTimer();
            }
        }
    }

    /**
     * Saves the URI as the view tag before suspending, so attachStateListener can tell that the
     * same video is coming back; reset then stops the ad timer and hides the button. Holders
     * without a URI are left as they are.
     */
    public void onRecycled(VideoPlayHolder holder) {
        if (holder.mVideoView != null && holder.mVideoView.getVideoUri() != null) {
            holder.mVideoView.setTag(holder.mVideoView.getVideoUri().toString());
            holder.mVideoView.suspendPlayback();
            holder.reset();
        }
    }

    public void resumePlayback(VideoPlayHolder holder) {
        if (holder.mVideoView != null) {
            holder.mVideoView.start();
        }
    }

    /**
     * Returns true only when the player was in a playback state and has now been paused; otherwise
     * nothing changes.
     */
    public boolean pauseIfPlaying(VideoPlayHolder holder) {
        if (holder.mVideoView != null && holder.mVideoView.isInPlaybackState()) {
            holder.mVideoView.pause();
            return true;
        }
        return false;
    }

    /**
     * Muting sets the volume to 0, and unmuting sets full volume 1.0 instead of restoring any
     * earlier level.
     */
    public void setMuted(VideoPlayHolder holder, boolean isMuted) {
        if (holder.mVideoView != null) {
            if (isMuted) {
                holder.mVideoView.setVolume(0.0F);
            } else {
                holder.mVideoView.setVolume(1.0F);
            }
        }
    }
}
