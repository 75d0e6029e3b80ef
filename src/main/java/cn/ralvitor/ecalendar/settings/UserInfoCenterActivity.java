/*
 * Displays a signed-in user's activity statistics and runs cloud syncs from the same screen. Stats
 * JSON is read first from CacheManager and shown at once, then re-fetched from the stats API on a
 * worker thread. StatsData.parse and computeCounts turn it into category totals and twelve
 * two-hour slot counts, and message 1000 to the main-thread handler makes updateStatsViews draw
 * them. Syncs go to SynService through a Messenger bound in onStart, and its replies arrive at the
 * same handler. Scrolling fades in the title bar and starts the histogram animation once.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.ShowNotSyncDataActivity;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.BitmapSaver;
import cn.ralvitor.ecalendar.common.BroadcastUtils;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.event.GroupSlot;
import cn.ralvitor.ecalendar.manager.CacheManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.AccountPrefs;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.sync.SynService;
import cn.ralvitor.ecalendar.tools.astro.ObservableScrollView;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;
import cn.ralvitor.eloader.image.ETImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoCenterActivity extends EFragmentActivity implements View.OnClickListener,
        PullToRefreshRelativeLayout.RelativeLayoutRefreshListener, ObservableScrollView.OnScrollListener {
    /**
     * Holds one parsed stats response; parse refills it in place, so the same instance serves the
     * cached load and every later refresh.
     */
    private class StatsData {
        /**
         * Counts keyed by hour of day, taken from the numeric keys of timeStats; computeCounts
         * folds them into two-hour slots.
         */
        public HashMap<Integer, Integer> hourStats = new HashMap<>();
        public HashMap<String, Integer> categoryStats = new HashMap<>();
        public int sumTime;
        public String timeDesc;
        public String timeIndex;
        public String timeOrder;

        private StatsData() {
        }

        /**
         * Changes nothing unless status is 1000. On success both maps are cleared before
         * refilling, so keys from an earlier response do not survive. If data is absent the maps
         * end empty while sumTime and the three strings keep their previous values. optInt and
         * optString give 0 and "" for missing fields. Synchronized on this instance so two calls
         * cannot interleave their clearing and filling.
         */
        public synchronized void parse(String jsonString) throws JSONException {
            JSONObject root = new JSONObject(jsonString);
            if (root.optInt("status") == 1000) {
                hourStats.clear();
                categoryStats.clear();
                JSONObject data = root.optJSONObject("data");
                if (data != null) {
                    int count;
                    sumTime = data.optInt("sumTime");
                    timeIndex = data.optString("timeIndex");
                    timeDesc = data.optString("timeDesc");
                    timeOrder = data.optString("timeOrder");
                    JSONObject timeStats = data.optJSONObject("timeStats");
                    if (timeStats != null) {
                        Iterator<String> iter = timeStats.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            count = timeStats.optInt(key);
                            // Keys must be decimal integers, so "13" becomes hour 13; a
                            // non-numeric key makes parseInt throw NumberFormatException out of
                            // parse, and both callers catch Exception and log it.
                            hourStats.put(Integer.valueOf(Integer.parseInt(key)), Integer.valueOf(count));
                        }
                    }
                    JSONObject ugcStats = data.optJSONObject("ugcStats");
                    if (ugcStats != null) {
                        Iterator<String> iter = ugcStats.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            count = ugcStats.optInt(key);
                            categoryStats.put(key, Integer.valueOf(count));
                        }
                    }
                }
            }
        }
    }

    /**
     * Key under which the raw stats response is saved and looked up again on the next launch.
     */
    private static final String CACHE_NAME_USER_INFO_CENTER = "UserInfoCenterActivity_Info";
    /**
     * Base alpha added once the scroll passes scrollStartPx, so the title bar starts partly opaque
     * instead of rising from zero.
     */
    private int alphaOffset = 50;
    private RelativeLayout firstLayout;
    private FrameLayout percentageContainer;
    private HistogramView histogramView;
    private FrameLayout histogramContainer;
    private int[] categoryCounts = new int[5];
    /**
     * Largest category total and its index, set by computeCounts with EVENT taking a tie against
     * NOTE.
     */
    private int maxCategoryCount;
    private int maxCategoryIndex;
    private RelativeLayout nullLayout;
    private LoadingView loadingView;
    private ProgressBar progressBar;
    private PullToRefreshRelativeLayout pullToRefreshLayout;
    private ObservableScrollView scrollView;
    private LinearLayout contentLayout;
    private FrameLayout contentFrame;
    private TextView whichUserText;
    private ETNetworkImageView avatarView;
    private TextView userNameText;
    private TextView cloudCountText;
    private TextView lastSyncText;
    private TextView jishiCountText;
    private TextView eventCountText;
    private TextView festivalCountText;
    private TextView alarmCountText;
    private TextView todoCountText;
    private PercentageView percentageView;
    private ClockView clockView;
    private TimeMindView timeMindView;
    private TextView lastUpdateText;
    private TextView titleText;
    private RelativeLayout titleLayout;
    private RelativeLayout titleBackgroundLayout;
    private RelativeLayout rootLayout;
    private RelativeLayout shareLayout;
    private ShareDialog shareDialog;
    private ETIconButtonTextView backButton;
    private ETIconButtonTextView shareButton;
    /**
     * Raw body of the latest fetch, written by the worker thread in fetchStats and read by the
     * handler when it caches; a failed fetch sets it to "".
     */
    private String responseJson;
    private CacheManager cacheManager;
    private StatsData stats;
    private TextView timeMindText;
    private TextView timeStatPreText;
    private TextView timeStatBelowText;
    private TextView timeStatText;
    private TextView timeMinutePreText;
    private TextView timeMinuteText;
    private TextView timeMinuteBelowText;
    private TextView timeBusyPreText;
    private TextView timeBusyText;
    private TextView timeBusyBelowText;
    private final String cacheKey = CACHE_NAME_USER_INFO_CENTER;
    /**
     * Labels indexed by maxCategoryIndex, so the array needs at least five entries.
     */
    private String[] mostNames;
    private SyncPrefs syncSettings;
    private AccountPrefs userAccount;
    /**
     * initViews hides the message count text when this is zero or less.
     */
    private int cloudMessageCount = 0;
    /**
     * Sum of the five category counts; zero or less shows the empty layout and blocks sharing.
     */
    private int totalCount;
    /**
     * Highest two-hour slot count and that slot's index, used for the histogram scale and the
     * timeNames label; both stay 0 when every slot is empty.
     */
    private int busiestCount;
    private int busiestIndex;
    /**
     * Labels indexed by busiestIndex, so twelve entries are needed, one per two-hour slot.
     */
    private String[] timeNames;
    /**
     * Set when the animated histogram data is applied, so onScrollChanged triggers the animation
     * only once.
     */
    private boolean histogramAnimated;
    /**
     * Scroll offset in pixels (60dp) at or below which the title bar stays fully transparent.
     */
    private int scrollStartPx;
    /**
     * Scroll distance in pixels (120dp) over which the alpha rises by 255 before clamping.
     */
    private int scrollRangePx;
    /**
     * Twelve two-hour slots: slot i covers hours 2i and 2i+1.
     */
    private int[] hourlyCounts = new int[12];
    /**
     * Channels of the theme color read once in initViews and recombined with a new alpha on every
     * scroll step.
     */
    private int colorRed;
    private int colorGreen;
    private int colorBlue;
    /**
     * Built while the activity is constructed on the main thread, so worker threads and the sync
     * service can post here to touch views. Codes 1 and 2 show and hide the loading view, 3
     * stretches the content frame, and 1000 draws new stats.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadingView.setVisibility(View.VISIBLE);
                    return;
                case 2:
                    loadingView.setVisibility(View.GONE);
                    return;
                case 3:
                    // Stretch the content area to fill the screen while the first load runs
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentFrame.getLayoutParams();
                    if (params != null) {
                        // The height is the screen height minus the header and the status bar. The
                        // frame is filled white until stats arrive.
                        params.height = ThemeColors.screenHeight - firstLayout.getHeight()
                                - CalendarUtils.getStatusBarHeight(getApplicationContext());
                        contentFrame.setLayoutParams(params);
                        contentFrame.setBackgroundColor(Color.WHITE);
                        return;
                    }
                    return;
                case 1000:
                    // Stats computed: cache the raw response and refresh the views
                    if (!TextUtils.isEmpty(responseJson)) {
                        // Saves the raw body with the current time, so the next onCreate can show
                        // it before the network answers.
                        cacheManager.saveCache(cacheKey, responseJson, System.currentTimeMillis());
                    }
                    updateStatsViews();
                    return;
                case 1001:
                    // Sync progress reported by the sync service
                    progressBar.setVisibility(View.VISIBLE);
                    // Guards division by zero: an arg2 of 0 counts as complete. Example: arg1 3 of
                    // arg2 12 gives 3*100/12 = 25.
                    int progress = msg.arg2 != 0 ? msg.arg1 * 100 / msg.arg2 : 100;
                    progressBar.setProgress(progress);
                    return;
                case 1002: {
                    // Sync finished, with its result in the message data
                    progressBar.setVisibility(View.GONE);
                    Bundle data = msg.getData();
                    // resultCode "1000" carries fail, upload and download counts in the bundle;
                    // every other code only selects an error message.
                    String resultCode = data.getString("resultCode");
                    int fail = 0;
                    int download;
                    String summary;
                    // Example: upload 2, download 3, fail 0 uses tongbuSuccess_2; fail 1 would use
                    // tongbuSuccess_1 with all three counts; all zero uses tongbuSuccess_3. Only
                    // this branch records a new last sync time.
                    if (resultCode.equals("1000")) {
                        fail = data.getInt("fail");
                        int upload = data.getInt("upload");
                        download = data.getInt("download");
                        if (fail > 0) {
                            summary = String.format(getResources().getString(R.string.tongbuSuccess_1),
                                    Integer.valueOf(upload), Integer.valueOf(download), Integer.valueOf(fail));
                        } else if (upload + download > 0) {
                            summary = String.format(getResources().getString(R.string.tongbuSuccess_2),
                                    Integer.valueOf(upload), Integer.valueOf(download));
                        } else {
                            summary = getResources().getString(R.string.tongbuSuccess_3);
                        }
                        syncSettings.setLastSyncTime(System.currentTimeMillis());
                    } else {
                        if (resultCode.equals("2001")) {
                            summary = getResources().getString(R.string.syn_nonetwork);
                        } else if (resultCode.equals("2002")) {
                            summary = getResources().getString(R.string.syn_readdataerror);
                        } else if (resultCode.equals("2003")) {
                            // An empty summary suppresses the toast below.
                            summary = "";
                        } else {
                            summary = getResources().getString(R.string.syn_fail);
                        }
                        // Zero downloads here keeps the broadcast below from being sent for failed
                        // results.
                        download = 0;
                    }
                    // A successful sync with failed items gets a dialog whose second button lists
                    // the unsynced data; otherwise any non-empty summary is shown as a toast.
                    if (fail > 0 && resultCode.equals("1000")) {
                        NoticeDialog2 dialog = new NoticeDialog2(UserInfoCenterActivity.this);
                        dialog.setTitle(R.string.notice);
                        dialog.setMessage(summary);
                        dialog.setFirstButton(R.string.btn_ok, null);
                        dialog.setSecondButton(R.string.syn_viewfaildata, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startActivity(new Intent(getApplicationContext(), ShowNotSyncDataActivity.class));
                            }
                        });
                        dialog.show();
                    } else if (!TextUtils.isEmpty(summary)) {
                        CalendarUtils.showToast(getApplicationContext(), summary);
                    }
                    // Broadcast only when at least one item was downloaded.
                    if (download > 0) {
                        BroadcastUtils.sendBroadcastAction(UserInfoCenterActivity.this,
                                "cn.ralvitor.ecalendar_ACTION_TORRALOR_ALARMWEATHER_SYNSUCCESS_OR_ClEARDATA");
                    }
                    // Also closes the pull-to-refresh header if it is still open.
                    updateSyncTimeViews();
                    return;
                }
                default:
                    return;
            }
        }
    };
    /**
     * The messengers exist only between onServiceConnected and onServiceDisconnected; startSync
     * and onStop check serviceMessenger for null before sending.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceMessenger = new Messenger(service);
            // Replies sent to this messenger are handled by handler on the main thread.
            replyMessenger = new Messenger(handler);
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // serviceBound is left true here, so onStop still unbinds.
            serviceMessenger = null;
            replyMessenger = null;
        }
    };
    private Messenger serviceMessenger = null;
    private Messenger replyMessenger = null;
    private boolean serviceBound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_center);
        this.userAccount = AccountPrefs.getInstance(getApplicationContext());
        this.syncSettings = SyncPrefs.getInstance(getApplicationContext());
        this.mostNames = getResources().getStringArray(R.array.str_array_user_center_most);
        this.timeNames = getResources().getStringArray(R.array.str_array_user_center_time);
        // Pixel thresholds for the title fade, converted once for this device's density.
        this.scrollStartPx = CalendarUtils.dipToPx(this, 60.0f);
        this.scrollRangePx = CalendarUtils.dipToPx(this, 120.0f);
        initViews();
        // Registers onEvent(GroupSlot); onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * Must run after setContentView because it looks up every view; it ends by loading cached
     * stats, so the first stats request starts during onCreate.
     */
    private void initViews() {
        // Split into channels here so onScrollChanged can rebuild the same color with any alpha.
        int colorId = ThemeColors.themeColor;
        this.colorRed = Color.red(colorId);
        this.colorGreen = Color.green(colorId);
        this.colorBlue = Color.blue(colorId);
        this.cacheManager = CacheManager.getInstance(this);
        this.stats = new StatsData();
        this.rootLayout = (RelativeLayout) findViewById(R.id.ll_root);
        this.titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        this.titleBackgroundLayout = (RelativeLayout) findViewById(R.id.rl_title_background);
        this.firstLayout = (RelativeLayout) findViewById(R.id.rl_first);
        this.contentFrame = (FrameLayout) findViewById(R.id.fl_content);
        this.contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        this.nullLayout = (RelativeLayout) findViewById(R.id.rl_null);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        this.pullToRefreshLayout = (PullToRefreshRelativeLayout) findViewById(R.id.pull_to_refresh_layout);
        this.scrollView = (ObservableScrollView) findViewById(R.id.scrollView);
        this.loadingView = (LoadingView) findViewById(R.id.loadingView);
        this.percentageContainer = (FrameLayout) findViewById(R.id.fl_percentageView);
        this.histogramContainer = (FrameLayout) findViewById(R.id.fl_histogramView);
        this.avatarView = (ETNetworkImageView) findViewById(R.id.iv_user_avatar);
        this.titleText = (TextView) findViewById(R.id.tv_title);
        this.jishiCountText = (TextView) findViewById(R.id.tv_jishi_num);
        this.eventCountText = (TextView) findViewById(R.id.tv_event_num);
        this.festivalCountText = (TextView) findViewById(R.id.tv_festival_num);
        this.alarmCountText = (TextView) findViewById(R.id.tv_alarm_num);
        this.todoCountText = (TextView) findViewById(R.id.tv_todo_num);
        this.clockView = (ClockView) findViewById(R.id.clockView);
        this.timeMindView = (TimeMindView) findViewById(R.id.timeMindView);
        this.userNameText = (TextView) findViewById(R.id.mine_user_name_txt);
        this.cloudCountText = (TextView) findViewById(R.id.tv_yunduan_num);
        this.lastSyncText = (TextView) findViewById(R.id.tv_last_time_syn);
        this.timeMindText = (TextView) findViewById(R.id.tv_time_mind);
        this.whichUserText = (TextView) findViewById(R.id.tv_which_user);
        this.timeStatText = (TextView) findViewById(R.id.tv_time_tongji);
        this.timeStatPreText = (TextView) findViewById(R.id.tv_time_tongji_pre);
        this.timeStatBelowText = (TextView) findViewById(R.id.tv_time_tongji_below);
        this.timeMinuteText = (TextView) findViewById(R.id.tv_time_minute);
        this.timeMinutePreText = (TextView) findViewById(R.id.tv_time_minute_pre);
        this.timeMinuteBelowText = (TextView) findViewById(R.id.tv_time_minute_below);
        this.timeBusyText = (TextView) findViewById(R.id.tv_time_busy);
        this.timeBusyPreText = (TextView) findViewById(R.id.tv_time_busy_pre);
        this.timeBusyBelowText = (TextView) findViewById(R.id.tv_time_busy_below);
        this.lastUpdateText = (TextView) findViewById(R.id.tv_last_time_update);
        this.shareLayout = (RelativeLayout) findViewById(R.id.rl_share);
        this.backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
        this.shareButton = (ETIconButtonTextView) findViewById(R.id.btn_share);
        this.avatarView.setOnClickListener(this);
        this.userNameText.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.shareLayout.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        this.lastSyncText.setOnClickListener(this);
        // Both layouts stay hidden until updateStatsViews chooses one of them.
        this.nullLayout.setVisibility(View.GONE);
        this.contentLayout.setVisibility(View.GONE);
        // View.setAlpha exists only from API 11, so older devices hide the title instead of fading
        // it.
        if (Build.VERSION.SDK_INT < 11) {
            this.titleText.setVisibility(View.GONE);
        } else {
            this.titleText.setAlpha(0.0f);
        }
        if (statusBarEnabled) {
            // Both title layers get the status bar height plus 46dp; for example a 48px status bar
            // at density 2 gives 48 + 92 = 140px.
            RelativeLayout.LayoutParams tvLp = new RelativeLayout.LayoutParams(ThemeColors.screenWidth,
                    CalendarUtils.getStatusBarHeight(this) + CalendarUtils.dipToPx(this, 46.0f));
            this.titleLayout.setLayoutParams(tvLp);
            this.titleBackgroundLayout.setLayoutParams(tvLp);
        }
        CalendarUtils.setClickEffect(this.shareLayout);
        this.pullToRefreshLayout.setScrollView(this.scrollView);
        this.scrollView.setScrollViewListener(this);
        this.pullToRefreshLayout.setHeaderTexts(getResources().getString(R.string.refresh_release_syn), getResources().getString(R.string.refresh_pull_syn), getResources().getString(R.string.refresh_syning));
        this.pullToRefreshLayout.setTextColorType(1);
        this.pullToRefreshLayout.setOnRefreshListener(this);
        setupRootView(this.rootLayout);
        this.avatarView.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
        if (this.cloudMessageCount <= 0) {
            this.cloudCountText.setVisibility(View.GONE);
        } else {
            this.cloudCountText.setVisibility(View.VISIBLE);
            this.cloudCountText.setText(getResources().getString(R.string.user_center_message_num_yunduan, new Object[]{Integer.valueOf(this.cloudMessageCount)}));
        }
        long lastSyncTime = this.syncSettings.getLastSyncTime();
        // A stored time of 0 means no sync has been recorded; updateSyncTimeViews repeats this
        // same formatting after each sync.
        if (lastSyncTime == 0) {
            this.lastSyncText.setText(getResources().getString(R.string.noTongbu));
            this.lastUpdateText.setText(getResources().getString(R.string.noTongbu));
        } else {
            Date date = new Date(lastSyncTime);
            SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            this.lastSyncText.setText(getResources().getString(R.string.lastTongbuTime) + formater.format(date));
            this.lastUpdateText.setText(formater.format(date) + " " + getResources().getString(R.string.str_user_center_update));
        }
        loadCachedStats();
    }

    /**
     * With a cached row the stored response is shown straight away and then refreshed with
     * fetchStats(false), without the loading overlay. Without a row, fetchStats(true) shows the
     * overlay. A failure while parsing the cache is logged and the quiet refresh still runs.
     */
    private void loadCachedStats() {
        Cursor cursor = null;
        try {
            cursor = this.cacheManager.queryCache(this.cacheKey);
            if (cursor == null || !cursor.moveToNext()) {
                fetchStats(true);
            } else {
                try {
                    // Column index 2 of the cache row holds the saved JSON string.
                    this.stats.parse(cursor.getString(2));
                    computeCounts();
                    // responseJson is still null at this point, so case 1000 skips the cache write
                    // and only redraws.
                    this.handler.sendEmptyMessage(1000);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                fetchStats(false);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            // The cursor is closed on every path, including when the query or parse throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Each call starts its own thread, and results reach the views only through handler messages.
     * With showLoading, messages 3 and 1 go out before the request and message 2 follows one
     * second after it ends, whether it succeeded or not.
     */
    private void fetchStats(final boolean showLoading) {
        new Thread() {
            @Override
            public void run() {
                try {
                    if (showLoading) {
                        // Message 3 is queued ahead of 1 so the frame is stretched before the
                        // loading view appears.
                        handler.sendEmptyMessage(3);
                        handler.sendEmptyMessage(1);
                    }
                    Hashtable<String, String> table = new Hashtable<>();
                    table.put("app_key", "APP_KEY_PLACEHOLDER");
                    table.put("uid", syncSettings.getSyncAccount());
                    table.put("up", "ANDROID");
                    table.put("device", syncSettings.getDevice());
                    table.put("acctk", syncSettings.getSyncPassword());
                    // addCommonParams adds further shared parameters to the same table before the
                    // GET.
                    NetworkManager.addCommonParams(ApplicationManager.appContext, table);
                    NetworkManager manager = NetworkManager.getInstance();
                    responseJson = manager.doGet(ApiUrls.USER_CENTER_STATS_URL, table);
                    // A non-1000 status becomes an exception so the catch clears responseJson and
                    // message 1000 is not sent; stats is untouched and the screen keeps the
                    // previous figures.
                    int status = new JSONObject(responseJson).optInt("status");
                    if (status != 1000) {
                        throw new JSONException("status " + status);
                    }
                    stats.parse(responseJson);
                    computeCounts();
                    handler.sendEmptyMessage(1000);
                } catch (Exception e) {
                    responseJson = "";
                    ThrowableExtension.printStackTrace(e);
                } finally {
                    if (showLoading) {
                        // The one-second delay keeps the loading view up for a moment after a fast
                        // response.
                        handler.sendEmptyMessageDelayed(2, 1000L);
                    }
                }
            }
        }.start();
    }

    /**
     * Synchronized on the activity because it runs on worker threads and on the main thread. All
     * five category keys must be present: a missing one makes get return null and intValue throw
     * NullPointerException, which both callers catch, so message 1000 is then not sent.
     */
    private synchronized void computeCounts() {
        this.totalCount = 0;
        this.maxCategoryCount = 0;
        this.maxCategoryIndex = 0;
        this.categoryCounts[0] = this.stats.categoryStats.get("NOTE").intValue();
        this.categoryCounts[1] = this.stats.categoryStats.get("EVENT").intValue();
        this.categoryCounts[2] = this.stats.categoryStats.get("FESTIVAL").intValue();
        this.categoryCounts[3] = this.stats.categoryStats.get("TODO").intValue();
        this.categoryCounts[4] = this.stats.categoryStats.get("ALERT").intValue();
        for (int i = 0; i < this.categoryCounts.length; i++) {
            this.totalCount += this.categoryCounts[i];
            if (this.categoryCounts[i] > this.maxCategoryCount) {
                this.maxCategoryCount = this.categoryCounts[i];
                this.maxCategoryIndex = i;
            } else if (this.categoryCounts[i] == this.maxCategoryCount && i == 1) {
                this.maxCategoryCount = this.categoryCounts[1];
                this.maxCategoryIndex = 1;
            }
        }
        this.busiestCount = 0;
        this.busiestIndex = 0;
        // The reset is needed because the slots are accumulated with += below.
        for (int i = 0; i < this.hourlyCounts.length; i++) {
            this.hourlyCounts[i] = 0;
        }
        // Fold the 24 hourly counts into 12 two-hour slots
        for (Map.Entry<Integer, Integer> entry : this.stats.hourStats.entrySet()) {
            // Example: hour 13 with count 4 adds 4 to slot 6; keys outside 0 to 23 fall to default
            // and are dropped.
            switch (entry.getKey().intValue()) {
                case 0:
                case 1:
                    this.hourlyCounts[0] += entry.getValue().intValue();
                    break;
                case 2:
                case 3:
                    this.hourlyCounts[1] += entry.getValue().intValue();
                    break;
                case 4:
                case 5:
                    this.hourlyCounts[2] += entry.getValue().intValue();
                    break;
                case 6:
                case 7:
                    this.hourlyCounts[3] += entry.getValue().intValue();
                    break;
                case 8:
                case 9:
                    this.hourlyCounts[4] += entry.getValue().intValue();
                    break;
                case 10:
                case 11:
                    this.hourlyCounts[5] += entry.getValue().intValue();
                    break;
                case 12:
                case 13:
                    this.hourlyCounts[6] += entry.getValue().intValue();
                    break;
                case 14:
                case 15:
                    this.hourlyCounts[7] += entry.getValue().intValue();
                    break;
                case 16:
                case 17:
                    this.hourlyCounts[8] += entry.getValue().intValue();
                    break;
                case 18:
                case 19:
                    this.hourlyCounts[9] += entry.getValue().intValue();
                    break;
                case 20:
                case 21:
                    this.hourlyCounts[10] += entry.getValue().intValue();
                    break;
                case 22:
                case 23:
                    this.hourlyCounts[11] += entry.getValue().intValue();
                    break;
                default:
                    break;
            }
        }
        // Strict > keeps the earliest slot on a tie; with all slots 0 busiestCount stays 0, which
        // updateStatsViews reports with the null text.
        for (int i = 0; i < this.hourlyCounts.length; i++) {
            if (this.hourlyCounts[i] > this.busiestCount) {
                this.busiestIndex = i;
                this.busiestCount = this.hourlyCounts[i];
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Avatar and nickname are refreshed on every resume, and only when a sync account is set.
        if (!TextUtils.isEmpty(this.syncSettings.getSyncAccount())) {
            // No logo URL uses the stored random logo resource, or login_head_icon when that is
            // -1; a URL is loaded with home_touxiang passed along.
            if (TextUtils.isEmpty(this.userAccount.getUserLogo())) {
                if (this.userAccount.getRandomLogoRes() != -1) {
                    this.avatarView.setImageResource(this.userAccount.getRandomLogoRes());
                } else {
                    this.avatarView.setImageResource(R.drawable.login_head_icon);
                }
            } else {
                this.avatarView.loadImage(this.userAccount.getUserLogo(), R.drawable.home_touxiang);
            }
            this.userNameText.setText(this.userAccount.getUserNick());
        }
    }

    /**
     * Undoes the stretch from message 3 by setting the frame back to wrap content (-2) with a
     * transparent background. With a total of zero or less it shows the empty layout at the same
     * computed height and returns.
     */
    private void updateStatsViews() {
        LinearLayout.LayoutParams fl = (LinearLayout.LayoutParams) this.contentFrame.getLayoutParams();
        if (!(fl == null || fl.height == -2)) {
            fl.height = -2;
            this.contentFrame.setLayoutParams(fl);
            this.contentFrame.setBackgroundColor(Color.TRANSPARENT);
        }
        FrameLayout.LayoutParams params;
        if (this.totalCount <= 0) {
            params = (FrameLayout.LayoutParams) this.nullLayout.getLayoutParams();
            params.height = ThemeColors.screenHeight - this.firstLayout.getHeight() - CalendarUtils.getStatusBarHeight(getApplicationContext());
            this.nullLayout.setLayoutParams(params);
            this.nullLayout.setVisibility(View.VISIBLE);
            this.contentLayout.setVisibility(View.GONE);
            return;
        }
        this.nullLayout.setVisibility(View.GONE);
        this.contentLayout.setVisibility(View.VISIBLE);
        this.clockView.start();
        this.whichUserText.setText(this.mostNames[this.maxCategoryIndex]);
        // The chart views are built once and reused; each container gets its view only while
        // empty, so later refreshes only reset the data.
        if (this.percentageView == null) {
            this.percentageView = new PercentageView(getApplicationContext());
            this.percentageView.setSize(CalendarUtils.dipToPx(getApplicationContext(), 160.0f), CalendarUtils.dipToPx(getApplicationContext(), 208.0f));
        }
        this.percentageView.setValues(this.categoryCounts, this.totalCount);
        if (this.percentageContainer.getChildCount() == 0) {
            this.percentageContainer.addView(this.percentageView);
        }
        if (this.histogramView == null) {
            this.histogramView = new HistogramView(getApplicationContext());
            this.histogramView.setSize(ThemeColors.screenWidth, CalendarUtils.dipToPx(getApplicationContext(), 180.0f));
        }
        // The animated call, with true, is left to onScrollChanged once the histogram scrolls into
        // view.
        this.histogramView.setData(this.hourlyCounts, this.busiestCount, false);
        if (this.histogramContainer.getChildCount() == 0) {
            this.histogramContainer.addView(this.histogramView);
        }
        this.jishiCountText.setText("" + this.categoryCounts[0]);
        this.eventCountText.setText("" + this.categoryCounts[1]);
        this.festivalCountText.setText("" + this.categoryCounts[2]);
        this.todoCountText.setText("" + this.categoryCounts[3]);
        this.alarmCountText.setText("" + this.categoryCounts[4]);
        this.timeMindText.setText(this.stats.timeIndex);
        try {
            // A non-numeric timeIndex, "" included, throws here; it is logged and start is
            // skipped.
            this.timeMindView.setData(Integer.parseInt(this.stats.timeIndex));
            this.timeMindView.start();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // "" or "0" selects the null variant of the text with only timeDesc filled in; the same
        // pattern follows for sumTime and busiestCount.
        if (this.stats.timeIndex.equals("") || this.stats.timeIndex.equals("0")) {
            this.timeStatText.setVisibility(View.GONE);
            this.timeStatBelowText.setVisibility(View.GONE);
            this.timeStatPreText.setText(String.format(getString(R.string.str_time_mind_null), new Object[]{this.stats.timeDesc}));
        } else {
            this.timeStatText.setVisibility(View.VISIBLE);
            this.timeStatBelowText.setVisibility(View.VISIBLE);
            this.timeStatPreText.setText(String.format(getString(R.string.str_time_mind_pre), new Object[]{this.stats.timeDesc}));
            this.timeStatText.setText(this.stats.timeOrder);
        }
        if (this.stats.sumTime == 0) {
            this.timeMinuteText.setVisibility(View.GONE);
            this.timeMinuteBelowText.setVisibility(View.GONE);
            this.timeMinutePreText.setText(String.format(getString(R.string.str_total_time_null), new Object[]{this.stats.timeDesc}));
        } else {
            this.timeMinuteText.setVisibility(View.VISIBLE);
            this.timeMinuteBelowText.setVisibility(View.VISIBLE);
            this.timeMinutePreText.setText(String.format(getString(R.string.str_total_time_pre), new Object[]{this.stats.timeDesc}));
            this.timeMinuteText.setText(this.stats.sumTime + "");
        }
        if (this.busiestCount == 0) {
            this.timeBusyText.setVisibility(View.GONE);
            this.timeBusyBelowText.setVisibility(View.GONE);
            this.timeBusyPreText.setText(String.format(getString(R.string.str_busy_time_null), new Object[]{this.stats.timeDesc}));
            return;
        }
        this.timeBusyText.setVisibility(View.VISIBLE);
        this.timeBusyBelowText.setVisibility(View.VISIBLE);
        this.timeBusyPreText.setText(String.format(getString(R.string.str_busy_time_pre), new Object[]{this.stats.timeDesc}));
        // busiestIndex, 0 to 11, picks the label for the busiest two-hour slot.
        this.timeBusyText.setText(this.timeNames[this.busiestIndex]);
    }

    public void updateSyncTimeViews() {
        // Closes the pull header only while a refresh is in progress.
        if (this.pullToRefreshLayout.isRefreshing()) {
            this.pullToRefreshLayout.hideHeader();
        }
        long lastSyncTime = this.syncSettings.getLastSyncTime();
        if (lastSyncTime == 0) {
            this.lastSyncText.setText(getResources().getString(R.string.noTongbu));
            this.lastUpdateText.setText(getResources().getString(R.string.noTongbu));
        } else {
            Date date = new Date(lastSyncTime);
            SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            this.lastSyncText.setText(getResources().getString(R.string.lastTongbuTime) + formater.format(date));
            this.lastUpdateText.setText(formater.format(date) + " " + getResources().getString(R.string.str_user_center_update));
        }
    }

    /**
     * Sends message code -1 with replyTo set, so the service's answers come back to handler. The
     * stats fetch without the loading overlay runs even when no service is connected.
     */
    public void startSync() {
        // Ask the bound sync service to start a sync, replying to the handler
        if (this.serviceMessenger != null) {
            Message msg = Message.obtain(null, -1, 0, 0);
            msg.replyTo = this.replyMessenger;
            try {
                this.serviceMessenger.send(msg);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        fetchStats(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                return;
            case R.id.btn_share:
            case R.id.rl_share:
                // Nothing to share when there are no counts.
                if (this.totalCount <= 0) {
                    CalendarUtils.showToast(getApplicationContext(), R.string.str_can_not_share);
                    return;
                }
                // The dialog and its text, which includes timeOrder, are built on the first share
                // only; later stats refreshes do not change that text.
                if (this.shareDialog == null) {
                    this.shareDialog = new ShareDialog(this);
                    this.shareDialog.prepareShare();
                    this.shareDialog.setShareContent("", String.format(getString(R.string.into_share_to_sina), new Object[]{this.stats.timeOrder}), ThemeColors.imageCacheDir + "shot.jpg", "");
                    this.shareDialog.setScreenshotMode(true);
                }
                this.shareDialog.show();
                // Capture the scroll view with the theme color behind the header
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        firstLayout.setBackgroundColor(ThemeColors.themeColor);
                        BitmapSaver.saveScrollViewShot(scrollView);
                        firstLayout.setBackgroundColor(Color.TRANSPARENT);
                    }
                }, 100L);
                return;
            case R.id.tv_last_time_syn:
                startSync();
                return;
            case R.id.iv_user_avatar:
            case R.id.mine_user_name_txt:
                startActivity(new Intent(getApplicationContext(), UserInfoSettingsActivity.class));
                return;
            default:
                return;
        }
    }

    @Override
    public void onRefresh() {
        startSync();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!this.serviceBound) {
            // Flag 1 is Context.BIND_AUTO_CREATE; serviceBound is set later, in
            // onServiceConnected, not here.
            bindService(new Intent(getApplicationContext(), SynService.class), this.serviceConnection, 1);
        }
    }

    @Override
    public void onStop() {
        // Message code -2 is sent while the messenger is still connected, before unbinding.
        if (this.serviceMessenger != null) {
            try {
                this.serviceMessenger.send(Message.obtain(null, -2, 0, 0));
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        // Unbinds when a connection was made; otherwise stopService is called instead.
        if (this.serviceBound) {
            unbindService(this.serviceConnection);
            this.serviceBound = false;
        } else {
            stopService(new Intent(getApplicationContext(), SynService.class));
        }
        super.onStop();
    }

    @Override
    public void onScrollChanged(View view, int l, int t, int oldl, int oldt) {
        int alpha;
        // At or above the start offset the title background is fully transparent.
        if (t <= this.scrollStartPx) {
            if (Build.VERSION.SDK_INT < 11) {
                this.titleText.setVisibility(View.GONE);
            } else {
                this.titleText.setAlpha(0.0f);
            }
            this.titleBackgroundLayout.setBackgroundColor(Color.argb(0, this.colorRed, this.colorGreen, this.colorBlue));
        } else {
            // Fade the title bar in as the content scrolls past the header
            alpha = (int) (255.0f / ((float) this.scrollRangePx) * ((float) (t - this.scrollStartPx))) + this.alphaOffset;
            if (alpha > 255) {
                alpha = 255;
            }
            if (Build.VERSION.SDK_INT < 11) {
                this.titleText.setVisibility(View.GONE);
            } else if (alpha == 0) {
                this.titleText.setAlpha(0.0f);
            } else {
                this.titleText.setAlpha(1.0f * (((float) alpha) / 255.0f));
            }
            this.titleBackgroundLayout.setBackgroundColor(Color.argb(alpha, this.colorRed, this.colorGreen, this.colorBlue));
        }
        // Animate the histogram once, when it first comes on screen
        if (this.histogramContainer.getChildCount() > 0) {
            int[] location = new int[2];
            this.histogramContainer.getLocationOnScreen(location);
            // Fires once the container's top is above the bottom edge of the screen, and only
            // after updateStatsViews has added the histogram.
            if (location[1] < ThemeColors.screenHeight && !this.histogramAnimated) {
                this.histogramAnimated = true;
                this.histogramView.setData(this.hourlyCounts, this.busiestCount, true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        this.clockView.stop();
        this.timeMindView.stop();
    }

    /**
     * EventBus delivers any posted GroupSlot here by parameter type, and this screen then closes.
     */
    public void onEvent(GroupSlot gs) {
        finish();
    }

    @Override
    public void onTitleAlphaChanged(boolean showStatusBar, int curScrollAlpha) {
    }

    @Override
    public boolean interceptPull() {
        return false;
    }

    @Override
    public void onRefreshCancelled() {
    }
}
