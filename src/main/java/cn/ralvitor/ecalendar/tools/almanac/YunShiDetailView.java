/*
 * Builds and runs one scrollable fortune detail screen. It inflates a layout and fills it first
 * from a cached FortuneBean, or from fixed demo values when there is no cache. It then replaces
 * that content with a FortuneBean fetched on a background executor, followed by a score upload
 * whose reply fills the destined-ad card. Background tasks hand results to the UI thread by
 * posting numbered messages to uiHandler, which handlerMessage applies (0 new fortune, 2 and 3
 * loading, 4001 and 4002 upload outcome). Birth details saved in AppPreferences choose between the
 * user card and the input/login prompts and shape the request parameters. The love, career and
 * wealth tabs share the trend chart, the advice text and the center ad through selectTab.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.BroadcastUtils;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.customviews.GridViewInScrollView;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.AdListBean;
import cn.ralvitor.ecalendar.bean.FortuneBean;
import cn.ralvitor.ecalendar.bean.RelationFortune;
import cn.ralvitor.ecalendar.event.CheckedFlagBean;
import cn.ralvitor.ecalendar.weather.FortuneLoader;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.GanZhiUtil;
import cn.ralvitor.ecalendar.manager.ChannelManager;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.module.main.component.widget.BannerAndItemPoffAdView;
import cn.ralvitor.ecalendar.module.mine.ui.LoginTransActivity;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.settings.UserInfoSettingsActivity;
import cn.ralvitor.ecalendar.sync.account.AccountUtils;
import cn.ralvitor.ecalendar.tools.astro.wishing.RiseNumberTextView;
import cn.ralvitor.ecalendar.tools.life.AdLayoutUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.eloader.image.ETImageView;
import cn.psea.sdk.PeacockManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Serves as its own attach listener so it can unregister from EventBus on detach, as the click
 * handler for the input, login, product and user-info views, and as the HandlerCallback that
 * receives every message sent through uiHandler.
 */
