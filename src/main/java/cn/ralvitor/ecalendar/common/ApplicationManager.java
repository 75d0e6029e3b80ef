/*
 * Serves as the app's Application object: at startup it installs MultiDex, loads theme colors and
 * screen size into ThemeColors and, in the main process only, starts the analytics, push,
 * device-id and video SDKs. It keeps the list of open activities, and when removeActivity empties
 * that list while no download runs, resetAppState finishes everything and clears the shared state.
 * It is also the central store of month calendar data: EventDataLoader builds a month, the list
 * goes into monthCache under the year plus two-digit month, and a MonthLoadTask then adds weather
 * icons, almanac ratings, festivals and system calendar events to the same bean objects before it
 * notifies the MonthChangeListeners. Loaders pad months to whole weeks or cut out one week and
 * hand results back through a Handler the caller passes in. Weather, almanac and location results
 * that arrive later are written into the cached current and next month, and the registered
 * listeners are told again.
 */
package cn.ralvitor.ecalendar.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;

import de.greenrobot.event.EventBus;
import cn.ralvitor.device.DeviceIdHelper;
import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.AppStateHolder;
import cn.ralvitor.ecalendar.bean.AlmanacDay;
import cn.ralvitor.ecalendar.bean.CalendarEventBean;
import cn.ralvitor.ecalendar.bean.CityBean;
import cn.ralvitor.ecalendar.bean.UserBean;
import cn.ralvitor.ecalendar.bean.WeatherDay;
import cn.ralvitor.ecalendar.bean.WeatherInfo;
import cn.ralvitor.ecalendar.bean.net.main.AlmanacListBean;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.device.DeviceInfo;
import cn.ralvitor.ecalendar.common.helper.ClientConfigManager;
import cn.ralvitor.ecalendar.common.preload.AdPreloader;
import cn.ralvitor.ecalendar.common.util.FinalizerWatchdogHelper;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.event.WeatherChangeEvent;
import cn.ralvitor.ecalendar.manager.AlmanacDatabase;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.HolidayManager;
import cn.ralvitor.ecalendar.manager.ReminderManager;
import cn.ralvitor.ecalendar.manager.SettingsDbManager;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataRecordBean;
import cn.ralvitor.ecalendar.tools.almanac.AlmanacUtils;
import cn.ralvitor.ecalendar.tools.life.ad.AdManager;
import cn.ralvitor.ecalendar.tools.life.floatlog.FloatLogWindow;
import cn.ralvitor.ecalendar.tools.locked.LockedScreenManager;
import cn.ralvitor.ecalendar.tools.share.ShareHelper;
import cn.ralvitor.ecalendar.tools.systemcalendar.SystemCalendarEvent;
import cn.ralvitor.ecalendar.weather.WeatherLoader;
import cn.psea.sdk.PeacockManager;

import com.bun.miitmdid.core.JLibrary;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import suishen.mobi.market.download.DownloadTaskManager;

public class ApplicationManager extends Application {
    /**
     * The five MSO_MESSAGE_* codes are the only message types eventHandler acts on; other threads
     * send them through getMessageHandler.
     */
    private static final int MSO_MESSAGE_XIAOMI_FAILED = 538313767;
    private static final int MSO_MESSAGE_XIAOMI_DOWNLOAD_DONE = 538313768;
    private static final int MSO_MESSAGE_XIAOMI_CALL_FAILED = 538313769;
    private static final int MSO_MESSAGE_WEATHER_UPDATED = 538182181;
    private static final int MSO_MESSAGE_REQUEST_CITY = 538182691;
    public static Context appContext;
    /**
     * Not set or read anywhere in this class.
     */
    public static boolean initialized;
    /**
     * Shared across the process: addDateEvent keys it by year plus two-digit month and day, and
     * resetAppState and onFestivalRegionChanged empty it.
     */
    public static Hashtable<String, ArrayList<String>> dateEvents = new Hashtable<>();
    public static boolean sessionStarted;
    public static int launchCount;
    /**
     * Assigned in onCreate, which runs on the main thread, so it posts to the main looper; the
     * week loaders, onAlmanacLoaded and onWeatherLoaded use it to reach listeners.
     */
    public static Handler mainHandler;
    /**
     * -1 means not yet worked out; getLanguageType fills it on first use and resetAppState puts it
     * back to -1 so the locale is read again.
     */
    private static int languageType = -1;
    /**
     * Set in onCreate; getInstance returns null before that point.
     */
    private static ApplicationManager instance;
    /**
     * Built when the class loads, so it is bound to the looper of the thread that loads the class.
     */
    public static Handler uiHandler = new Handler();
    /**
     * Runs month builds and enrichments one at a time; it is null after shutdownExecutors until
     * ensurePreloadExecutor creates it again.
     */
    public ThreadPoolExecutor preloadExecutor;
    /**
     * Backs runInBackground; created lazily and shut down on reset like the preload pool.
     */
    public ExecutorService cachedExecutor;
    private boolean overlayVisible = false;
    /**
     * Only resetAppState writes it, setting it back to true.
     */
    public boolean ready = true;
    // 已加载过年份的月份日程缓存
    private Hashtable<String, ArrayList<CalendarEventBean>> monthCache = new Hashtable<>();
    /**
     * Created lazily by whichever loader runs first; the same instance serves main-thread and
     * background callers.
     */
    private EventDataLoader dataLoader = null;
    /**
     * Plain list; it is walked only in onPostExecute and in runnables posted to mainHandler, so
     * listeners are called on the main thread.
     */
    private ArrayList<MonthChangeListener> monthListeners = new ArrayList<>();
    /**
     * Filled by onAlmanacLoaded from each bean's date string; applyAlmanacBest looks it up with a
     * year plus two-digit month and day key, so an entry only matches when its date has that form.
     */
    private Map<String, AlmanacListBean.AlmanacBean> almanacMap;
    /**
     * Null until onWeatherLoaded stores a forecast; while null, applyWeatherIcons leaves every
     * month unchanged.
     */
    private WeatherInfo weatherInfo = null;
    /**
     * Insertion order is the back stack: index 0 is the oldest screen and the last index is the
     * top one.
     */
    private List<Activity> activityStack = new LinkedList<>();
    /**
     * The unbounded queue behind preloadExecutor; the same queue object is handed to every
     * executor ensurePreloadExecutor builds.
     */
    private BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    // 当前显示的背景图
    private Bitmap currentBitmap = null;
    /**
     * Updated on every setCurrentBitmap call, even when the bitmap itself does not change.
     */
    private int bitmapPosition = 0;
    /**
     * Starts at 1; only the accessors below read or change it.
     */
    private int displayMode = 1;
    /**
     * Holds the bitmap replaced by the last swap until recyclePreviousBitmap frees it.
     */
    private Bitmap previousBitmap = null;
    /**
     * -1 until setLastTime stores a value.
     */
    private long lastTime = -1L;
    /**
     * Flipped only by ForegroundCallbacks when the count of started activities passes between zero
     * and one.
     */
    private boolean inForeground = false;
    /**
     * Created in onCreate for every process, before the main-process check.
     */
    private LockedScreenManager lockedManager;
    private Bitmap wallpaperBitmap;
    /**
     * resetAppState sets it back to null.
     */
    public UserBean currentAccount = null;
    /** Whether the notebook lock shows when the notes page opens; cleared once it was unlocked. */
    public boolean appIsShowLockView = true;
    /** Which screen asked WeChat to sign in, so the answer goes back to it. */
    public static int wxAuthScene;
    /**
     * resetAppState clears this flag and cachePending.
     */
    public boolean resetPending = false;
    public boolean cachePending = false;
    /**
     * Called when MSO_MESSAGE_REQUEST_CITY arrives; with none set, only the reminder and ad steps
     * run.
     */
    private RefreshListener refreshListener;
    /**
     * The application object is built on the main thread, so this handler is bound to the main
     * looper and its work runs there whatever thread sends the message.
     */
    private Handler eventHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The three MSO_MESSAGE_XIAOMI_* codes only log a status event, the weather code
            // passes msg.obj to ReminderManager and so must carry a String, and the city code
            // refreshes the listener, reminders and preloaded ads. Unknown codes are ignored.
            switch (msg.what) {
                case MSO_MESSAGE_XIAOMI_FAILED:
                    MobclickAgent.onEvent(appContext, "sys_peacock_status", "new_download_failed");
                    break;

                case MSO_MESSAGE_XIAOMI_DOWNLOAD_DONE:
                    MobclickAgent.onEvent(appContext, "sys_peacock_status", "new_download_done");
                    break;

                case MSO_MESSAGE_XIAOMI_CALL_FAILED:
                    MobclickAgent.onEvent(appContext, "sys_peacock_status", "call_failed");
                    break;

                case MSO_MESSAGE_WEATHER_UPDATED:
                    ReminderManager.getInstance(appContext).update((String) msg.obj);
                    break;

                case MSO_MESSAGE_REQUEST_CITY:
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                    ReminderManager.getInstance(appContext).refresh();
                    // A new preloader on each message; the ad list is preloaded first, then the
                    // splash.
                    AdPreloader preloader = new AdPreloader(appContext);
                    preloader.preloadAds();
                    preloader.preloadSplash();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Count of started activities minus stopped ones; ForegroundCallbacks uses its passes through
     * zero to track the foreground state.
     */
    private int activeActivityCount = 0;

    /**
     * MultiDex.install has to run here, before onCreate, so classes in the secondary dex files can
     * load; the install time is logged.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        long startTime = System.currentTimeMillis();
        MultiDex.install(base);
        CalendarUtils.log("attachBaseContext cast:" + (System.currentTimeMillis() - startTime));
    }

    /**
     * Order matters: lifecycle callbacks are registered first so the first activity start is
     * counted, appContext is set before AppSettings needs it, and mainHandler exists before
     * super.onCreate. Screen size and theme colors go into the ThemeColors statics for every
     * process, while SDK setup, device-id reporting and diagnostics run only in the process whose
     * name equals the package name.
     */
    @Override
    public void onCreate() {
        registerActivityLifecycleCallbacks(new ForegroundCallbacks());
        appContext = ApplicationManager.this.getApplicationContext();
        AppSettings settings = AppSettings.getInstance(appContext);
        // Both flags are forced off, so the float log window further down never opens.
        CalendarUtils.isDebug = false;
        CalendarUtils.showLog = false;
        initLogger();
        mainHandler = new Handler();
        super.onCreate();
        ensureCachedExecutor();
        ensurePreloadExecutor();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        ThemeColors.screenWidth = dm.widthPixels;
        ThemeColors.screenHeight = dm.heightPixels;
        ThemeColors.sdkVersion = Build.VERSION.SDK_INT;

        instance = this;
        ThemeColors.themeColorOne = settings.getThemeColorOneInt();
        ThemeColors.themeColorTwo = settings.getThemeColorTwoInt();
        ThemeColors.alertColor = settings.getAlertColorInt();
        ThemeColors.alertColorRgb = settings.getAlertColorRgb();
        ThemeColors.applyThemeColors();
        // The instance field is set just above, so code reached from here can already call
        // getInstance.
        lockedManager = new LockedScreenManager(this);
        if (isMainProcess(appContext)) {
            String channel = DeviceInfo.getChannel(this);
            ApiUrls.setDebug(false);
            // Applies a client configuration cached earlier, ahead of the SDK setup that follows.
            ClientConfigManager.getInstance().applyCachedConfig();
            UMConfigure.init(this, DeviceInfo.getMetaData(this, "UMENG_APPKEY"), channel, UMConfigure.DEVICE_TYPE_PHONE,
                    null);
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
            PeacockManager.getInstance(getApplicationContext(), ThemeColors.peacockKey).setChannel(channel);
            JLibrary.InitEntry(appContext);

            // 初始化视频播放sdk
            video.movieous.droid.player.MovieousPlayerEnv.init(this, DeviceInfo.getMetaData(this, "UCLOUCD_APP_KEY"));
            // BufferConfig gets four millisecond values: 3000, 15000, 500 and 1000.
            video.movieous.droid.player.PlayerSettings
                    .setBufferConfig(new video.movieous.droid.player.BufferConfig(3000, 15000, 500, 1000));

            if (CalendarUtils.showLog && CalendarUtils.isDebug) {
                FloatLogWindow.getInstance(this).show();
            }
            reportDeviceId(channel);
            initDiagnostics();
        }
    }

    /**
     * Re-reads the display size after a change such as a rotation, which swaps width and height,
     * so ThemeColors keeps the current values.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        ThemeColors.screenWidth = dm.widthPixels;
        ThemeColors.screenHeight = dm.heightPixels;
    }

    /**
     * Runs in the main process only, from the end of onCreate.
     */
    private void initDiagnostics() {
        startWatchdog();
        disableHiddenApiWarning();
    }

    /**
     * Calls FinalizerWatchdogHelper.stopWatchdog and then logs whether the watchdog still runs.
     */
    private void startWatchdog() {
        FinalizerWatchdogHelper.stopWatchdog();
        MLog.d("Watch dog live status is [" + FinalizerWatchdogHelper.isWatchdogRunning() + "]");
    }

    /**
     * The device id arrives through a callback; it is wrapped as {"df_id": id} and set as common
     * data on the push manager. If building the JSON fails, the empty object "{}" is sent instead.
     */
    private void reportDeviceId(String channel) {
        DeviceIdHelper.init(this, channel, result -> {
            Logger.info("init wl device, receive deviceId is [" + result + "]");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("df_id", result);
            } catch (Exception e) {
                Logger.error("init df_id json error is [" + e.getMessage() + "]");
            }
            PeacockManager.getInstance(getApplicationContext(), ThemeColors.peacockKey)
                    .setCommonJSONData(jsonObject.toString());
        });
    }

