/*
 * Shows a horizontal strip of recommended videos inside a life-tools card. The strip is filled
 * from the bound item's cached list, or from a network request when that list is empty. One muted
 * VideoPlayView is shared by all rows: tryPlayFirst attaches it to the first row once it is
 * prepared, and stopVideo, setBindData and scrolling past the first item detach and stop it. While
 * the card is in a window it listens on the video event bus and mirrors scroll, praise and comment
 * changes whose source equals videoFrom and whose type is rec_tab. Clicks open VideoDetailActivity
 * with the same videoFrom.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.net.video.VideoBean;
import cn.ralvitor.ecalendar.bean.net.video.VideoListBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.component.widget.decoration.EdgeSpaceDecoration;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.video.VideoManager;
import cn.ralvitor.ecalendar.module.video.model.VideoRepository;
import cn.ralvitor.ecalendar.module.video.component.adapter.VideoRecAdapter;
import cn.ralvitor.ecalendar.module.video.component.helper.VideoEventBus;
import cn.ralvitor.ecalendar.module.video.component.widget.VideoPlayView;
import cn.ralvitor.ecalendar.module.video.ui.VideoDetailActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.bean.LifeItemBean;

import java.util.List;

import org.json.JSONObject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import video.movieous.droid.player.core.video.scale.ScaleType;

public class LifeRecVideoCard extends RelativeLayout
        implements View.OnClickListener, BaseRecyclerAdapter.OnItemClickListener, VideoEventBus.VideoEventListener {
    /**
     * Kept for inflating, reading resources and starting activities.
     */
    private Context context;
    private TextView moreText;
    private TextView titleText;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private VideoRecAdapter adapter;
    /**
     * Performs and cancels the recommendation list request.
     */
    private VideoRepository recModel;

    /**
     * Bound item; loaded lists are written back into its videoList, so binding the same bean again
     * skips the request.
     */
    private LifeItemBean cardBean;

    /**
     * Row that hosts the shared player, or will host it once prepared; stopVideo restores its
     * mVideoPlayImg. Only tryPlayFirst assigns it.
     */
    private VideoRecAdapter.VideoRecHolder playingHolder;
    /**
     * One player reused for every row; it moves between FrameLayout containers instead of being
     * created per item.
     */
    private VideoPlayView playView;

    /**
     * Source code sent in detail intents and compared with bus events; only the cardType
     * constructor sets it.
     */
    private int videoFrom;

    private int cardType;

    private StatusListener statusListener;
    /**
     * Delegates with style 0, so cardType and videoFrom stay 0 and requests use rec_tab.
     */
    public LifeRecVideoCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The cardType values 1 to 4 map to videoFrom values 258, 259, 260 and 265. Any other cardType
     * leaves videoFrom at 0. videoFrom picks the request type and filters bus events.
     */
    public LifeRecVideoCard(Context context, int cardType){
        // View setup finishes before cardType is stored, so nothing in initView can rely on
        // videoFrom.
        this(context,null);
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

    public LifeRecVideoCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Runs once from the three-argument constructor, which every other constructor reaches.
     */
    private void initView() {
        recModel = new VideoRepository();

        View view = LayoutInflater.from(context).inflate(R.layout.item_view_rec_video, this, true);
        moreText = view.findViewById(R.id.video_more_txt);
        titleText = view.findViewById(R.id.video_title_txt);
        moreText.setOnClickListener(this);
        recyclerView = view.findViewById(R.id.video_rec_recycler_view);
        layoutManager = new LinearLayoutManager(context){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        // Adds edge spacing taken from the common 30px dimension.
        recyclerView.addItemDecoration(new EdgeSpaceDecoration(context.getResources().getDimensionPixelSize(R.dimen.common_len_30px),0));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Work waits until scrolling settles: the height is recomputed, then the preview
                // stops if item 0 has left the screen.
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    updateRecyclerHeight();
                    pauseIfScrolled();
                }
            }
        });
        adapter = new VideoRecAdapter(context);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        playView = new VideoPlayView(context);
        // The preview always plays at volume zero; repeat and clear modes are set once here and
        // kept for every clip.
        playView.setRepeatMode(2);
        playView.setClearMode(true);
        playView.setVolume(0.0F);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Video events are heard while the card is in a window
        VideoEventBus.getInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering stops bus events from reaching a card that is no longer shown.
        VideoEventBus.getInstance().unregister(this);
    }

    public void updateRecyclerHeight() {
        try {
            // Status bar height plus 46dp in pixels, e.g. 72px plus 138px at density 3 gives
            // 210px; it is passed with the theme's bottom margin, and any exception is printed and
            // leaves the size unchanged.
            int height = CalendarUtils.getStatusBarHeight(context) + CalendarUtils.dipToPx(context, 46.0F);

            int marginBottom = ThemeColors.marginBottom;

            AdLayoutUtils.resizeView(recyclerView, height, marginBottom);

        }catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Works only while the video feature is open; otherwise the views are hidden. Any running
     * preview stops first, then a non-empty cached list is shown from position 0, and a null or
     * empty list starts loadRecommendations. A null bean keeps the previous cardBean and items.
     */
    public void setBindData(LifeItemBean bean) {
        if (VideoManager.getInstance().videoOpen) {
            stopVideo();

            if (bean != null) {
                cardBean = bean;
                if(bean.videoList !=null && !bean.videoList.isEmpty())
                {
                    adapter.setItems(bean.videoList);
                    recyclerView.scrollToPosition(0);
                }
                else {
                    loadRecommendations();
                }
            }
        } else {
            hideViews();
        }
    }

    /**
     * Unlike stopVideo, this leaves the player in its row and does not notify statusListener.
     */
    public void pause() {
        if(recModel!=null) {
            recModel.cancelVideoListRequest();
            if (playView != null) {
                playView.stopPlayback();
            }
        }
    }

    private void pauseIfScrolled() {
        try{
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            // The first visible index is -1 when nothing is visible, so only an index of 1 or
            // more, meaning item 0 is fully off screen, stops the preview.
            if (firstVisibleItem >= 1) {
                stopVideo();
            }
        }
        catch (Exception e)
        {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Play the first video, if it is fully visible
     * @return True if video is on playing, otherwise false
     */
    public boolean tryPlayFirst() {
        try {
            int firstItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            // Only index 0 plays; -1 (no fully visible item) or any later index falls through to
            // false.
            if (firstItem == 0) {// play the first
                VideoRecAdapter.VideoRecHolder holder = (VideoRecAdapter.VideoRecHolder) recyclerView.findViewHolderForLayoutPosition(firstItem);
                // The holder can be null when that row is not laid out yet.
                if(holder==null) {
                    return  false;
                }
                // Detaching from any earlier row leaves the player without a parent, which the
                // start branch below requires.
                ViewParent parent = playView.getParent();
                if (parent != null && parent instanceof FrameLayout) {
                    ((FrameLayout) parent).removeView(playView);
                }

                playView.stopPlayback();
                playingHolder = holder;

                VideoBean bean = adapter.getItems().get(firstItem);

                // The cover is set to CENTER_CROP first and then replaced below according to
                // direction.
                playView.setCoverImage(bean.img_url, ImageView.ScaleType.CENTER_CROP, false);

                // Items with direction "V" fill the frame with CENTER_CROP; any other value is
                // fitted whole with FIT_CENTER.
                if (StringUtils.isEqual(bean.direction, ("V"))) {
                    playView.setScaleType(ScaleType.CENTER_CROP);
                    playView.setCoverImage(bean.img_url, ImageView.ScaleType.CENTER_CROP, false);
                } else {
                    playView.setScaleType(ScaleType.FIT_CENTER);
                    playView.setCoverImage(bean.img_url, ImageView.ScaleType.FIT_CENTER, false);
                }

                playView.setVideoPath(bean.play_url);
                // Starts only while detached and with a URI set. If the tag equals the URI string,
                // the clip is resumed only when it is not already playing; otherwise it is
                // started.
                if (playView.getParent() == null && playView != null && playView.getVideoUri() != null) {
                    if (playView.getTag() != null && playView.getTag().equals(playView.getVideoUri().toString())) {
                        if (!playView.isPlaying()) {
                            playView.start();
                        }
                    } else {
                        playView.start();
                    }
                    // Attaching waits until the player is prepared, so the row's cover stays in
                    // place while loading; the parent check stops it being added twice.
                    playView.setPreparedListener(() -> {
                        if (playView.getParent() == null) {
                            playingHolder.mVideoPlayLayout.addView(playView);
                            playingHolder.mVideoPlayImg.setVisibility(View.GONE);
                        }
                    });
                }
                // True means playback was requested, not that frames are already showing.
                return true;
            }
        }
        catch (Exception e)
        {
            Logger.error(e.getMessage());
        }

        // Reached when item 0 is not fully visible or an exception was logged.
        return false;
    }

    /**
     * Does nothing until some row has been played; afterwards it restores that row's
     * mVideoPlayImg, detaches and stops the player, and tells statusListener.
     */
    public void stopVideo() {
        try {
            if (playingHolder != null) {
                playingHolder.mVideoPlayImg.setVisibility(View.VISIBLE);
                ViewParent parent = playView.getParent();
                if (parent != null && parent instanceof FrameLayout) {
                    ((FrameLayout) parent).removeView(playView);
                }
                playView.stopPlayback();

                if (statusListener != null) {
                    statusListener.onVideoStopped();
                }
            }
        }
        catch (Exception e)
        {
            Logger.error(e.getMessage());
        }
    }

    public void setStatusListener(StatusListener listener) {
        statusListener = listener;
    }

    /**
     * Load recommended videos
     */
    private void loadRecommendations() {
        // The response arrives in onFailure as a VideoResponseBean. A non-empty list is cached in
        // cardBean, shown from position 0 and made visible; an empty list hides the card, and a
        // null response leaves the views as they were. A cancel hides them.
        recModel.requestVideoList(getVideoType(), "", 1, 10, new Callbacks.EmptyListener() {
            @Override
            public void onFailure(Object o) {
                VideoListBean.VideoResponseBean videos = (VideoListBean.VideoResponseBean) o;
                if (videos != null) {
                    List<VideoBean> list = videos.getList();
                    if (list != null && !list.isEmpty()) {
                        if (cardBean != null) {
                            cardBean.videoList = list;
                        }
                        adapter.setItems(list);
                        recyclerView.scrollToPosition(0);
                        showViews();
                    } else {
                        hideViews();
                    }
                }
            }

            @Override
            public void onCancel(Object o) {
                hideViews();
            }
        });
    }

    private String getVideoType() {
        // Only videoFrom 265 (cardType 4) requests today_preview_rec; every other value, including
        // 0, requests rec_tab. Intents and bus filters always use rec_tab.
        if(videoFrom == 265) {
            return "today_preview_rec";
        }

        return "rec_tab";
    }

    private void hideViews() {
        recyclerView.setVisibility(GONE);
        moreText.setVisibility(GONE);
        titleText.setVisibility(GONE);
    }

    private void showViews() {
        recyclerView.setVisibility(VISIBLE);
        moreText.setVisibility(VISIBLE);
        titleText.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Opens the detail screen with only the type and source, without a list or position.
        if(view.getId() == R.id.video_more_txt) {
            Intent i = new Intent(context, VideoDetailActivity.class);
            i.putExtra("video_type", "rec_tab");
            i.putExtra("video_from", videoFrom);
            context.startActivity(i);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The bounds check keeps get(position) valid for both the list hand-off and the tracking
        // call.
        if(context != null && adapter != null && position>=0 && position<adapter.getItemCount()) {
            Intent i = new Intent(context, VideoDetailActivity.class);
            // The list reaches the detail screen through VideoManager, not the intent; only the
            // tapped index travels as an extra.
            VideoManager.getInstance().setVideoList(adapter.getItems());
            i.putExtra("video_position", position);
            i.putExtra("video_type", "rec_tab");
            i.putExtra("video_from", videoFrom);
            context.startActivity(i);
            VideoManager.getInstance().setVideoEnabled(true);


            // The tracking payload is the JSON object with pos set to toutiao.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("pos", "toutiao");
            }catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            AdEventTracker.trackEvent("click", adapter.getItems().get(position).item_id, 60, 0, "", jsonObject.toString());
        }
    }

    @Override
    public void onScrollToVideo(int videoFrom, String videoType, int scrollPos) {
        // Events are ignored unless both source and type match this card.
        if (videoFrom == this.videoFrom && StringUtils.isEqual(videoType, "rec_tab")) {
            // Positions at or past the list end are dropped.
            if (!(adapter == null || adapter.getItems() == null || scrollPos >= adapter.getItems().size())) {
                layoutManager.scrollToPosition(scrollPos);
                // The second call places the target item at the 30px edge offset.
                layoutManager.scrollToPositionWithOffset(scrollPos, context.getResources().getDimensionPixelSize(R.dimen.common_len_30px));
            }
        }
    }

    @Override
    public void onPraiseChanged(int videoFrom, String videoType, int videoId, int hasPraise, long praise) {
        // Updates the first item whose post_id matches, copying the praise flag and count; a
        // negative count is clamped to 0 (e.g. -1 becomes 0) before that row is redrawn. The loop
        // stops at the first match even when its stats is null.
        if(videoFrom != this.videoFrom) return;
        if (StringUtils.isEqual(videoType, "rec_tab") && adapter != null && adapter.getItems() != null) {
            Logger.info("Video praise change, video from is ["+videoFrom+" video type is ["+videoType+"]");
            for(int i=0;i<adapter.getItems().size();i++)
            {
                if (videoId == adapter.getItems().get(i).post_id) {
                    if (adapter.getItems().get(i).stats != null) {
                        adapter.getItems().get(i).stats.has_praise =  hasPraise ;
                        adapter.getItems().get(i).stats.praise = ( praise );
                        if (adapter.getItems().get(i).stats.praise < 0)
                            adapter.getItems().get(i).stats.praise = ( 0 );
                        adapter.notifyItemChanged(i);
                    }
                    return;
                }
            }
        }
    }

    @Override
    public void onCommentChanged(int videoFrom, String videoType, int videoId, long comment) {
        // Same matching as praise: the first item whose post_id matches gets the new comment count
        // as given, with no clamping, and the loop stops there.
        if(videoFrom != this.videoFrom) return;
        if (StringUtils.isEqual(videoType,"rec_tab")
                && adapter!=null && adapter.getItems() != null) {
            Logger.info("Video comment change, video from is ["+videoFrom+" video type is ["+videoType+"]");

            for(int i=0;i<adapter.getItems().size();i++)
            {
                if (videoId == adapter.getItems().get(i).post_id) {
                    if (adapter.getItems().get(i).stats != null) {
                        adapter.getItems().get(i).stats.comment = ( comment );
                        adapter.notifyItemChanged(i);
                    }
                    return;
                }
            }
        }
    }

    @Override
    public void onVideoListChanged(int videoFrom, String videoType, List<VideoBean> list, int pos) {
        //nothing now
    }

    /**
     * Lets the host react after stopVideo has halted a preview.
     */
    public interface StatusListener{
        void onVideoStopped();
    }
}
