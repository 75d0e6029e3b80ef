/*
 * Builds a "today" page: a ListView whose header shows the clock, the date with lunar details,
 * year progress, today's remaining schedule, a fortune score, weather with a two-day forecast, a
 * horizontal icon strip and a gallery card, followed by a paged timeline feed fetched from the
 * network. The constructors inflate the views, subscribe to EventBus and a broadcast receiver, and
 * may call loadAll, which fills each header section in order once updateDateFields has captured
 * today's year, month and day. Background work for weather, fortune and icon JSON reports back
 * through uiHandler on the main looper, which also receives parsed timeline pages. Scrolling
 * drives next-page loads, status-bar fading, the refresh button and video autoplay. onResume and
 * onHide switch pageVisible, which gates time broadcasts, and onDestroy undoes both subscriptions.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.AdListBean;
import cn.ralvitor.ecalendar.bean.CalendarEventBean;
import cn.ralvitor.ecalendar.bean.FortuneBean;
import cn.ralvitor.ecalendar.bean.WeatherDay;
import cn.ralvitor.ecalendar.bean.WeatherInfo;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.charging.ChargingActivity;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.IconResources;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.event.CheckedFlagBean;
import cn.ralvitor.ecalendar.event.PositionBean;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.EcalendarItemActions;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.module.video.VideoManager;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.remind.DailyRemindActivity;
import cn.ralvitor.ecalendar.tools.almanac.BirthProfile;
import cn.ralvitor.ecalendar.tools.almanac.LunarNameTables;
import cn.ralvitor.ecalendar.tools.weather.LifeListAdapter;
import cn.ralvitor.ecalendar.tools.life.bean.LifeItemBean;
import cn.ralvitor.ecalendar.tools.life.cycle.LifeTimeGalleryDetailActivity;
import cn.ralvitor.ecalendar.tools.notebook.NoteTextHelper;
import cn.ralvitor.ecalendar.weather.FortuneLoader;
import cn.ralvitor.ecalendar.weather.WeatherLoader;
import cn.psea.sdk.PeacockManager;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodayListView implements View.OnClickListener,
        LifeRecVideoCard.StatusListener {

    /**
     * Message codes handled by uiHandler. REQUEST_LIST_FIRST itself (1000) means the fortune fetch
     * finished. The others run 1002 to 1006, and the unnamed value MSG_REFRESH + 1 (1007) triggers
     * a full refresh plus a gallery refresh.
     */
    private final int REQUEST_LIST_FIRST = 1000;
    private final int MSG_LIST_LOADED = REQUEST_LIST_FIRST + 2;
    private final int MSG_LIST_APPENDED = REQUEST_LIST_FIRST + 3;
    private final int MSG_LIST_DONE = REQUEST_LIST_FIRST + 4;
    private final int MSG_WEATHER = REQUEST_LIST_FIRST + 5;
    private final int MSG_REFRESH = REQUEST_LIST_FIRST + 6;

    private Activity activity;
    private View rootView;
    private AppSettings prefs = null;
    private AppPreferences settings = null;
    private ImageView bgImage;
    private LoadingViewBottom loadingFooter;
    private ImageView progressCountDown;
    private Handler uiHandler;
    /**
     * Timeline rows shown by the adapter. A first-page result replaces them and later pages
     * append. Its size is compared with scrollOffset to decide when the next page is due.
     */
    private ArrayList<LifeItemBean> itemList = new ArrayList<LifeItemBean>();
    private TextView timeHourView;
    private TextView timeMinuteView;
    private TextView dateInfoView;
    /**
     * One past the last visible list position. It counts the header row and the footer, so it
     * reaches itemList.size() once the final item is on screen.
     */
    private int scrollOffset = 0;
    /**
     * Pre-incremented by the scroll listener before each next-page request, and reset to 1 by
     * reloadFromTop, onResume and onShow when starting over.
     */
    private int pageIndex = 1;// 时间线页码
    /**
     * Set by loadList before a request and cleared in both onSuccess and onError, so only one
     * timeline request runs at a time.
     */
    private boolean loadingList = false;// 列表请求中标志
    /**
     * Written by setAutoScroll from loadList's toTop argument and read by scrollToTopIfNeeded.
     */
    private boolean autoScroll = false;// 刷新后自动滚动至列表顶部
    public boolean dataReady = false;// 页面数据已开始加载
    /**
     * Toggled by onResume and onHide. While false, the time receiver drops every action except the
     * weather-update broadcast.
     */
    private boolean pageVisible = false;// 当前页是否为Tab可见页
    /**
     * Captured by updateDateFields; month is 1-based. updateLunarInfo, loadSchedule and
     * updateYearProgress read them, and isDateChanged compares them with the current clock.
     */
    private int year, month, day, hour;
    private LinearLayout llCountDown;
    private TextView tvPastDay;
    private TextView tvLastDay;
    private FortuneLoader fortuneManager;
    private FortuneBean fortuneInfo;
    /**
     * Set by loadBirthInfo. It decides whether loadFortune shows the tips text or the score, and
     * how loadFortuneData builds its request.
     */
    private boolean hasBirthInfo;
    private ApplicationManager appManager;
    private BirthProfile birthProfile = new BirthProfile();
    /**
     * Parsed from birthProfile.birthDate. They are overwritten only when CalendarUtils.parseDate
     * returns an array, so an unparsable date keeps the previous values.
     */
    private int birthYear, birthMonth, birthDay;
    private LinearLayout llWeatherContent;
    private TextView tvHighLowTemp;
    private TextView tvPlace;
    private TextView tvLimit;
    private TextView tvWeather;
    private TextView tvAqi;
    private TextView tvNowTemp;
    /**
     * Both arrays are indexed by getAqiLevel, which returns 0 to 5. aqiIcons has exactly six
     * entries, and the resource array must have at least as many.
     */
    private String[] envLevelNames;
    private int[] aqiIcons;
    private RecyclerView rvAds;
    private TextView tvWind;
    private ETADLayout etAlmanac;
    private TextView tvYearMonthDay;
    private TextView tvDayWeekNongli;
    private ETADLayout etYunshi;
    private ViewGroup llFuture;
    private ETADLayout etWeather;
    private TextView tvTips;
    private TextView tvNoCity;
    private ConstraintLayout rlScore;
    private TextView tvScore;
    private EcalendarItemActions eventClickHandler;
    private ETADLayout etNotice;
    private LinearLayout llAllUgc;
    private LifeListAdapter adapter;
    private ListView listView;
    /**
     * Value 1 enables paging on scroll and shows the loading footer after each page. It is
     * private, and no line in this class assigns it.
     */
    private int listType = 1;
    private View headerView;
    /**
     * Passed to every tracking call and ETADLayout.setEventParams. The value 34 also changes the
     * visible height used by scrollListToTop.
     */
    private int listTypeId = 18;
    private ImageView btnBack;
    private Button btnEnterApp;
    private View btnRefresh;
    private TextView tvTodayYunshi;
    private View.OnClickListener clickListener;
    private ImageView imgStatusBar;
    /**
     * Starts false, so refreshGallery does nothing until setGalleryVisible(true) is called.
     */
    private boolean galleryEnabled = false;
    private boolean weatherEnabled = true;
    /**
     * Day of year of the last gallery load. It starts at 0, and DAY_OF_YEAR is at least 1, so the
     * first refreshGallery always loads.
     */
    private int lastDayOfYear;
    private ETADLayout timeGalleryView;
    private TextView tvGalleryContent;
    private ETNetworkImageView ivTimeGallery;
    private View tvMore;
    private LifeRecVideoCard currentVideoCard;
    /**
     * List position of the playing video card, or -1 when none is tracked.
     */
    private int currentVideoPosition = -1;
    private View chargingEntryView;

    /**
     * The handler is created first because initViews may post icon results to uiHandler from a
     * background thread. Data loading starts immediately with the default listTypeId of 18.
     */
    public TodayListView(Activity activity) {
        initHandler();
        this.activity = activity;
        de.greenrobot.event.EventBus.getDefault().register(this);
        rootView = LayoutInflater.from(this.activity).inflate(
                R.layout.layout_today_list, null);
        initViews();
        loadAll();
    }

    /**
     * listTypeId is assigned before initViews because initViews passes it to setEventParams on the
     * header cards. With isLoad false, nothing loads until refreshAll is called.
     */
    public TodayListView(Activity activity, int typeId, boolean isLoad) {
        initHandler();
        this.listTypeId = typeId;
        this.activity = activity;
        de.greenrobot.event.EventBus.getDefault().register(this);
        rootView = LayoutInflater.from(this.activity).inflate(
                R.layout.layout_today_list, null);
        initViews();
        if (isLoad)
            loadAll();
    }

    /**
     * Adds the stored year, month and day and compares that total, as a string, with the same
     * total for the current date. Any difference reports a change, and refreshAll then re-captures
     * the stored fields.
     */
    private boolean isDateChanged() {
        Calendar calendar = Calendar.getInstance();
        int nowY = calendar.get(Calendar.YEAR);
        int nowM = calendar.get(Calendar.MONTH) + 1;
        int nowD = calendar.get(Calendar.DAY_OF_MONTH);
        return !TextUtils.equals(String.valueOf(year + month + day),
                String.valueOf(nowY + nowM + nowD));
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Must run after rootView is inflated and before loadAll, because the loaders write into the
     * views looked up here. It also registers timeReceiver, which onDestroy unregisters.
     */
    private void initViews() {
        prefs = AppSettings.getInstance(activity);
        settings = AppPreferences.getInstance(activity);
        appManager = ApplicationManager.getInstance();
        fortuneManager = new FortuneLoader(activity);

        chargingEntryView = rootView.findViewById(R.id.chargingEntryView);
        // The charging entry is visible only inside ChargingActivity. Its click handler switches
        // that activity's pager to page 0.
        if (activity instanceof ChargingActivity) {
            chargingEntryView.setVisibility(View.VISIBLE);
        } else {
            chargingEntryView.setVisibility(View.GONE);
        }
        chargingEntryView.setOnClickListener(this);

        imgStatusBar = (ImageView) rootView.findViewById(R.id.img_status_bar);
        // On API 19 and later the strip is resized to the status bar height, so it covers exactly
        // that area above the list.
        if (Build.VERSION.SDK_INT >= 19) {
            LinearLayout.LayoutParams statusBarParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    CalendarUtils.getStatusBarHeight(activity));
            imgStatusBar.setLayoutParams(statusBarParams);
        }
        imgStatusBar.setBackgroundColor(ThemeColors.themeColor);

        // The strip starts fully transparent, and onScroll raises its alpha as the header moves
        // up.
        com.nineoldandroids.view.ViewHelper.setAlpha(imgStatusBar, 0.0F);
        btnBack = (ImageView) rootView.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        listView = (ListView) rootView.findViewById(R.id.listView);
        btnEnterApp = (Button) rootView.findViewById(R.id.btn_enter_app);
        btnEnterApp.setOnClickListener(this);
        btnEnterApp.setBackgroundColor(ThemeColors.themeColor);
        btnRefresh = rootView.findViewById(R.id.bt_refresh);
        btnRefresh.setOnClickListener(this);
        bgImage = (ImageView) rootView.findViewById(R.id.ls_bg);
        bgImage.setColorFilter(ContextCompat.getColor(activity, R.color.black_40));

        // Inflated without a parent. addHeaderView later makes it list position 0, which is why
        // list positions are offset by one from itemList.
        headerView = LayoutInflater.from(activity).inflate(
                R.layout.header_today_list, null);
        llCountDown = (LinearLayout) headerView
                .findViewById(R.id.ll_count_down);
        tvPastDay = (TextView) headerView.findViewById(R.id.tv_past_day);
        tvLastDay = (TextView) headerView.findViewById(R.id.tv_last_day);
        progressCountDown = (ImageView) headerView
                .findViewById(R.id.progress_count_down);
        etAlmanac = (ETADLayout) headerView
                .findViewById(R.id.et_almanac);
        etAlmanac.setOnClickListener(this);
        tvDayWeekNongli = (TextView) headerView
                .findViewById(R.id.tv_day_week_nongli);
        // The icon font is needed so the glyph that updateLunarInfo may prepend to the lunar text
        // renders as an icon.
        tvDayWeekNongli.setTypeface(Typeface.createFromAsset(activity.getResources().getAssets(), "iconfont.ttf"));
        tvYearMonthDay = (TextView) headerView.findViewById(R.id.tv_year_month_day);
        etNotice = (ETADLayout) headerView
                .findViewById(R.id.et_notice);
        llAllUgc = (LinearLayout) headerView.findViewById(R.id.ll_all_ugc);
        rlScore = (ConstraintLayout) headerView.findViewById(R.id.rl_score);
        etYunshi = (ETADLayout) headerView.findViewById(R.id.et_yunshi);
        etYunshi.setOnClickListener(this);
        tvTodayYunshi = (TextView) headerView.findViewById(R.id.tv_today_yunshi_content);
        tvTips = (TextView) headerView.findViewById(R.id.tv_tips);
        tvScore = (TextView) headerView.findViewById(R.id.tv_score);
        etWeather = (ETADLayout) headerView
                .findViewById(R.id.ll_weather);
        etWeather.setOnClickListener(this);
        llWeatherContent = (LinearLayout) headerView
                .findViewById(R.id.ll_weather_content);
        tvNoCity = (TextView) headerView.findViewById(R.id.tv_no_city);
        tvHighLowTemp = (TextView) headerView
                .findViewById(R.id.tv_high_low_wendu);
        tvPlace = (TextView) headerView.findViewById(R.id.tv_place);
        tvLimit = (TextView) headerView.findViewById(R.id.tv_limit);
        tvWeather = (TextView) headerView.findViewById(R.id.tv_weather);
        tvAqi = (TextView) headerView.findViewById(R.id.tv_aqi);
        tvNowTemp = (TextView) headerView.findViewById(R.id.tv_now_wendu);

        rvAds = (RecyclerView) headerView.findViewById(R.id.rv_ads);

        tvWind = (TextView) headerView.findViewById(R.id.tv_wind);

        llFuture = (ViewGroup) headerView.findViewById(R.id.ll_future);

        timeGalleryView = (ETADLayout) headerView.findViewById(R.id.view_time_gallery);
        ivTimeGallery = (ETNetworkImageView) headerView
                .findViewById(R.id.iv_time_gallery);
        ivTimeGallery.setColorFilter(ContextCompat.getColor(activity, R.color.black_10));
        tvGalleryContent = (TextView) headerView
                .findViewById(R.id.tv_gallery_content);
        tvMore = headerView.findViewById(R.id.tv_more);

        timeHourView = (TextView) headerView.findViewById(R.id.time_hour_view);
        timeMinuteView = (TextView) headerView.findViewById(R.id.time_minute_view);
        Typeface typeFace = Typeface.createFromAsset(activity.getResources().getAssets(), "etouch_light.ttf");
        timeHourView.setTypeface(typeFace);
        timeMinuteView.setTypeface(typeFace);
        dateInfoView = (TextView) headerView.findViewById(R.id.date_info_view);

        ivTimeGallery.setOnClickListener(this);
        tvMore.setOnClickListener(this);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // All work happens only when scrolling settles to idle, so paging, video and
                // button checks run once per fling rather than on every frame.
                if (scrollState == SCROLL_STATE_IDLE) {
                    scrollListToTop();
                    updateVideoCard();
                    // Example: with 20 items, the header and footer push scrollOffset to 21 or 22
                    // when the last item shows, so page 2 is requested. The loadingList check
                    // blocks a duplicate while a page is in flight.
                    if (itemList.size() > 0
                            && scrollOffset >= itemList.size() && listType == 1 && !loadingList) {
                        loadList(++pageIndex, false);
                    }
                    // True once the header has scrolled fully off: the first visible position is
                    // at least the header count, here 1.
                    boolean flag = listView.getFirstVisiblePosition() >= listView.getHeaderViewsCount();
                    if (flag) {
                        if (btnRefresh.getVisibility() != View.VISIBLE) {
                            btnRefresh.setVisibility(View.VISIBLE);
                            // The view event is tracked only on the transition to visible, so it
                            // is not counted again on each idle state while the button stays
                            // shown.
                            AdEventTracker.trackEvent("view",
                                    -308L, listTypeId, 0, "", "");
                        }
                    } else
                        btnRefresh.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Counts the header row, because firstVisibleItem is a list position and not an
                // itemList index.
                scrollOffset = firstVisibleItem + visibleItemCount;
                if (headerView != null) {
                    int[] location = new int[2];
                    headerView.getLocationInWindow(location);
                    float dp100 = CalendarUtils.dipToPx(activity, 100);
                    float alpha = 0;
                    // Alpha follows the header's distance above the window top over 100dp. Example
                    // at 3x density, where dp100 is 300px: top at -90 gives 0.3, top at -30 gives
                    // 0.1, which snaps to 0 below 0.15, and beyond -300 it clamps to 1. Once the
                    // header is no longer the first visible row, alpha is 1.
                    if (location[1] <= 0) {
                        int y = Math.abs(location[1]);
                        if (firstVisibleItem > 0) {
                            alpha = 1;
                        } else {
                            alpha = y * 1f / dp100;
                            if (alpha > 1) {
                                alpha = 1;
                            }
                            if (alpha < 0.15f) {
                                alpha = 0;
                            }
                        }
                    }
                    com.nineoldandroids.view.ViewHelper.setAlpha(imgStatusBar, alpha);
                }
            }
        });

        // These cards report events tagged with listTypeId, which is why the second constructor
        // sets it before initViews.
        etWeather.setEventParams(-303L, listTypeId, 0);
        etNotice.setEventParams(-304L, listTypeId, 0);
        etAlmanac.setEventParams(-302L, listTypeId, 0);
        timeGalleryView.setEventParams(-301L, listTypeId, 0);
        // The header and footer are added before setAdapter, which ListView on older platforms
        // requires.
        listView.addHeaderView(headerView);
        loadEnvironmentIcons();
        // The footer stays hidden until the first page arrives and the handler shows it for paged
        // lists.
        loadingFooter = new LoadingViewBottom(activity);
        loadingFooter.setLoadingVisibility(View.GONE);
        listView.addFooterView(loadingFooter);

        // Forces a white background on every row so the darkened page background shows only around
        // the rows.
        adapter = new LifeListAdapter(activity) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                view.setBackgroundResource(R.color.white);
                return view;
            }
        };

        listView.setAdapter(adapter);

        envLevelNames = activity.getResources().getStringArray(R.array.time_line_weather_enviroment_level);
        aqiIcons = new int[]{R.drawable.aqi_bg_1, R.drawable.aqi_bg_2, R.drawable.aqi_bg_3, R.drawable.aqi_bg_4, R.drawable.aqi_bg_5, R.drawable.aqi_bg_6};

        //注册广播
        IntentFilter filter = new IntentFilter();
        // Clock broadcasts drive updateTimeViews and date rollover, and the custom action reloads
        // weather. ACTION_CLOSE_SYSTEM_DIALOGS has no case in onReceive and changes nothing.
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.WEATHER_HAS_UPDATE");
        activity.registerReceiver(timeReceiver, filter);
    }

    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            // Hidden pages skip clock updates. The weather-update action still passes, so the
            // weather card is current when the page is shown again.
            if (!pageVisible && !action.equals("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.WEATHER_HAS_UPDATE")) {
                return;
            }
            switch (action) {
                // A manual clock change may move the date, so everything and the gallery are
                // reloaded.
                case Intent.ACTION_TIME_CHANGED:
                    refreshAll();
                    refreshGallery();
                    break;
                // Fires each minute. The clock text always updates, while a full reload happens
                // only when isDateChanged sees a new date.
                case Intent.ACTION_TIME_TICK:
                    updateTimeViews();
                    if (isDateChanged()) {
                        refreshAll();
                        refreshGallery();
                    }
                    break;
                case "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.WEATHER_HAS_UPDATE":
                    loadWeather();
                    break;
            }
        }
    };

    /**
     * updateDateFields must run before updateLunarInfo, loadSchedule and updateYearProgress,
     * because they read year, month and day. loadSchedule, loadFortune and loadWeather finish
     * their work asynchronously.
     */
    private void loadAll() {
        dataReady = true;
        updateTimeViews();//更新时分
        updateDateFields();//更新日期相关字段
        updateLunarInfo();
        loadSchedule(false);
        loadFortune();
        loadWeather();
        updateYearProgress();
    }

    public void refreshAll() {
        loadAll();
    }

    private void updateDateFields() {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Cached JSON is parsed and bound right away. When the cache is empty, the network call runs
     * on a background thread and binding is posted to uiHandler, since views may only change on
     * the UI thread.
     */
    private void loadEnvironmentIcons() {
        final PeacockManager peacockManager = PeacockManager.getInstance(appManager, ThemeColors.peacockAppKey);
        String iconsJson = peacockManager.getCommonADJSONData(appManager, 65, "almanac_icons");
        if (TextUtils.isEmpty(iconsJson)) {
            appManager.runInBackground(new Runnable() {
                @Override
                public void run() {
                    final AdListBean bean = AdListBean.parse(peacockManager.getCommonADJSONDataNet(appManager, 65, "almanac_icons"), settings);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            bindEnvironmentIcons(bean);
                        }
                    });
                }
            });
        } else {
            bindEnvironmentIcons(AdListBean.parse(iconsJson, settings));
        }
    }

    /**
     * With no entries, the container gets 15dp bottom padding and rvAds keeps its layout
     * visibility. With entries, the bottom padding is removed, the strip is shown and an adapter
     * is attached.
     */
    private void bindEnvironmentIcons(AdListBean bean) {
        ViewGroup iconsContainer = null;
        if (rvAds.getParent() != null && rvAds.getParent() instanceof ViewGroup) {
            iconsContainer = (ViewGroup) rvAds.getParent();
        }
        int dp10 = CalendarUtils.dipToPx(activity, 10);
        // When bean is not null, adList is expected to be non-null, since its size is read without
        // a check.
        if (bean == null || bean.adList.size() == 0) {
            if (iconsContainer != null) {
                iconsContainer.setPadding(dp10, dp10, dp10, CalendarUtils.dipToPx(activity, 15));
            }
        } else {
            if (iconsContainer != null) {
                iconsContainer.setPadding(dp10, dp10, dp10, 0);
            }
            rvAds.setVisibility(View.VISIBLE);
            // A horizontal GridLayoutManager with a span count of 1 gives a single scrolling row.
            // TodayAdapter sizes each cell to a quarter of the strip width.
            rvAds.setLayoutManager(new GridLayoutManager(appManager, 1, GridLayoutManager.HORIZONTAL, false));
            rvAds.setAdapter(new TodayAdapter(bean.adList));
        }
    }

    private void setAutoScroll(boolean toTop) {
        autoScroll = toTop;
    }

    /** The status bar strip and back button at the top; a screen with its own title hides them. */
    public void setTitleVisible(boolean visible) {
        imgStatusBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        btnBack.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Shown from a reminder, outside the app, the list offers the button that enters the app. */
    public void setFromRemind(boolean fromRemind) {
        btnEnterApp.setVisibility(fromRemind ? View.VISIBLE : View.GONE);
    }

    public void hideEnterButton() {
        btnEnterApp.setVisibility(View.GONE);
    }

    /**
     * Stores the flag even before the view exists. refreshGallery reads the flag and returns early
     * when it is false.
     */
    public void setGalleryVisible(boolean visible) {
        galleryEnabled = visible;
        if (timeGalleryView != null) {
            timeGalleryView.setVisibility(galleryEnabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Besides the card's visibility, the flag also makes loadWeather return without fetching.
     */
    public void setWeatherVisible(boolean visible) {
        weatherEnabled = visible;
        if (etWeather != null) {
            etWeather.setVisibility(weatherEnabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reads the array returned by calGongliToNongli. Indices 1 and 2 are 1-based positions into
     * the month and day name tables, 4 and 5 are passed to cyclicalm, and index 6 equal to 1 adds
     * a glyph prefix. Any exception hides the whole almanac card.
     */
    private void updateLunarInfo() {
        try {
            CnNongLiManager calendarAdapter = new CnNongLiManager();
            long[] n = calendarAdapter.calGongliToNongli(year, month, day);
            StringBuilder sb = new StringBuilder();
            if (n[6] == 1) {
                sb.append("\ue699");
            }
            sb.append(LunarNameTables.monthNames[(int) n[1] - 1]);
            sb.append(LunarNameTables.dayNames[(int) n[2] - 1]);
            String nongli = sb.toString();
            tvDayWeekNongli.setText(nongli);

            sb.setLength(0);
            // The second line is assembled as the two-digit week number, the cyclical month and
            // day names, and a solar term name when today matches one.
            sb.append(activity.getString(R.string.str_rank_di)).append(CalendarUtils.formatTwoDigits(getWeekOfYear(year, month, day)));
            sb.append(activity.getString(R.string.str_week)).append(" ");
            sb.append(calendarAdapter.cyclicalm((int) n[4])).append(activity.getString(R.string.str_month)).append(" ");
            sb.append(calendarAdapter.cyclicalm((int) n[5])).append(activity.getString(R.string.str_day));
            String solar = "";
            // Each month has two term entries. For month 3, indices 4 and 5 are checked, and the
            // term name is shown only if getJieqi returns today's day of month.
            int jq1 = calendarAdapter.getJieqi(year, (month - 1) * 2);
            int jq2 = calendarAdapter.getJieqi(year, (month - 1) * 2 + 1);
            if (day == jq1) {
                solar = calendarAdapter.jieqi[(month - 1) * 2];
            } else if (day == jq2) {
                solar = calendarAdapter.jieqi[(month - 1) * 2 + 1];
            }
            if (!TextUtils.isEmpty(solar)) {
                sb.append(" ").append(solar);
            }
            tvYearMonthDay.setText(sb);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            etAlmanac.setVisibility(View.GONE);
        }
    }

    /**
     * A settings value of 0 starts weeks on Sunday, and any other value starts them on Monday.
     * Minimal days of 1 makes the week containing January 1 week 1. The method returns 0 if the
     * Calendar throws.
     */
    private int getWeekOfYear(int year, int month, int day) {
        int weekOfYear = 0;
        try {
            int minimalDaysInWeek = 1;
            int mFirstDayOfWeek = AppSettings.getInstance(activity).getSettingThirtyFour() == 0 ? Calendar.SUNDAY : Calendar.MONDAY;
            Calendar calendar = Calendar.getInstance();
            calendar.setFirstDayOfWeek(mFirstDayOfWeek);
            calendar.setMinimalDaysInFirstWeek(minimalDaysInWeek);
            calendar.set(year, month - 1, day);
            weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return weekOfYear;
    }

    /**
     * Loads the records for the stored date and rebuilds the notice card's rows in the callback,
     * which receives uiHandler. The PositionBean event passes reload as true.
     */
    private void loadSchedule(final boolean reload) {
        appManager.loadDayDataInternal(year, month, day, false, reload,
                new ApplicationManager.DayLoadListener() {
                    @SuppressWarnings("unchecked")
                    public void onDayLoaded(
                            final CalendarEventBean data, boolean flag) {

                        try {
                            // Old rows are removed first, so repeated loads do not stack
                            // duplicates.
                            llAllUgc.removeAllViews();
                            ArrayList<EcalendarTableDataBean> dataList = data.records;
                            if (null != dataList && dataList.size() > 0) {
                                // Sorting and iteration hold the list's monitor, so other code
                                // that locks the same list cannot change it mid-loop.
                                synchronized (dataList) {
                                    etNotice.setVisibility(View.VISIBLE);
                                    Collections.sort(dataList, new TimeComparator());
                                    Calendar c1 = Calendar.getInstance();
                                    EcalendarTableDataBean schedule;
                                    String[] preStr;
                                    String scheduleStr;
                                    for (int i = 0; i < dataList.size(); i++) {
                                        schedule = dataList.get(i);

                                        // Line types 2 and 0 use the title, with a blank title
                                        // falling back to the category name. Every other type
                                        // takes the first field from
                                        // NoteTextHelper.extractNoteFields.
                                        if (schedule.lineType == 2 || schedule.lineType == 0) {
                                            scheduleStr = schedule.title;
                                            if (TextUtils.isEmpty(scheduleStr
                                                    .trim())) {
                                                scheduleStr = CalendarUtils.getCategoryName(activity,
                                                        schedule.subCatId);
                                            }
                                        } else {
                                            preStr = NoteTextHelper
                                                    .extractNoteFields(
                                                            activity,
                                                            schedule,
                                                            null);
                                            scheduleStr = preStr[0];
                                        }
                                        // 只显示当前时间之后的日程
                                        if ((c1.get(Calendar.HOUR_OF_DAY) * 60 + c1.get(Calendar.MINUTE)) < (schedule.startHour * 60 + schedule.startMinute)) {
                                            // The comparison is in minutes since midnight and
                                            // strict. At 14:30 the current value is 870, so an
                                            // event at 14:30 (870) is hidden and one at 14:31
                                            // (871) is shown.
                                            String time = CalendarUtils.formatTwoDigits(schedule.startHour) + ":" + CalendarUtils.formatTwoDigits(schedule.startMinute);

                                            TextView dot = new TextView(activity);
                                            dot.setSingleLine(true);
                                            dot.setTextColor(ContextCompat.getColor(activity, R.color.color_333333));
                                            dot.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
                                            dot.setText("\u2022 " + time + "  " + scheduleStr);
                                            // The record tag routes taps into onClick's
                                            // EcalendarTableDataBean branch, which opens the item
                                            // through EcalendarItemActions.
                                            dot.setTag(schedule);
                                            dot.setOnClickListener(TodayListView.this);
                                            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                                            // Only rows after the first get the 6dp top margin, so
                                            // spacing appears between rows and not above the
                                            // first.
                                            if(llAllUgc.getChildCount() != 0){
                                                param.topMargin = CalendarUtils.dipToPx(activity, 6);
                                            }
                                            llAllUgc.addView(dot, param);
                                        }
                                    }
                                }
                            }
                            // Hides the card when every record has already started or there were
                            // none.
                            etNotice.setVisibility(llAllUgc.getChildCount() == 0 ? View.GONE : View.VISIBLE);
                        } catch (Exception e) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                            etNotice.setVisibility(View.GONE);
                        }
                    }
                }, uiHandler);
    }

    /**
     * Without complete birth data, the score is hidden and a two-line prompt is shown. With birth
     * data, a cached fortune is bound, or a placeholder score of 80 is shown while loadFortuneData
     * fetches. Any exception hides the score block.
     */
    private void loadFortune() {
        try {
            loadBirthInfo();
            if (!hasBirthInfo) {
                rlScore.setVisibility(View.GONE);
                tvTips.setVisibility(View.VISIBLE);

                PeacockManager mPeacockManager = PeacockManager.getInstance(activity, ThemeColors.peacockAppKey);
                String adJson = mPeacockManager.getCommonADJSONData(activity, 31, "put_text");
                AdListBean bean = AdListBean.parse(adJson, settings);
                String text1 = "";
                String text2 = "";
                if (bean != null && bean.adList != null && bean.adList.size() > 0) {
                    // The first entry's title "A&B" becomes lines A and B. A title that splits
                    // into fewer than two parts, or has an empty part, falls back to the resource
                    // arrays.
                    String[] text = bean.adList.get(0).title.split("&");
                    if (text.length >= 2) {
                        text1 = text[0];
                        text2 = text[1];
                    }
                }
                if (!TextUtils.isEmpty(text1) && !TextUtils.isEmpty(text2)) {
                    tvTips.setText(text1 + "\n" + text2);
                } else {
                    String[] str1s = activity.getResources()
                            .getStringArray(R.array.almanac_fortune_copy_card_1);
                    String[] str2s = activity.getResources()
                            .getStringArray(R.array.almanac_fortune_copy_card_2);
                    // The stored index picks matching lines from the two arrays. A negative or
                    // too-large index falls back to the two fixed input prompts.
                    int anchorIndex = settings
                            .getAlmanacFortuneCopyIndex();
                    if (anchorIndex < 0 || anchorIndex >= str1s.length || anchorIndex >= str2s.length) {
                        tvTips.setText(activity.getString(R.string.input_info) + "\n" + activity.getString(R.string.input_info2));
                    } else {
                        tvTips.setText(str1s[anchorIndex] + "\n"
                                + str2s[anchorIndex]);
                    }
                }
            } else {
                fortuneInfo = fortuneManager.loadCachedFortune(true);
                if (fortuneInfo != null && fortuneInfo.userFortune != null) {
                    bindFortuneScore(fortuneInfo.userFortune);
                } else {
                    tvScore.setText(String.valueOf(80));
                    loadFortuneData(fortuneManager);
                }
            }
        } catch (Exception e) {
            rlScore.setVisibility(View.GONE);
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Shows the overall score and names the highest of the love, cause and money scores. The
     * checks run in that order, so a tie goes to the later one: love 80, cause 80 and money 70
     * show the cause text.
     */
    private void bindFortuneScore(FortuneBean.UserFortune fortune) {
        tvTips.setVisibility(View.GONE);
        rlScore.setVisibility(View.VISIBLE);
        tvScore.setText(String.valueOf(fortune.score));
        int aiqing = fortune.love.score;
        int shiye = fortune.cause.score;
        int caiyun = fortune.money.score;

        String yunshi = "";
        if (aiqing >= shiye && aiqing >= caiyun) {
            yunshi = activity.getString(R.string.str_aiqing);
        }
        if (shiye >= aiqing && shiye >= caiyun) {
            yunshi = activity.getString(R.string.str_shiye);
        }
        if (caiyun >= aiqing && caiyun >= shiye) {
            yunshi = activity.getString(R.string.str_caiyun);
        }
        tvTodayYunshi.setText(activity.getString(R.string.str_today_jinri) + yunshi + activity.getString(R.string.str_best));
    }

    /**
     * Skipped while weather is disabled. With no saved city, an empty MSG_WEATHER makes
     * bindWeather show the no-city text. Otherwise WeatherLoader.getWeatherCached is used when
     * online, and the cache alone is used when offline or after an exception.
     */
    public void loadWeather() {
        if (!weatherEnabled) {
            return;
        }
        ApplicationManager.getInstance().runInBackground(new Runnable() {

            @Override
            public void run() {
                WeatherInfo info = null;
                String cityName = AppSettings.getInstance(activity).getCustomPairFirst();
                String cityId = AppSettings.getInstance(activity).getCustomPairSecond();
                if (TextUtils.isEmpty(cityName) || TextUtils.isEmpty(cityId)) {
                    uiHandler.sendEmptyMessage(MSG_WEATHER);
                    return;
                }
                try {
                    if (CalendarUtils.isNetworkAvailable(activity)) {
                        info = WeatherLoader.getWeatherCached(activity, cityName, cityId);
                    } else {
                        info = WeatherLoader.getCachedWeather(activity, cityId);
                    }
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    info = WeatherLoader.getCachedWeather(activity, cityId);
                } finally {
                    // Runs after both the normal and the exception path, so the UI always receives
                    // a result, even a null one.
                    uiHandler.obtainMessage(MSG_WEATHER, info).sendToTarget();
                }
            }
        });
    }

    /**
     * Fills the weather card from the info object on the UI thread. A null argument switches to
     * the no-city text. Any parse failure, such as a non-numeric temperature, hides the whole
     * weather card.
     */
    public void bindWeather(WeatherInfo myWeatherInfo) {

        try {
            if (null != myWeatherInfo) {
                llWeatherContent.setVisibility(View.VISIBLE);
                tvNoCity.setVisibility(View.GONE);
                tvPlace.setText(myWeatherInfo.city);

                if (myWeatherInfo.tips != null) {
                    // The tip is used only when getTodayLimitIndex points inside the tips list.
                    // Otherwise the limit line is hidden.
                    int todayLimitIndex = myWeatherInfo.getTodayLimitIndex();
                    if (todayLimitIndex > -1 && todayLimitIndex < myWeatherInfo.tips.size()) {
                        tvLimit.setVisibility(View.VISIBLE);
                        String text = myWeatherInfo.tips.get(todayLimitIndex).numbers;
                        SpannableStringBuilder span = new SpannableStringBuilder();
                        String todayLimit = activity.getString(R.string.str_limit_today);
                        // A value with a comma keeps its first two parts joined by a fixed
                        // connective. The color span starts at the end of the prefix, so only the
                        // numbers are colored.
                        if (text.contains(",")) {
                            String[] texts = text.split(",");
                            if (texts.length >= 2) {
                                span.append(todayLimit).append(texts[0]).append("\u548c")
                                        .append(texts[1]);
                            } else {
                                span.append(todayLimit).append(texts[0]);
                            }
                        } else {
                            span.append(todayLimit).append(text);
                        }
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                                ContextCompat.getColor(appManager, R.color.color_e14d31));
                        span.setSpan(colorSpan, todayLimit.length(), span.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        tvLimit.setText(span);
                    } else {
                        tvLimit.setVisibility(View.GONE);
                    }
                } else {
                    tvLimit.setVisibility(View.GONE);
                }

                if (myWeatherInfo.airQuality != null && myWeatherInfo.airQuality.aqi != null) {
                    tvAqi.setVisibility(View.VISIBLE);
                    // Example: an AQI of "135" gives level 2, so the third badge drawable and the
                    // third level name are used.
                    int aqi = Integer.parseInt(myWeatherInfo.airQuality.aqi);
                    int level = getAqiLevel(aqi);
                    tvAqi.setBackgroundResource(aqiIcons[level]);
                    tvAqi.setText(myWeatherInfo.airQuality.aqi + envLevelNames[level]);
                } else {
                    tvAqi.setVisibility(View.GONE);
                }
                int currentIndex = -1;
                int nowTemp;
                if (myWeatherInfo.forecast15 != null) {
                    currentIndex = myWeatherInfo.getTodayIndex();
                    if (currentIndex > -1 && currentIndex < myWeatherInfo.forecast15.size()) {
                        WeatherDay weatherDay = myWeatherInfo.forecast15.get(currentIndex);
                        boolean isDay = CalendarUtils.isDaytime(weatherDay);
                        // For the first two forecast indices, the top-level wind fields are shown.
                        // Later indices use that day's day or night wind, chosen by
                        // CalendarUtils.isDaytime.
                        if (currentIndex < 2) {
                            tvWind.setText(myWeatherInfo.windDirection + myWeatherInfo.windPower);
                        } else {
                            if (isDay) {
                                tvWind.setText(weatherDay.dayWindDirection + weatherDay.dayWindPower);
                            } else {
                                tvWind.setText(weatherDay.nightWindDirection + weatherDay.nightWindPower);
                            }
                        }

                        // 当前温度限制在当天最低与最高温度之间
                        int nowWendu = Integer.parseInt(myWeatherInfo.temp);
                        // Example: a high of 25 and a low of 15 turn a current 28 into 25 and a
                        // current 12 into 15, while 20 stays 20.
                        int highWendu = Integer.parseInt(weatherDay.high);
                        if (nowWendu > highWendu) {
                            nowTemp = highWendu;
                        } else {
                            int lowWendu = Integer.parseInt(weatherDay.low);
                            if (nowWendu >= lowWendu) {
                                nowTemp = nowWendu;
                            } else {
                                nowTemp = lowWendu;
                            }
                        }
                        tvNowTemp.setText(nowTemp + activity.getString(R.string.du));

                        tvHighLowTemp.setText(weatherDay.high + activity.getString(R.string.du) + "/" + weatherDay.low + activity.getString(R.string.du));

                        String weather = "";
                        // The top-level weather text wins. Only when it is empty does the
                        // forecast's day or night description fill in.
                        if (!TextUtils.isEmpty(myWeatherInfo.weather)) {
                            weather = myWeatherInfo.weather;
                        } else if (isDay) {
                            weather = weatherDay.dayWeather;
                        } else {
                            weather = weatherDay.nightWeather;
                        }
                        tvWeather.setText(weather);
                        bindForecast(currentIndex, myWeatherInfo.forecast15);
                    } else {
                        // When today's index falls outside the forecast list, the content is
                        // swapped for the no-city text.
                        llWeatherContent.setVisibility(View.GONE);
                        tvNoCity.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                llWeatherContent.setVisibility(View.GONE);
                tvNoCity.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            etWeather.setVisibility(View.GONE);
        }
    }

    /**
     * Shows at most the two days after currentIndex. With currentIndex 0 and 15 days, i runs from
     * 1 to 2. With currentIndex 13, only i = 14 fits. The first shown day is labelled tomorrow and
     * inserted at index 0 followed by a divider, and the next is appended after it.
     */
    private void bindForecast(int currentIndex, ArrayList<WeatherDay> days) {
        llFuture.removeAllViews();
        int start = currentIndex + 1;
        int len = days.size();
        for (int i = start; i < (currentIndex + 3) && i <= len - 1; i++) {
            WeatherDay d = days.get(i);
            if (d != null) {
                View view = View.inflate(appManager, R.layout.include_today_weather, null);
                TextView tvTitle = (TextView) view.findViewById(R.id.tv_time);
                TextView aqiTV = (TextView) view.findViewById(R.id.tv_tomorrow_aqi);
                TextView tvWendu = (TextView) view.findViewById(R.id.tv_high_low);
                TextView tvWeather = (TextView) view.findViewById(R.id.tv_weather);

                tvTitle.setText(i == start ? activity.getString(R.string.tomorrow) : activity.getString(R.string.thedayaftertomorrow));

                try {
                    // A non-numeric AQI skips only that row's badge and does not stop the rest of
                    // the row.
                    int aqi = Integer.parseInt(d.aqi);
                    int level = getAqiLevel(aqi);
                    aqiTV.setBackgroundResource(aqiIcons[level]);
                    aqiTV.setText(d.aqi + envLevelNames[level]);
                } catch (NumberFormatException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }

                tvWendu.setText(d.high + activity.getString(R.string.du) + "/" + d.low + activity.getString(R.string.du));

                boolean isDay = CalendarUtils.isDaytime(d);
                String weather = isDay ? d.dayWeather : d.nightWeather;
                int code = IconResources.getWeatherIconIndex(isDay ? d.dayType : d.nightType, weather, isDay);
                tvWeather.setText(weather);
                Drawable drawable = ContextCompat.getDrawable(activity, IconResources.weatherIcons[code]);
                // setCompoundDrawables draws using the drawable's bounds, so a 20x18dp box is set
                // first.
                drawable.setBounds(0, 0, CalendarUtils.dipToPx(activity, 20), CalendarUtils.dipToPx(activity, 18));
                tvWeather.setCompoundDrawables(null, null, drawable, null);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Weight 1 makes the forecast rows share the row's width equally, with the divider
                // taking its fixed width between them.
                param.weight = 1;
                if (i == start) {
                    llFuture.addView(view, 0, param);

                    // 明天与后天之间的分隔线
                    View v = new View(activity);
                    v.setBackgroundResource(R.color.color_dedede);
                    // A 1px-wide, 40dp-tall divider with 15dp side margins, centered vertically.
                    LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(1, CalendarUtils.dipToPx(activity, 40));
                    int dp15 = CalendarUtils.dipToPx(activity, 15);
                    param2.gravity = Gravity.CENTER_VERTICAL;
                    param2.setMargins(dp15, 0, dp15, 0);
                    llFuture.addView(v, param2);
                } else {
                    llFuture.addView(view, param);
                }
            }
        }
    }

    /**
     * The year length in days is the millisecond gap between January 1 of year and of the next
     * year, so 365 or 366. lastDay counts whole days from today's midnight to next January 1.
     * Example for day 100 of a 365-day year: lastDay 266, 99 days elapsed, progress 99*100/365 =
     * 27. A result of 0 is raised to 1.
     */
    private void updateYearProgress() {
        try {
            Calendar calendar = Calendar.getInstance();
            // Milliseconds are cleared so both instants sit exactly on midnight and the day
            // divisions come out even.
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(year, 0, 1, 0, 0, 0);
            long startTime = calendar.getTimeInMillis();
            calendar.add(Calendar.YEAR, 1);
            long endTime = calendar.getTimeInMillis();
            int nextYear = calendar.get(Calendar.YEAR);
            // One day is 86,400,000 ms, which still fits in an int, so the divisor does not
            // overflow.
            int lengthOfYear = (int) ((endTime - startTime) / (1000 * 60 * 60 * 24));
            calendar.set(year, month - 1, day, 0, 0, 0);
            int lastDay = (int) ((endTime - calendar.getTimeInMillis()) / (1000 * 60 * 60 * 24));
            int alreadyDayNum = lengthOfYear - lastDay;
            int progress = alreadyDayNum * 100 / lengthOfYear;
            if (progress <= 0) {
                progress = 1;
            }
            tvPastDay.setText(year + "\u5df2\u8fc7" + progress + "%");
            tvLastDay.setText("\u8ddd" + nextYear + "\u8fd8\u6709" + lastDay + "\u5929");
            ViewGroup.LayoutParams params = progressCountDown.getLayoutParams();
            // Bar width is the screen width minus 30dp, scaled by progress. At 1080px and 3x
            // density, 990px at 27 percent gives 267px.
            int screenW = ThemeColors.screenWidth - CalendarUtils.dipToPx(activity, 30);
            int w = screenW * progress / 100;
            params.width = w;
            progressCountDown.requestLayout();
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            llCountDown.setVisibility(View.GONE);
        }
    }

    /**
     * Returns immediately while another page is loading. With toTop true, the list scrolls before
     * the request is sent.
     */
    private void loadList(final int page, final boolean toTop) {
        if (loadingList)
            return;
        loadingList = true;
        setAutoScroll(toTop);
        scrollToTopIfNeeded();

        HashMap<String, String> params = new HashMap<String, String>();
        // Missing coordinates are sent as empty strings through optString's default.
        JSONObject jsonObject = prefs.getLocationDetails();
        params.put("up", "android");
        params.put("platform", "android");
        params.put("lat", jsonObject.optString("lat", ""));
        params.put("lon", jsonObject.optString("lon", ""));
        params.put("page", "" + page);
        params.put("tab_id", "1");
        params.put("is_all_tab", "0");
        params.put("timeline_version", "v3");
        // A settings value of 1 sends "full", and anything else sends "half".
        params.put("cal", "" + (prefs
                .getSettingEightyTwo() == 1 ? "full"
                : "half"));
        params.put("nc", "1,4");

        NetworkManager.addCommonParams(appManager, params);

        ApiRequest.requestText("TodayListView", appManager, ApiUrls.TIMELINE_LIST_URL, params, new ApiRequest.TextListener() {
            @Override
            public void onSuccess(String json) {
                // The refresh spin stops and the guard clears before parsing, so an empty body or
                // malformed JSON still allows the next request.
                btnRefresh.clearAnimation();
                loadingList = false;
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                try {
                    JSONObject root = new JSONObject(json);
                    int status = root.optInt("status");
                    // Only status 1000 is processed. Any other status leaves the list unchanged
                    // and sends no message.
                    if (status == 1000) {
                        ArrayList<LifeItemBean> aryList = new ArrayList<>();
                        JSONObject result = root.optJSONObject("data");
                        if (null != result) {
                            JSONArray innerAry = result.optJSONArray("list");

                            if (innerAry != null) {
                                for (int i = 0, size = innerAry.length(); i < size; i++) {
                                    LifeItemBean item = new LifeItemBean();
                                    item.parse(innerAry.optJSONObject(i));
                                    item.flag = 0;
                                    // Maps the server content type to an adapter view type: 100,
                                    // 111 and 112 to 11, 114 to 17, 116 to 10, 101 to 7, 102 to 8
                                    // and 121 to 23. Any other type is dropped by continue.
                                    switch (item.contentType) {
                                        case 100:
                                        case 111:
                                        case 112:
                                            item.viewType = 11;
                                            break;
                                        case 114:
                                            item.viewType = 17;
                                            break;
                                        case 116:
                                            item.viewType = 10;
                                            break;
                                        case 101:
                                            item.viewType = 7;
                                            break;
                                        case 102:
                                            item.viewType = 8;
                                            break;
                                        case 121:
                                            item.viewType = 23;
                                            break;
                                        default:
                                            // 未识别的类型不加入列表
                                            continue;
                                    }

                                    int dex = item.source.equals("gdt") ? 111 : 121;
                                    if (dex == 121) {
                                        aryList.add(item);
                                    } else {
                                        aryList.add(item);
                                    }
                                }
                            }
                            // Page 1 goes to MSG_LIST_LOADED, which replaces the list. Other pages
                            // go to MSG_LIST_APPENDED, which appends. Parsing runs here, and list
                            // changes happen in the handler.
                            if (page == 1) {
                                uiHandler.obtainMessage(MSG_LIST_LOADED, aryList).sendToTarget();
                            } else {
                                uiHandler.obtainMessage(MSG_LIST_APPENDED, aryList).sendToTarget();
                            }
                        }
                    }
                } catch (JSONException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }

            // Cached responses are not used. Only onSuccess delivers rows.
            @Override
            public void onCacheHit(String json) {

            }

            @Override
            public void onError(VolleyError volleyError) {
                // Clearing the guard lets the next idle scroll or refresh tap send another
                // request.
                loadingList = false;
                btnRefresh.clearAnimation();
            }
        });
    }

    /**
     * A null bitmap also hides the background view. A non-null bitmap is only set as the image, so
     * visibility is not changed here.
     */
    public void setBackgroundBitmap(Bitmap bgBitmap) {
        bgImage.setImageBitmap(bgBitmap);
        if (bgBitmap == null) {
            bgImage.setVisibility(View.GONE);
        }
    }

    /**
     * "yyyy-MM-dd HH:mm" places the hour at characters 11 to 12 and the minute at 14 to 15. "…
     * 09:05" yields "09" and "05".
     */
    private void updateTimeViews() {
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        String str = format.format(date);
        timeHourView.setText(str.substring(11, 13));
        timeMinuteView.setText(str.substring(14));

        // The same formatter is reused with a new pattern for the month, day and short weekday
        // line.
        format.applyPattern("MM\u6708dd\u65e5  E");
        str = format.format(date);
        dateInfoView.setText(str);
    }

    /**
     * Birth data counts as present only if the name, sex, normalFlag and birthDate are all set. An
     * exception leaves hasBirthInfo at its previous value.
     */
    private void loadBirthInfo() {
        try {
            String config = settings.getHuangLiFeedInfoNew();
            if (TextUtils.isEmpty(config)) {
                hasBirthInfo = false;
            } else {
                birthProfile.parseJson(config);
                if (!(!TextUtils.isEmpty(birthProfile.name) && birthProfile.sex != -1
                        && birthProfile.normalFlag != -1 && !TextUtils.isEmpty(birthProfile.birthDate))) {
                    hasBirthInfo = false;
                } else {
                    int[] arr = CalendarUtils.parseDate(birthProfile.birthDate);
                    if (arr != null) {
                        birthYear = arr[0];
                        birthMonth = arr[1];
                        birthDay = arr[2];
                    }
                    hasBirthInfo = true;
                }
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Runs on a background thread. A normalFlag of 1 sends the stored birth date. Otherwise
     * nongliToGongli converts it into year plus two-digit month and day. A missing birth time or
     * "-1" becomes "0000". Without birth data, a fixed name, gender "1" and the current date and
     * time are sent instead.
     */
    private void loadFortuneData(final FortuneLoader fortuneLoader) {
        appManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    CnNongLiManager lunar = new CnNongLiManager();
                    Hashtable<String, String> params;
                    if (hasBirthInfo) {
                        params = new Hashtable<String, String>();
                        params.put("name", birthProfile.name);
                        params.put("gender", "" + birthProfile.sex);
                        if (birthProfile.normalFlag == 1) {
                            params.put("birthDate", birthProfile.birthDate);
                        } else {
                            long[] n = lunar.nongliToGongli(birthYear, birthMonth, birthDay,
                                    false);
                            String birth = n[0] + CalendarUtils.formatTwoDigits((int) n[1])
                                    + CalendarUtils.formatTwoDigits((int) n[2]);
                            params.put("birthDate", birth);
                        }

                        if (TextUtils.isEmpty(birthProfile.birthTime)
                                || TextUtils.equals(birthProfile.birthTime,
                                String.valueOf(-1))) {
                            params.put("birthTime", "0000");
                        } else {
                            params.put("birthTime", birthProfile.birthTime);
                        }
                    } else {
                        Calendar c = Calendar.getInstance();
                        params = new Hashtable<String, String>();
                        params.put("name", "\u4e07\u5e74\u5386");
                        params.put("gender", "1");
                        params.put("birthDate", c.get(Calendar.YEAR)
                                + CalendarUtils.formatTwoDigits(c.get(Calendar.MONTH) + 1)
                                + CalendarUtils.formatTwoDigits(c.get(Calendar.DATE)));
                        params.put("birthTime", CalendarUtils.formatTwoDigits(c.get(Calendar.HOUR_OF_DAY))
                                + CalendarUtils.formatTwoDigits(c.get(Calendar.MINUTE)));
                    }

                    // fortuneInfo is written on this background thread and later read by the
                    // handler. The message is sent only for status 1000, so the handler never sees
                    // an unset result from this path.
                    fortuneInfo = fortuneLoader.fetchFortune(params);
                    if (fortuneInfo != null && fortuneInfo.status == 1000) {
                        uiHandler.sendEmptyMessage(REQUEST_LIST_FIRST);
                    }
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
        });
    }

    public Handler getHandler() {
        return uiHandler;
    }

    /**
     * Bound to the main looper, so messages from background threads run on the UI thread where
     * views can be changed. Every branch is wrapped, so a failing update is printed instead of
     * thrown.
     */
    @SuppressLint("HandlerLeak")
    private void initHandler() {
        uiHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    if (msg.what == REQUEST_LIST_FIRST) {
                        // Relies on loadFortuneData having stored fortuneInfo before sending this
                        // message.
                        bindFortuneScore(fortuneInfo.userFortune);

                    } else if (msg.what == MSG_LIST_LOADED) {
                        ArrayList<LifeItemBean> aryList = (ArrayList<LifeItemBean>) msg.obj;
                        // An empty first page keeps the existing rows and skips the delayed
                        // visibility check.
                        if (aryList.size() > 0) {
                            itemList.clear();// 刷新，移除之前的数据
                            itemList.addAll(aryList);
                            adapter.setItems(itemList);
                            adapter.notifyDataSetChanged();

                            if (listType == 1) {
                                loadingFooter.setLoadingVisibility(View.VISIBLE);
                            } else {
                                loadingFooter.setLoadingVisibility(View.GONE);
                            }

                            // The check runs 500ms later, which gives the list time to lay out the
                            // new rows first.
                            uiHandler.sendEmptyMessageDelayed(MSG_LIST_DONE, 500);
                        }

                    } else if (msg.what == MSG_LIST_APPENDED) {
                        ArrayList<LifeItemBean> aryList = (ArrayList<LifeItemBean>) msg.obj;
                        itemList.addAll(aryList);// 加载更多
                        adapter.setItems(itemList);
                        adapter.notifyDataSetChanged();
                        if (listType == 1) {
                            loadingFooter.setLoadingVisibility(View.VISIBLE);
                        } else {
                            loadingFooter.setLoadingVisibility(View.GONE);
                        }

                    } else if (msg.what == MSG_LIST_DONE) {
                        scrollListToTop();
                    } else if (msg.what == MSG_WEATHER) {
                        bindWeather((WeatherInfo) msg.obj);
                    } else if (msg.what == MSG_REFRESH) {
                        scrollListToTop();
                    } else if (msg.what == MSG_REFRESH + 1) {
                        refreshAll();
                        refreshGallery();
                    }
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
        };
    }

    /**
     * Position 1 is the first row under the header. On API 19 and later it stops one status bar
     * height below the top, so the row is not hidden under the strip.
     */
    private void scrollToTopIfNeeded() {
        if (autoScroll) {
            if (android.os.Build.VERSION.SDK_INT >= 19) {
                listView.smoothScrollToPositionFromTop(1, CalendarUtils.getStatusBarHeight(appManager), 300);
            } else {
                listView.smoothScrollToPosition(1);
            }
        }
    }

    /**
     * Loads at most once per day of year. It shows the first entry whose start and end times
     * include now and that isDateInExtJson rejects. lastDayOfYear is updated before the data is
     * checked, so a day with no usable entry is not retried until the day changes.
     */
    public void refreshGallery() {
        if (!galleryEnabled) {
            return;
        }
        Calendar c = Calendar.getInstance();
        int d = c.get(Calendar.DAY_OF_YEAR);
        if (d == lastDayOfYear) {   //日期没变化,不用更新
            return;
        } else {
            Log.i("TodayListView", "\u52a0\u8f7d\u65b0\u7684\u65f6\u5149\u56fe\u518c");
            lastDayOfYear = d;
        }
        AdListBean bean = AdListBean.parse(PeacockManager.getInstance(activity, ThemeColors.peacockAppKey).getCommonADJSONData(ApplicationManager.appContext, 28, "drop_screen", false), settings);
        if (bean == null || bean.adList.size() <= 0) {
            return;
        }
        long now = c.getTimeInMillis();
        for (int i = 0; i < bean.adList.size(); i++) {
            final AdDex24Bean ad = bean.adList.get(i);
            if (ad.startTime <= now && ad.endTime >= now && !ad.isAdInExtJson()) {
                if (ivTimeGallery != null) {
                    tvGalleryContent.setText(ad.title);
                    ivTimeGallery.loadImage(ad.imageUrl, R.drawable.home_bg);
                }
                break;
            }
        }
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread. The fortune card is rebuilt,
     * and a fetch also starts when FortuneLoader.requesting is set.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(CheckedFlagBean flag) {
        loadFortune();
        if (FortuneLoader.requesting) {
            loadFortuneData(fortuneManager);
        }
    }

    /**
     * Reloads the schedule with reload set to true, which rebuilds the notice rows.
     */
    public void onEventMainThread(PositionBean bean) {
        loadSchedule(true);
    }

    @Override
    public void onClick(View v) {

        try {
            // The tag check runs before the identity chain, because schedule rows are created at
            // runtime and cannot be compared against a field.
            Object tag = v.getTag();
            if (tag != null && tag instanceof EcalendarTableDataBean) {
                EcalendarTableDataBean dataBean = (EcalendarTableDataBean) tag;
                if (eventClickHandler == null) {
                    eventClickHandler = new EcalendarItemActions(activity);
                }
                eventClickHandler.onItemClick(dataBean);
                AdEventTracker.trackEvent("click",
                        -304L, listTypeId, 0, "", "");
            }
            if (v == etAlmanac) {
                etAlmanac.reportClick();
                Intent i = new Intent();
                i.putExtra(ECalendar.KEY_ACTIVITY_NAME,
                        DailyRemindActivity.class.getName());
                CalendarUtils.startAlmanacActivity(activity, i);
            } else if (v == etWeather) {
                Intent i = new Intent();
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra(ECalendar.KEY_ACTIVITY_NAME,
                        DailyRemindActivity.class.getName());
                CalendarUtils.startWeatherActivity(activity, i);
                etWeather.reportClick();
            } else if (v == etYunshi) {
                AdEventTracker.trackEvent("click",
                        -305L, listTypeId, 0, "", "");
                Intent i = new Intent();
                i.putExtra(ECalendar.KEY_ACTIVITY_NAME,
                        DailyRemindActivity.class.getName());
                CalendarUtils.openFortune(activity, i);
            } else if (v == btnEnterApp) {
                // Opens the main app screen in a new task and then finishes the hosting activity.
                Intent intent = new Intent(activity, ECalendar.class);
                intent.putExtra("selectTabPosition", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                AdEventTracker.trackEvent("click",
                        -307L, listTypeId, 0, "", "");
                activity.finish();
            } else if (v == btnBack) {
                // A listener from setClickListener takes over back handling. Otherwise the
                // activity is finished.
                if (clickListener != null) {
                    clickListener.onClick(v);
                } else {
                    activity.finish();
                }
            } else if (v == btnRefresh) {
                AdEventTracker.trackEvent("click",
                        -308L, listTypeId, 0, "", "");
                reloadFromTop();
            } else if (v == tvMore) {
                AdEventTracker.trackEvent("click",
                        -3011L, listTypeId, 0, "", "");
                Intent i = new Intent();
                CalendarUtils.openMore(activity, i, true);
            } else if (v == ivTimeGallery) {
                timeGalleryView.reportClick();
                Intent intent = new Intent(activity, LifeTimeGalleryDetailActivity.class);
                intent.putExtra("from", 1);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.life_time_gallery_enter, 0);
            } else if (v == chargingEntryView) {
                if (activity instanceof ChargingActivity) {
                    ((ChargingActivity) activity).getViewPager().setCurrentItem(0, true);
                }
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    public void setClickListener(View.OnClickListener l) {
        clickListener = l;
    }

    /**
     * The spin animation restarts only if none is running. The first page is then requested with
     * toTop, so the list scrolls up when the refresh begins.
     */
    private void reloadFromTop() {
        if (btnRefresh.getAnimation() == null
                || btnRefresh.getAnimation().hasEnded()) {
            Animation operatingAnim = AnimationUtils.loadAnimation(activity,
                    R.anim.rotate_anim_icon);
            btnRefresh.startAnimation(operatingAnim);
        }
        pageIndex = 1;
        loadList(1, true);
    }

    /**
     * Undoes the EventBus and receiver registrations from construction. Calling it twice would
     * make unregisterReceiver throw, because the receiver is registered only once.
     */
    public void onDestroy() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        activity.unregisterReceiver(timeReceiver);
    }

    /**
     * Marks the page visible, tracks a page view, loads page 1 if nothing is loaded yet, and
     * refreshes the clock, which may be stale because hidden pages ignore time ticks.
     */
    public void onResume() {
        pageVisible = true;
        AdEventTracker.trackEvent("page_view",
                -3L, listTypeId, 1, "", "");
        if (!loadingList && itemList.size() <= 0) {
            pageIndex = 1;
            loadList(pageIndex, false);
        }
        updateTimeViews();
    }

    /**
     * Loads the first page when nothing is shown yet, but does not set pageVisible.
     */
    public void onShow() {
        if (!loadingList && itemList.size() <= 0) {
            pageIndex = 1;
            loadList(pageIndex, false);
        }
    }

    /**
     * Marking the page hidden stops clock handling in the receiver, and any playing card is
     * stopped.
     */
    public void onHide() {
        pageVisible = false;
        stopVideoCard();
    }

    public void onRefreshTab() {
        scrollListToTop();
        AdEventTracker.trackEvent("view",
                -307L, listTypeId, 0, "", "");
    }

    /**
     * Does not move the list. It passes the list and a visible height to
     * AdLayoutUtils.checkVisibleItems: the full screen height when listTypeId is 34, otherwise the
     * screen height minus 50dp.
     */
    public void scrollListToTop() {
        AdLayoutUtils.checkVisibleItems(listView, 0, (listTypeId == 34) ? ThemeColors.screenHeight : ThemeColors.screenHeight - CalendarUtils.dipToPx(activity, 50));
    }

    /**
     * After 300ms, MSG_REFRESH makes the handler call scrollListToTop.
     */
    public void requestDelayedRefresh() {
        if (uiHandler != null) {
            uiHandler.sendMessageDelayed(uiHandler.obtainMessage(MSG_REFRESH), 300);
        }
    }

    /**
     * Returns early unless other autoplay is on. It looks for a child whose local visible
     * rectangle covers its full height and whose tag is a LifeRecVideoCard. If that card sits at
     * the current position, nothing changes. The position is recorded only when tryPlayFirst
     * succeeds. If no such card is found, playback stops.
     */
    private void updateVideoCard() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            if (!VideoManager.getInstance().otherAutoPlayOpen) {
                return;
            }
            int firstPos = listView.getFirstVisiblePosition();
            int lastPos = listView.getLastVisiblePosition();
            int lenght = lastPos - firstPos;
            boolean found = false;
            // 查找第一个完全可见的视频卡片
            for (int i = 0; i < lenght; i++) {
                View childView = listView.getChildAt(i);
                if (childView == null) {
                    continue;
                }
                Rect r = new Rect();
                childView.getLocalVisibleRect(r);
                int mIconTop = childView.getHeight();
                if (r.top == 0 && r.bottom == mIconTop) {
                    if (childView.getTag() != null && childView.getTag() instanceof LifeRecVideoCard) {
                        found = true;
                        // A list position, so it includes the header offset, which matches the
                        // positions reported by the list.
                        int position = firstPos + i;
                        if (currentVideoPosition == position) {
                            // 同一个位置第二次出现，忽略
                            return;
                        }
                        LifeRecVideoCard card = (LifeRecVideoCard) childView.getTag();
                        if (card != null) {
                            currentVideoCard = card;
                            currentVideoCard.setStatusListener(this);
                            if (currentVideoCard.tryPlayFirst()) {
                                currentVideoPosition = position;
                            }
                            break;
                        }
                    }
                }
            }
            if (!found) {
                // 没有可见的视频卡片，停止当前播放
                stopVideoCard();
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * 暂停播放视频
     */
    private void stopVideoCard() {
        // Does nothing while the activity is finishing or autoplay is off. Otherwise it stops the
        // tracked card and clears both tracking fields.
        try {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (!VideoManager.getInstance().otherAutoPlayOpen) {
                return;
            }
            if (currentVideoCard != null) {
                currentVideoCard.stopVideo();
                currentVideoPosition = -1;
                currentVideoCard = null;
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Called by the card when playback ends. Clearing the tracking lets the same position start
     * again on the next idle scroll.
     */
    @Override
    public void onVideoStopped() {
        currentVideoPosition = -1;
        currentVideoCard = null;
    }

    /**
     * Maps a reading to a badge index: 0 to 50 gives 0, up to 100 gives 1, up to 150 gives 2, up
     * to 200 gives 3, up to 300 gives 4, and up to 500 gives 5. Values above 500 match no branch
     * and return 0.
     */
    private int getAqiLevel(int pm) {
        int aqiLevel = 0;
        if (pm > 50) {
            if (pm <= 100) {
                aqiLevel = 1;
            } else if (pm <= 150) {
                aqiLevel = 2;
            } else if (pm <= 200) {
                aqiLevel = 3;
            } else if (pm <= 300) {
                aqiLevel = 4;
            } else if (pm <= 500) {
                aqiLevel = 5;
            }
        }
        return aqiLevel;
    }

    /**
     * Adapter for the horizontal icon strip over a fixed list of entries, all using one item
     * layout.
     */
    class TodayAdapter extends RecyclerView.Adapter {

        private ArrayList<AdDex24Bean> items;

        TodayAdapter(ArrayList<AdDex24Bean> items) {
            this.items = items;
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((TodayItemHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public TodayItemHolder createItemHolder(ViewGroup parent, int viewType) {
            ETADLayout layout = (ETADLayout) View.inflate(parent.getContext(), R.layout.find_life_more_item_view, null);
            // Each cell is a quarter of the strip's measured width, so four cells show at once: a
            // 1000px strip gives 250px cells. The height of -2 is WRAP_CONTENT.
            int width = parent.getMeasuredWidth() / 4;
            layout.setLayoutParams(new RecyclerView.LayoutParams(width, -2));
            return new TodayItemHolder(layout);
        }

        public void bindItem(TodayItemHolder holder, int position) {
            holder.bind(items.get(position), position);
        }

    }

    class TodayItemHolder extends RecyclerView.ViewHolder {

        private ETADLayout itemLayout;
        private ETNetworkImageView itemImage;
        private TextView itemTitle;
        private AdDex24Bean item;

        /**
         * Sets the holder's layout once: a 45dp square icon, a 3dp gap above the title, and 20dp
         * top and 15dp bottom padding on the content.
         */
        TodayItemHolder(final ETADLayout layout) {
            super(layout);
            itemLayout = layout;
            itemImage = (ETNetworkImageView) layout.findViewById(R.id.iv_icon);
            itemTitle = (TextView) layout.findViewById(R.id.tv_title);
            itemTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            ViewGroup.LayoutParams params = itemImage.getLayoutParams();
            params.width = params.height = CalendarUtils.dipToPx(activity, 45);
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) itemTitle.getLayoutParams();
            mlp.topMargin = CalendarUtils.dipToPx(activity, 3);
            View v = layout.findViewById(R.id.ll_content);
            int top = CalendarUtils.dipToPx(activity, 20);
            int bottom = CalendarUtils.dipToPx(activity, 15);
            v.setPadding(v.getPaddingLeft(), top, v.getPaddingRight(), bottom);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads item, which bind sets, so a recycled holder opens the entry it
                    // currently shows.
                    if (item != null) {
                        layout.openAd(item);
                    }
                }
            });
        }

        public void bind(AdDex24Bean bean, int position) {
            item = bean;
            itemImage.loadImage(bean.iconUrl, R.drawable.blank);
            itemTitle.setText(bean.title);
            itemLayout.setEventParams(bean.adId, listTypeId, bean.isAnchor);
            // The position info is 1-based: the first cell reports "-1.1.1".
            itemLayout.setPosInfo("", "-1.1." + (position+1), "");
        }
    }

    /**
     * Orders records by start hour, then start minute, and returns 0 for equal times.
     * Collections.sort is stable, so records with the same time keep their loaded order.
     */
    public class TimeComparator implements Comparator<EcalendarTableDataBean> {
        @Override
        public int compare(EcalendarTableDataBean lhs,
                           EcalendarTableDataBean rhs) {
            return compareBean(lhs, rhs);
        }

        public int compareBean(EcalendarTableDataBean l,
                               EcalendarTableDataBean r) {
            if (l.startHour > r.startHour) {
                return 1;
            } else if (l.startHour < r.startHour) {
                return -1;
            }

            else if (l.startMinute > r.startMinute) {
                return 1;
            } else if (l.startMinute < r.startMinute) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