    /**
     * Turns logging off and sets the tag that later log lines use.
     */
    private void initLogger() {
        Logger.setEnabled(false);
        Logger.setTag("zhwnl");
    }

    /**
     * Works by reflection: the first block only looks up the one-String constructor of
     * PackageParser$Package and makes it accessible; the second sets mHiddenApiWarningShown to
     * true on the current ActivityThread. The two blocks fail separately, so an error in the first
     * one does not stop the second; each error is only logged.
     */
    public void disableHiddenApiWarning() {
        try {
            Class cls = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = cls.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        try {
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Null context gives false; otherwise the process name must equal the package name exactly, so
     * processes named with a ":suffix" are not the main one.
     */
    private boolean isMainProcess(Context context) {
        if (context == null) {
            return false;
        }
        String processName = CalendarUtils.getProcessName(context);
        return null != processName && processName.equals(context.getPackageName());
    }

    public LockedScreenManager getLockedManager() {
        return lockedManager;
    }

    public static ApplicationManager getInstance() {
        return instance;
    }

    /**
     * 添加一个Activity到列表
     *
     * @param activity 活动
     */
    public void addActivity(Activity activity) {
        // Appended at the end, so the newest screen becomes the top; adding the same activity
        // twice puts it in the list twice.
        activityStack.add(activity);
    }

    /**
     * 从列表删除一个Activity
     *
     * @param activity 活动
     */
    @SuppressLint("NewApi")
    public void removeActivity(Activity activity) {
        // Matches by identity from the top down and removes only the entry nearest the top. Once
        // the list is empty and no download task runs, master sync is switched off again if
        // SyncSettings recorded a change, and resetAppState clears the shared state; any exception
        // from these steps is only printed.
        int length = activityStack.size();
        if (length > 0) {
            // 删除完元素后，list大小会相应的减小
            for (int i = length - 1; i >= 0; i--) {
                if (activityStack.get(i) == activity) {
                    activityStack.remove(i);
                    break;
                }
            }
        }

        if (activityStack.size() == 0 && DownloadTaskManager.downloadingTasks.size() == 0) {
            try {
                if (SyncSettings.syncChanged) {
                    ContentResolver.setMasterSyncAutomatically(false);
                    SyncSettings.syncChanged = false;
                }
                resetAppState();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * 获取当前的顶部Activity
     *
     * @return 返回顶部Activity
     */
    public Activity getTopActivity() {

        // Null when the list is empty.
        int top = activityStack.size() - 1;
        return top >= 0 ? activityStack.get(top) : null;
    }

    /**
     * 是主页面的上一个可见页面。
     */
    public boolean isMainActivityBehindTop() {
        // True only when at least two screens are open and the one just under the top is a
        // MainActivity.
        if (activityStack == null) {
            return false;
        }
        int length = activityStack.size();
        if (length >= 2) {
            return (activityStack.get(length - 2) instanceof MainActivity);
        }
        return false;
    }

    /**
     * 寻找一个Activity
     *
     * @param clazz clazz
     * @param <T>   指定类型
     * @return 返回clazz寻找到的Activity，找不到返回null
     */
    public <T extends Activity> T findActivity(Class<T> clazz) {
        // Searches from the oldest screen, so with several instances of the class the one opened
        // first is returned; a null class gives null.
        if (clazz == null) {
            return null;
        }
        for (Activity activity : activityStack) {
            if (clazz.isInstance(activity)) {
                return (T) activity;
            }
        }
        return null;
    }

    /**
     * 获取当前顶部的Activity索引
     *
     * @return 返回顶部Activity索引，无的话为-1
     */
    public int getTopActivityIndex() {
        // Size minus one, so an empty list gives -1.
        return activityStack == null ? -1 : activityStack.size() - 1;
    }

    public void setOverlayVisible(boolean visible) {
        overlayVisible = visible;
    }

    public boolean isOverlayVisible() {
        return overlayVisible;
    }

    /**
     * 日期改变监听
     */
    public void addMonthListener(MonthChangeListener listener) {
        // Duplicates are not checked, so a listener added twice is called twice on every change.
        try {
            monthListeners.add(listener);
        } catch (Exception e) {

        }
    }

    /**
     * Removes only one registration; a listener added twice needs two calls.
     */
    public void removeMonthListener(MonthChangeListener listener) {
        try {
            monthListeners.remove(listener);
        } catch (Exception e) {

        }
    }

    /**
     * @return 返回模式
     */
    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    public int getBitmapPosition() {
        return bitmapPosition;
    }

    /**
     * The position is always stored. Passing the current bitmap again changes nothing else, so
     * previousBitmap is not overwritten by the current one. If another swap happens before
     * recyclePreviousBitmap, the older previous bitmap is dropped without being recycled.
     */
    public void setCurrentBitmap(Bitmap b, int position) {
        bitmapPosition = position;

        if (b == currentBitmap) {
            return;
        }
        previousBitmap = currentBitmap;
        currentBitmap = b;
    }

    /**
     * Recycles and clears the reference only when the bitmap exists and is not recycled yet;
     * otherwise the field keeps its value.
     */
    public void recyclePreviousBitmap() {
        if (previousBitmap != null && !previousBitmap.isRecycled()) {
            previousBitmap.recycle();
            previousBitmap = null;
        }
    }

    /**
     * Null is ignored, so this setter cannot clear the wallpaper.
     */
    public void setWallpaperBitmap(Bitmap wallpaperBitmap) {
        if (wallpaperBitmap == null || wallpaperBitmap == this.wallpaperBitmap) {
            return;
        }
        this.wallpaperBitmap = wallpaperBitmap;
    }

    public Bitmap getWallpaperBitmap() {
        return wallpaperBitmap;
    }

    /**
     * Worked out once and cached: Chinese in Taiwan gives 1, Japanese gives 2, and any other
     * Chinese region or language gives 0. Changing the locale has no effect until resetAppState
     * sets the cache back to -1.
     */
    public static int getLanguageType() {
        if (languageType == -1) {
            String localeCN = Locale.getDefault().getLanguage();
            if (localeCN.equals("zh")) {
                String countryCN = Locale.getDefault().getCountry();
                if (countryCN.equals("TW")) {
                    languageType = 1;
                } else {
                    languageType = 0;
                }
            } else if (localeCN.equals("ja")) {
                languageType = 2;
            } else {
                languageType = 0;
            }
        }
        return languageType;
    }

    /**
     * 子线程加载月份数据
     *
     * @param year  年 int
     * @param month 月份 int
     */
    public void preloadMonth(final int year, final int month) {
        // The key is the year followed by the two-digit month, so month 3 of a year Y gives Y +
        // "03". The month is built on the calling thread and cached before it is enriched; the
        // preload worker then runs the enrichment task and padMonthDays, whose result is dropped.
        // That padding still matters, because getMonthDays loads and caches the neighbouring
        // months it needs.
        String key = year + CalendarUtils.formatTwoDigits(month);
        if (!monthCache.containsKey(key)) {
            if (dataLoader == null) {
                dataLoader = new EventDataLoader();
            }
            final ArrayList<CalendarEventBean> list = dataLoader.buildMonthInfoDetailed(getApplicationContext(),
                    year, month, false, true);
            monthCache.put(key, list);

            ensurePreloadExecutor();
            final MonthLoadTask task = new MonthLoadTask(true);
            preloadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    task.execute(list);
                    padMonthDays(year, month, list, true);
                }
            });
        }
    }

    /**
     * Returns the live table, so changes made by callers affect every loader in this class.
     */
    public Hashtable<String, ArrayList<CalendarEventBean>> getMonthCache() {
        return monthCache;
    }

    /**
     * 加载月份数据
     *
     * @param year         int
     * @param month        int
     * @param listener     ApplicationManager.ListLoadListener
     * @param mainHandler  需要取回数据的线程的Handler，要更新UI必须在这里面处理
     * @param isNeedCalHid boolean
     */
    public void loadMonthData(final int year, final int month, final ListLoadListener listener,
                              final Handler mainHandler, final boolean isNeedCalHid) {
        // A cached, non-empty month is padded and handed to the listener at once on the calling
        // thread, with isFromCache true. Otherwise the build runs on the preload worker and the
        // listener gets the result through mainHandler; with a null mainHandler nothing is
        // delivered. The padded list holds the same bean objects as the cached one, so details the
        // task adds later also appear in the delivered list.
        final String key = year + CalendarUtils.formatTwoDigits(month);
        if (monthCache.containsKey(key)) {
            ArrayList<CalendarEventBean> list = monthCache.get(key);
            if (list != null && list.size() > 0) {
                if (listener != null) {
                    listener.onListLoaded(padMonthDays(year, month, list, isNeedCalHid), true);
                }
                return;
            }
        }

        if (dataLoader == null) {
            dataLoader = new EventDataLoader();
        }
        ensurePreloadExecutor();
        final MonthLoadTask task = new MonthLoadTask(isNeedCalHid);
        preloadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<CalendarEventBean> list = dataLoader.buildMonthInfoDetailed(getApplicationContext(), year,
                        month, false, true);
                monthCache.put(key, list);
                // Padding is done before the task starts, and getMonthDays may load and enqueue
                // the neighbouring months first.
                final ArrayList<CalendarEventBean> finalList = padMonthDays(year, month, list, isNeedCalHid);
                task.execute(list);
                if (mainHandler != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onListLoaded(finalList, false);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Fills the grid to whole weeks with days from the neighbouring months. Setting 34 equal to 0
     * starts weeks on Sunday; any other value starts them on Monday. Example: a 30-day month whose
     * 1st is a Wednesday (DAY_OF_WEEK 4) gets 3 leading days with Sunday start (4 - 1) or 2 with
     * Monday start (4 - 2); with 3 leading days the size is 33, 33 % 7 = 5, so 2 days of the next
     * month are added.
     */
    private ArrayList<CalendarEventBean> padMonthDays(int year, int month, ArrayList<CalendarEventBean> list,
                                                      boolean isNeedCalHid) {
        // 用前后月份的日期补齐整周
        int sun_sta = AppSettings.getInstance(getApplicationContext()).getSettingThirtyFour();
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, 1);
        int fdays = c.get(Calendar.DAY_OF_WEEK);
        ArrayList<CalendarEventBean> ml = new ArrayList<CalendarEventBean>();
        int startOff;
        if (sun_sta == 0) {
            startOff = fdays - 1;
        } else {
            // With Monday start, a month beginning on Sunday (DAY_OF_WEEK 1) needs a full six
            // leading days.
            if (fdays == 1) {
                startOff = 6;
            } else {
                startOff = fdays - 2;
            }
        }
        if (startOff > 0) {
            c.add(Calendar.MONTH, -1);
            int year_this = c.get(Calendar.YEAR);
            int month_this = c.get(Calendar.MONTH) + 1;
            ArrayList<CalendarEventBean> tmpl = getMonthDays(year_this, month_this, isNeedCalHid);
            if (tmpl != null && tmpl.size() > 0) {
                int ct = tmpl.size();
                for (int kc = 0; kc < startOff; kc++) {
                    // Counts back from the end of the previous month: with startOff 3 and a 31-day
                    // month the positions are 28, 29, 30, so the last three days come in order.
                    int pos = ct - (startOff - kc);
                    if (pos >= 0 && pos < ct) {
                        ml.add(tmpl.get(pos));
                    }
                }
            }
        }
        ml.addAll(list);
        // A size that is already a multiple of 7 gives 7 here, which the range check below skips,
        // so no trailing days are added.
        int endOff = 7 - (ml.size() % 7);
        if (endOff > 0 && endOff < 7) {
            // Resets to the 1st of the shown month before stepping forward, since the calendar may
            // still point at the previous month.
            c.set(year, month - 1, 1);
            c.add(Calendar.MONTH, 1);
            int year_this = c.get(Calendar.YEAR);
            int month_this = c.get(Calendar.MONTH) + 1;
            ArrayList<CalendarEventBean> tmpl = getMonthDays(year_this, month_this, isNeedCalHid);
            for (int kc = 0; kc < endOff; kc++) {
                ml.add(tmpl.get(kc));
            }
        }
        return ml;
    }

    /**
     * 获取某一月份数据
     *
     * @param year         int
     * @param month        int
     * @param isNeedCalHid boolean
     * @return ArrayList<CalendarEventBean>
     */
    private ArrayList<CalendarEventBean> getMonthDays(int year, int month, boolean isNeedCalHid) {
        // Unlike loadMonthData, this builds the month on the calling thread when it is not cached.
        // It caches the list and starts its enrichment task, then returns the list before that
        // task has finished, so details added by the task may come later.
        String key = year + CalendarUtils.formatTwoDigits(month);
        if (monthCache.containsKey(key)) {
            ArrayList<CalendarEventBean> list = monthCache.get(key);
            if (list != null && list.size() > 0) {
                return list;
            }
        }
        if (dataLoader == null) {
            dataLoader = new EventDataLoader();
        }
        ensurePreloadExecutor();
        ArrayList<CalendarEventBean> list = dataLoader.buildMonthInfoDetailed(getApplicationContext(), year, month,
                false, true);
        monthCache.put(key, list);
        final ArrayList<CalendarEventBean> finalList = list;
        MonthLoadTask task = new MonthLoadTask(isNeedCalHid);
        task.execute(finalList);
        return list;
    }

    /**
     * 加载一周的数据
     *
     * @param year         int
     * @param month        int
     * @param day          int
     * @param listener     ApplicationManager.ListLoadListener
     * @param mainHandler  需要取回数据的线程的Handler，要更新UI必须在这里面处理
     * @param isNeedCalHid boolean
     * @param auth         boolean 为false时从星期一开始
     */
    public void loadWeekData(final int year, final int month, final int day, final ListLoadListener listener,
                             final Handler mainHandler, final boolean isNeedCalHid, final boolean auth) {
        // The whole week is assembled on the preload worker and always delivered through
        // mainHandler, which must not be null. When auth is false, sun_sta stays 1 and the week
        // starts on Monday whatever the setting says. The two tasks are created up front, one for
        // each month the week may touch, and each runs only if its month had to be built.
        ensurePreloadExecutor();
        final MonthLoadTask task = new MonthLoadTask(isNeedCalHid);
        final MonthLoadTask taskn = new MonthLoadTask(isNeedCalHid);
        preloadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<CalendarEventBean> list = new ArrayList<CalendarEventBean>();
                Calendar c = Calendar.getInstance();
                c.set(year, month - 1, day);
                // Moves back to the week's first day. Example: a Thursday (DAY_OF_WEEK 5) goes
                // back 4 days to Sunday with Sunday start, or back 3 days to Monday with Monday
                // start; a Sunday with Monday start goes back 6.
                int day_of_week = c.get(Calendar.DAY_OF_WEEK);
                int sun_sta = 1;
                if (auth)
                    sun_sta = AppSettings.getInstance(getApplicationContext()).getSettingThirtyFour();
                if (sun_sta == 0) {
                    c.add(Calendar.DATE, -day_of_week + 1);// 减去前几天
                } else {
                    if (day_of_week == 1) {
                        c.add(Calendar.DATE, -6);
                    } else {
                        c.add(Calendar.DATE, -day_of_week + 2);// 减去前几天
                    }
                }
                // The start date may lie in the previous month, so the month to load comes from
                // the moved calendar, not from the arguments.
                ArrayList<CalendarEventBean> ml = null;
                int cyear = c.get(Calendar.YEAR);
                int cmonth = c.get(Calendar.MONTH) + 1;
                int cday = c.get(Calendar.DATE);
                String charge = cyear + CalendarUtils.formatTwoDigits(cmonth);
                if (monthCache.containsKey(charge)) {
                    ml = monthCache.get(charge);
                } else {
                    if (dataLoader == null) {
                        dataLoader = new EventDataLoader();
                    }
                    ml = dataLoader.buildMonthInfoDetailed(getApplicationContext(), cyear, cmonth, false, true);
                    monthCache.put(charge, ml);
                    task.execute(ml);
                }
                if (ml != null) {
                    int ct = 0;
                    // Takes up to seven days from the start day on; this relies on the month list
                    // being in day order and holding only that month.
                    for (CalendarEventBean bean : ml) {
                        if (bean.day >= cday && ct < 7) {
                            list.add(bean);
                            ct++;
                            if (ct >= 7) {
                                break;
                            }
                        }
                    }
                }

                // A week that crosses a month end is finished from the 1st of the following month.
                if (list.size() < 7) {
                    c.add(Calendar.MONTH, 1);
                    c.set(Calendar.DATE, 1);
                    cyear = c.get(Calendar.YEAR);
                    cmonth = c.get(Calendar.MONTH) + 1;
                    cday = c.get(Calendar.DATE);
                    charge = cyear + CalendarUtils.formatTwoDigits(cmonth);
                    if (monthCache.containsKey(charge)) {
                        ml = monthCache.get(charge);
                    } else {
                        if (dataLoader == null) {
                            dataLoader = new EventDataLoader();
                        }
                        ml = dataLoader.buildMonthInfoDetailed(getApplicationContext(), cyear, cmonth, false, true);
                        monthCache.put(charge, ml);
                        taskn.execute(ml);
                    }
                    int ct = list.size();
                    if (ml != null) {
                        for (CalendarEventBean bean : ml) {
                            if (bean.day >= cday && ct < 7) {
                                list.add(bean);
                                ct++;
                                if (ct >= 7) {
                                    break;
                                }
                            }
                        }
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onListLoaded(list, false);
                        }
                    }
                });
            }
        });
    }

    /**
     * 异步加载星期数据
     */
    public static void loadWeekDataAsync(final Context context, final int year, final int month, final int day,
                                         final ListLoadListener listener, final Handler mainHandler) {
        // A static version of loadWeekData that does not use or fill monthCache. Each call starts
        // a new thread and a fresh EventDataLoader, always follows the week-start setting, and
        // passes true as the third build argument where the cached loaders pass false. mainHandler
        // is used without a null check, so callers must supply one.
        final EventDataLoader edl = new EventDataLoader();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<CalendarEventBean> list = new ArrayList<CalendarEventBean>();
                Calendar c = Calendar.getInstance();
                c.set(year, month - 1, day);
                int day_of_week = c.get(Calendar.DAY_OF_WEEK);
                int sun_sta = AppSettings.getInstance(context).getSettingThirtyFour();
                if (sun_sta == 0) {
                    c.add(Calendar.DATE, -day_of_week + 1);// 减去前几天
                } else {
                    if (day_of_week == 1) {
                        c.add(Calendar.DATE, -6);
                    } else {
                        c.add(Calendar.DATE, -day_of_week + 2);// 减去前几天
                    }
                }
                ArrayList<CalendarEventBean> ml = null;
                int cyear = c.get(Calendar.YEAR);
                int cmonth = c.get(Calendar.MONTH) + 1;
                int cday = c.get(Calendar.DATE);
                ml = edl.buildMonthInfoDetailed(context, cyear, cmonth, true, true);
                if (ml != null) {
                    int ct = 0;
                    for (CalendarEventBean bean : ml) {
                        if (bean.day >= cday && ct < 7) {
                            list.add(bean);
                            ct++;
                            if (ct >= 7) {
                                break;
                            }
                        }
                    }
                }

                if (list.size() < 7) {
                    c.add(Calendar.MONTH, 1);
                    c.set(Calendar.DATE, 1);
                    cyear = c.get(Calendar.YEAR);
                    cmonth = c.get(Calendar.MONTH) + 1;
                    cday = c.get(Calendar.DATE);
                    ml = edl.buildMonthInfoDetailed(context, cyear, cmonth, true, true);
                    int ct = list.size();
                    if (ml != null) {
                        for (CalendarEventBean bean : ml) {
                            if (bean.day >= cday && ct < 7) {
                                list.add(bean);
                                ct++;
                                if (ct >= 7) {
                                    break;
                                }
                            }
                        }
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onListLoaded(list, false);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 加载某一天的数据
     *
     * @param year         int
     * @param month        int
     * @param day          int
     * @param isNeedCalHid boolean
     * @param listener     DayLoadListener
     * @param mainHandler  Handler
     */
    public void loadDayData(int year, int month, int day, boolean isNeedCalHid, final DayLoadListener listener,
                            final Handler mainHandler) {
        // Same as loadDayDataInternal with isDelayLoad false, so a cached month is used when
        // present.
        loadDayDataInternal(year, month, day, isNeedCalHid, false, listener, mainHandler);
    }

    /**
     * 加载某一天的数据
     *
     * @param year         int
     * @param month        int
     * @param day          int
     * @param isNeedCalHid boolean
     * @param isDelayLoad  boolean 为true时不使用缓存
     * @param listener     DayLoadListener
     * @param mainHandler  Handler
     */
    public void loadDayDataInternal(final int year, final int month, final int day, final boolean isNeedCalHid,
                                    boolean isDelayLoad, final DayLoadListener listener, final Handler mainHandler) {
        // With a cached month and isDelayLoad false, the day comes back at once with isFromCache
        // true, taken at index day - 1, so day must lie within that month's list. Otherwise the
        // month is built again on the preload worker, cached and enriched, and the day is posted
        // to mainHandler with isFromCache false; with no handler, or an empty list, no callback
        // happens.
        final String key = year + CalendarUtils.formatTwoDigits(month);
        if (!isDelayLoad && monthCache.containsKey(key)) {
            ArrayList<CalendarEventBean> list = monthCache.get(key);
            if (listener != null) {
                listener.onDayLoaded(list.get(day - 1), true);
            }
        } else {
            if (dataLoader == null) {
                dataLoader = new EventDataLoader();
            }
            ensurePreloadExecutor();
            preloadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<CalendarEventBean> list = dataLoader.buildMonthInfoDetailed(getApplicationContext(),
                            year, month, false, true);
                    monthCache.put(key, list);
                    MonthLoadTask task = new MonthLoadTask(isNeedCalHid);
                    task.execute(list);
                    if (mainHandler != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null && list.size() > 0) {
                                    CalendarEventBean bean = list.get(day - 1);
                                    listener.onDayLoaded(bean, false);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 添加系统日历事件的显示
     *
     * @param list       ArrayList<SystemCalendarEvent>
     * @param templ_list ArrayList<CalendarEventBean>
     */
    private void applySystemEvents(ArrayList<SystemCalendarEvent> list, ArrayList<CalendarEventBean> templ_list) {
        // Adds each system calendar event to the beans of the days it covers. The month is taken
        // from the first bean, so the list must be an unpadded month whose index day - 1 is that
        // day. An empty or null event list leaves the beans as they are.
        if (list == null || list.size() == 0) {
            return;
        }
        int c_year = templ_list.get(0).year;
        int c_month = templ_list.get(0).month;
        Time time = new Time();
        // Raw zone offset in whole hours: UTC+8 gives 28,800,000 ms / 60 / 1000 / 60 = 8. Adding
        // these hours to midnight on the 1st before toMillis gives the Julian day number of the
        // month's first day.
        int zoneOff = TimeZone.getDefault().getRawOffset() / 60 / 1000 / 60;
        time.set(0, 0, 0, 1, c_month - 1, c_year);
        time.hour += zoneOff;
        int jd_month = Time.getJulianDay(time.toMillis(true), time.gmtoff);
        Calendar c = Calendar.getInstance();
        for (SystemCalendarEvent se : list) {
            c.clear();
            c.setTimeInMillis(se.startMillis);
            int a_year = c.get(Calendar.YEAR);
            int a_month = c.get(Calendar.MONTH) + 1;
            int a_day = c.get(Calendar.DAY_OF_MONTH);
            c.clear();
            c.setTimeInMillis(se.endMillis);
            int b_year = c.get(Calendar.YEAR);
            int b_month = c.get(Calendar.MONTH) + 1;
            int b_day = c.get(Calendar.DAY_OF_MONTH);
            // Events whose start and end fall on different dates are spread over each covered day;
            // single-day events take the else branch.
            if (a_day != b_day || a_month != b_month || a_year != b_year) {
                // a and b are day offsets from the month's 1st; start is clamped to 0 so days
                // before the month are skipped. Example: an event from three days before the 1st
                // until the 2nd has a = -3 and b = 1, so k runs 0 and 1 and the dates are the
                // start day plus 3 and plus 4 days, the 1st and the 2nd.
                int a = se.startJulianDay - jd_month;
                int b = se.endJulianDay - jd_month;
                int start = a;
                if (start < 0) {
                    start = 0;
                }
                for (int k = start; k <= b; k++) {
                    c.set(a_year, a_month - 1, a_day);
                    c.set(Calendar.DAY_OF_MONTH, a_day + k - a);
                    int t_year = c.get(Calendar.YEAR);
                    int t_month = c.get(Calendar.MONTH) + 1;
                    int t_day = c.get(Calendar.DAY_OF_MONTH);
                    int pos = t_day - 1;
                    // Dates past the end of the list are skipped, and the year and month check
                    // drops days that roll over into the next month.
                    if (pos < templ_list.size()) {
                        EcalendarTableDataRecordBean table = CalendarUtils.toRecordBean(se, t_year, t_month, t_day,
                                getApplicationContext());
                        CalendarEventBean bean = templ_list.get(pos);
                        if (bean.year == t_year && bean.month == t_month) {
                            bean.count++;
                            bean.addOccurrence(table);
                        }
                    }
                }
            } else {
                EcalendarTableDataRecordBean table = CalendarUtils.toRecordBean(se, a_year, a_month, a_day,
                        getApplicationContext());
                // Turns the day into a list index; when it runs past the list, break ends the
                // loop, so the remaining events in the list are not applied.
                a_day--;
                if (a_day >= templ_list.size()) {
                    break;
                }
                CalendarEventBean bean = templ_list.get(a_day);
                bean.count++;
                bean.addOccurrence(table);
            }
        }
    }

    /**
     * 加载某个月前后两个月的数据
     *
     * @param year         int
     * @param month        int
     * @param day          int
     * @param isNeedCalHid boolean
     * @param isDelayLoad  boolean
     */
    public void loadMonthWithNeighbors(int year, int month, int day, boolean isNeedCalHid, boolean isDelayLoad) {
        // Rebuilds the month and the neighbours its week grid needs, then leaves only those in the
        // cache. The previous month is skipped when the 1st falls on the first day of the week
        // (Sunday with setting 0, Monday with setting 1). After adding 2 months c1 is on the next
        // month's 1st; when that is a week's first day the current month ends on a full week, so
        // the next month is skipped too. isDelayLoad is what reaches getMonthDays and the tasks as
        // their isNeedCalHid flag.
        String key = year + CalendarUtils.formatTwoDigits(month);
        ArrayList<CalendarEventBean> templ_list = getMonthDays(year, month, isDelayLoad);
        int sun_sta = AppSettings.getInstance(getApplicationContext()).getSettingThirtyFour();// 0星期天，1星期一
        Calendar c1 = Calendar.getInstance();
        c1.set(year, month - 1, 1);
        int fdays = c1.get(Calendar.DAY_OF_WEEK);
        c1.add(Calendar.MONTH, -1);
        int pr_year = c1.get(Calendar.YEAR);
        int pr_month = c1.get(Calendar.MONTH) + 1;
        String prkey = pr_year + CalendarUtils.formatTwoDigits(pr_month);
        c1.add(Calendar.MONTH, 2);
        int nt_year = c1.get(Calendar.YEAR);
        int nt_month = c1.get(Calendar.MONTH) + 1;
        String ntkey = nt_year + CalendarUtils.formatTwoDigits(nt_month);
        int last_day = c1.get(Calendar.DAY_OF_WEEK);
        ArrayList<CalendarEventBean> month_pr = null;
        ArrayList<CalendarEventBean> month_nt = null;

        if ((fdays != 1 || sun_sta != 0) && (fdays != 2 || sun_sta != 1)) {
            month_pr = getMonthDays(pr_year, pr_month, isDelayLoad);
        }
        if ((last_day != 1 || sun_sta != 0) && (last_day != 2 || sun_sta != 1)) {
            month_nt = getMonthDays(nt_year, nt_month, isDelayLoad);
        }
        // Festivals for the chosen region are written into every loaded bean before the lists are
        // cached again.
        if (isNeedCalHid) {
            String whereFes = AppPreferences.getInstance(appContext).getWhereFes();
            for (CalendarEventBean bean : templ_list) {
                bean.festivals = HolidayManager.getFestivals(appContext, bean.year, bean.month, bean.day, whereFes);
            }
            if (month_nt != null) {
                for (CalendarEventBean bean : month_nt) {
                    bean.festivals = HolidayManager.getFestivals(appContext, bean.year, bean.month, bean.day,
                            whereFes);
                }
            }
            if (month_pr != null) {
                for (CalendarEventBean bean : month_pr) {
                    bean.festivals = HolidayManager.getFestivals(appContext, bean.year, bean.month, bean.day,
                            whereFes);
                }
            }
        }

        // 把新加载的放到缓存
        monthCache.clear();
        monthCache.put(key, templ_list);
        MonthLoadTask task = new MonthLoadTask(isDelayLoad);
        task.execute(templ_list);
        if (month_nt != null) {
            monthCache.put(ntkey, month_nt);
            task = new MonthLoadTask(isDelayLoad);
            task.execute(month_nt);
        }
        if (month_pr != null) {
            monthCache.put(prkey, month_pr);
            task = new MonthLoadTask(isDelayLoad);
            task.execute(month_pr);
        }
    }

    /**
     * 天气显示
     *
     * @param templ_list ArrayList<CalendarEventBean>
     */
    private int applyWeatherIcons(ArrayList<CalendarEventBean> templ_list) {
        // Writes weather icons and summaries into a month list from the stored forecast and
        // returns how far it got in forecast15. The month is read from the bean at index 10, which
        // in an unpadded month is the 11th. For the current month it starts at today: today uses
        // the live weather when its text is present, otherwise the forecast's day or night values
        // depending on isDaytime, and later days use the forecast's daytime values. For the
        // following month it starts at the 1st.
        if (weatherInfo == null || templ_list == null || templ_list.size() <= 0) {
            return 0;
        }
        int i = 0;
        int j = 0;
        CalendarEventBean bean = templ_list.get(10);
        Calendar c = Calendar.getInstance();
        int syear = c.get(Calendar.YEAR);
        int smonth = c.get(Calendar.MONTH) + 1;
        int sday = c.get(Calendar.DAY_OF_MONTH);
        boolean daytime = false;
        if (bean.month == smonth && bean.year == syear) {// 处理当前月的天气
            for (CalendarEventBean tcd : templ_list) {
                if (tcd.day != sday) {
                    i++;
                    continue;
                }
                break;
            }
            // Forecast entries are matched by a year, two-digit month and two-digit day date
            // string; if none matches, j ends equal to the forecast size and no icon is written.
            String skey = syear + CalendarUtils.formatTwoDigits(smonth) + CalendarUtils.formatTwoDigits(sday);
            for (WeatherDay wd : weatherInfo.forecast15) {
                if (!wd.date.equals(skey)) {
                    j++;
                } else {
                    break;
                }
            }
            if (j < weatherInfo.forecast15.size()) {
                daytime = CalendarUtils.isDaytime(weatherInfo.forecast15.get(j));
            }
            for (int k = i; k < templ_list.size(); k++) {
                if (j < this.weatherInfo.forecast15.size()) {
                    if (templ_list.get(k).day == sday) {
                        if (!StringUtils.isEmptyOrNull(this.weatherInfo.weather)) {
                            if (daytime) {
                                int rs_res = IconResources.getWeatherIconIndex(this.weatherInfo.weatherType,
                                        this.weatherInfo.weather, true);
                                templ_list.get(k).weatherIconRes = IconResources.weatherIcons[rs_res];
                                templ_list.get(k).weatherIconIndex = rs_res;
                            } else {
                                int rs_res = IconResources.getWeatherIconIndex(this.weatherInfo.weatherType,
                                        this.weatherInfo.weather, false);
                                templ_list.get(k).weatherIconRes = IconResources.weatherIcons[rs_res];
                                templ_list.get(k).weatherIconIndex = rs_res;
                            }
                        } else {
                            if (daytime) {
                                int rs_res = IconResources.getWeatherIconIndex(
                                        this.weatherInfo.forecast15.get(j).dayType,
                                        this.weatherInfo.forecast15.get(j).dayWeather, true);
                                templ_list.get(k).weatherIconRes = IconResources.weatherIcons[rs_res];
                                templ_list.get(k).weatherIconIndex = rs_res;
                            } else {
                                int rs_res = IconResources.getWeatherIconIndex(
                                        this.weatherInfo.forecast15.get(j).nightType,
                                        this.weatherInfo.forecast15.get(j).nightWeather, false);
                                templ_list.get(k).weatherIconRes = IconResources.weatherIcons[rs_res];
                                templ_list.get(k).weatherIconIndex = rs_res;
                            }
                        }
                    } else {
                        int rs_res = IconResources.getWeatherIconIndex(this.weatherInfo.forecast15.get(j).dayType,
                                this.weatherInfo.forecast15.get(j).dayWeather, true);
                        templ_list.get(k).weatherIconRes = IconResources.weatherIcons[rs_res];
                        templ_list.get(k).weatherIconIndex = rs_res;
                    }
                    String tkey = templ_list.get(k).year + CalendarUtils.formatTwoDigits(templ_list.get(k).month) +
                            CalendarUtils.formatTwoDigits(templ_list.get(k).day);
                    templ_list.get(k).weatherSummary = IconResources.getWeatherSummary(this.weatherInfo, tkey);
                    // j moves one forecast entry per list day, so the icons assume the forecast
                    // has one entry per consecutive day from the matched one.
                    j++;
                } else {
                    break;
                }
            }
        } else if ((bean.month - smonth == 1) || (bean.month - smonth == -11)) {
            // 处理未来月份的天气(1号)
            for (CalendarEventBean tcd : templ_list) {
                if (tcd.day != 1) {
                    i++;
                } else {
                    break;
                }
            }
            String skey = bean.year + CalendarUtils.formatTwoDigits(bean.month) + "01";
            for (WeatherDay wd : weatherInfo.forecast15) {
                if (!wd.date.equals(skey)) {
                    j++;
                } else {
                    break;
                }
            }

            for (int k = i; k < templ_list.size(); k++) {
                if (j < weatherInfo.forecast15.size()) {
                    int rs_res = IconResources.getWeatherIconIndex(weatherInfo.forecast15.get(j).dayType,
                            weatherInfo.forecast15.get(j).dayWeather, true);
                    templ_list.get(k).weatherIconRes = IconResources.weatherIcons[rs_res];
                    templ_list.get(k).weatherIconIndex = rs_res;
                    String tkey = templ_list.get(k).year + CalendarUtils.formatTwoDigits(templ_list.get(k).month) +
                            CalendarUtils.formatTwoDigits(templ_list.get(k).day);
                    templ_list.get(k).weatherSummary = IconResources.getWeatherSummary(weatherInfo, tkey);
                    j++;
                } else {
                    break;
                }
            }

        }
        // The forecast index after the last day filled. Example: with the forecast starting today,
        // the 25th of a 30-day month fills days 25 to 30 and returns 6; onWeatherLoaded moves on
        // to the next month only while this is below the forecast size.
        return j;
    }


    /**
     * Sets monthIndex from the almanac's best value parsed by AlmanacUtils, or to -1 when the day
     * has no entry or an empty value, so days from an earlier load never keep an old rating.
     * Nothing changes while the map or the list is empty.
     */
    private void applyAlmanacBest(ArrayList<CalendarEventBean> cList) {
        if (almanacMap == null || almanacMap.isEmpty() || cList == null || cList.isEmpty()) {
            return;
        }
        for (CalendarEventBean bean : cList) {
            String key = bean.year + CalendarUtils.formatTwoDigits(bean.month) + CalendarUtils.formatTwoDigits(bean.day);
            AlmanacListBean.AlmanacBean almanac = almanacMap.get(key);
            if (almanac != null && !StringUtils.isEmptyOrNull(almanac.best)) {
                bean.monthIndex = AlmanacUtils.parseBest(almanac.best);
            } else {
                bean.monthIndex = -1;
            }
        }
    }

    /**
     * 节日显示
     *
     * @param templ_list ArrayList<CalendarEventBean>
     */
    private void applyFestivals(ArrayList<CalendarEventBean> templ_list) {
        // The almanac day, looked up by lunar month and day, gives a lunar festival or solar term
        // only where it has one; the solar term EventDataLoader set stays otherwise.
        if (templ_list == null || templ_list.isEmpty()) {
            return;
        }
        // Looked up once; each bean then queries by its lunar month and day.
        AlmanacDatabase db = AlmanacDatabase.getInstance(appContext);
        AlmanacDay day;
        for (CalendarEventBean bean : templ_list) {
            day = db.getAlmanacDay(bean.lunarMonth, bean.lunarDay, appContext);
            if (!TextUtils.isEmpty(day.lunarFestival)) {
                bean.lunarFestival = day.lunarFestival;
            }
            if (!TextUtils.isEmpty(day.jieQi)) {
                bean.solarTerm = day.jieQi;
            }
        }
    }

    /**
     * 黄历数据加载完成的显示
     */
    public void onAlmanacLoaded(AlmanacListBean almanacListBean, boolean isDelayLoad) {
        // Merges the received days into almanacMap; a repeated date replaces the older entry and
        // nothing is ever removed. Only the current and next month are updated, and only if they
        // are cached. Listeners hear of them with isWeatherReload true only when isDelayLoad is
        // set.
        if (almanacListBean == null) {
            return;
        }
        if (almanacListBean.data == null || almanacListBean.data.isEmpty()) {
            return;
        }
        if (almanacMap == null) {
            almanacMap = new HashMap<>();
        }
        for (AlmanacListBean.AlmanacBean bean : almanacListBean.data) {
            if (!StringUtils.isEmptyOrNull(bean.date)) {
                almanacMap.put(bean.date, bean);
            }
        }
        try {
            Calendar c = Calendar.getInstance();
            final int syear = c.get(Calendar.YEAR);
            final int smonth = c.get(Calendar.MONTH) + 1;
            String key = syear + CalendarUtils.formatTwoDigits(smonth);
            if (monthCache.containsKey(key)) {
                applyAlmanacBest(monthCache.get(key));
                if (isDelayLoad) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            int siz = monthListeners.size();
                            for (int i = 0; i < siz; i++) {
                                monthListeners.get(i).onMonthChanged(true, syear, smonth);
                            }
                        }
                    });
                }
            }
            // Setting the date to 1 after adding a month names the next month by its first day;
            // the bean lists themselves are what get updated.
            c.add(Calendar.MONTH, 1);
            c.set(Calendar.DATE, 1);
            final int syear2 = c.get(Calendar.YEAR);
            final int smonth2 = c.get(Calendar.MONTH) + 1;
            String key2 = syear2 + CalendarUtils.formatTwoDigits(smonth2);
            if (monthCache.containsKey(key2)) {
                applyAlmanacBest(monthCache.get(key2));
                if (isDelayLoad) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            int siz = monthListeners.size();
                            for (int i = 0; i < siz; i++) {
                                monthListeners.get(i).onMonthChanged(true, syear2, smonth2);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * 天气数据加载完成的显示
     */
    public void onWeatherLoaded(WeatherInfo forecastWeather, boolean isDelayLoad) {
        // Replaces the stored forecast, even with null, and passes its push topics to the settings
        // when present. The current month gets icons first; its return value decides whether the
        // next month gets any. When the current month is not cached, leftChange stays -1, so the
        // next month is tried whenever a forecast exists.
        CalendarUtils.log("=====================天气");
        this.weatherInfo = forecastWeather;
        if (weatherInfo != null) {
            //通过天气接口返回的推送tag
            AppSettings.getInstance(appContext).updatePushTopics(weatherInfo.pushTopics);
        }
        Calendar c = Calendar.getInstance();
        final int syear = c.get(Calendar.YEAR);
        final int smonth = c.get(Calendar.MONTH) + 1;
        int sday = c.get(Calendar.DAY_OF_MONTH);
        // 处理当前月份的天气
        String key = syear + CalendarUtils.formatTwoDigits(smonth);
        int leftChange = -1;
        if (monthCache.containsKey(key)) {
            leftChange = applyWeatherIcons(monthCache.get(key));
            if (isDelayLoad) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        int siz = monthListeners.size();
                        for (int i = 0; i < siz; i++) {
                            monthListeners.get(i).onMonthChanged(true, syear, smonth);
                        }
                    }
                });
            }
        }
        // Reaching the end of forecast15 within the current month means there is no weather left
        // for next month.
        if (this.weatherInfo != null && leftChange < this.weatherInfo.forecast15.size()) {
            c.add(Calendar.MONTH, 1);
            c.set(Calendar.DATE, 1);
            final int syear2 = c.get(Calendar.YEAR);
            final int smonth2 = c.get(Calendar.MONTH) + 1;
            int sday2 = c.get(Calendar.DAY_OF_MONTH);
            // 处理未来月份的天气(1号)
            String key2 = syear2 + CalendarUtils.formatTwoDigits(smonth2);
            if (monthCache.containsKey(key2)) {
                applyWeatherIcons(monthCache.get(key2));
                if (isDelayLoad) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            int siz = monthListeners.size();
                            for (int i = 0; i < siz; i++) {
                                monthListeners.get(i).onMonthChanged(true, syear2, smonth2);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 获取天气数据
     *
     * @return 全局获取的天气的数据
     */
    public WeatherInfo getWeatherInfo() {
        return weatherInfo;
    }

    public Map<String, AlmanacListBean.AlmanacBean> getAlmanacMap() {
        return almanacMap;
    }

    /**
     * Finishes activities from the top down, then empties the activity list, month cache and date
     * events and releases the system calendar loader. It also resets the language cache, stops
     * both thread pools and releases the other managers and helpers. The pools come back on the
     * next ensure* call, so the loaders keep working after a reset.
     */
    public void resetAppState() {
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            activity.finish();
        }
        activityStack.clear();
        monthCache.clear();
        dateEvents.clear();
        if (calendarLoader != null) {
            calendarLoader.release();
            calendarLoader = null;
        }
        ready = true;
        languageType = -1;
        shutdownExecutors();
        SettingsDbManager.releaseInstance();
        ReminderManager.release();
        AdManager.release();
        currentAccount = null;
        resetPending = false;
        cachePending = false;
        LocationHelper.reset();
        ShareHelper.clear();
        AppStateHolder.reset();
    }

    /**
     * shutdown refuses new work but lets tasks already queued finish; the fields become null so
     * the ensure* methods build fresh pools.
     */
    private void shutdownExecutors() {
        if (preloadExecutor != null) {
            preloadExecutor.shutdown();
            preloadExecutor = null;
        }
        if (cachedExecutor != null) {
            cachedExecutor.shutdown();
            cachedExecutor = null;
        }
    }

    /**
     * 记录某一天的事件
     *
     * @param year     int
     * @param month    int
     * @param day      int
     * @param instance String
     */
    public static void addDateEvent(int year, int month, int day, String instance) {
        // The key is year plus two-digit month and day. Each day keeps a list of instance strings
        // without duplicates; the first event on a day creates that list.
        String keyDate = year + CalendarUtils.formatTwoDigits(month) + CalendarUtils.formatTwoDigits(day);
        if (dateEvents.containsKey(keyDate)) {
            ArrayList<String> templ = dateEvents.get(keyDate);
            if (!templ.contains(instance)) {
                templ.add(instance);
            }
        } else {
            ArrayList<String> templ = new ArrayList<String>();
            templ.add(instance);
            dateEvents.put(keyDate, templ);
        }
    }

    /**
     * 子线程向主线程发送消息的Handler
     *
     * @return main thread的handler
     */
    public Handler getMessageHandler() {
        // Other threads post the MSO_MESSAGE_* codes through this; see eventHandler for what each
        // does.
        return eventHandler;
    }

    /**
     * 加载月份附加数据，包括系统日历事件
     */
    public class MonthLoadTask extends AsyncTask<ArrayList<CalendarEventBean>, Integer, Void> {
        /**
         * The month list this task enriches; it is shared with monthCache, so the changes show up
         * in every list that holds the same beans.
         */
        private ArrayList<CalendarEventBean> monthDays = null;
        int year = 0;
        int month = 0;
        private boolean isNeedCalHid = false;

        public MonthLoadTask(boolean isNeedCalHid) {
            this.isNeedCalHid = isNeedCalHid;
        }

        /**
         * Runs under the application's lock, so month enrichments run one at a time on the shared
         * loaders. The order is: refresh the data, then weather, almanac rating, festivals, and
         * system events when that setting is on. The month is read from the 7th entry. With no
         * system calendar loader yet and no open activity, it returns before adding system events,
         * but year and month are already set for the listeners.
         */
        @Override
        protected Void doInBackground(ArrayList<CalendarEventBean>... params) {
            synchronized (ApplicationManager.this) {
                monthDays = params[0];
                if (dataLoader == null) {
                    dataLoader = new EventDataLoader();
                }
                try {
                    dataLoader.refreshMonthData(getApplicationContext(), monthDays, isNeedCalHid);
                    applyWeatherIcons(monthDays);
                    applyAlmanacBest(monthDays);
                    applyFestivals(monthDays);
                    year = monthDays.get(6).year;
                    month = monthDays.get(6).month;
                    // The system calendar loader is created once from the oldest activity's
                    // application context and kept until resetAppState releases it.
                    if (calendarLoader == null) {
                        if (activityStack.size() <= 0) {
                            return null;
                        }
                        calendarLoader = SystemCalendarManager.getInstance(
                                activityStack.get(0).getApplicationContext());
                    }
                    if (AppPreferences.getInstance(getApplicationContext()).isShowSystemCalendar()) {
                        ArrayList<SystemCalendarEvent> sys_list = calendarLoader.getMonthEvents(year, month);
                        applySystemEvents(sys_list, monthDays);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            return null;
        }

        /**
         * Runs on the main thread and tells every registered listener the month changed, with
         * isWeatherReload false; if the background step failed before setting them, year and month
         * stay 0.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            int siz = monthListeners.size();
            for (int i = 0; i < siz; i++) {
                monthListeners.get(i).onMonthChanged(false, year, month);
            }
        }
    }

    /**
     * isFromCache is true only on the path that answers at once from monthCache.
     */
    public static interface DayLoadListener {
        void onDayLoaded(CalendarEventBean bean, boolean isFromCache);
    }

    /**
     * isFromCache is true when the month was cached and the list is delivered on the calling
     * thread; false when it comes through the handler after a build.
     */
    public static interface ListLoadListener {
        void onListLoaded(ArrayList<CalendarEventBean> list, boolean isFromCache);
    }

    /**
     * isWeatherReload is true when called after weather or almanac data arrived, false after a
     * MonthLoadTask.
     */
    public static interface MonthChangeListener {
        public void onMonthChanged(boolean isWeatherReload, int year, int month);
    }

    /**
     * Created lazily and after each reset; the cached pool makes new threads as needed and reuses
     * idle ones.
     */
    public void ensureCachedExecutor() {
        if (cachedExecutor == null) {
            cachedExecutor = Executors.newCachedThreadPool();
        }
    }

    /**
     * One core and one maximum thread on an unbounded queue, so tasks never get rejected while the
     * pool runs and they run in the order they were submitted.
     */
    public void ensurePreloadExecutor() {
        if (preloadExecutor == null) {
            CalendarUtils.log("getDataByMonthForPreLoad");
            preloadExecutor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, taskQueue);
        }
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public static interface RefreshListener {
        void onRefresh();
    }

    /** How many of the app's screens are open. */
    public int getActivityCount() {
        // Counts entries in the activity list, so an activity added twice counts twice.
        return activityStack.size();
    }

    /** The months built so far carry the old region's festivals: they are built again. */
    public void onFestivalRegionChanged() {
        // The next load of any month builds it again with the new region's festivals.
        monthCache.clear();
        dateEvents.clear();
    }

    /** The city the user chose for the weather, or null when none was chosen. */
    public CityBean getCurrentCity() {
        // An empty key or the literal "default" means no choice. Otherwise a new CityBean is built
        // each call from the stored key and name.
        AppSettings settings = AppSettings.getInstance(appContext);
        String key = settings.getCityKey();
        if (TextUtils.isEmpty(key) || "default".equals(key)) {
            return null;
        }
        CityBean city = new CityBean();
        city.cityKey = key;
        city.name = settings.getCityName();
        return city;
    }

    /**
     * Makes sure the pool exists first, so it also works after resetAppState.
     */
    public void runInBackground(Runnable task) {
        ensureCachedExecutor();
        cachedExecutor.execute(task);
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long t) {
        lastTime = t;
    }

    /**
     * Runs the task inline when already on the main thread; from other threads it is posted to the
     * main looper, so it runs later.
     */
    public static void runOnMainThread(Runnable task) {
        if (isMainThread()) {
            task.run();
        } else {
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(task);
        }
    }

    /**
     * Compares the main looper with this thread's looper; a thread without a looper gives false.
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public boolean isInForeground() {
        return inForeground;
    }

    /**
     * Only start and stop are counted; the other callbacks do nothing.
     */
    private class ForegroundCallbacks implements ActivityLifecycleCallbacks {
        /**
         * The step from zero to one started activity marks the app as foreground.
         */
        @Override
        public void onActivityStarted(Activity activity) {
            if (activeActivityCount == 0) {
                Logger.info("SwitchBackgroundCallbacks, >>>>>>>>>>App切换到前台");
                inForeground = true;
            }
            activeActivityCount++;
        }

        /**
         * The step back to zero marks it as background.
         */
        @Override
        public void onActivityStopped(Activity activity) {
            activeActivityCount--;
            if (activeActivityCount == 0) {
                Logger.info("SwitchBackgroundCallbacks, >>>>>>>>>>App切换到后台");
                inForeground = false;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }


    /**
     * Both startActivity variants give an intent without an action one before starting it.
     */
    @Override
    public void startActivity(Intent intent) {
        ensureIntentAction(intent);
        super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        ensureIntentAction(intent);
        super.startActivity(intent, options);
    }

    /**
     * Empty or missing actions become "weli" followed by the current time in milliseconds; an
     * action that is already set stays. Null intents are left alone.
     */
    public void ensureIntentAction(Intent intent) {
        if (intent != null && TextUtils.isEmpty(intent.getAction())) {
            intent.setAction("weli" + System.currentTimeMillis());
        }
    }

    ///////////////////////以下为定位监听回调/////////////////////////////////////////////////////
    private SystemCalendarManager calendarLoader = null;
    /**
     * Location callback that stores the located city and starts a weather load when it changed;
     * city changes and errors are ignored.
     */
    public LocationHelper.LocationCallback weatherListener = new LocationHelper.LocationCallback() {

        // Does nothing when the user removed the located city or the location key is empty.
        // Otherwise it compares the key with the stored local weather row, whose column 1 holds
        // the key, and saves the new city when they differ or no row exists. A weather load starts
        // only for a changed key, but the weather-change event and broadcast are posted every
        // time; any exception is printed.
        @Override
        public void onLocationChanged(String provinceName, String cityOriginalName, String cityName,
                                      String locKey, String lon, String lat, String locType) {
            if (AppPreferences.getInstance(appContext).isDelGpsCity()) {
                return;
            }
            if (TextUtils.isEmpty(locKey)) {
                return;
            }
            try {
                Cursor cursor = CalendarDatabase.getInstance(getApplicationContext()).queryLocalWeather();
                boolean changeLocation = true;
                if (null != cursor && cursor.moveToNext()) {
                    if (cursor.getString(1).equals(locKey)) {
                        changeLocation = false;
                    } else {
                        CalendarDatabase.getInstance(getApplicationContext())
                                .saveLocalWeather(locKey, cityName, "", 0L);
                    }
                } else {
                    CalendarDatabase.getInstance(getApplicationContext())
                            .saveLocalWeather(locKey, cityName, "", 0L);
                }
                if (cursor != null) {
                    cursor.close();
                }
                AppSettings as = AppSettings.getInstance(getApplicationContext());
                // The custom pair is set to the located city when its second value is empty, or
                // when the weather cache has no row for that value.
                if (TextUtils.isEmpty(as.getCustomPairSecond())) {
                    as.setCustomPair(cityName, locKey);
                } else {
                    Cursor customWeather =
                            CalendarDatabase.getInstance(getApplicationContext())
                                    .queryWeatherCacheByKey(as.getCustomPairSecond());
                    if (null == customWeather || !customWeather.moveToNext()) {
                        as.setCustomPair(cityName, locKey);
                    }
                    if (null != customWeather) {
                        customWeather.close();
                    }
                }
                if (changeLocation) {
                    // The loader is started just by being constructed here; it gets this
                    // application object along with the key and city name.
                    new WeatherLoader(appContext, ApplicationManager.this,
                            null, locKey, cityName);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WeatherChangeEvent weatherChangeEvent = new WeatherChangeEvent();
                        weatherChangeEvent.code = 0;
                        EventBus.getDefault().post(weatherChangeEvent);
                        BroadcastUtils.sendBroadcastAction(appContext,
                                "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.WEATHER_HAS_UPDATE");
                    }
                });
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        @Override
        public void onCityChanged(CityBean ads) {
        }

        @Override
        public void onLocationError() {
        }
    };

}
