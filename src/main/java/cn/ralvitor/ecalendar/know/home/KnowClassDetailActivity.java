/*
 * Shows one lesson section: an article in a WebView header above a paged comment list, with an
 * audio or video player on top when the section type is not 0. onCreate reads the section list or
 * a single item id from the Intent, then calls loadArticle. The loaded detail comes back through
 * EventBus into onEventMainThread(KnowArtsHolder), which fills the page through showArticleDetail
 * and then loads page one of the comments. Playback goes through the static
 * KnowMediaService.player shared with the media service. Network callbacks, delayed UI hides,
 * progress polling and WebView height measurement are all posted as messages to uiHandler and
 * handled in handlerMessage.
 */
package cn.ralvitor.ecalendar.know.home;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.event.IndexHolder;
import cn.ralvitor.ecalendar.event.KnowArtsHolder;
import cn.ralvitor.ecalendar.event.LongValueHolder;
import cn.ralvitor.ecalendar.event.CommentRefreshEvent;
import cn.ralvitor.ecalendar.bean.TongjiData;
import cn.ralvitor.ecalendar.bean.gson.know.ArticleBean;
import cn.ralvitor.ecalendar.bean.gson.know.KnowArtsItemDetailsBean;
import cn.ralvitor.ecalendar.bean.gson.know.KnowCommentItemBean;
import cn.ralvitor.ecalendar.bean.gson.know.KnowCommentResultBean;
import cn.ralvitor.ecalendar.bean.gson.know.TransSectionsBean;
import cn.ralvitor.ecalendar.bean.gson.know.TransSectionsDataBean;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.ETWebView;
import cn.ralvitor.ecalendar.common.BroadcastUtils;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.know.adapter.KnowCommentAdapter;
import cn.ralvitor.ecalendar.know.net.KnowArtsItemDetailsNetUnit;
import cn.ralvitor.ecalendar.know.net.KnowCommentNetUnit;
import cn.ralvitor.ecalendar.life.video.PlayerListener;
import cn.ralvitor.ecalendar.life.video.VideoFullScreenEvent;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ChannelManager;
import cn.ralvitor.ecalendar.module.mine.ui.LoginTransActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.event.SyncEvent;
import cn.ralvitor.ecalendar.sync.account.AccountUtils;
import cn.ralvitor.ecalendar.tools.astro.ObservableScrollView;
import cn.ralvitor.ecalendar.tools.life.MyListView;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;
import cn.ralvitor.ecalendar.tools.wallet.WalletDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 知识课堂/话题详情页面
 */