public class YunShiDetailView implements View.OnAttachStateChangeListener, View.OnClickListener,
        ChannelManager.HandlerCallback {

    private Activity activity;
    private Fragment fragment;
    private View rootView;
    private PeacockManager peacockManager;
    private AppPreferences appPrefs;
    private Executor executor;
    /**
     * Bound to this object, so every sendMessage or sendEmptyMessage here ends in handlerMessage.
     * The same handler also runs the delayed Runnables for the first load, the score animation and
     * the exposure checks.
     */
    private ChannelManager.ChannelHandler uiHandler = new ChannelManager.ChannelHandler(this);

    /**
     * Filled in place by loadUserInfo from the saved preference JSON, and replaced with a new
     * object only in onEvent when that JSON changed. loadUserInfo runs on the UI thread and inside
     * the executor task of requestFortuneFromNetwork, so both threads write this object.
     */
    private BirthProfile userInfo = new BirthProfile();
    /**
     * Set only by loadUserInfo: true when name, sex, normalFlag and birthDate are all present. It
     * decides which user card is shown and which request parameters are sent.
     */
    private boolean hasBirthInfo = false;
    /**
     * The three parts returned by CalendarUtils.toLunarDate(userInfo.birthDate). When that call
     * returns null, these three fields keep whatever values they held before.
     */
    private int birthYear;
    private int birthMonth;
    private int birthDay;
    /**
     * Null until the cache or the network supplies a FortuneBean. handlerMessage case 0 and
     * refreshScore read userFortune.score without a null check, so a bean reaching them must carry
     * userFortune.
     */
    private FortuneBean almanacData;
    /**
     * Minus one means no score is known yet. uploadScore then takes the score from
     * almanacData.userFortune, and gives up without a request if that is missing.
     */
    private int currentScore = -1;

    /**
     * Static, so the tab chosen last is shared by every instance of this view. tagClickListener
     * reads it to pick the center ad slot that matches the visible tab.
     */
    private static int selectedTab;
    /**
     * The code below sends the literal message codes 0, 2 and 3 that match these constants, and
     * also 4001 and 4002 for the upload result.
     */
    private final int msgFortuneLoaded = 0;
    private final int msgShowLoading = 2;
    private final int msgHideLoading = 3;
    
    /**
     * Created on the first successful upload and then reused: each later reply is parsed into the
     * same object, which handlerMessage and shareView then read.
     */
    private RelationFortune destinedAdData;
    /**
     * Set on the executor thread when an upload starts. It is cleared either in that task's early
     * returns or on the UI thread in the 4001/4002 handling, and while it is set, clicks on the
     * destined card start no new upload.
     */
    private boolean scoreUploading = false;
    /**
     * Ad list for the center ad under the trend chart. Slot 0 is the fallback and slot tab+1
     * belongs to a tab; loadFortuneData overwrites it with whatever AdListBean.parse returns.
     */
    private AdListBean fortuneTrendData = new AdListBean();

    private RiseNumberTextView fenshuText;
    private TextView nameText;
    private TextView caiweiText;
    private TextView luckyNumText;
    private ETNetworkImageView colorImage;
    private TextView jiseText;
    private TextView luckyFoodText;
    private TextView foodText;
    private LinearLayout topAdLayout;
    private GridViewInScrollView adGridView;
    private LinearLayout dashiceLayout;
    private BannerAndItemPoffAdView banneAdView;
    private RelativeLayout baziLayout;
    private TextView baziText;
    private ETNetworkImageView baziAdImage;
    private LinearLayout taohuaLayout;
    private ImageView taohuaIcon;
    private TextView tempScoreText;
    private TextView tempDescText;
    private TextView taohuaDescText;
    private LinearLayout todayDescLayout;
    private TextView todayDescText;
    private LinearLayout todayCommentLayout;
    private TextView todayCommentText;
    private ETADLayout productLayout;
    private ETNetworkImageView productImage;
    private TextView productTitleText;
    private TextView productDescText;
    private LinearLayout userInfoLayout;
    private LinearLayout inputInfoLayout;
    private RelativeLayout exampleLayout;
    private TextView noInfoText;
    private ETADLayout inputAdLayout;
    private ETADLayout loginAdLayout;
    private TextView loginButton;
    private ETNetworkImageView avatarImage;
    private TextView birthdayText;
    private AlmanacScoreView scoreView;
    private ShareView shareView;
    private ImageView navLine0;
    private ImageView navLine1;
    private ImageView navLine2;
    private LoadingView loadingView;
    private YunShiProgressView loveProgress;
    private YunShiProgressView careerProgress;
    private YunShiProgressView wealthProgress;
    private TextView describeText;
    private AlmanacYunShiTrendView trendView;
    private RelativeLayout trendLayout;
    private ETADLayout destinedAdLayout;
    private ScoreDestinedAdView destinedAdView;
    private LinearLayout loveTagLayout;
    private LinearLayout wealthTagLayout;
    private LinearLayout careerTagLayout;
    private TextView loveTagText;
    private TextView careerTagText;
    private TextView wealthTagText;
    private TextView centerAdText;
    private ETADLayout centerAdLayout;
    private ImageView trendTagIcon1;
    private ImageView trendTagIcon2;
    private LinearLayout shareLayout;

    /**
     * The order here matters: initManagers creates the executor and PeacockManager that
     * loadAllData needs, and initViews binds every view field before any data is bound. EventBus
     * registration happens at once and is undone only when the root view leaves the window.
     */
    public YunShiDetailView(Activity activity, Fragment fragment, boolean hasAnim) {
        EventBus.getDefault().register(this);
        this.activity = activity;
        this.fragment = fragment;
        rootView = LayoutInflater.from(activity)
            .inflate(cn.ralvitor.ecalendar.play.R.layout.layout_yunshi_detail, null);
        // Only the detach callback acts: it unregisters from EventBus. A view that is never
        // attached therefore stays registered.
        rootView.addOnAttachStateChangeListener(this);
        initManagers();
        initViews();
        // With hasAnim the first load waits 200 ms instead of running on the next handler turn, so
        // view binding and network work start after that delay.
        uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAllData();
                }
            }, hasAnim ? 200 : 0);
    }

    public View getView() {
        return rootView;
    }

    /**
     * A cached thread pool gives each fortune fetch and each score upload its own worker thread,
     * so two tasks can run at the same time and share the fields above.
     */
    private void initManagers() {
        peacockManager = PeacockManager.getInstance(activity, ThemeColors.peacockKey);
        appPrefs = AppPreferences.getInstance(activity);
        executor = Executors.newCachedThreadPool();
    }

    /**
     * Binds every view field, sets up ad event parameters, click targets and backgrounds, and
     * wires the score animation. Nothing here depends on loaded data; almanacData is still null
     * when this runs.
     */
    private void initViews() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        fenshuText = (RiseNumberTextView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.tv_fenshu);
        nameText = (TextView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.tv_name);

        caiweiText = (TextView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.tv_caiwei);
        luckyNumText = (TextView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.tv_lucky_num);
        jiseText = (TextView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.tv_jise);
        luckyFoodText = (TextView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.tv_lucky_food);
        foodText = (TextView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.tx_food);
        adGridView = (GridViewInScrollView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.gv_ad);
        banneAdView =
            (BannerAndItemPoffAdView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.huangli_yunshi_poff_view);
        baziLayout = (RelativeLayout) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.rl_bazi);
        baziText = (TextView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.tv_bazi);
        baziAdImage = (ETNetworkImageView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.img_bazi_ad);
        inputInfoLayout = (LinearLayout) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.ll_input_info);
        noInfoText = (TextView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.tv_no_info_tip);

        inputAdLayout = (ETADLayout) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.et_input);
        // ETADLayout slots get fixed negative event ids with the same two trailing arguments; the
        // same ids show up again in the click tracking in onClick and in the destined card.
        inputAdLayout.setEventParams(-204L, 4, 0);
        
        TextView inputButton = (TextView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.btn_input);
        inputButton.setOnClickListener(this);
        
        CalendarUtils.setRoundBackground(inputButton, CalendarUtils.dipToPx(activity, 1.0f),
                activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.white),
                activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.white_80),
                activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.trans),
                activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.black_10),
                CalendarUtils.dipToPx(activity, 4.0f));

        loginAdLayout = (ETADLayout) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.et_login);
        loginAdLayout.setEventParams(-205L, 4, 0);
        loginButton = (TextView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.btn_login);
        loginButton.setOnClickListener(this);
        CalendarUtils.setRoundBackground(loginButton, 0,
                activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.white),
                activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.white),
                activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.white),
                activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.color_f7f7f7),
                CalendarUtils.dipToPx(activity, 4.0f));
        exampleLayout = (RelativeLayout) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.rl_example);
        userInfoLayout = (LinearLayout) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.ll_user_info);
        userInfoLayout.setOnClickListener(this);
        avatarImage = (ETNetworkImageView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.iv_avatar);
        avatarImage.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
        colorImage = (ETNetworkImageView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.iv_color_img);
        birthdayText = (TextView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.tv_birthday);
        scoreView = (AlmanacScoreView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.score_view);
        topAdLayout = (LinearLayout) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.ll_top_ad);
        taohuaLayout = (LinearLayout) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.ll_taohua);
        taohuaIcon = (ImageView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.iv_taohua_icon);
        tempScoreText = (TextView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.tv_tem_score);
        tempDescText = (TextView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.tv_temp_desc);
        taohuaDescText = (TextView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.tv_taohua_desc);
        todayDescLayout = (LinearLayout) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.ll_today_desc);
        todayDescText = (TextView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.tv_today_desc);
        todayCommentLayout = (LinearLayout) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.ll_today_comment);
        todayCommentText = (TextView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.tv_today_comment);
        productLayout = (ETADLayout) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.et_product);
        productLayout.setEventParams(-203L, 4, 0);
        productLayout.setOnClickListener(this);
        productImage = (ETNetworkImageView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.iv_product_img);
        productTitleText = (TextView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.tv_product_title);
        productDescText = (TextView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.tv_product_desc);
        navLine0 = (ImageView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.iv_nav_line0);
        navLine1 = (ImageView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.iv_nav_line1);
        navLine2 = (ImageView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.iv_nav_line2);
        loadingView = (LoadingView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.loadingView);

        loveProgress = (YunShiProgressView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.progress_love);
        loveProgress.setType(0);
        careerProgress = (YunShiProgressView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.progress_career);
        careerProgress.setType(1);
        wealthProgress = (YunShiProgressView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.progress_wealth);
        wealthProgress.setType(2);

        describeText = (TextView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.tv_love_describe);
        trendView = (AlmanacYunShiTrendView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.trend_view_love);
        trendView.setType(0);
        trendView.setVisibility(View.GONE);

        if (year != 0) {
            calendar.set(year, month - 1, day);
        }
        // Monday-based index of today in the weekly trend
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        // Monday (DAY_OF_WEEK 2) maps to 0 and Saturday (7) maps to 5, while Sunday (1) is moved
        // to the end as 6. This matches the seven-entry weekly lists passed to setScores.
        int weekIndex = weekday == Calendar.SUNDAY ? 6 : weekday - 2;
        trendView.setSelectItem(weekIndex);

        trendLayout = (RelativeLayout) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.rl_yunshi_trend);
        CalendarUtils.setRoundBackground(trendLayout, CalendarUtils.dipToPx(activity, 2.0f),
                activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.color_8f8f8f),
                activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.color_8f8f8f),
                activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.trans),
                activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.trans), 0);

        // A click on the destined card is tracked, then starts a visible upload (uiFlag 1) unless
        // one is already in progress, which also re-requests the destined data with the current
        // score.
        destinedAdView = new ScoreDestinedAdView(activity, new ScoreDestinedAdView.OnItemClickListener() {
                @Override
                public void onItemClick(int adIndex) {
                    AdEventTracker.trackEvent("click", -241L, 4, 0, "", "");
                    if (!scoreUploading) {
                        uploadScore(1);
                    }
                }
            });

        shareView = new ShareView(activity);
        shareLayout = (LinearLayout) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.ll_share);
        shareLayout.addView(shareView.getView());

        // Chains a second count when new data arrived mid-animation: refreshScore only sets
        // pendingScoreAnim while one is running, and this listener then counts from displayedScore
        // to the latest score. For example, a run 0→80 followed by data with score 65 ends at 80
        // and then counts 80→65.
        fenshuText.setOnEndListener(new RiseNumberTextView.OnAnimationEndListener() {
                @Override
                public void onAnimationEnd() {
                    if (pendingScoreAnim) {
                        pendingScoreAnim = false;
                        fenshuText.setRange(displayedScore, almanacData.userFortune.score);
                        displayedScore = almanacData.userFortune.score;
                        fenshuText.start();
                    }
                }
            });
        // Every score count lasts 800 ms; showDemoData sets the same value again before its own
        // count.
        fenshuText.setDuration(800);

        destinedAdLayout = (ETADLayout) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.et_ad_destined);
        destinedAdLayout.setEventParams(-24L, 4, 0);
        destinedAdLayout.addView(destinedAdView.getView());
        // Stays hidden until a 4001 message brings relation data with at least one userInfo entry.
        destinedAdLayout.setVisibility(View.GONE);

        LinearLayout trendTagLayout = (LinearLayout) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.ll_trend_tag);
        CalendarUtils.setRoundBackground(trendTagLayout, CalendarUtils.dipToPx(activity, 2.0f),
                activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.color_f7f7f7),
                activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.color_f7f7f7),
                activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.trans),
                activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.trans), 0);

        loveTagText = (TextView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.tv_love_tag);
        careerTagText = (TextView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.tv_career_tag);
        wealthTagText = (TextView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.tv_wealth_tag);

        loveTagLayout = (LinearLayout) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.ll_love_tag);
        loveTagLayout.setOnClickListener(tagClickListener);
        wealthTagLayout = (LinearLayout) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.ll_wealth_tag);
        wealthTagLayout.setOnClickListener(tagClickListener);
        careerTagLayout = (LinearLayout) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.ll_career_tag);
        careerTagLayout.setOnClickListener(tagClickListener);

        centerAdText = (TextView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.tv_center_ad);
        centerAdLayout = (ETADLayout) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.et_center_ad);
        // Hidden until selectTab finds a non-empty title in the trend ad list; tagClickListener
        // handles its clicks.
        centerAdLayout.setVisibility(View.GONE);
        centerAdLayout.setOnClickListener(tagClickListener);

        trendTagIcon1 = (ImageView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.iv_trend_tag1);
        trendTagIcon2 = (ImageView) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.iv_trend_tag2);
        dashiceLayout = (LinearLayout) rootView.findViewById(cn.ralvitor.ecalendar.play.R.id.ll_dashicesuan);

        adjustAdSize();
    }

    /**
     * Fits three image slots across the screen minus 36dp and uses 76.2% of one slot as the width,
     * with a 3:7 height ratio. For example, a 1080px screen at 3x density gives (1080-108)/3 =
     * 324, width 246, height 105. The LayoutParams object is changed in place, and the new size
     * takes effect at the next layout pass.
     */
    private void adjustAdSize() {
        int padding = CalendarUtils.dipToPx(activity, 36.0f);
        int landSpacing = (ThemeColors.screenWidth - padding) / 3;
        int adWidth = (int) (landSpacing * 0.762);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) baziAdImage.getLayoutParams();
        params.width = adWidth;
        params.height = adWidth * 3 / 7;
    }

    /**
     * Ad content and cached or demo fortune data are shown before the network call starts, so the
     * screen is filled even when the request fails or there is no network.
     */
    private void loadAllData() {
        loadFortuneData();
        loadAlmanacData();
        requestFortuneFromNetwork();
    }

    /**
     * displayedScore is the value the counter last counted up to and is the start of the next
     * count. pendingScoreAnim marks that a newer score arrived while a count was running.
     */
    private int displayedScore = 0;
    private boolean pendingScoreAnim = false;

    /**
     * The score view jumps straight to the new score, while the counter text animates from
     * displayedScore. If a count is already running, the new count is left to the end listener set
     * in initViews, which reads almanacData again and so always ends on the latest score.
     */
    private void refreshScore() {
        scoreView.setScore(almanacData.userFortune.score);

        if (fenshuText.isRunning()) {
            pendingScoreAnim = true;
        } else {
            fenshuText.setRange(displayedScore, almanacData.userFortune.score);
            displayedScore = almanacData.userFortune.score;
            fenshuText.start();
        }
    }

    /**
     * Pushes every part of almanacData into the views, hiding a section when its data is missing
     * or empty. Any exception is printed and the binding stops at that point, so views after the
     * failing step keep their earlier content. It also calls selectTab(0) when indexes are
     * present, which resets the tab selection on every refresh.
     */
    private void bindAlmanacData() {
        try {
            refreshUserState();
            if (almanacData.userFortune != null) {
                loveProgress.setProgress(almanacData.userFortune.love.score);
                careerProgress.setProgress(almanacData.userFortune.cause.score);
                wealthProgress.setProgress(almanacData.userFortune.money.score);
                // The score count starts one second after binding, while the three progress bars
                // are set at once.
                uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshScore();
                        }
                    }, 1000);
            }
            if (almanacData.info != null) {
                if (almanacData.info.luckyAdvices != null) {
                    if (!TextUtils.isEmpty(almanacData.info.luckyAdvices.all)) {
                        foodText.setVisibility(View.VISIBLE);
                        foodText.setText(almanacData.info.luckyAdvices.all);
                    } else {
                        foodText.setVisibility(View.GONE);
                    }
                } else {
                    foodText.setVisibility(View.GONE);
                }

                caiweiText.setText(almanacData.info.wealthPosition);
                // Numbers are joined with single spaces and no trailing space, for example [3, 8]
                // gives "3 8". An empty list leaves the previous text and style in place.
                if (almanacData.info.luckyNumbers.size() > 0) {
                    String str = "";
                    for (int i = 0; i < almanacData.info.luckyNumbers.size(); i++) {
                        if (i == almanacData.info.luckyNumbers.size() - 1) {
                            str = str + almanacData.info.luckyNumbers.get(i);
                        } else {
                            str = str + almanacData.info.luckyNumbers.get(i) + " ";
                        }
                    }
                    // A joined value equal to the single-character literal gets the 17dp regular
                    // style; any other value gets the 19dp bold style.
                    if (TextUtils.equals(str, "\u65e0")) {
                        setScoreTextStyle(false);
                    } else {
                        setScoreTextStyle(true);
                    }
                    luckyNumText.setText(str);
                }
                if (!TextUtils.isEmpty(almanacData.info.luckyColorUrl)) {
                    colorImage.setVisibility(View.VISIBLE);
                    colorImage.loadImage(almanacData.info.luckyColorUrl, cn.ralvitor.ecalendar.play.R.drawable.blank);
                } else {
                    colorImage.setVisibility(View.GONE);
                }
                jiseText.setText(almanacData.info.luckyColor);

                if (!TextUtils.isEmpty(almanacData.info.luckyFood)) {
                    // Only the part before the first separator literal is shown. endIndex must be
                    // above 0, so a separator at position 0, or none at all, shows the whole
                    // string.
                    int endIndex = almanacData.info.luckyFood.indexOf("\u3001");
                    if (endIndex > 0) {
                        String str = almanacData.info.luckyFood.substring(0, endIndex);
                        luckyFoodText.setText(str);
                    } else {
                        luckyFoodText.setText(almanacData.info.luckyFood);
                    }
                } else {
                    luckyFoodText.setText("");
                }

                if (TextUtils.isEmpty(almanacData.info.description)) {
                    todayDescLayout.setVisibility(View.GONE);
                } else {
                    todayDescLayout.setVisibility(View.VISIBLE);
                    todayDescText.setText(almanacData.info.description);
                }
                
                if (TextUtils.isEmpty(almanacData.info.proverbs)) {
                    todayCommentLayout.setVisibility(View.GONE);
                } else {
                    todayCommentLayout.setVisibility(View.VISIBLE);
                    todayCommentText.setText(almanacData.info.proverbs);

                    // The product card is updated only inside the non-empty-proverbs branch. When
                    // proverbs are empty, the card keeps its previous visibility and content.
                    if (almanacData.info.product != null) {
                        productLayout.setVisibility(View.VISIBLE);
                        productImage.loadImage(almanacData.info.product.icon,
                                cn.ralvitor.ecalendar.play.R.drawable.blank);
                        productTitleText.setText(almanacData.info.product.title);
                        // Line breaks are removed so the description stays on one line of text; a
                        // product without a description throws here and ends the binding through
                        // the catch below.
                        productDescText.setText(almanacData.info.product.description.replace("\n", ""));
                    } else {
                        productLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                todayDescLayout.setVisibility(View.GONE);
                todayCommentLayout.setVisibility(View.GONE);
            }
            // Re-applies tab 0 so the trend chart, advice text and center ad use the new indexes;
            // the three love, career and wealth lists are read from indexes positions 1, 3 and 2.
            if (almanacData.indexes != null) {
                selectTab(0);
            }
            if (almanacData.weather != null && almanacData.weather.errorCode == 0) {
                if (!TextUtils.isEmpty(almanacData.weather.temperatureDescription)
                        && !TextUtils.isEmpty(almanacData.weather.weatherDescription)) {
                    taohuaLayout.setVisibility(View.VISIBLE);
                    tempScoreText.setText("" + almanacData.weather.temperatureScore);
                    tempDescText.setText(almanacData.weather.temperatureDescription);
                    taohuaDescText.setText(almanacData.weather.weatherDescription);
                    // temperatureLevel 1 shows the level2 heart, 2 shows level3, and any other
                    // value, including 0 or a negative, falls back to level1.
                    if (almanacData.weather.temperatureLevel == 1) {
                        taohuaIcon.setImageResource(cn.ralvitor.ecalendar.play.R.drawable.luck_heart_level2);
                    } else if (almanacData.weather.temperatureLevel == 2) {
                        taohuaIcon.setImageResource(cn.ralvitor.ecalendar.play.R.drawable.luck_heart_level3);
                    } else {
                        taohuaIcon.setImageResource(cn.ralvitor.ecalendar.play.R.drawable.luck_heart_level1);
                    }
                } else {
                    taohuaLayout.setVisibility(View.GONE);
                }
            } else {
                taohuaLayout.setVisibility(View.GONE);
            }

            // The share card gets the same bean so it matches the screen.
            if (shareView != null) {
                shareView.setFortuneData(almanacData);
            }
            // The three nav lines are recoloured on every bind so they follow the theme colour
            // that ThemeColors holds at that moment.
            navLine0.setBackgroundColor(ThemeColors.themeColor);
            navLine1.setBackgroundColor(ThemeColors.themeColor);
            navLine2.setBackgroundColor(ThemeColors.themeColor);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Fills the screen with fixed sample values when there is no cached fortune. almanacData stays
     * null, so selectTab(0) only restyles the tabs and leaves the sample chart and text untouched.
     */
    private void showDemoData() {
        refreshUserState();
        fenshuText.setRange(0, 80);
        fenshuText.setDuration(800);
        fenshuText.start();

        scoreView.setScore(80);
        loveProgress.setProgress(80);
        careerProgress.setProgress(70);
        wealthProgress.setProgress(90);
        luckyFoodText.setText("\u9c7c");
        caiweiText.setText("\u897f\u5357");
        jiseText.setText("\u7ea2\u8272");
        luckyNumText.setText("8");
        foodText.setText("\u4eca\u5929\u7684\u8fd0\u52bf\u4e0d\u9519\uff0c\u795e\u6e05\u6c14\u723d\u3002\u594b\u6597\u5427\u9a9a\u5e74\uff01");

        // Seven sample values, one per weekday position 0..6 as set by setSelectItem in initViews;
        // 70 is the sample score for the highlighted line.
        ArrayList<Integer> indexes = new ArrayList<Integer>();
        indexes.add(3);
        indexes.add(4);
        indexes.add(2);
        indexes.add(5);
        indexes.add(3);
        indexes.add(1);
        indexes.add(4);
        trendView.setVisibility(View.VISIBLE);
        trendView.setScores(indexes, 70);

        if (shareView != null) {
            shareView.setDefaultData();
        }
        selectTab(0);
    }

    /**
     * True selects 19dp bold and false selects 17dp regular; only luckyNumText is affected.
     */
    private void setScoreTextStyle(boolean isHoroscope) {
        if (isHoroscope) {
            luckyNumText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19.0f);
            luckyNumText.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            luckyNumText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0f);
            luckyNumText.setTypeface(Typeface.DEFAULT);
        }
        
    }

    /**
     * Reloads the profile from preferences, then shows either the user card with avatar, name,
     * birth date and the bazi row plus its ad, or the input prompt and the example. All views
     * change together, so call this after any profile change before binding fortune data.
     */
    private void refreshUserState() {
        loadUserInfo();
        if (hasBirthInfo) {
            baziLayout.setVisibility(View.VISIBLE);
            loadBaziAd();
            userInfoLayout.setVisibility(View.VISIBLE);
            avatarImage.loadImage(userInfo.avatar, cn.ralvitor.ecalendar.play.R.drawable.person_default);
            nameText.setText(userInfo.name);
            birthdayText.setText(getBirthDateText());
            baziText.setText(getBirthTimeText());
            inputInfoLayout.setVisibility(View.GONE);
            exampleLayout.setVisibility(View.GONE);
        } else {
            baziLayout.setVisibility(View.GONE);
            userInfoLayout.setVisibility(View.GONE);
            inputInfoLayout.setVisibility(View.VISIBLE);
            exampleLayout.setVisibility(View.VISIBLE);
            // The login button is offered only to a user who is not signed in; signed-in users see
            // just the input prompt.
            loginButton.setVisibility(AccountUtils.isLoggedIn(activity) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Uses only the first ad of the "fortune_cebazi" list. It reports a view on every call, which
     * happens on each refreshUserState with birth info. The click first lets
     * CalendarUtils.handleUrl try the action URL, and opens the in-app WebViewActivity only when
     * that returns false.
     */
    private void loadBaziAd() {
        String data = peacockManager.getCommonADJSONData(activity, 31, "fortune_cebazi");
        AdListBean adListBean = AdListBean.parse(data, AppPreferences.getInstance(activity));
        if (adListBean != null && adListBean.adList != null && adListBean.adList.size() > 0) {
            final AdDex24Bean ad = adListBean.adList.get(0);
            baziAdImage.loadImage(ad.iconUrl, -1);

            AdEventTracker.trackEvent("view", ad.adId, 4, 0, "", "");
            baziAdImage.setOnClickListener(view -> {
                AdEventTracker.trackEvent("click", ad.adId, 4, 0, "", "");
                if (!CalendarUtils.handleUrl(activity, ad.actionUrl)) {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("webUrl", ad.actionUrl);
                    intent.putExtra("webTitle", ad.title);
                    intent.putExtra("md", 13);
                    intent.putExtra("ad_item_id", ad.adId);
                    intent.putExtra("is_anchor", ad.limitHour);
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Joins the day text and the hour text from GanZhiUtil and ends it with the suffix literal.
     * The flag passed is true when normalFlag is nonzero, and an empty string is returned when
     * there is no birth info.
     */
    private String getBirthTimeText() {
        String str = "";
        if (hasBirthInfo && userInfo != null) {
            boolean isLunar = userInfo.normalFlag != 0;
            str = GanZhiUtil.getGanZhiDate(isLunar, birthYear, birthMonth, birthDay, true)
                + GanZhiUtil.getHourGanZhi(isLunar, birthYear, birthMonth, birthDay, userInfo.birthTime) + "\u65f6";
        }
        return str;
    }

    /**
     * Fills the no-info tip, the top tool ads, the trend ad list and the ad grid from
     * PeacockManager JSON, and starts the filtered banner load. When ads are blocked, the three
     * list requests use an empty string instead of a fetch. The exposure check runs 500 ms later,
     * once layout has placed the new views.
     */
    private void loadFortuneData() {
        String data = peacockManager.getCommonADJSONData(activity, 72, "put_text");
        banneAdView.loadFilteredAd(72);
        AdListBean adListBean = AdListBean.parse(data, appPrefs);
        String copyStr = "";
        if (adListBean != null && adListBean.adList != null && adListBean.adList.size() > 0) {
            copyStr = adListBean.adList.get(0).desc;
        }
        if (TextUtils.isEmpty(copyStr)) {
            String[] contents = activity.getResources().getStringArray(cn.ralvitor.ecalendar.play.R.array.almanac_fortune_copy_detail_1);
            String[] createtimes = activity.getResources().getStringArray(cn.ralvitor.ecalendar.play.R.array.almanac_fortune_copy_detail_2);
            int index = appPrefs.getAlmanacFortuneCopyIndex();
            // The saved index picks one entry from each of two parallel string arrays, joined by a
            // line break. It must be valid for both arrays; otherwise the fixed string resource is
            // used.
            if (index >= 0 && index < contents.length && index < createtimes.length) {
                noInfoText.setText(contents[index] + "\n" + createtimes[index]);
            } else {
                noInfoText.setText(cn.ralvitor.ecalendar.play.R.string.yunshi_no_info_tip);
            }
        } else {
            // The ad copy marks line breaks with "&". For example "A&B" is shown as A and B on two
            // lines.
            noInfoText.setText(copyStr.replace("&", "\n"));
        }

        String topAdStr = CalendarUtils.isAdBlocked() ? "" : peacockManager.getCommonADJSONData(activity, 31, "fortune_tools");
        AdListBean topAdBean = AdListBean.parse(topAdStr, appPrefs);
        if (topAdBean != null) {
            // setTopAds hides the row when the list is null or empty; the share card gets the same
            // list.
            setTopAds(topAdBean.adList);
            if (shareView != null) {
                shareView.setToolAds(topAdBean.adList);
            }
        }

        String trendStr = CalendarUtils.isAdBlocked() ? "" : peacockManager.getCommonADJSONData(activity, 31, "fortune_trend");
        // Kept for selectTab and tagClickListener, which choose the center ad from it at each tab
        // change or click.
        fortuneTrendData = AdListBean.parse(trendStr, appPrefs);
        
        ArrayList<AlmanacItem> dashiceItems = new ArrayList<AlmanacItem>();
        AlmanacItemAdapter itemAdapter = new AlmanacItemAdapter(activity, 2);
        String dashiceStr = CalendarUtils.isAdBlocked() ? "" : peacockManager.getCommonADJSONData(activity, 31, "almanac_mine");
        AdListBean dashiceBean = AdListBean.parse(dashiceStr, appPrefs);
        // The grid and its section appear only when the list has entries. Otherwise the section
        // keeps its layout visibility and no adapter is set.
        if (dashiceBean != null && dashiceBean.adList != null && dashiceBean.adList.size() > 0) {
            for (int i = 0; i < dashiceBean.adList.size(); i++) {
                AdDex24Bean tempAd = dashiceBean.adList.get(i);
                dashiceItems.add(new AlmanacItem(tempAd.title, tempAd.iconUrl, tempAd,
                        cn.ralvitor.ecalendar.play.R.drawable.ic_alman_zeri));
            }
            itemAdapter.setData(dashiceItems);
            dashiceLayout.setVisibility(View.VISIBLE);
            adGridView.setAdapter(itemAdapter);
        }
        uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adjustLayoutPadding();
                }
            }, 500);
    }

    /**
     * Despite its name, it only asks the banner view to adjust its ad layouts; nothing here stops
     * loading.
     */
    public void pauseAd() {
        if (banneAdView != null) {
            banneAdView.adjustAdLayouts();
        }
    }

    /**
     * The visible band starts below the status bar plus the title bar height and ends at the
     * screen height. Each ad area is checked against that band so exposure is recorded only for
     * areas inside it. Exceptions are printed and ignored, so one failing check stops the
     * remaining ones for this call.
     */
    public void adjustLayoutPadding() {
        try {
            int navHeight = CalendarUtils.getStatusBarHeight(activity.getApplicationContext())
                + (int) activity.getResources().getDimension(cn.ralvitor.ecalendar.play.R.dimen.titlebar_height);
            int screenHeight = ThemeColors.screenHeight;
            AdLayoutUtils.checkExposure(topAdLayout, navHeight, screenHeight);
            AdLayoutUtils.checkExposure(adGridView, navHeight, screenHeight);
            AdLayoutUtils.checkExposure(productLayout, navHeight, screenHeight);
            AdLayoutUtils.checkExposure(trendLayout, navHeight, screenHeight);
            inputAdLayout.onWindowPosition(navHeight, screenHeight);
            loginAdLayout.onWindowPosition(navHeight, screenHeight);
            destinedAdLayout.onWindowPosition(navHeight, screenHeight);
            if (destinedAdView != null) {
                destinedAdView.reportExposure();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // Pairs with the registration in the constructor; after this the view no longer receives
        // CheckedFlagBean events, including those posted by its own fetch task.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Launches the profile editor or login screen with request code 0, so onActivityResult can
     * refresh on return, and opens the product link. Each branch records its own click event.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == cn.ralvitor.ecalendar.play.R.id.btn_input) {
            Intent intent = new Intent(activity, UserInfoSettingsActivity.class);
            intent.putExtra("fromType", 1);
            if (fragment != null) {
                // When the view lives in a fragment, the result must go to that fragment, which is
                // expected to pass it on to onActivityResult here.
                fragment.startActivityForResult(intent, 0);
            } else {
                activity.startActivityForResult(intent, 0);
            }
            inputAdLayout.reportClick();
        } else if (id == cn.ralvitor.ecalendar.play.R.id.btn_login) {
            Intent intent = new Intent(activity, LoginTransActivity.class);
            if (fragment != null) {
                fragment.startActivityForResult(intent, 0);
            } else {
                activity.startActivityForResult(intent, 0);
            }
            loginAdLayout.reportClick();
        } else if (id == cn.ralvitor.ecalendar.play.R.id.et_product) {
            // handleUrl is tried first and the WebViewActivity opens only when it returns false.
            // The click is recorded even when there is no product.
            if (almanacData != null && almanacData.info != null && almanacData.info.product != null
                && !CalendarUtils.handleUrl(activity, almanacData.info.product.link)) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("webUrl", almanacData.info.product.link);
                activity.startActivity(intent);
            }
            AdEventTracker.trackEvent("click", -203L, 4, 0, "", "");
        } else if (id == cn.ralvitor.ecalendar.play.R.id.ll_user_info) {
            Intent intent = new Intent(activity, UserInfoSettingsActivity.class);
            intent.putExtra("fromType", 1);
            if (fragment != null) {
                fragment.startActivityForResult(intent, 0);
            } else {
                activity.startActivityForResult(intent, 0);
            }
            AdEventTracker.trackEvent("click", -202L, 4, 0, "", "");
        }
    }

    /**
     * Both the profile editor and the login screen use request code 0, so returning OK from either
     * reloads the user card and fetches a new fortune; cancelled results change nothing.
     */
    public void onActivityResult(int requestCode, int resultCode) {
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            refreshUserState();
            requestFortuneFromNetwork();
        }
    }

    /**
     * A cached bean is bound at once and sets currentScore, so a later upload can use it. With no
     * cache, demo values are shown and almanacData stays null until the network answer arrives.
     */
    private void loadAlmanacData() {
        FortuneLoader loader = new FortuneLoader(activity);
        FortuneBean cached = loader.loadCachedFortune(false);
        if (cached != null) {
            almanacData = cached;
            currentScore = almanacData.userFortune.score;
            bindAlmanacData();
        } else {
            showDemoData();
        }
    }

    /**
     * Without a network it only shows a toast and keeps the current content. Otherwise an executor
     * task builds the request from the saved profile, fetches the fortune and hands a successful
     * bean to handlerMessage as message 0. That message in turn starts the score upload.
     */
    private void requestFortuneFromNetwork() {
        if (!NetworkManager.isNetworkAvailable(activity)) {
            CalendarUtils.showToast(activity, activity.getString(cn.ralvitor.ecalendar.play.R.string.netException));
        } else {
            executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Message 2 is sent before any work, and message 3 in the finally block
                        // below, so both are delivered whether the fetch succeeds, fails or
                        // throws.
                        uiHandler.sendEmptyMessage(2);
                        CnNongLiManager lunarManager = new CnNongLiManager();
                        FortuneLoader loader = new FortuneLoader(activity);
                        try {
                            // The profile is re-read on this worker thread so the request uses the
                            // latest saved details even if they changed since the screen was
                            // built.
                            loadUserInfo();
                            Hashtable<String, String> params;
                            if (hasBirthInfo) {
                                params = new Hashtable<String, String>();
                                params.put("name", userInfo.name);
                                params.put("gender", "" + userInfo.sex);
                                // With normalFlag 1 the stored birthDate string is sent as it is.
                                // Otherwise the three saved date parts go through nongliToGongli,
                                // and year, two-digit month and two-digit day are joined into one
                                // string.
                                if (userInfo.normalFlag == 1) {
                                    params.put("birthDate", userInfo.birthDate);
                                } else {
                                    long[] solarDate = lunarManager.nongliToGongli(birthYear, birthMonth, birthDay, false);
                                    params.put("birthDate",
                                        solarDate[0] + CalendarUtils.formatTwoDigits((int) solarDate[1])
                                            + CalendarUtils.formatTwoDigits((int) solarDate[2]));
                                }
                                // An empty time or the "-1" marker is sent as "0000".
                                if (!TextUtils.isEmpty(userInfo.birthTime) && !TextUtils.equals(userInfo.birthTime, "-1")) {
                                    params.put("birthTime", userInfo.birthTime);
                                } else {
                                    params.put("birthTime", "0000");
                                }
                            } else {
                                // Without birth info, a fixed name, gender "1" and the current
                                // date and time are sent. Each field goes through formatTwoDigits,
                                // so hour 9 and minute 5 join as that call renders 9 followed by
                                // 5.
                                Calendar calendar = Calendar.getInstance();
                                params = new Hashtable<String, String>();
                                params.put("name", "\u4e07\u5e74\u5386");
                                params.put("gender", "1");
                                params.put("birthDate", calendar.get(Calendar.YEAR)
                                    + CalendarUtils.formatTwoDigits(calendar.get(Calendar.MONTH) + 1)
                                    + CalendarUtils.formatTwoDigits(calendar.get(Calendar.DAY_OF_MONTH)));
                                params.put("birthTime", CalendarUtils.formatTwoDigits(calendar.get(Calendar.HOUR_OF_DAY))
                                    + CalendarUtils.formatTwoDigits(calendar.get(Calendar.MINUTE)));
                            }
                            FortuneBean fortune = loader.fetchFortune(params);
                            // Only status 1000 is used. Any other status or a null bean sends no
                            // data message, and the screen keeps what it shows.
                            if (fortune != null && fortune.status == 1000) {
                                Message msg = uiHandler.obtainMessage();
                                msg.what = 0;
                                msg.obj = fortune;
                                uiHandler.sendMessage(msg);
                                // After a good fetch the shared CheckedFlagBean event and the
                                // broadcast action notify other parts of the app; this view's own
                                // onEvent also receives the event while registered.
                                final CheckedFlagBean event = new CheckedFlagBean();
                                EventBus.getDefault().post(event);
                                BroadcastUtils.sendBroadcastAction(activity,
                                    "cn.ralvitor.ecalendar_CC_ETOUCH_ECALENDAR_viewHideAlmanacNotification");
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        } finally {
                            // Runs for every outcome so the loading view is always dismissed after
                            // the fetch.
                            uiHandler.sendEmptyMessage(3);
                        }
                    }
                });
        }
    }

    /**
     * Sends the current score to the relation endpoint and reports the result as message 4001
     * (data parsed) or 4002 (any failure). uiFlag 1, used for user clicks, also sends message 2 at
     * the start, while the automatic call after a fetch passes 0.
     */
    private void uploadScore(final int uiFlag) {
        executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (uiFlag == 1) {
                        uiHandler.sendEmptyMessage(2);
                    }

                    // Set inside the worker, so a second click before this line runs can still
                    // start another upload.
                    scoreUploading = true;
                    Hashtable<String, String> params = new Hashtable<String, String>();
                    // With no known score it falls back to the loaded bean. With no bean or no
                    // userFortune it sends message 3, clears the flag and returns without a
                    // request or a 4002.
                    if (currentScore == -1) {
                        if (almanacData == null) {
                            uiHandler.sendEmptyMessage(3);
                            scoreUploading = false;
                            return;
                        }
                        if (almanacData.userFortune == null) {
                            uiHandler.sendEmptyMessage(3);
                            scoreUploading = false;
                            return;
                        }
                        currentScore = almanacData.userFortune.score;
                    }
                    params.put("score", String.valueOf(currentScore));
                    NetworkManager.addCommonParams(activity, params);
                    String jsonStr = NetworkManager.getInstance().doGet(ApiUrls.FORTUNE_RELATION_URL, params);
                    try {
                        // An empty reply, a status other than 1000, a missing data object, a
                        // failed parse and any exception all lead to 4002; only a successful
                        // parseJson leads to 4001.
                        if (TextUtils.isEmpty(jsonStr)) {
                            uiHandler.sendEmptyMessage(4002);
                        } else {
                            JSONObject json = new JSONObject(jsonStr);
                            int status = json.optInt("status");
                            if (status == 1000) {
                                JSONObject dataObj = json.optJSONObject("data");
                                if (dataObj != null) {
                                    // The first reply creates the object and later replies are
                                    // parsed into it, so fields a later reply lacks may keep
                                    // earlier values, depending on RelationFortune.parseJson.
                                    if (destinedAdData == null) {
                                        destinedAdData = new RelationFortune();
                                    }
                                    if (destinedAdData.parseJson(dataObj)) {
                                        uiHandler.sendEmptyMessage(4001);
                                    } else {
                                        uiHandler.sendEmptyMessage(4002);
                                    }
                                } else {
                                    uiHandler.sendEmptyMessage(4002);
                                }
                            } else {
                                uiHandler.sendEmptyMessage(4002);
                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                        uiHandler.sendEmptyMessage(4002);
                    }
                }
            });
    }

    /**
     * Handles the CheckedFlagBean event. Only events with checked set act: the saved profile is
     * parsed into a new BirthProfile and, when any compared field differs, it replaces userInfo
     * and triggers a refresh and a new fetch. An unchanged profile does nothing, which ends the
     * loop when this view's own fetch posts the event.
     */
    public void onEvent(CheckedFlagBean event) {
        if (event.checked) {
            BirthProfile bp = new BirthProfile();
            bp.parseJson(appPrefs.getHuangLiFeedInfoNew());
            if (isUserInfoChanged(bp)) {
                userInfo = bp;
                refreshUserState();
                requestFortuneFromNetwork();
            }
        }
    }

    /**
     * Compares six fields in turn and returns true at the first difference: avatar, sex,
     * normalFlag, name, birthDate and birthTime. Strings use TextUtils.equals, so two nulls count
     * as equal.
     */
    private boolean isUserInfoChanged(BirthProfile newBirth) {
        if (!TextUtils.equals(newBirth.avatar, userInfo.avatar)) {
            return true;
        }
        if (newBirth.sex != userInfo.sex) {
            return true;
        }
        if (newBirth.normalFlag != userInfo.normalFlag) {
            return true;
        }
        if (!TextUtils.equals(newBirth.name, userInfo.name)) {
            return true;
        }
        if (!TextUtils.equals(newBirth.birthDate, userInfo.birthDate)) {
            return true;
        }
        return !TextUtils.equals(newBirth.birthTime, userInfo.birthTime);
    }

    /**
     * Runs on the UI thread for every code sent through uiHandler; unknown codes are ignored.
     */
    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
        case 0:
            // A null bean keeps the previous almanacData. The score is then read from it, the
            // screen is rebound, and a silent upload (uiFlag 0) requests the destined data for the
            // new score.
            FortuneBean fortuneData = (FortuneBean) msg.obj;
            if (fortuneData != null) {
                almanacData = fortuneData;
            }
            currentScore = almanacData.userFortune.score;
            bindAlmanacData();
            uploadScore(0);
            break;
        // Codes 2 and 3 both call hideLoading.
        case 2:
            loadingView.hideLoading();
            break;
        case 3:
            loadingView.hideLoading();
            break;
        // The card is shown only when the relation data has at least one userInfo entry. Message 3
        // and the cleared flag end the upload either way, and the share card gets the data even
        // while the card is hidden.
        case 4001:
            if (destinedAdData != null && destinedAdData.userInfo != null && destinedAdData.userInfo.size() > 0) {
                destinedAdLayout.setVisibility(View.VISIBLE);
                destinedAdView.setData(destinedAdData);
            } else {
                destinedAdLayout.setVisibility(View.GONE);
            }
            uiHandler.sendEmptyMessage(3);
            scoreUploading = false;
            if (shareView != null) {
                shareView.setDestinedData(destinedAdData);
            }
            break;
        // When the card is already visible it keeps its old content and a network-error toast is
        // shown; otherwise it stays hidden.
        case 4002:
            if (destinedAdLayout.getVisibility() == View.VISIBLE) {
                CalendarUtils.showToast(activity, activity.getString(cn.ralvitor.ecalendar.play.R.string.net_error));
            } else {
                destinedAdLayout.setVisibility(View.GONE);
            }
            scoreUploading = false;
            uiHandler.sendEmptyMessage(3);
            break;
        default:
            break;
        }
    }

    /**
     * Rebuilds the top ad rows from scratch on each call: removeAllViews drops the old rows, and a
     * null or empty list hides the whole block.
     */
    private void setTopAds(ArrayList<AdDex24Bean> topAds) {
        if (topAds == null || topAds.size() == 0) {
            topAdLayout.setVisibility(View.GONE);
            return;
        }
        topAdLayout.setVisibility(View.VISIBLE);
        topAdLayout.removeAllViews();
        // four items per row
        int rowCount = topAds.size() % 4 == 0 ? topAds.size() / 4 : topAds.size() / 4 + 1;
        // For example, 6 ads give 6 % 4 = 2, so 6 / 4 + 1 = 2 rows and 8 cells, where cells 6 and
        // 7 are fillers.
        for (int i = 0; i < rowCount; i++) {
            LinearLayout rowLayout = new LinearLayout(activity);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (int j = 0; j < 4; j++) {
                int index = i * 4 + j;
                View itemView = LayoutInflater.from(activity).inflate(cn.ralvitor.ecalendar.play.R.layout.view_almanac_item_ad, null);
                final ETADLayout item = (ETADLayout) itemView.findViewById(cn.ralvitor.ecalendar.play.R.id.layout);
                if (index < topAds.size()) {
                    final AdDex24Bean ad = topAds.get(index);
                    item.setEventParams(ad.adId, 4, ad.limitHour);
                    // The position string carries the one-based slot number, so the third ad gets
                    // "-2.1.3".
                    item.setPosInfo("", "-2.1." + (index + 1), "");
                    ETNetworkImageView img = (ETNetworkImageView) item.findViewById(cn.ralvitor.ecalendar.play.R.id.etiv_ad_ic);
                    TextView text = (TextView) item.findViewById(cn.ralvitor.ecalendar.play.R.id.tv_ad_title);
                    img.loadImage(ad.iconUrl, cn.ralvitor.ecalendar.play.R.drawable.blank);
                    if (TextUtils.isEmpty(ad.title)) {
                        text.setVisibility(View.GONE);
                    } else {
                        text.setVisibility(View.VISIBLE);
                        text.setText(ad.title);
                    }
                    item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                item.openAd(ad);
                            }
                        });
                } else {
                    // Fillers are INVISIBLE rather than GONE so they still take their weighted
                    // share and the last row lines up with full rows.
                    item.setVisibility(View.INVISIBLE);
                }
                // Equal weight with MATCH_PARENT width and WRAP_CONTENT height (-1, -2) splits
                // each row into four equal cells.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                params.weight = 1;
                rowLayout.addView(itemView, params);
            }
            topAdLayout.addView(rowLayout, new LinearLayout.LayoutParams(-1, -2));
        }
    }

    /**
     * Any exception while parsing or converting is swallowed. hasBirthInfo then keeps its previous
     * value, and the date fields may stay as they were.
     */
    private void loadUserInfo() {
        try {
            userInfo.parseJson(appPrefs.getHuangLiFeedInfoNew());
            // All four are required; a sex or normalFlag of -1 counts as unset.
            if (!TextUtils.isEmpty(userInfo.name) && userInfo.sex != -1 && userInfo.normalFlag != -1
                && !TextUtils.isEmpty(userInfo.birthDate)) {
                hasBirthInfo = true;
                int[] lunarDate = CalendarUtils.toLunarDate(userInfo.birthDate);
                if (lunarDate != null) {
                    birthYear = lunarDate[0];
                    birthMonth = lunarDate[1];
                    birthDay = lunarDate[2];
                }
            } else {
                hasBirthInfo = false;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses the three saved date parts: with normalFlag 1 as year.MM.dd followed by a space,
     * otherwise through CalendarUtils.formatDate. A birthTime other than empty or "-1" is appended
     * as HH:mm. Any exception, such as a time shorter than four characters, returns an empty
     * string.
     */
    private String getBirthDateText() {
        try {
            if (hasBirthInfo && userInfo != null) {
                String str = "";
                if (userInfo.normalFlag == 1) {
                    str = birthYear + "." + CalendarUtils.formatTwoDigits(birthMonth) + "."
                        + CalendarUtils.formatTwoDigits(birthDay) + " ";
                } else {
                    str = CalendarUtils.formatDate(activity, birthYear, birthMonth, birthDay, false);
                }
                if (TextUtils.isEmpty(userInfo.birthTime) || userInfo.birthTime.equals("-1")) {
                    return str;
                }
                // For example "0830" becomes "08:30". With normalFlag 1 the date already ends with
                // a space, so two spaces come before the time.
                return str + " " + userInfo.birthTime.substring(0, 2) + ":" + userInfo.birthTime.substring(2, 4);
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Shared by the three tab headers and the center ad. The headers switch tabs, and the center
     * ad opens the ad for the selected tab, using the same slot rule that selectTab used to label
     * it.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == cn.ralvitor.ecalendar.play.R.id.ll_love_tag) {
                    selectTab(0);
                } else if (id == cn.ralvitor.ecalendar.play.R.id.ll_career_tag) {
                    selectTab(1);
                } else if (id == cn.ralvitor.ecalendar.play.R.id.ll_wealth_tag) {
                    selectTab(2);
                } else if (id == cn.ralvitor.ecalendar.play.R.id.et_center_ad) {
                    if (fortuneTrendData != null && fortuneTrendData.adList != null) {
                        // The tab's own slot is opened only when the list reaches it and its title
                        // is non-empty. For example, with 3 ads, tab 1 opens slot 2, while tab 2
                        // needs 4 ads and falls back to slot 0.
                        if (fortuneTrendData.adList.size() >= selectedTab + 2) {
                            if (!TextUtils.isEmpty(fortuneTrendData.adList.get(selectedTab + 1).title)) {
                                centerAdLayout.openAd(fortuneTrendData.adList.get(selectedTab + 1));
                            } else if (fortuneTrendData.adList.get(0) != null) {
                                centerAdLayout.openAd(fortuneTrendData.adList.get(0));
                            }
                        } else {
                            if (fortuneTrendData.adList.get(0) != null) {
                                centerAdLayout.openAd(fortuneTrendData.adList.get(0));
                            }
                        }
                        
                    }
                }
            }
        };

    /**
     * Stores the index in selectedTab and restyles the trend box, headers and bars in the tab's
     * colour. It loads that tab's weekly list, score and advice into the shared chart and text,
     * and then picks the center ad. Indexes other than 0 to 2 skip the styling and go straight to
     * the ad choice.
     */
    private void selectTab(int index) {
        selectedTab = index;
        if (index == 0) {
            CalendarUtils.setRoundBackground(trendLayout, CalendarUtils.dipToPx(activity, 2.0f),
                    activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.color_ffe5e5),
                    activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.color_ffe5e5),
                    activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.trans),
                    activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.trans), 0);
            loveTagLayout.setBackgroundColor(activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.color_ffe5e5));
            trendTagIcon1.setBackgroundColor(activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.color_ffe5e5));
            trendTagIcon2.setBackgroundColor(activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.color_f7f7f7));
            loveTagText.setTextColor(activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.color_222222));
            careerTagLayout.setBackgroundColor(activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.trans));
            careerTagText.setTextColor(activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.color_999999));
            wealthTagLayout.setBackgroundColor(activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.trans));
            wealthTagText.setTextColor(activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.color_999999));

            trendView.setType(0);
            if (almanacData != null && almanacData.indexes != null && almanacData.userFortune != null) {
                trendView.setVisibility(View.VISIBLE);
                // Tab 0 reads weekly list 1 with the love score; tab 1 reads list 3 with the cause
                // score and tab 2 reads list 2 with the money score, so indexes must hold at least
                // four entries.
                trendView.setScores(almanacData.indexes.get(1).values, almanacData.userFortune.love.score);
            }
            if (almanacData != null && almanacData.info != null && almanacData.info.luckyAdvices != null) {
                describeText.setText(almanacData.info.luckyAdvices.love);
            }
            loveProgress.setHighlight(true);
            careerProgress.setHighlight(false);
            wealthProgress.setHighlight(false);

            CalendarUtils.setRoundBackground(centerAdLayout, CalendarUtils.dipToPx(activity, 1.0f),
                    activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.color_e04d31),
                    activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.color_e04d31),
                    activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.trans),
                    activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.trans),
                    CalendarUtils.dipToPx(activity, 4.0f));
            centerAdText.setTextColor(activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.color_e04d31));
        } else if (index == 1) {
            CalendarUtils.setRoundBackground(trendLayout, CalendarUtils.dipToPx(activity, 2.0f),
                    activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.color_e5f0ff),
                    activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.color_e5f0ff),
                    activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.trans),
                    activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.trans), 0);
            loveTagLayout.setBackgroundColor(activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.trans));
            loveTagText.setTextColor(activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.color_999999));
            careerTagLayout.setBackgroundColor(activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.color_e5f0ff));
            trendTagIcon1.setBackgroundColor(activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.color_e5f0ff));
            trendTagIcon2.setBackgroundColor(activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.color_e5f0ff));
            careerTagText.setTextColor(activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.color_222222));
            wealthTagLayout.setBackgroundColor(activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.trans));
            wealthTagText.setTextColor(activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.color_999999));
            trendView.setType(1);
            if (almanacData != null && almanacData.indexes != null && almanacData.userFortune != null) {
                trendView.setVisibility(View.VISIBLE);
                trendView.setScores(almanacData.indexes.get(3).values, almanacData.userFortune.cause.score);
            }

            if (almanacData != null && almanacData.info != null && almanacData.info.luckyAdvices != null) {
                describeText.setText(almanacData.info.luckyAdvices.cause);
            }
            loveProgress.setHighlight(false);
            careerProgress.setHighlight(true);
            wealthProgress.setHighlight(false);
            CalendarUtils.setRoundBackground(centerAdLayout, CalendarUtils.dipToPx(activity, 1.0f),
                    activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.color_5590ff),
                    activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.color_5590ff),
                    activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.trans),
                    activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.trans),
                    CalendarUtils.dipToPx(activity, 4.0f));
            centerAdText.setTextColor(activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.color_5590ff));
        } else if (index == 2) {
            CalendarUtils.setRoundBackground(trendLayout, CalendarUtils.dipToPx(activity, 2.0f),
                    activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.color_fcf1d5),
                    activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.color_fcf1d5),
                    activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.trans),
                    activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.trans), 0);
            loveTagLayout.setBackgroundColor(activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.trans));
            trendTagIcon1.setBackgroundColor(activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.color_f7f7f7));
            trendTagIcon2.setBackgroundColor(activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.color_fcf1d5));
            loveTagText.setTextColor(activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.color_999999));
            careerTagLayout.setBackgroundColor(activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.trans));
            careerTagText.setTextColor(activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.color_999999));
            wealthTagLayout.setBackgroundColor(activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.color_fcf1d5));
            wealthTagText.setTextColor(activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.color_222222));
            trendView.setType(2);
            if (almanacData != null && almanacData.indexes != null && almanacData.userFortune != null) {
                trendView.setVisibility(View.VISIBLE);
                trendView.setScores(almanacData.indexes.get(2).values, almanacData.userFortune.money.score);
            }
            if (almanacData != null && almanacData.info != null && almanacData.info.luckyAdvices != null) {
                describeText.setText(almanacData.info.luckyAdvices.money);
            }
            loveProgress.setHighlight(false);
            careerProgress.setHighlight(false);
            wealthProgress.setHighlight(true);
            CalendarUtils.setRoundBackground(centerAdLayout, CalendarUtils.dipToPx(activity, 1.0f),
                    activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.color_e7a765),
                    activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.color_e7a765),
                    activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.trans),
                    activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.trans),
                    CalendarUtils.dipToPx(activity, 4.0f));
            centerAdText.setTextColor(activity.getResources().getColor(cn.ralvitor.ecalendar.play.R.color.color_e7a765));

        }
        // slot 0 is the fallback ad, slots 1..3 belong to the tabs
        if (fortuneTrendData != null && fortuneTrendData.adList != null && fortuneTrendData.adList.size() > 0) {
            // The tab's own slot index+1 is used when the list reaches it and its title is
            // non-empty; otherwise slot 0 is used if its title is non-empty, and the ad is hidden
            // when neither has one. For example, 2 ads on tab 1 falls back to slot 0.
            if (fortuneTrendData.adList.size() >= index + 2) {
                if (!TextUtils.isEmpty(fortuneTrendData.adList.get(index + 1).title)) {
                    centerAdLayout.setVisibility(View.VISIBLE);
                    centerAdText.setText(fortuneTrendData.adList.get(index + 1).title);
                    centerAdLayout.setEventParams(fortuneTrendData.adList.get(index + 1).adId, 4, 0);
                } else if (!TextUtils.isEmpty(fortuneTrendData.adList.get(0).title)) {
                    centerAdLayout.setVisibility(View.VISIBLE);
                    centerAdText.setText(fortuneTrendData.adList.get(0).title);
                    centerAdLayout.setEventParams(fortuneTrendData.adList.get(0).adId, 4, 0);
                } else {
                    centerAdLayout.setVisibility(View.GONE);
                }
            } else {
                if (!TextUtils.isEmpty(fortuneTrendData.adList.get(0).title)) {
                    centerAdLayout.setVisibility(View.VISIBLE);
                    centerAdText.setText(fortuneTrendData.adList.get(0).title);
                    centerAdLayout.setEventParams(fortuneTrendData.adList.get(0).adId, 4, 0);
                } else {
                    centerAdLayout.setVisibility(View.GONE);
                }
            }
        } else {
            centerAdLayout.setVisibility(View.GONE);
        }
        // The trend box may have changed size or content, so its exposure is checked again against
        // the same band used in adjustLayoutPadding.
        try {
            int navHeight = CalendarUtils.getStatusBarHeight(activity.getApplicationContext())
                + (int) activity.getResources().getDimension(cn.ralvitor.ecalendar.play.R.dimen.titlebar_height);
            int screenHeight = ThemeColors.screenHeight;
            AdLayoutUtils.checkExposure(trendLayout, navHeight, screenHeight);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