public class KnowClassDetailActivity extends EFragmentActivity
        implements View.OnClickListener, ChannelManager.HandlerCallback, ObservableScrollView.OnScrollListener {

    /**
     * Compared against a pixel height in the webh: handler. A measured height below this many
     * pixels is replaced by minWebHeight.
     */
    private static final int WEB_CONTENT_MIN_HEIGHT = 150;
    /**
     * Scroll distance in dp, converted to pixels as minHeaderOffset. Up to that distance the title
     * bar stays fully transparent over media sections.
     */
    private static final int SCROLL_THRESHOLD = 60;

    private Activity hostActivity;
    /**
     * Receives every message this class posts, from network callbacks, delayed hides and the
     * progress loop, and routes them to handlerMessage.
     */
    private ChannelManager.ChannelHandler uiHandler;

    // Media state
    private String mediaUrl = "";
    private String bannerUrl;
    /**
     * Built as content.media_time * 1000, so it is in milliseconds. It drives the time labels, the
     * progress percentage and the seek position. It stays 0 for text sections.
     */
    private int mediaDurationMs;
    /**
     * Holds a position in milliseconds from getCurrentPosition or savedPosition. reportPlayStats
     * divides it by 1000.
     */
    private int playStartSec;
    private int playEndSec;
    /**
     * True only when the neighbouring entry in sections has the same section_type as the current
     * one. The next and previous click handlers return early when it is false.
     */
    private boolean hasNextSection;
    private boolean hasPrevSection;
    /**
     * Set in every onResume, but cleared in onPause only for video sections.
     * onEvent(VideoFullScreenEvent) re-parents the video view only while it is true.
     */
    private boolean resumed;
    /**
     * True from API 14, where TextureView exists. When false, no TextureView is wired, fullscreen
     * clicks are ignored, and a loaded type-2 section is downgraded to type 1.
     */
    private boolean textureSupported;
    private boolean controlsVisible = true;
    /**
     * Set only for an unpurchased video section that allows a trial. Only then does the trial hint
     * toggle on tap, reappear in resetMediaUi, and auto-hide after 5 seconds.
     */
    private boolean tryOverlayShown;
    /**
     * Playback position in milliseconds saved when a video section pauses.
     * PlayerCallback.onPlayStarted seeks back to it once and then resets it to 0.
     */
    private int savedPosition;
    private WalletDialog walletDialog;

    // Navigation / section data
    private long itemId = -1;
    /**
     * -1 means no topic. In that case "topic_id" is left out of every stat JSON and the buy bar
     * shows the class label instead of the topic label.
     */
    private long topicId = -1;
    private long catId = -1;
    /**
     * Filled only from the str_content JSON. It is indexed by KnowMediaService.getCurrentIndex()
     * for navigation, retry, stats and reload after purchase.
     */
    private ArrayList<TransSectionsDataBean> sections = new ArrayList<>();
    /**
     * Non-empty means the page was opened with a section list. buildStatParams then takes item_id
     * from sections instead of itemId.
     */
    private String sectionsJson = "";

    // Share data
    private String shareLink = "";
    private String shareTitle = "";
    private String shareSubtitle = "";
    private String shareCover = "";

    // Media UI
    private ETNetworkImageView mediaBgImage;
    private FrameLayout mediaLayout;
    private TextView mediaTryText;
    private TextView nowProgressText;
    private TextView totalProgressText;
    private ImageView playImage;
    private SeekBar mediaProgress;
    private TextureView textureView;
    /**
     * Created in SurfaceCallback when the TextureView's texture becomes available. It is passed to
     * play() only for video sections; audio plays with a null surface.
     */
    private Surface videoSurface;
    private ProgressBar mediaLoading;
    private RelativeLayout fullscreenLayout;
    /**
     * Parent, index and layout params of the media view captured when entering fullscreen. Leaving
     * fullscreen re-inserts the view at the same place.
     */
    private ViewGroup mediaParent;
    private ViewGroup.LayoutParams mediaLayoutParams;
    private View fullMediaView;
    private int mediaChildIndex;

    // Full-screen media UI
    private LinearLayout fullTitleLayout;
    private RelativeLayout fullControlLayout;
    private ImageView fullSmallButton;
    private TextView fullCurrentText;
    private TextView fullTotalText;
    private ImageView fullPlayImage;
    private ProgressBar fullLoading;
    private SeekBar fullProgress;
    private TextView fullTitleText;
    private RelativeLayout fullScreenLayout;
    private FrameLayout fullScreenFrame;
    private ETIconButtonTextView fullBackButton;

    // Navigation buttons & toolbar
    private ImageView preButton;
    private ImageView nextButton;
    private RelativeLayout titleBar;
    private ETIconButtonTextView backButton;
    private ETIconButtonTextView shareButton;

    // Content WebView
    private ObservableScrollView scrollView;
    private View headerView;
    private ETWebView webView;
    private View mediaHeaderRootView;
    private View videoDivView;
    private LinearLayout commentNumLayout;
    private LinearLayout noCommentLayout;
    private RelativeLayout contentLayout;

    // List & comments
    private MyListView listView;
    private LoadingViewBottom bottomLoading;
    public KnowCommentAdapter commentAdapter;
    private ArrayList<KnowCommentItemBean> comments = new ArrayList<>();
    private int firstVisibleIndex;
    /**
     * Exclusive end: first visible position plus visible count. With one header and 20 comments it
     * reaches 21 once the last comment row is on screen, which triggers the next-page load.
     */
    private int lastVisibleIndex;
    /**
     * 60 dp in pixels. For example, 120 px at density 2.
     */
    private int minHeaderOffset;
    private int headerFadeRange;
    /**
     * Both come from the comment response's total_page and page_index. A next page is requested
     * only while totalPages > currentPage.
     */
    private int totalPages;
    private int currentPage = 1;
    /**
     * Two thirds of the screen height, for example 1280 px on a 1920 px screen. WebView content
     * measured below this gets an explicit height instead of WRAP_CONTENT.
     */
    private int minWebHeight;
    /**
     * Last explicit height applied from a webh: measurement, or -1 when none is pending. It
     * separates a first short measurement, which is re-measured, from a second one, which is
     * applied.
     */
    private int lastWebHeight = -1;
    /**
     * Set when loadComments starts and cleared by every callback except onSuccess and onFinish.
     * While it is true, scrolling to the bottom does not start another page request.
     */
    private boolean commentLoading;

    // Buy
    private LinearLayout buyLayout;
    private FrameLayout buyFrame;
    private TextView priceText;
    private TextView originPriceText;
    private TextView fromText;

    // Others
    private NoticeDialog2 continueDialog;
    private LoadingView loadingView;
    private LinearLayout noDataLayout;
    private ImageView noDataImage;
    private TextView noDataText;
    /**
     * Set only from a KnowArtsHolder whose id matches itemId. While it is null, a failed load
     * shows the no-data layout.
     */
    private KnowArtsItemDetailsBean articleDetail;
    private KnowCommentNetUnit commentLoader;
    private KnowArtsItemDetailsNetUnit articleLoader;

    // Content type of the current section
    private int sectionType;

    // Messages
    private final int msgLoadDone = 1;
    private final int msgLoadFailed = 2;
    private final int msgCommentsLoaded = 3;
    private final int msgCommentsFailed = 4;
    private final int msgMoreCommentsLoaded = 5;
    private final int msgHideTryHint = 102;
    private final int msgUpdateProgress = 101;
    private final int msgHideControls = 103;
    /**
     * Each time it is handled, the height-probe script runs in the WebView. The script reports
     * back through a webh: URL.
     */
    private final int msgLoadScript = 100;

    // Script to measure content height inside WebView
    private String clickHeightScript = "javascript:var a=document.createElement('a');a.href='webh:'+document.body.scrollHeight;setTimeout(function() {var e = document.createEvent('MouseEvents');e.initEvent('click', true, true);a.dispatchEvent(e);}, 100);";

    // -------------------------- Lifecycle --------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Intent carries either str_content (a JSON section list with a current position) or a
        // single item_id. topic_id and cat_id are optional and default to -1.
        super.onCreate(savedInstanceState);
        hostActivity = this;
        itemId = getIntent().getLongExtra("item_id", -1);
        topicId = getIntent().getLongExtra("topic_id", -1);
        catId = getIntent().getLongExtra("cat_id", -1);
        sectionsJson = getIntent().getStringExtra("str_content");
        // With neither an item id nor a section list, close() is requested. The rest of onCreate
        // still runs, but neither load branch below fires.
        if (itemId == -1 && TextUtils.isEmpty(sectionsJson)) {
            close();
        }

        setContentView(R.layout.layout_learn_class_detail);
        startMediaService();
        initViews();
        commentLoader = new KnowCommentNetUnit();
        initArticleLoader();

        // Determine initial content
        if (!TextUtils.isEmpty(sectionsJson)) {
            // A list payload takes priority over item_id. The item at current_position becomes
            // itemId so later id checks and stats match it.
            TransSectionsBean parsed = TransSectionsBean.fromJson(sectionsJson);
            if (parsed != null) {
                int currentPosition = parsed.current_position;
                sections.addAll(parsed.dataList);
                try {
                    // An out-of-range current_position throws here. It is caught, so nothing
                    // loads, though the playlist is still handed to the service.
                    TransSectionsDataBean current = sections.get(currentPosition);
                    itemId = current.id;
                    loadArticle(current.id, false);
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
            // Hands the service either the parsed list with no single id (-1), or just the single
            // item id. The media service decides what to play next from this.
            KnowMediaService.setPlayList(parsed, -1L, topicId);
        } else if (itemId != -1) {
            loadArticle(itemId, false);
            KnowMediaService.setPlayList(null, itemId, topicId);
        }
        // Static flag shared with KnowMediaService. onDestroy clears it.
        KnowMediaService.detailPageShowing = true;
    }

    private void startMediaService() {
        // Started before any view setup so that KnowMediaService.player can exist by the time a
        // section loads. Every player call here still null-checks it.
        Intent serviceIntent = new Intent(hostActivity, KnowMediaService.class);
        startService(serviceIntent);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // Converted once here so the two scroll listeners compare pixel values directly.
        minHeaderOffset = CalendarUtils.dipToPx(this, SCROLL_THRESHOLD);
        headerFadeRange = CalendarUtils.dipToPx(this, 120.0f);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        de.greenrobot.event.EventBus.getDefault().register(this);

        // Decides whether the TextureView and its surface listener are wired in initMediaViews.
        textureSupported = Build.VERSION.SDK_INT >= 14;
        // ThemeColors.screenHeight is read as pixels. The WebView height logic compares it with
        // dipToPx results.
        minWebHeight = ThemeColors.screenHeight * 2 / 3;
        // Must exist before refreshCommentList and the WebView client, because both can post to
        // it.
        uiHandler = new ChannelManager.ChannelHandler(this);

        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        listView = (MyListView) findViewById(R.id.listView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Asks for the next page only when the list has settled, no request is in flight,
                // the last comment row is visible and pages remain. The footer spinner is shown
                // first; 0 is View.VISIBLE.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !commentLoading
                        && commentAdapter != null
                        && lastVisibleIndex >= commentAdapter.getCount() + listView.getHeaderViewsCount()
                        && totalPages > currentPage) {
                    bottomLoading.setLoadingVisibility(0);
                    loadComments(currentPage + 1);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstVisibleIndex = firstVisibleItem;
                // Stored for onScrollStateChanged. There it is compared with adapter count plus
                // header count.
                lastVisibleIndex = firstVisibleItem + visibleItemCount;
                if (titleBar == null || headerView == null) {
                    return;
                }
                int[] location = new int[2];
                headerView.getLocationInWindow(location);
                // The header's window Y becomes negative as it scrolls up, so its absolute value
                // is the distance scrolled. The same formula as onScrollChanged is then applied to
                // this value.
                float scrolledPx = Math.abs(location[1]);

                // In fullscreen the bar is kept transparent, and text-only sections keep it
                // opaque. Only media sections fade it in with scroll.
                if (KnowMediaService.player != null && KnowMediaService.player.getScreenMode() == 1) {
                    titleBar.getBackground().setAlpha(0);
                } else if (sectionType == 0) {
                    titleBar.getBackground().setAlpha(255);
                } else if (scrolledPx <= minHeaderOffset) {
                    titleBar.getBackground().setAlpha(0);
                } else {
                    // Fades in linearly over headerFadeRange past the threshold, starting from a
                    // 50 offset. With offset 120 px and range 240 px, a scroll of 240 px gives
                    // 255/240*120 = 127 + 50 = 177, and 360 px or more caps at 255.
                    int alpha = (int) (255.0f / headerFadeRange * (scrolledPx - minHeaderOffset)) + 50;
                    if (alpha > 255) {
                        alpha = 255;
                    }
                    titleBar.getBackground().setAlpha(alpha);
                }
            }
        });

        // The WebView, media header and comment-count rows live in this inflated header. Adding it
        // as a list header makes them scroll together with the comments.
        headerView = LayoutInflater.from(hostActivity).inflate(R.layout.view_know_class_detail_head, null);
        scrollView = (ObservableScrollView) headerView.findViewById(R.id.scrollView);
        loadingView = (LoadingView) findViewById(R.id.loadingView);
        webView = (ETWebView) headerView.findViewById(R.id.webView);
        mediaHeaderRootView = headerView.findViewById(R.id.media_header_root_view);
        videoDivView = headerView.findViewById(R.id.video_div_view);
        commentNumLayout = (LinearLayout) headerView.findViewById(R.id.ll_comment_num);
        noCommentLayout = (LinearLayout) headerView.findViewById(R.id.ll_no_comment);

        listView.addHeaderView(headerView);
        bottomLoading = new LoadingViewBottom(hostActivity);
        // 8 is View.GONE. The footer stays hidden until a comment response shows more pages.
        bottomLoading.setLoadingVisibility(8);
        listView.addFooterView(bottomLoading);

        titleBar = (RelativeLayout) findViewById(R.id.rl_1);
        backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
        buyFrame = (FrameLayout) findViewById(R.id.fl_buy);
        buyLayout = (LinearLayout) findViewById(R.id.ll_buy);
        priceText = (TextView) findViewById(R.id.tv_price);
        fromText = (TextView) findViewById(R.id.tv_from);
        originPriceText = (TextView) findViewById(R.id.text_prise_origin);
        originPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        fullScreenLayout = (RelativeLayout) findViewById(R.id.rl_full_screen);
        fullTitleLayout = (LinearLayout) findViewById(R.id.ll_full_title);
        fullControlLayout = (RelativeLayout) findViewById(R.id.rl_full_control);
        fullScreenFrame = (FrameLayout) findViewById(R.id.fl_full_screen);
        fullBackButton = (ETIconButtonTextView) findViewById(R.id.btn_full_back);
        fullTitleText = (TextView) findViewById(R.id.tv_full_title);
        fullCurrentText = (TextView) findViewById(R.id.tv_full_current);
        fullTotalText = (TextView) findViewById(R.id.tv_full_total);
        fullPlayImage = (ImageView) findViewById(R.id.img_full_play);
        fullProgress = (SeekBar) findViewById(R.id.media_full_progress);
        fullSmallButton = (ImageView) findViewById(R.id.img_full_small);
        noDataLayout = (LinearLayout) findViewById(R.id.rl_no_data);
        noDataImage = (ImageView) findViewById(R.id.iv_nodata);
        noDataText = (TextView) findViewById(R.id.tv_nodata);

        initMediaViews();

        // With a translucent status bar, the title bar grows by the status bar height above its 46
        // dp. The fullscreen overlay is pushed below the status bar.
        if (statusBarEnabled) {
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ThemeColors.screenWidth,
                    CalendarUtils.getStatusBarHeight(hostActivity) + CalendarUtils.dipToPx(hostActivity, 46.0f));
            titleBar.setLayoutParams(titleParams);

            RelativeLayout.LayoutParams fullScreenParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            fullScreenParams.topMargin = CalendarUtils.getStatusBarHeight(hostActivity);
            fullScreenLayout.setLayoutParams(fullScreenParams);
        }

        if (getTitleStyle() == 1) {
            setupRootView(titleBar);
        } else {
            titleBar.setBackgroundColor(ThemeColors.themeColor);
        }

        // Runs after all views are found, because the WebView client and the listeners below read
        // fields such as webView and uiHandler.
        initWebView();
        scrollView.setScrollViewListener(this);
        preButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        buyLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        fullBackButton.setOnClickListener(this);
        fullPlayImage.setOnClickListener(this);
        fullSmallButton.setOnClickListener(this);
        noDataImage.setOnClickListener(this);
        noDataText.setOnClickListener(this);
        mediaBgImage.setOnClickListener(this);
        fullProgress.setOnSeekBarChangeListener(new ProgressSeekListener());
        // Both seek bars ignore touches until the player reports it is prepared.
        fullProgress.setOnTouchListener(new MediaTouchBlocker());
        fullScreenLayout.setVisibility(View.GONE);
        shareButton = (ETIconButtonTextView) findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this);
        // Creates the adapter and attaches it, so the header and footer show before any comments
        // arrive.
        refreshCommentList();
    }

    private void initMediaViews() {
        mediaLayout = (FrameLayout) findViewById(R.id.fl_media);
        // On API levels below 14 textureView stays null. Every other use of it is guarded by
        // textureSupported or by an identity check in onClick.
        if (textureSupported) {
            textureView = (TextureView) findViewById(R.id.textureView);
            textureView.setOnClickListener(this);
            textureView.setSurfaceTextureListener(new SurfaceCallback());
        }

        mediaLoading = (ProgressBar) findViewById(R.id.loading);
        fullLoading = (ProgressBar) findViewById(R.id.loading_full);
        mediaBgImage = (ETNetworkImageView) findViewById(R.id.img_media_bg);
        mediaTryText = (TextView) findViewById(R.id.tv_media_try);
        fullscreenLayout = (RelativeLayout) findViewById(R.id.rl_video_fullscreen);

        nowProgressText = (TextView) findViewById(R.id.tv_now_progress);
        totalProgressText = (TextView) findViewById(R.id.tv_total_progress);

        playImage = (ImageView) findViewById(R.id.img_play);
        preButton = (ImageView) findViewById(R.id.btn_pre);
        nextButton = (ImageView) findViewById(R.id.btn_next);

        RelativeLayout seekbarContainer = (RelativeLayout) findViewById(R.id.rl_seekbar);
        mediaProgress = (SeekBar) findViewById(R.id.media_progress);
        int trackPadding = CalendarUtils.dipToPx(hostActivity, 2.0f);
        // Negative side padding lets the track run to both edges of the media area.
        mediaProgress.setPadding(-trackPadding, 0, -trackPadding, 0);

        // Sizes the media frame to 16:9 of the screen width, for example 1080 px wide gives 607
        // px. The seek bar container is then padded so the bar sits 11 dp above the frame's bottom
        // edge.
        int videoHeight = ThemeColors.screenWidth * 9 / 16;
        ((RelativeLayout.LayoutParams) mediaLayout.getLayoutParams()).height = videoHeight;
        seekbarContainer.setPadding(0, videoHeight - CalendarUtils.dipToPx(hostActivity, 11.0f), 0, 0);

        playImage.setOnClickListener(this);
        fullscreenLayout.setOnClickListener(this);
        mediaProgress.setOnSeekBarChangeListener(new ProgressSeekListener());
        mediaProgress.setOnTouchListener(new MediaTouchBlocker());
    }

    // -------------------------- Comment list --------------------------

    private void refreshCommentList() {
        // On the first call the adapter is created and attached. Later calls rebind the same
        // comments list and only notify.
        if (commentAdapter == null) {
            commentAdapter = new KnowCommentAdapter(hostActivity, 0L);
            commentAdapter.setListener(new KnowCommentAdapter.CommentAdapterListener() {
                @Override
                public void onCommentChanged() {
                    updateCommentEmptyState();
                }

                @Override
                public void onCommentClick(int posFirst, int posLast) {
                }
            });
            // The adapter gets the activity's own list. handlerMessage fills or clears that list
            // before each refresh.
            commentAdapter.setData(comments);
            listView.setAdapter(commentAdapter);
        } else {
            commentAdapter.setData(comments);
            commentAdapter.notifyDataSetChanged();
        }
    }

    // -------------------------- Media playback --------------------------

    private void resetMediaUi() {
        // Cancels the progress loop and both pending auto-hides before resetting labels, seek
        // bars, loading spinners and play icons to the idle state.
        try {
            uiHandler.removeMessages(msgUpdateProgress);
            uiHandler.removeMessages(msgHideControls);
            uiHandler.removeMessages(msgHideTryHint);
            mediaBgImage.setVisibility(View.VISIBLE);
            nowProgressText.setText(formatTime(0L));
            fullCurrentText.setText(formatTime(0L));
            mediaLoading.setVisibility(View.GONE);
            fullLoading.setVisibility(View.GONE);
            setPlayProgress(0, 0);
            playImage.setImageResource(R.drawable.icon_player_suspend);
            fullPlayImage.setImageResource(R.drawable.icon_playquanping_broadcast_1);
            // The trial hint is brought back only for sections where it can be toggled. Other
            // sections keep whatever visibility showArticleDetail gave it.
            if (tryOverlayShown) {
                mediaTryText.setVisibility(View.VISIBLE);
                fullscreenLayout.setVisibility(View.VISIBLE);
            }
            // Leaves the fullscreen controls showing so a new section never starts with them
            // hidden.
            if (!controlsVisible) {
                controlsVisible = true;
                fullControlLayout.setVisibility(View.VISIBLE);
                fullTitleLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    private void initWebView() {
        try {
            // bindActivity runs before the custom client is set. This client decides every URL the
            // page tries to open.
            webView.bindActivity(this, true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (!TextUtils.isEmpty(url)) {
                        // A webh: URL is not navigation. It is the height report from
                        // clickHeightScript and is consumed here without loading anything.
                        if (url.startsWith("webh:")) {
                            try {
                                if (webView != null) {
                                    // The number after webh: is the page's body scrollHeight. It
                                    // is treated as dp and converted to pixels.
                                    String heightStr = url.trim().replace("webh:", "");
                                    int heightDp = Integer.valueOf(heightStr);
                                    int heightPx = CalendarUtils.dipToPx(hostActivity, heightDp);
                                    // A short page is measured twice. The first report only
                                    // schedules a new probe after 500 ms; the second applies the
                                    // height. For example, with minWebHeight 1280, a first report
                                    // of 800 px re-measures, and a second report of 800 px sets
                                    // the height to 800.
                                    if (heightPx < minWebHeight) {
                                        if (lastWebHeight == -1) {
                                            if (uiHandler.hasMessages(msgLoadScript)) {
                                                uiHandler.removeMessages(msgLoadScript);
                                            }
                                            uiHandler.sendEmptyMessageDelayed(msgLoadScript, 500L);
                                        } else {
                                            // A second measurement below 150 px is replaced by
                                            // minWebHeight. A nearly empty page still takes two
                                            // thirds of the screen.
                                            if (heightPx < WEB_CONTENT_MIN_HEIGHT) {
                                                heightPx = minWebHeight;
                                            }
                                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) webView.getLayoutParams();
                                            params.height = heightPx;
                                            webView.setLayoutParams(params);
                                            webView.requestLayout();
                                        }
                                        lastWebHeight = heightPx;
                                    } else {
                                        // Content that reached minWebHeight goes back to
                                        // WRAP_CONTENT, but only when a height was applied before
                                        // and the new height is more than 30 px larger. Either way
                                        // the pending state resets.
                                        if (lastWebHeight != -1 && heightPx > lastWebHeight + 30) {
                                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) webView.getLayoutParams();
                                            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                            webView.setLayoutParams(params);
                                            webView.requestLayout();
                                        }
                                        lastWebHeight = -1;
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                            // Returning true stops the WebView from trying to load the webh:
                            // pseudo-URL.
                            return true;
                        }
                        // Other links either open in a WebViewActivity (unless
                        // CalendarUtils.handleUrl takes them) or load in place, depending on
                        // webView.openNewPage. Returning true keeps the WebView from handling them
                        // on its own.
                        if (webView.openInNewPage) {
                            if (!CalendarUtils.handleUrl(hostActivity, url)) {
                                Intent intent = new Intent(hostActivity, WebViewActivity.class);
                                intent.putExtra("webUrl", url);
                                hostActivity.startActivity(intent);
                            }
                            return true;
                        }
                        // When the page is not set to open links in a new page, the link loads in
                        // this WebView. The method still returns true.
                        view.loadUrl(url);
                    }
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (webView != null) {
                        // Each finished page runs the height probe once, immediately. Any delayed
                        // probe still waiting from a previous page is dropped first.
                        if (uiHandler.hasMessages(msgLoadScript)) {
                            uiHandler.removeMessages(msgLoadScript);
                        }
                        uiHandler.sendEmptyMessage(msgLoadScript);
                    }
                }
            });
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    private void initArticleLoader() {
        // The listener callbacks are used by position rather than by name. onFailure carries the
        // loaded detail bean, onCancel and onPause report load failures, and onSuccess, onResume
        // and onStart only toggle the loading view.
        articleLoader = new KnowArtsItemDetailsNetUnit();
        articleLoader.setListener(new Callbacks.ExtendedListener() {
            @Override
            public void onSuccess(Object data) {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Object data) {
                // Sends this broadcast action on every delivery before the bean is posted.
                BroadcastUtils.sendBroadcastAction(hostActivity,
                        "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.CANCLE");
                uiHandler.obtainMessage(msgLoadDone, 0).sendToTarget();
                KnowArtsItemDetailsBean loaded = (KnowArtsItemDetailsBean) data;
                if (loaded != null) {
                    // The bean is not applied here. It goes through EventBus to
                    // onEventMainThread(KnowArtsHolder), which drops it unless its id still
                    // matches itemId.
                    KnowArtsHolder holder = new KnowArtsHolder();
                    holder.detailsBean = loaded;
                    de.greenrobot.event.EventBus.getDefault().post(holder);
                }
            }

            @Override
            public void onCancel(Object data) {
                // Both failure paths send msgLoadFailed. That hides the loading view and shows the
                // no-data layout only when no article was loaded before.
                uiHandler.obtainMessage(msgLoadFailed, 0).sendToTarget();
            }

            @Override
            public void onPause(Object data) {
                uiHandler.obtainMessage(msgLoadFailed, 1).sendToTarget();
            }

            @Override
            public void onResume(Object data) {
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onStart() {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Populate the header with the loaded article detail.
     */
    public void showArticleDetail() {
        try {
            // Trial flag and saved position are cleared because a new section is starting. Video
            // sections set the trial flag again below.
            tryOverlayShown = false;
            savedPosition = 0;
            int tryTime = 0;
            // Assumes articleDetail and its data are set. onEventMainThread(KnowArtsHolder)
            // guarantees that before calling. Any null inside content or trade is caught by the
            // outer catch and ends the method early.
            ArticleBean data = articleDetail.data;

            JSONObject statParams = new JSONObject();
            try {
                statParams.put("item_id", data.id);
                if (topicId != -1) {
                    statParams.put("topic_id", topicId);
                }
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }

            fullTitleText.setText(data.content.title);
            // The WebView load finishes in onPageFinished, which starts the height probe for this
            // page.
            webView.loadUrl(data.content.detail_url);
            sectionType = data.section_type;

            // The divider is hidden only for a text section that does not allow comments.
            if (data.can_comment == 0 && sectionType == 0) {
                videoDivView.setVisibility(View.GONE);
            } else {
                videoDivView.setVisibility(View.VISIBLE);
            }

            // Media fields are overwritten only for media sections. A text section keeps the
            // previous values, which later feed the time labels and the player URL comparison.
            if (sectionType != 0) {
                mediaUrl = data.content.media_url;
                bannerUrl = data.content.detail_banner_url;
                mediaDurationMs = data.content.media_time * 1000;
                tryTime = data.content.media_try_time;
            }

            // Text sections push content below an opaque 46 dp title bar. Media sections let the
            // media run under a transparent bar that the scroll listeners fade in later.
            if (sectionType == 0) {
                RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                contentParams.topMargin = statusBarEnabled
                        ? CalendarUtils.getStatusBarHeight(hostActivity) + CalendarUtils.dipToPx(hostActivity, 46.0f)
                        : CalendarUtils.dipToPx(hostActivity, 46.0f);
                contentLayout.setLayoutParams(contentParams);
                titleBar.getBackground().setAlpha(255);
            } else {
                RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                contentParams.topMargin = statusBarEnabled ? CalendarUtils.getStatusBarHeight(hostActivity) : 0;
                contentLayout.setLayoutParams(contentParams);
                titleBar.getBackground().setAlpha(0);
            }

            // Type 0 hides the whole media header. The fullscreen button is offered only for type
            // 2.
            mediaHeaderRootView.setVisibility(sectionType == 0 ? View.GONE : View.VISIBLE);
            fullscreenLayout.setVisibility(sectionType == 2 ? View.VISIBLE : View.GONE);

            // Sharing is offered only when a share link exists. The author nick is appended to the
            // title, so "Lesson" with author "Ann" becomes "Lesson|Ann".
            if (!TextUtils.isEmpty(data.sharelink)) {
                shareButton.setVisibility(View.VISIBLE);
                shareLink = data.sharelink;
                if (data.content != null) {
                    shareTitle = data.content.title;
                    shareCover = data.content.cover;
                    shareSubtitle = data.content.subtitle;
                }
                if (data.author != null && !TextUtils.isEmpty(data.author.nick)) {
                    shareTitle = shareTitle + "|" + data.author.nick;
                }
                AdEventTracker.trackEvent("view", -305, 27, 0, "", statParams.toString());
            } else {
                shareButton.setVisibility(View.GONE);
            }

            // The buy bar and trial texts apply only when trade.buy_status is 0 and trade exists.
            // Otherwise the trial text and buy bar are hidden.
            if (data.trade != null && data.trade.buy_status == 0) {
                if (data.trade.price > 0.0) {
                    buyFrame.setVisibility(View.VISIBLE);
                    fromText.setText(topicId != -1 ? R.string.str_from_topic : R.string.str_from_class);
                    priceText.setText("¥" + data.trade.price);
                    originPriceText.setVisibility(View.GONE);
                    // The struck-through original price shows only when trade_status is 2 and an
                    // original price is set.
                    if (data.trade.trade_status == 2 && data.trade.origin_price > 0.0) {
                        originPriceText.setVisibility(View.VISIBLE);
                        originPriceText.setText("原价：¥" + data.trade.origin_price);
                    }
                    AdEventTracker.trackEvent("view", -301, 27, 0, "", buildStatParams());
                } else {
                    buyFrame.setVisibility(View.GONE);
                }

                if (sectionType == 1) {
                    if (data.can_try == 1) {
                        // Trials under 120 s are shown in seconds. Longer trials are shown in
                        // minutes, rounding up when the remainder exceeds 30 s: 150 s gives 2
                        // minutes and 151 s gives 3.
                        if (tryTime < 120) {
                            mediaTryText.setText(getString(R.string.str_know_music_try, tryTime));
                        } else {
                            int mins = tryTime / 60;
                            if (tryTime - mins * 60 > 30) {
                                mins++;
                            }
                            mediaTryText.setText(getString(R.string.str_know_music_try_fen, mins));
                        }
                    } else {
                        mediaTryText.setText(R.string.str_know_none_music_try);
                    }
                } else if (sectionType == 2) {
                    if (data.can_try == 1) {
                        // Only a video trial turns on the tappable, auto-hiding hint overlay.
                        // Audio sections only change the hint text.
                        tryOverlayShown = true;
                        if (tryTime < 120) {
                            mediaTryText.setText(getString(R.string.str_know_video_try, tryTime));
                        } else {
                            int mins = tryTime / 60;
                            if (tryTime - mins * 60 > 30) {
                                mins++;
                            }
                            mediaTryText.setText(getString(R.string.str_know_video_try_fen, mins));
                        }
                    } else {
                        mediaTryText.setText(R.string.str_know_none_video_try);
                    }
                }
            } else {
                // When the buy branch is skipped, the hint is hidden. Neither the hint's
                // visibility nor the buy bar is turned back on in that branch.
                mediaTryText.setVisibility(View.GONE);
                buyFrame.setVisibility(View.GONE);
            }

            // Navigation buttons
            if (sections.size() > 0) {
                // Neighbours are looked up by the service's current index, not by itemId. Prev or
                // next is enabled only if that neighbour exists and has the same section_type, and
                // the icon variant shows which.
                int prevIndex = KnowMediaService.getCurrentIndex() - 1;
                if (prevIndex < sections.size() && prevIndex >= 0) {
                    if (sections.get(prevIndex).section_type == sectionType) {
                        hasPrevSection = true;
                        preButton.setImageResource(R.drawable.icon_play_front_1);
                    } else {
                        hasPrevSection = false;
                        preButton.setImageResource(R.drawable.icon_play_front_2);
                    }
                } else {
                    hasPrevSection = false;
                    preButton.setImageResource(R.drawable.icon_play_front_2);
                }

                int nextIndex = KnowMediaService.getCurrentIndex() + 1;
                if (nextIndex < sections.size() && nextIndex >= 0) {
                    if (sections.get(nextIndex).section_type == sectionType) {
                        hasNextSection = true;
                        nextButton.setImageResource(R.drawable.icon_play_next_1);
                    } else {
                        hasNextSection = false;
                        nextButton.setImageResource(R.drawable.icon_play_next_2);
                    }
                } else {
                    hasNextSection = false;
                    nextButton.setImageResource(R.drawable.icon_play_next_2);
                }
            } else {
                hasPrevSection = false;
                hasNextSection = false;
                preButton.setImageResource(R.drawable.icon_play_front_2);
                nextButton.setImageResource(R.drawable.icon_play_next_2);
            }

            // Durations are formatted from mediaDurationMs, and the banner loads before
            // resetMediaUi returns the player UI to its idle state.
            totalProgressText.setText(formatTime(mediaDurationMs));
            fullTotalText.setText(formatTime(mediaDurationMs));
            mediaBgImage.loadImage(bannerUrl, -1);
            resetMediaUi();

            // Re-attach to the running player if it holds this media, otherwise auto-play on WiFi
            if (KnowMediaService.player != null) {
                // If the shared player already holds this URL, only the UI is re-attached. For
                // audio in state 3 or 4, this class takes over as the listener and restarts the
                // progress loop with the matching icon; state 5 only shows spinners.
                if (KnowMediaService.player.getMediaUrl().equals(mediaUrl)) {
                    if (sectionType == 1) {
                        int playerStatus = KnowMediaService.player.getPlayState();
                        if (playerStatus == 3) {
                            uiHandler.removeMessages(msgUpdateProgress);
                            uiHandler.sendEmptyMessage(msgUpdateProgress);
                            KnowMediaService.player.setPlayerListener(new PlayerCallback());
                            KnowMediaService.player.setPlayMode(0);
                            playImage.setImageResource(R.drawable.icon_player_broadcast);
                            fullPlayImage.setImageResource(R.drawable.icon_playquanping_broadcast);
                        } else if (playerStatus == 4) {
                            uiHandler.removeMessages(msgUpdateProgress);
                            uiHandler.sendEmptyMessage(msgUpdateProgress);
                            KnowMediaService.player.setPlayerListener(new PlayerCallback());
                            KnowMediaService.player.setPlayMode(0);
                            playImage.setImageResource(R.drawable.icon_player_suspend);
                            fullPlayImage.setImageResource(R.drawable.icon_playquanping_broadcast_1);
                        } else if (playerStatus == 5) {
                            mediaLoading.setVisibility(View.VISIBLE);
                            fullLoading.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (sectionType != 0 && CalendarUtils.getNetworkType(hostActivity).equals("WIFI")) {
                    // Locked content without a trial is not auto-played
                    if (data.trade.buy_status == 0 && data.can_try != 1) {
                        return;
                    }
                    // A different URL starts playing automatically only for media sections on
                    // WiFi, and not when the item is unbought with no trial. Video passes the
                    // TextureView surface; audio passes null.
                    KnowMediaService.player.setPlayerListener(new PlayerCallback());
                    KnowMediaService.player.setAutoPlay(true);
                    KnowMediaService.player.setPlayMode(0);
                    KnowMediaService.player.play(mediaUrl, sectionType == 2 ? videoSurface : null);
                }
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    private String formatTime(long timeMs) {
        // Formats milliseconds as minutes and seconds, for example 95000 gives "01:35".
        return new SimpleDateFormat("mm:ss").format(new Date(timeMs));
    }

    /**
     * Apply clamped progress to the inline and full-screen seekbars.
     */
    public void setPlayProgress(int progress, int secondaryProgress) {
        // Both values are clamped to 0..100 and written to the inline and fullscreen bars, so the
        // two always show the same position.
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 100) {
            progress = 100;
        }
        if (secondaryProgress < 0) {
            secondaryProgress = 0;
        }
        if (secondaryProgress > 100) {
            secondaryProgress = 100;
        }
        mediaProgress.setProgress(progress);
        mediaProgress.setSecondaryProgress(secondaryProgress);
        fullProgress.setProgress(progress);
        fullProgress.setSecondaryProgress(secondaryProgress);
    }

    @Override
    public void handlerMessage(Message msg) {
        // Runs on the thread that owns uiHandler. Network callbacks post here instead of touching
        // views directly.
        switch (msg.what) {
            case msgLoadDone:
                break;

            case msgLoadFailed:
                loadingView.setVisibility(View.GONE);
                // A failed reload of a section that already has a detail keeps the old content
                // instead of showing the error layout.
                if (articleDetail == null) {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                break;

            case msgUpdateProgress:
                updateProgress();
                break;

            case msgHideTryHint:
                // Hides the trial hint and the fullscreen button together. It is scheduled 5
                // seconds after the hint appears.
                if (mediaTryText.getVisibility() == View.VISIBLE) {
                    mediaTryText.setVisibility(View.GONE);
                    fullscreenLayout.setVisibility(View.GONE);
                }
                break;

            case msgHideControls:
                // Hides the fullscreen title and control bars. Taps on the media area reschedule
                // this for another 5 seconds.
                if (controlsVisible) {
                    controlsVisible = false;
                    fullControlLayout.setVisibility(View.GONE);
                    fullTitleLayout.setVisibility(View.GONE);
                }
                break;

            case msgLoadScript:
                if (webView != null) {
                    webView.loadUrl(clickHeightScript);
                }
                break;

            // Page one replaces the list; the list is cleared before anything is added. The footer
            // shows only while more pages remain, for example total_page 3 and page_index 1.
            case 3: {
                // First page of comments loaded
                commentNumLayout.setVisibility(View.VISIBLE);
                loadingView.hideLoading();
                comments.clear();
                KnowCommentResultBean commentResult = (KnowCommentResultBean) msg.obj;
                if (commentResult != null) {
                    totalPages = commentResult.data.total_page;
                    currentPage = commentResult.data.page_index;
                    // 0 and 8 are View.VISIBLE and View.GONE.
                    bottomLoading.setLoadingVisibility(totalPages > currentPage ? 0 : 8);
                    if (commentResult.data != null && commentResult.data.content.size() > 0) {
                        comments.addAll(commentResult.data.content);
                    }
                }
                updateCommentEmptyState();
                refreshCommentList();
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 500L);
                break;
            }

            case 5: {
                // Next page of comments loaded
                KnowCommentResultBean commentResult = (KnowCommentResultBean) msg.obj;
                // A later page appends to the list. The page counters and footer update the same
                // way as for page one.
                if (commentResult != null) {
                    totalPages = commentResult.data.total_page;
                    currentPage = commentResult.data.page_index;
                    bottomLoading.setLoadingVisibility(totalPages > currentPage ? 0 : 8);
                    if (commentResult.data != null && commentResult.data.content.size() > 0) {
                        comments.addAll(commentResult.data.content);
                    }
                }
                updateCommentEmptyState();
                refreshCommentList();
                break;
            }

            case 4:
                // Comment load failed; an argument of 1 clears the list
                commentNumLayout.setVisibility(View.VISIBLE);
                loadingView.hideLoading();
                // An argument of 1 (from onPause) resets both counters to 0. An argument of 0
                // (from onCancel) keeps the shown comments and counters.
                if (((Integer) msg.obj).intValue() == 1) {
                    comments.clear();
                    currentPage = 0;
                    totalPages = 0;
                    refreshCommentList();
                }
                updateCommentEmptyState();
                bottomLoading.setLoadingVisibility(8);
                break;

            default:
                break;
        }
    }

    private void updateProgress() {
        // Polls the player position. For example, 45000 ms of a 180000 ms track gives 25 % on both
        // bars, with the player's buffer percentage as secondary progress.
        try {
            if (KnowMediaService.player == null) {
                return;
            }
            int currentPosition = KnowMediaService.player.getCurrentPosition();
            nowProgressText.setText(formatTime(currentPosition));
            fullCurrentText.setText(formatTime(currentPosition));
            if (mediaDurationMs != 0) {
                // Skipped while the duration is 0, which avoids a division by zero.
                int progressPct = currentPosition * 100 / mediaDurationMs;
                int bufferPct = KnowMediaService.player.getBufferPercent();
                setPlayProgress(progressPct, bufferPct);
            }
            // Re-posts itself every 200 ms. The loop stops only when resetMediaUi removes the
            // message, a restart replaces it, or an exception ends it.
            uiHandler.sendEmptyMessageDelayed(msgUpdateProgress, 200);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    // -------------------------- Click handlers --------------------------

    @Override
    public void onClick(View v) {
        // Every clickable view routes here and is matched by identity. Each branch returns once it
        // has handled its view.
        if (v == backButton) {
            close();
        } else if (v == buyLayout) {
            try {
                // A null article or trade makes this stat call throw, which is caught. The
                // purchase checks below handle the same nulls without throwing.
                if (articleDetail.data.trade.price > 0.0) {
                    AdEventTracker.trackEvent("click", -301, 27, 0, "", buildStatParams());
                }
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
            // Logged-out users are sent to login. The wallet dialog opens only for a loaded,
            // priced article, and the same dialog is reused on later clicks.
            if (AccountUtils.isLogin(hostActivity)) {
                if (articleDetail != null && articleDetail.data.trade != null && articleDetail.data.content != null
                        && articleDetail.data.trade.price > 0.0) {
                    if (walletDialog == null) {
                        walletDialog = new WalletDialog(hostActivity);
                    }
                    JSONObject statData = new JSONObject();
                    try {
                        if (topicId != -1) {
                            statData.put("topic_id", topicId);
                        }
                        statData.put("item_id", articleDetail.data.id);
                        statData.put("price", articleDetail.data.trade.price);
                    } catch (JSONException | NullPointerException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                    // The stat JSON built above, with topic, item and price, is attached as the
                    // dialog's pay-success record.
                    TongjiData tongji = new TongjiData();
                    tongji.action = "pay_success";
                    tongji.itemId = -303;
                    tongji.module = 27;
                    tongji.args = statData.toString();
                    walletDialog.setPayInfo(articleDetail.data.content.title, articleDetail.data.trade.trade_id,
                            articleDetail.data.trade.price + "");
                    walletDialog.setStatInfo(27, -302, buildStatParams());
                    walletDialog.setPayTongji(tongji);
                    walletDialog.show();
                }
            } else {
                LoginTransActivity.start(hostActivity, getResources().getString(R.string.please_login));
            }
        } else if (v == playImage || v == fullPlayImage) {
            // Play/pause toggle
            if (KnowMediaService.player == null) {
                return;
            }
            int playerStatus = KnowMediaService.player.getPlayState();
            // The shared player holds this section's media, so the button acts on its state. State
            // 2 and 5 show spinners, 3 pauses, and 4 resumes, hiding the banner first for video.
            if (KnowMediaService.player.getMediaUrl().equals(mediaUrl)) {
                if (playerStatus == 2) {
                    mediaLoading.setVisibility(View.VISIBLE);
                    fullLoading.setVisibility(View.VISIBLE);
                } else if (playerStatus == 3) {
                    KnowMediaService.player.pause();
                } else if (playerStatus == 4) {
                    if (sectionType == 2) {
                        mediaBgImage.setVisibility(View.GONE);
                    }
                    KnowMediaService.player.start();
                } else if (playerStatus == 5) {
                    mediaLoading.setVisibility(View.VISIBLE);
                    fullLoading.setVisibility(View.VISIBLE);
                }
            } else {
                // Otherwise this media is not loaded yet. Unbought items with no trial do nothing.
                // On WiFi the URL plays directly; on other networks the continue dialog asks
                // first.
                if (articleDetail != null && articleDetail.data.trade.buy_status == 0 && articleDetail.data.can_try != 1) {
                    return;
                }
                if (CalendarUtils.getNetworkType(hostActivity).equals("WIFI")) {
                    KnowMediaService.player.setPlayerListener(new PlayerCallback());
                    KnowMediaService.player.setPlayMode(0);
                    KnowMediaService.player.play(mediaUrl, sectionType == 2 ? videoSurface : null);
                } else {
                    showContinuePlayDialog();
                }
            }
        } else if (v == fullscreenLayout) {
            // Needs a TextureView and a prepared player. The screen mode flips between 0 and 1,
            // and the matching event goes through EventBus to onEvent(VideoFullScreenEvent), which
            // moves the view.
            if (!textureSupported) {
                return;
            }
            if (KnowMediaService.player == null) {
                return;
            }
            if (!KnowMediaService.player.isPrepared()) {
                return;
            }
            VideoFullScreenEvent fullscreenEvent = new VideoFullScreenEvent();
            fullscreenEvent.view = mediaLayout;
            if (KnowMediaService.player.getScreenMode() == 0) {
                fullscreenEvent.state = 1;
                KnowMediaService.player.setScreenMode(1);
            } else if (KnowMediaService.player.getScreenMode() == 1) {
                fullscreenEvent.state = 0;
                KnowMediaService.player.setScreenMode(0);
            }
            de.greenrobot.event.EventBus.getDefault().post(fullscreenEvent);
            // The fullscreen controls auto-hide 5 seconds after the toggle.
            uiHandler.sendEmptyMessageDelayed(msgHideControls, 5000);
        } else if (v == nextButton) {
            if (!hasNextSection) {
                return;
            }
            if (KnowMediaService.player != null) {
                // The current playback is reported and stopped before the index moves, so the
                // stats use the old section's ids.
                reportPlayStats(false);
                KnowMediaService.player.stop();
            }
            // The service index moves first. buildStatParams and the next showArticleDetail read
            // the new index.
            int nextIndex = KnowMediaService.getCurrentIndex() + 1;
            KnowMediaService.setCurrentIndex(nextIndex);
            try {
                loadArticle(sections.get(nextIndex).id, false);
                AdEventTracker.trackEvent("page_view", -3, 27, 0, "", buildStatParams());
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        } else if (v == preButton) {
            if (!hasPrevSection) {
                return;
            }
            if (KnowMediaService.player != null) {
                reportPlayStats(false);
                KnowMediaService.player.stop();
            }
            int prevIndex = KnowMediaService.getCurrentIndex() - 1;
            KnowMediaService.setCurrentIndex(prevIndex);
            try {
                loadArticle(sections.get(prevIndex).id, false);
                AdEventTracker.trackEvent("page_view", -3, 27, 0, "", buildStatParams());
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        } else if (v == fullBackButton || v == fullSmallButton) {
            // Same toggle as the fullscreen button, but without the TextureView and prepared
            // checks.
            if (KnowMediaService.player == null) {
                return;
            }
            VideoFullScreenEvent fullscreenEvent = new VideoFullScreenEvent();
            fullscreenEvent.view = mediaLayout;
            if (KnowMediaService.player.getScreenMode() == 0) {
                fullscreenEvent.state = 1;
                KnowMediaService.player.setScreenMode(1);
            } else if (KnowMediaService.player.getScreenMode() == 1) {
                fullscreenEvent.state = 0;
                KnowMediaService.player.setScreenMode(0);
            }
            de.greenrobot.event.EventBus.getDefault().post(fullscreenEvent);
        } else if (v == noDataImage || v == noDataText) {
            // Retry from the error layout reloads the current section from the list, or the single
            // itemId.
            if (sections.size() > 0) {
                loadArticle(sections.get(KnowMediaService.getCurrentIndex()).id, false);
            } else {
                loadArticle(itemId, false);
            }
        } else if (v == mediaBgImage) {
            if (KnowMediaService.player == null) {
                return;
            }
            // In fullscreen, a tap on the banner flips the title and control bars, and showing
            // them restarts the 5-second auto-hide.
            if (KnowMediaService.player.getScreenMode() == 1) {
                if (controlsVisible) {
                    uiHandler.removeMessages(msgHideControls);
                    controlsVisible = false;
                    fullControlLayout.setVisibility(View.GONE);
                    fullTitleLayout.setVisibility(View.GONE);
                } else {
                    controlsVisible = true;
                    fullControlLayout.setVisibility(View.VISIBLE);
                    fullTitleLayout.setVisibility(View.VISIBLE);
                    uiHandler.removeMessages(msgHideControls);
                    uiHandler.sendEmptyMessageDelayed(msgHideControls, 5000);
                }
            }
        } else if (v == textureView) {
            if (KnowMediaService.player == null) {
                return;
            }
            // Inline (mode 0), taps toggle the trial hint only when it applies. In fullscreen
            // (mode 1), taps flip the control bars just like the banner.
            if (KnowMediaService.player.getScreenMode() == 0) {
                if (tryOverlayShown) {
                    if (mediaTryText.getVisibility() == View.VISIBLE) {
                        uiHandler.removeMessages(msgHideTryHint);
                        mediaTryText.setVisibility(View.GONE);
                        fullscreenLayout.setVisibility(View.GONE);
                    } else {
                        mediaTryText.setVisibility(View.VISIBLE);
                        fullscreenLayout.setVisibility(View.VISIBLE);
                        uiHandler.removeMessages(msgHideTryHint);
                        uiHandler.sendEmptyMessageDelayed(msgHideTryHint, 5000);
                    }
                }
            } else if (KnowMediaService.player.getScreenMode() == 1) {
                if (controlsVisible) {
                    uiHandler.removeMessages(msgHideControls);
                    controlsVisible = false;
                    fullControlLayout.setVisibility(View.GONE);
                    fullTitleLayout.setVisibility(View.GONE);
                } else {
                    controlsVisible = true;
                    fullControlLayout.setVisibility(View.VISIBLE);
                    fullTitleLayout.setVisibility(View.VISIBLE);
                    uiHandler.removeMessages(msgHideControls);
                    uiHandler.sendEmptyMessageDelayed(msgHideControls, 5000);
                }
            }
        } else if (v == shareButton && !TextUtils.isEmpty(shareLink)) {
            // The click is handled only when a share link exists. Share fields were filled from
            // the last loaded article.
            ShareDialog dialog = new ShareDialog(hostActivity);
            dialog.setShareContent(shareTitle, shareSubtitle, shareCover, shareLink);
            dialog.show();
            AdEventTracker.trackEvent("click", -305, 27, 0, "", buildStatParams());
        }
    }

    private void showContinuePlayDialog() {
        // Built once and reused. The continue button plays this section's media with this class as
        // listener but does not dismiss the dialog; the stop button only dismisses.
        if (continueDialog == null) {
            continueDialog = new NoticeDialog2(hostActivity);
            continueDialog.setTitle(R.string.notice2);
            continueDialog.setMessageRes(R.string.str_play_dialog_msg);
            continueDialog.setFirstButton(hostActivity.getString(R.string.manager_continue), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (KnowMediaService.player == null) {
                        return;
                    }
                    KnowMediaService.player.setPlayerListener(new PlayerCallback());
                    KnowMediaService.player.setPlayMode(0);
                    KnowMediaService.player.play(mediaUrl, sectionType == 2 ? videoSurface : null);
                }
            });
            continueDialog.setSecondButton(hostActivity.getString(R.string.stop), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    continueDialog.dismiss();
                }
            });
        }
        continueDialog.show();
    }

    private void loadArticle(long articleId, boolean refresh) {
        // itemId is updated before the request, so only the response for this id passes the check
        // in onEventMainThread(KnowArtsHolder).
        itemId = articleId;
        articleLoader.loadDetails(hostActivity, articleId, topicId, refresh);
    }

    // -------------------------- Interfaces --------------------------

    public void onSlideStateChanged(boolean slidable, int slideState) {
    }

    @Override
    public void onScrollChanged(View view, int scrollX, int scrollY, int oldX, int oldY) {
        // Same alpha rules as the list's onScroll, but using the header scroll view's own scrollY.
        if (KnowMediaService.player != null && KnowMediaService.player.getScreenMode() == 1) {
            titleBar.getBackground().setAlpha(0);
        } else if (sectionType == 0) {
            titleBar.getBackground().setAlpha(255);
        } else if (scrollY <= minHeaderOffset) {
            titleBar.getBackground().setAlpha(0);
        } else {
            int alpha = (int) (255.0f / headerFadeRange * (scrollY - minHeaderOffset)) + 50;
            if (alpha > 255) {
                alpha = 255;
            }
            titleBar.getBackground().setAlpha(alpha);
        }
    }

    /**
     * Adjust video TextureView matrix to preserve aspect ratio.
     */
    @TargetApi(14)
    private void updateVideoTransform() {
        try {
            // Fits the video inside the player area while keeping its aspect ratio, centred.
            int videoWidth = KnowMediaService.player.getVideoWidth();
            int videoHeight = KnowMediaService.player.getVideoHeight();

            int viewWidth;
            int viewHeight;
            // Inline, the area is the screen width by 16:9 of it. In fullscreen landscape the
            // screen's height and width swap roles.
            if (KnowMediaService.player.getScreenMode() == 0) {
                viewWidth = ThemeColors.screenWidth;
                viewHeight = ThemeColors.screenWidth * 9 / 16;
            } else {
                viewWidth = ThemeColors.screenHeight;
                viewHeight = ThemeColors.screenWidth;
            }

            // Each ratio says how much the video must scale to fill one side. The smaller of the
            // two fits both sides.
            float widthRatio = viewWidth / (float) videoWidth;
            float heightRatio = viewHeight / (float) videoHeight;

            Matrix matrix = new Matrix();
            // The pre-scale undoes TextureView's stretch back to the video's own pixel size, and
            // the translate centres it. Example: a 640x360 video in a 1080x607 area gives ratios
            // 1.6875 and 1.686, so 1.686 is applied about the centre.
            matrix.preTranslate((viewWidth - videoWidth) / 2, (viewHeight - videoHeight) / 2);
            matrix.preScale(videoWidth / (float) viewWidth, videoHeight / (float) viewHeight);
            if (widthRatio >= heightRatio) {
                matrix.postScale(heightRatio, heightRatio, viewWidth / 2, viewHeight / 2);
            } else {
                matrix.postScale(widthRatio, widthRatio, viewWidth / 2, viewHeight / 2);
            }
            textureView.setTransform(matrix);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only video sections stop on pause. The position is kept in savedPosition so
        // PlayerCallback.onPlayStarted can seek back after a restart; audio keeps playing.
        if (sectionType == 2) {
            resumed = false;
            if (KnowMediaService.player != null) {
                reportPlayStats(false);
                savedPosition = KnowMediaService.player.getCurrentPosition();
                KnowMediaService.player.stop();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Every resume records a page view and sets the exit stat for the current item.
        AdEventTracker.trackEvent("page_view", -3, 27, 0, "", buildStatParams());
        setExitStatParams("exit", -3, 27, 0, "", buildStatParams(), "");
    }

    private String buildStatParams() {
        JSONObject statParams = new JSONObject();
        try {
            // Topic id is added when present. The item id comes from the current entry in sections
            // when the page opened with a list, otherwise from itemId. An out-of-range index is
            // caught and leaves item_id out.
            if (topicId != -1) {
                statParams.put("topic_id", topicId);
            }
            if (!TextUtils.isEmpty(sectionsJson)) {
                int currentIndex = KnowMediaService.getCurrentIndex();
                statParams.put("item_id", sections.get(currentIndex).id);
            } else if (itemId != -1) {
                statParams.put("item_id", itemId);
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return statParams.toString();
    }

    protected boolean hasActionBarOverlay() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // Cleared first so the service knows the page is gone.
        KnowMediaService.detailPageShowing = false;
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try {
            if (webView != null) {
                // The WebView is detached from its parent before destroy(), as the platform
                // requires. Its clients are cleared so no callback reaches this activity
                // afterwards.
                ViewGroup container = (ViewGroup) webView.getParent();
                container.removeView(webView);
                webView.stopLoading();
                webView.setWebChromeClient(null);
                webView.setWebViewClient(null);
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        super.onDestroy();
    }

    public void onEvent(VideoFullScreenEvent event) {
        try {
            // Only video sections re-parent the media view. Events for other sections, or with no
            // view, are ignored.
            if (sectionType != 2) {
                return;
            }
            fullMediaView = event.view;
            if (fullMediaView == null) {
                return;
            }
            if (resumed) {
                // State 0 returns to portrait, shows the status bar, and puts the view back at its
                // saved index with its saved params. The fullscreen bars are reset to visible
                // without an auto-hide.
                if (event.state == 0) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    showStatusBar(true);
                    fullScreenFrame.removeView(fullMediaView);
                    fullScreenLayout.setVisibility(View.GONE);
                    mediaParent.addView(fullMediaView, mediaChildIndex, mediaLayoutParams);
                    // Scrolls the header back to the top 800 ms later.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, 0);
                        }
                    }, 800L);
                    controlsVisible = true;
                    fullControlLayout.setVisibility(View.VISIBLE);
                    fullTitleLayout.setVisibility(View.VISIBLE);
                    uiHandler.removeMessages(msgHideControls);
                } else if (event.state == 1) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    showStatusBar(false);
                    // Parent, params and index must be captured before removeView. State 0 depends
                    // on them to restore the inline layout.
                    mediaParent = (ViewGroup) fullMediaView.getParent();
                    mediaLayoutParams = fullMediaView.getLayoutParams();
                    mediaChildIndex = mediaParent.indexOfChild(fullMediaView);
                    mediaParent.removeView(fullMediaView);
                    fullScreenLayout.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    // Inserted at index 0 so the fullscreen title and control bars stay drawn
                    // above the video.
                    fullScreenFrame.addView(fullMediaView, 0, params);
                }
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    public void onEvent(LongValueHolder holder) {
        if (holder != null) {
            // Any non-null event hides the buy bar, shows a toast and reloads the current section,
            // which fetches the item's new trade state.
            buyFrame.setVisibility(View.GONE);
            CalendarUtils.showToast(hostActivity, hostActivity.getResources().getString(R.string.know_buy_success));
            try {
                if (sections.size() > 0) {
                    loadArticle(sections.get(KnowMediaService.getCurrentIndex()).id, false);
                } else {
                    loadArticle(itemId, false);
                }
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
    }

    public void onEventMainThread(SyncEvent event) {
        // Type 0 (a login) hides the buy bar and reloads the current section.
        if (event.type == 0) {
            buyFrame.setVisibility(View.GONE);
            try {
                if (sections.size() > 0) {
                    loadArticle(sections.get(KnowMediaService.getCurrentIndex()).id, false);
                } else {
                    loadArticle(itemId, false);
                }
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                // Back closes the page unless a video is in fullscreen. In that case it posts a
                // mode-0 event to leave fullscreen and stays.
                if (sectionType != 2) {
                    close();
                    return true;
                }
                if (KnowMediaService.player == null) {
                    close();
                    return true;
                }
                if (KnowMediaService.player.getScreenMode() == 1) {
                    // With no media view captured there is nothing to restore, so the page closes
                    // instead.
                    if (fullMediaView == null) {
                        close();
                        return true;
                    }
                    VideoFullScreenEvent fullscreenEvent = new VideoFullScreenEvent();
                    fullscreenEvent.view = mediaLayout;
                    fullscreenEvent.state = 0;
                    KnowMediaService.player.setScreenMode(0);
                    de.greenrobot.event.EventBus.getDefault().post(fullscreenEvent);
                    return true;
                }
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onEventMainThread(KnowArtsHolder holder) {
        // Responses for any id other than the latest requested itemId are dropped. A slow earlier
        // section load cannot replace the current one.
        if (holder != null && holder.detailsBean != null && holder.detailsBean.data.id == itemId) {
            articleDetail = holder.detailsBean;
            // Without TextureView a video section is handled as audio from here on.
            if (!textureSupported && articleDetail.data.section_type == 2) {
                articleDetail.data.section_type = 1;
            }
            loadingView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            showArticleDetail();
            // Comments are always reloaded from page 1 after a detail is applied.
            loadComments(1);
        }
    }

    public void onEventMainThread(IndexHolder indexHolder) {
        if (KnowMediaService.player == null) {
            return;
        }
        // Only index 0 events are handled. The player's state decides the screen-on flag, the
        // icons, and where play-time stats start.
        if (indexHolder.index == 0) {
            int playerStatus = KnowMediaService.player.getPlayState();
            if (playerStatus == 2 || playerStatus == 3) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if (sectionType == 1) {
                    playStartSec = KnowMediaService.player.getCurrentPosition();
                } else if (savedPosition == 0) {
                    playStartSec = KnowMediaService.player.getCurrentPosition();
                } else {
                    playStartSec = savedPosition;
                }
                playImage.setImageResource(R.drawable.icon_player_broadcast);
                fullPlayImage.setImageResource(R.drawable.icon_playquanping_broadcast);
                if (playerStatus == 2) {
                    mediaLoading.setVisibility(View.VISIBLE);
                    fullLoading.setVisibility(View.VISIBLE);
                    if (tryOverlayShown && KnowMediaService.player.getScreenMode() == 0) {
                        uiHandler.sendEmptyMessageDelayed(msgHideTryHint, 5000);
                    }
                }
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // State 1 resets the UI to idle. Any other non-playing state is reported as play
                // time.
                if (playerStatus == 1) {
                    resetMediaUi();
                } else {
                    reportPlayStats(true);
                    playImage.setImageResource(R.drawable.icon_player_suspend);
                    fullPlayImage.setImageResource(R.drawable.icon_playquanping_broadcast_1);
                }
            }
        }
    }

    private void reportPlayStats(boolean force) {
        try {
            int playerStatus = KnowMediaService.player.getPlayState();
            // Unless forced, nothing is reported in state 1 or 4. Positions are converted to whole
            // seconds; for example, start 12400 ms and end 75900 ms give s_t 12, e_t 75, p_t 63.
            if (force || !(playerStatus == 1 || playerStatus == 4)) {
                playEndSec = KnowMediaService.player.getCurrentPosition();
                JSONObject statParams = new JSONObject();
                if (topicId != -1) {
                    statParams.put("topic_id", topicId);
                }
                int startSec = playStartSec / 1000;
                int endSec = playEndSec / 1000;
                int playTime = endSec - startSec;
                // Zero or negative play time, or an unknown duration, sends nothing.
                if (playTime <= 0) {
                    return;
                }
                int totalTime = KnowMediaService.player.getDuration() / 1000;
                if (totalTime <= 0) {
                    return;
                }
                statParams.put("p_t", playTime + "");
                statParams.put("s_t", startSec + "");
                statParams.put("e_t", endSec + "");
                statParams.put("t_t", totalTime + "");
                // An unbought item is reported with try 1.
                if (articleDetail.data.trade.buy_status == 0) {
                    statParams.put("try", "1");
                } else {
                    statParams.put("try", "0");
                }
                // The stat is keyed by the section id from the list, or by itemId, cast to int.
                int contentId = sections.size() > 0 ? (int) sections.get(KnowMediaService.getCurrentIndex()).id : (int) itemId;
                AdEventTracker.trackEvent("play", contentId, 27, 0, "", statParams.toString());
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    public void onEventMainThread(CommentRefreshEvent event) {
        if (event != null) {
            // A text section hides its divider on a comment refresh, then page 1 is loaded again.
            if (sectionType == 0) {
                videoDivView.setVisibility(View.GONE);
            }
            loadComments(1);
        }
    }

    private void loadComments(int pageIndex) {
        // As with the article loader, the callbacks are used by position. onFailure delivers page
        // one (message 3), onRetry delivers a later page (5), onCancel and onPause report failure
        // (4 with 0 or 1), and onResume only updates the counters.
        commentLoading = true;
        commentLoader.loadComments(hostActivity, pageIndex, itemId, new Callbacks.FullListener() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onFailure(Object data) {
                commentLoading = false;
                KnowCommentResultBean result = (KnowCommentResultBean) data;
                uiHandler.obtainMessage(3, result).sendToTarget();
            }

            @Override
            public void onCancel(Object data) {
                commentLoading = false;
                uiHandler.obtainMessage(4, 0).sendToTarget();
            }

            @Override
            public void onPause(Object data) {
                commentLoading = false;
                uiHandler.obtainMessage(4, 1).sendToTarget();
            }

            @Override
            public void onResume(Object data) {
                commentLoading = false;
                KnowCommentResultBean result = (KnowCommentResultBean) data;
                if (result != null) {
                    totalPages = result.data.total_page;
                    currentPage = result.data.page_index;
                    bottomLoading.setLoadingVisibility(totalPages > currentPage ? 0 : 8);
                }
            }

            @Override
            public void onRetry(Object data) {
                commentLoading = false;
                KnowCommentResultBean result = (KnowCommentResultBean) data;
                uiHandler.obtainMessage(5, result).sendToTarget();
            }

            @Override
            public void onProgress(Object data) {
                commentLoading = false;
                // This callback only clears the flag and hides the footer spinner.
                bottomLoading.setLoadingVisibility(8);
            }

            @Override
            public void onStart() {
                commentLoading = false;
            }

            @Override
            public void onFinish(Object data) {
            }
        });
    }

    private void updateCommentEmptyState() {
        // Checked after every list change and whenever the adapter reports a comment change.
        if (comments.size() <= 0) {
            noCommentLayout.setVisibility(View.VISIBLE);
        } else {
            noCommentLayout.setVisibility(View.GONE);
        }
    }

    // -------------------------- Inner classes --------------------------

    private class MediaTouchBlocker implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Consumes touches, blocking the seek bar, while a player exists but is not prepared.
            // With no player, touches pass through.
            if (KnowMediaService.player != null) {
                return !KnowMediaService.player.isPrepared();
            }
            return false;
        }
    }

    private class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Unbought items without a trial keep both bars at 0 whatever the user drags.
            if (articleDetail != null && articleDetail.data.trade.buy_status == 0 && articleDetail.data.can_try != 1) {
                setPlayProgress(0, 0);
                return;
            }
            if (fromUser && KnowMediaService.player != null) {
                // The percentage maps to milliseconds of mediaDurationMs, for example 50 % of
                // 180000 gives 90000. A target past the player's own duration is not sought; for a
                // video trial it shows the trial hint instead.
                int seekPosition = progress * mediaDurationMs / 100;
                if (seekPosition < 0 || seekPosition > KnowMediaService.player.getDuration()) {
                    if (KnowMediaService.player.getScreenMode() == 0 && tryOverlayShown
                            && mediaTryText.getVisibility() == View.GONE) {
                        mediaTryText.setVisibility(View.VISIBLE);
                        fullscreenLayout.setVisibility(View.VISIBLE);
                        uiHandler.removeMessages(msgHideTryHint);
                        uiHandler.sendEmptyMessageDelayed(msgHideTryHint, 5000);
                    }
                } else {
                    KnowMediaService.player.seekTo(seekPosition);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    private class PlayerCallback implements PlayerListener {

        @Override
        public void onPlayStarted() {
            // Starts playback, restores any saved video position once, restarts the progress loop,
            // and hides the spinners. For video it also hides the banner and fits the picture.
            if (KnowMediaService.player == null) {
                return;
            }
            KnowMediaService.player.start();
            if (savedPosition != 0) {
                KnowMediaService.player.seekTo(savedPosition);
                savedPosition = 0;
            }
            uiHandler.removeMessages(msgUpdateProgress);
            uiHandler.sendEmptyMessage(msgUpdateProgress);
            mediaLoading.setVisibility(View.GONE);
            fullLoading.setVisibility(View.GONE);
            if (sectionType == 2) {
                mediaBgImage.setVisibility(View.GONE);
                updateVideoTransform();
            }
        }

        @Override
        public void onBufferStart() {
            mediaLoading.setVisibility(View.VISIBLE);
            fullLoading.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBufferEnd() {
            mediaLoading.setVisibility(View.GONE);
            fullLoading.setVisibility(View.GONE);
        }

        @Override
        public void onPlayPaused() {
            if (KnowMediaService.player == null) {
                return;
            }
            // Reports play time unconditionally before stopping. For audio with no next section it
            // also sends this broadcast action.
            reportPlayStats(true);
            KnowMediaService.player.stop();
            if (sectionType == 1 && !hasNextSection) {
                BroadcastUtils.sendBroadcastAction(getApplicationContext(),
                        "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.KNOWMEDIA.CANCLE");
            }
        }

        @Override
        public void onPlayStopped() {
            if (KnowMediaService.player == null) {
                return;
            }
            // Reports only when the player is not already in state 1 or 4, then stops.
            reportPlayStats(false);
            KnowMediaService.player.stop();
        }

        @Override
        public void onPlayCompleted() {
        }
    }

    @TargetApi(14)
    private class SurfaceCallback implements TextureView.SurfaceTextureListener {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // A new Surface is wrapped each time the texture becomes available. It is attached to
            // the player only for video sections; otherwise the player's surface is cleared.
            videoSurface = new Surface(surface);
            if (KnowMediaService.player != null) {
                if (sectionType == 2) {
                    KnowMediaService.player.setSurface(videoSurface);
                    updateVideoTransform();
                } else {
                    KnowMediaService.player.setSurface((Surface) null);
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning false tells TextureView not to release the SurfaceTexture itself.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    }
}
