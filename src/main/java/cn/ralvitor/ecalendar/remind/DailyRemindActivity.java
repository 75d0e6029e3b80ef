/*
 * Shows a lock-screen style daily reminder with a clock, the solar and lunar date, weather and air
 * quality, a background image with a motto, and up to three of today's upcoming events. Sliding
 * the unlock view either opens the main calendar and closes (launch mode 1) or hides itself to
 * reveal an embedded TodayListView placed behind it. Weather, ad and event loads finish off the UI
 * path and post message codes to a main-looper handler, which then redraws the matching views. A
 * minute string from updateTime gates reloads in onResume, and a broadcast receiver that acts only
 * while resumed drives clock ticks, date changes and closing on home or recents. A ring service
 * runs while the reminder shows, and a reminder destroyed within two seconds of creation without a
 * user close relaunches itself once.
 */
package cn.ralvitor.ecalendar.remind;

import cn.ralvitor.ecalendar.common.AppSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.SplashLayout;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.AdListBean;
import cn.ralvitor.ecalendar.bean.CalendarEventBean;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.bean.WeatherDay;
import cn.ralvitor.ecalendar.bean.WeatherInfo;
import cn.ralvitor.ecalendar.charging.ChargingActivity;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.AppState;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.IconResources;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.weather.WeatherLoader;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkCustomView;
import cn.ralvitor.ecalendar.module.ugc.ui.BirthDayActivity;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataRecordBean;
import cn.ralvitor.ecalendar.service.PushServiceManager;
import cn.ralvitor.ecalendar.service.RingService;
import cn.ralvitor.ecalendar.settings.RemindSettingActivity;
import cn.ralvitor.ecalendar.tools.life.TodayListView;
import cn.ralvitor.ecalendar.tools.notebook.NoteTextHelper;
import cn.ralvitor.ecalendar.tools.notebook.RecordsDetailsActivity;
import cn.ralvitor.ecalendar.tools.notice.FestivalDetailActivity;
import cn.ralvitor.ecalendar.tools.notice.NoticeDetailActivity;
import cn.ralvitor.ecalendar.tools.notice.festival.FestivalDetailWebActivity;
import cn.ralvitor.ecalendar.tools.ugc.UGCDataAddActivity;
import cn.ralvitor.eloader.image.ETNetCustomView;
import cn.psea.sdk.PeacockManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日提醒界面
 */

public class DailyRemindActivity extends EFragmentActivity implements View.OnClickListener {
    // control
    private UnLockView unlockView;
    private ImageView slideUpView;         // 滑动箭头提示view
    /**
     * Starts on the bundled default background and is swapped for the ad image URL chosen in
     * loadAd, if one is found.
     */
    private ETNetworkCustomView bgView;
    /**
     * Each row position indexes straight into notices, both in the adapter and in the item click
     * listener.
     */
    private ListView noticeList;
    private View weatherContainer, timeContainer;
    private ETNetworkCustomView weatherIconView;
    private View closeView, settingView;
    private TextView hourView, minuteView, dateView;
    private TextView areaView, weatherView, aqiView, mottoView;
    // data
    private AnimationDrawable slideAnimation;   // 滑动解锁动画

    private int year, month, day;       // 当前日期(每次resume后更新)
    /**
     * Stays on the placeholder icon until onWeatherLoaded resolves an index into
     * IconResources.weatherIcons.
     */
    private int weatherIconRes = R.drawable.weather_no;
    /**
     * Holds the last "yyyy-MM-dd HH:mm" string built by updateTime, so the hour sits at characters
     * 11-12 and the minute from character 14.
     */
    private String dateTime = "";
    /**
     * Filled by loadWeather; weatherContainer is hidden when both of these and aqiInfo are empty.
     */
    private String areaName, weatherText;
    /**
     * Drawable resource for the AQI badge background, taken from the AQI value in the weather
     * callback.
     */
    private int aqiBgRes;
    private String aqiInfo, bgUrl, motto;
    /**
     * Read once in onCreate; 1 means unlocking opens ECalendar and no TodayListView is built, any
     * other value embeds TodayListView and unlocking reveals it.
     */
    private int launchMode;
    /**
     * Caps the visible rows; a list longer than this gets the "more" footer instead.
     */
    private final int maxNoticeCount = 3;
    /**
     * Replaced on each loadNotices callback with today's records that start after now, sorted by
     * start minute.
     */
    private List<EcalendarTableDataBean> notices = new ArrayList<>();

    /**
     * Any nonzero value starts RingService in onCreate.
     */
    private int ringMode;
    /**
     * Stamped when a load starts, not when it completes, and used to throttle tick-driven reloads
     * to one per five minutes.
     */
    private long lastWeatherUpdate = 0;
    /**
     * The receiver returns early while this is false; it is set in onResume and cleared in
     * onPause.
     */
    private boolean resumed = false;    // resume前可能会有广播和消息过来

    /**
     * Stays null when launchMode is 1, so every use below is null-checked.
     */
    private TodayListView lifeHelper;   // 生活tab展示部分
    /**
     * Created lazily on the first loadWeather and reused afterwards.
     */
    private WeatherLoader weatherLoader;
    /**
     * Compared in onDestroy to spot an instance destroyed less than 2000 ms after it was created.
     */
    private long createTime = 0;        // 创建时间
    /**
     * A relaunch from onDestroy passes false here, so the relaunched instance neither adds
     * FLAG_SHOW_WHEN_LOCKED nor relaunches again.
     */
    private boolean showWhenLocked = true;  // 是否显示在锁屏上面
    /**
     * Set only in close(), so onDestroy can tell a user close from a teardown by the system.
     */
    private boolean finishedByUser = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset to false in onDestroy, so the flag covers this activity's whole lifetime.
        ApplicationManager.sessionStarted = true;
        setContentView(R.layout.activity_daily_remind);

        registerService();
        createTime = System.currentTimeMillis();

        // Missing extra defaults to true, which is the normal first launch.
        showWhenLocked = getIntent().getBooleanExtra("isActivityShowWhenLocked", true);
        Window win = getWindow();
        if (showWhenLocked)
            win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // This flag is cleared 500 ms after each onPause, so it only lasts until the first pause.
        win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        win.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        WindowManager.LayoutParams attrs = win.getAttributes();
        // SYSTEM_UI_FLAG_IMMERSIVE exists from API 19; older versions only hide the navigation
        // bar.
        if (Build.VERSION.SDK_INT >= 19) {
            attrs.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            attrs.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        win.setAttributes(attrs);

        // Ring type is read once here, but finish() and onUnlock read the preference again when
        // deciding whether to stop the service.
        ringMode = NoticePrefs.get(DailyRemindActivity.this).getDailyRemindRingType();
        launchMode = NoticePrefs.get(DailyRemindActivity.this).getDailyRemindEnterMode();

        unlockView = (UnLockView) findViewById(R.id.daily_remind_container);
        slideUpView = (ImageView) findViewById(R.id.slide_up_entry_view);
        bgView = (ETNetworkCustomView) findViewById(R.id.bg_view);
        noticeList = (ListView) findViewById(R.id.notice_container);
        weatherContainer = findViewById(R.id.weather_container);
        timeContainer = findViewById(R.id.time_container);
        weatherIconView = (ETNetworkCustomView) findViewById(R.id.weather_icon_view);
        closeView = findViewById(R.id.close_view);
        settingView = findViewById(R.id.setting_view);
        hourView = (TextView) findViewById(R.id.time_hour_view);
        minuteView = (TextView) findViewById(R.id.time_minute_view);
        dateView = (TextView) findViewById(R.id.date_info_view);
        areaView = (TextView) findViewById(R.id.area_text_view);
        weatherView = (TextView) findViewById(R.id.weather_text_view);
        aqiView = (TextView) findViewById(R.id.aqi_text_view);
        mottoView = (TextView) findViewById(R.id.motto_view);

        // 设置字体
        Typeface etouch_light = Typeface.createFromAsset(getResources().getAssets(), "etouch_light.ttf");
        hourView.setTypeface(etouch_light);
        minuteView.setTypeface(etouch_light);

        noticeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shares the -203 event id with the notice list view event and the "more" click.
                AdEventTracker.trackEvent("click", -203, 18, 0, "", "");
                openDetail(notices.get(position));
                // Closing right after starting the detail screen leaves only the detail on top.
                close();
            }
        });
        weatherContainer.setOnClickListener(this);
        timeContainer.setOnClickListener(this);
        closeView.setOnClickListener(this);
        settingView.setOnClickListener(this);

        unlockView.setScrollOnListener(new UnLockView.UnLockListener() {
            // 50 dp converted to pixels; dragging past it lets TodayListView prepare to show
            // before unlock completes.
            int threshold = CalendarUtils.dipToPx(getApplicationContext(), 50);

            @Override
            public void onUnlock() {
                // Launch mode 1 hands off to the main calendar and closes this reminder.
                if (launchMode == 1) {
                    Intent i = new Intent(DailyRemindActivity.this, ECalendar.class);
                    i.putExtra(ECalendar.EXTRA_FROM, DailyRemindActivity.class.getName());
                    startActivity(i);
                    close();
                } else {
                    // Hiding the unlock layer uncovers lifeHelper, which was added at index 0 of
                    // the root and so sits beneath it.
                    unlockView.setVisibility(View.GONE);
                    if (lifeHelper != null) {
                        lifeHelper.onRefreshTab();
                        lifeHelper.onResume();
                    }
                    // Ringing stops on unlock, because the activity itself stays open in this
                    // mode.
                    if (NoticePrefs.get(DailyRemindActivity.this).getDailyRemindRingType() != 0)
                        stopService(new Intent(DailyRemindActivity.this, RingService.class));
                }
            }

            @Override
            public void onScroll(int offset) {
                super.onScroll(offset);
                if (lifeHelper != null && offset > threshold) {
                    lifeHelper.onShow();
                }
            }

            @Override
            public void onScrollCancel() {

            }
        });

        // The arrow drawable is cast to an AnimationDrawable; it is started in onResume only while
        // the unlock view is visible, and stopped in onPause.
        slideAnimation = (AnimationDrawable) slideUpView.getDrawable();
        bgView.setImageResource(R.drawable.remind_default_bg);  // 默认图片

        // Ringing starts before any data loads, so the alert does not wait on network work.
        if (ringMode != 0)
            startRingService();

        // Time, date and timezone changes, minute ticks, system dialog closes, the app's weather
        // update action and connectivity changes all go to timeReceiver, which is unregistered in
        // onDestroy.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.WEATHER_HAS_UPDATE");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(timeReceiver, intentFilter);

        // Adding at index 0 of the FrameLayout draws the life view under every other child.
        if (launchMode != 1) {
            lifeHelper = new TodayListView(this);
            lifeHelper.setTitleVisible(false);
            lifeHelper.setFromRemind(true);
            ((FrameLayout) findViewById(R.id.root)).addView(lifeHelper.getRootView(), 0);
        }

        // The showing flag is cleared again in onDestroy.
        NoticePrefs.get(DailyRemindActivity.this).setDailyRemindShowing(true);
        // An open ChargingActivity is closed so only this reminder remains over the lock screen.
        ChargingActivity chargingActivity = appManager.findActivity(ChargingActivity.class);
        if (chargingActivity != null && !chargingActivity.isFinishing())
            chargingActivity.close();
    }

    private void registerService() {
        // Registers this activity with PushServiceManager under a fixed id.
        PushServiceManager.getInstance().register(this, -90900);
    }

    /**
     * currentTime is null on the first resume, so the equals check fails and every load runs once;
     * afterwards loads repeat only when the minute has changed since the last recorded value.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        try {
            if (unlockView != null && unlockView.getVisibility() == View.VISIBLE) {
                slideAnimation.start();
                if (!updateTime().equals(currentTime)) {
                    // updateDate must run before loadNotices, which queries the year, month and
                    // day fields it sets.
                    updateDate();
                    currentTime = updateTime();
                    updateLunarDate();
                    loadWeather();
                    loadAd();
                    loadNotices();
                }

                // The page-view event carries the shown minute and ring type as JSON.
                JSONObject data = new JSONObject();
                try {
                    data.put("time", currentTime);
                    data.put("ring", ringMode);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                AdEventTracker.trackEvent("page_view", -2, 18, 1, "", data.toString());
            } else if (lifeHelper != null) {
                lifeHelper.onResume();
                if (!updateTime().equals(currentTime)) {
                    currentTime = updateTime();
                    loadWeather();
                    loadAd();
                    lifeHelper.refreshAll();
                }

            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The screen-on flag is cleared after a short delay rather than immediately.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            }
        }, 500);
        slideAnimation.stop();
        // From here on, broadcasts are ignored until the next onResume.
        resumed = false;
        if (lifeHelper != null)
            lifeHelper.onHide();
    }

    @Override
    public void close() {
        // Must be set before super.close() so onDestroy sees a user close and skips the relaunch.
        finishedByUser = true;
        super.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NoticePrefs.get(DailyRemindActivity.this).setDailyRemindShowing(false);
        ApplicationManager.sessionStarted = false;
        if (lifeHelper != null)
            lifeHelper.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(timeReceiver);
        // 用户没有主动关闭, 锁屏上显示且创建后很快被销毁时, 重新拉起自己的Activity
        if (!finishedByUser && showWhenLocked && System.currentTimeMillis() - createTime < 2000) {
            Intent intent = new Intent(getApplicationContext(), DailyRemindActivity.class);
            intent.putExtra("isActivityShowWhenLocked", false);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while the unlock view is visible, so it can only be dismissed by
        // sliding or the close button.
        if (unlockView.getVisibility() == View.GONE)
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        Intent i;
        // Every branch but settings starts its target and then closes; settings opens in a new
        // task and leaves this reminder in place.
        switch (v.getId()) {
            case R.id.time_container:
                AdEventTracker.trackEvent("click", -201, 18, 0, "", "");
                i = new Intent(this, ECalendar.class);
                i.putExtra(ECalendar.EXTRA_FROM, DailyRemindActivity.class.getName());
                // The number is passed for SplashLayout to act on once the splash finishes; the
                // weather branch passes a different one.
                i.putExtra(SplashLayout.startActivityWhenFinishKey, 12);
                startActivity(i);
                close();
                break;
            case R.id.weather_container:
                AdEventTracker.trackEvent("click", -202, 18, 0, "", "");
                i = new Intent(this, ECalendar.class);
                i.putExtra(ECalendar.EXTRA_FROM, DailyRemindActivity.class.getName());
                i.putExtra(SplashLayout.startActivityWhenFinishKey, 13);
                startActivity(i);
                close();
                break;
            case R.id.close_view:
                AdEventTracker.trackEvent("click", -204, 18, 0, "", "");
                close();
                break;
            case R.id.notice_more_view:
                AdEventTracker.trackEvent("click", -203, 18, 0, "", "");
                i = new Intent(this, ECalendar.class);
                i.putExtra(ECalendar.EXTRA_FROM, DailyRemindActivity.class.getName());
                i.putExtra("currentTabPosition", 4);
                startActivity(i);
                close();
                break;
            case R.id.setting_view:
                AdEventTracker.trackEvent("click", -205, 18, 0, "", "");
                i = new Intent(this, RemindSettingActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("KEY_SHOW_OTHER_SETING", false);
                startActivity(i);
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // Preferences are read again here, so the service is stopped if the ring type is nonzero
        // at finish time.
        if (NoticePrefs.get(DailyRemindActivity.this).getDailyRemindRingType() != 0) {// 取消服务
            stopService(new Intent(this, RingService.class));
        }
        super.finish();
    }

    private void startRingService() {
        Intent intent = new Intent(this, RingService.class)
                .putExtra("KEY_DAILY_REMIND", true);
        try {
            startService(intent);
        } catch (Exception e) {
            // A failed service start is only logged, so the reminder still appears without sound.
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void refreshNoticeList() {
        boolean hasNotice = !notices.isEmpty();
        // INVISIBLE rather than GONE keeps the list's layout space when there are no events.
        noticeList.setVisibility(hasNotice ? View.VISIBLE : View.INVISIBLE);
        if (hasNotice) {
            // A new adapter is built on each refresh and reads the shared notices list directly.
            noticeList.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    // Example: 5 notices give 3 rows, 2 give 2 rows.
                    return notices.size() <= maxNoticeCount ? notices.size() : maxNoticeCount;
                }

                @Override
                public EcalendarTableDataBean getItem(int position) {
                    return notices.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = getLayoutInflater().inflate(R.layout.item_daily_remind_notice, parent, false);
                    }

                    TextView textView = (TextView) convertView;
                    EcalendarTableDataBean data = notices.get(position);
                    // Rows read like "08:05 Meeting": start hour and minute joined by a colon,
                    // then a space and the title.
                    textView.setText(CalendarUtils.formatTwoDigits(data.startHour) + ":"
                            + CalendarUtils.formatTwoDigits(data.startMinute) + " " + data.title);
                    return convertView;
                }

            });

            // footer
            if (notices.size() > maxNoticeCount && noticeList.getFooterViewsCount() == 0) {
                View footer = getLayoutInflater().inflate(R.layout.footer_daily_remind_more, noticeList, false);
                footer.setOnClickListener(this);
                noticeList.addFooterView(footer);
            }

            // A view event is logged on each refresh that has at least one notice.
            AdEventTracker.trackEvent("view", -203, 18, 0, "", "");
        }
    }

    private void updateDate() {
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to get 1-12.
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
    }

    private void updateWeatherViews() {
        boolean hasAQI = !TextUtils.isEmpty(aqiInfo);
        // Example: only areaName set still shows the container; all three empty hides it and skips
        // the setters.
        boolean hasCityData = hasAQI || !TextUtils.isEmpty(areaName) || !TextUtils.isEmpty(weatherText);
        weatherContainer.setVisibility(hasCityData ? View.VISIBLE : View.GONE);
        if (hasCityData) {
            weatherIconView.setImageResource(weatherIconRes);
            aqiView.setText(aqiInfo);
            aqiView.setBackgroundResource(aqiBgRes);
            areaView.setText(areaName);
            weatherView.setText(weatherText);
        }

        // The life view reloads its own weather each time the cached weather fields change.
        if (lifeHelper != null)
            lifeHelper.loadWeather();
    }

    private void updateBackgroundAndMotto() {
        // An empty URL, the value loadAd resets to, shows the bundled background.
        if (TextUtils.isEmpty(bgUrl)) {
            bgView.setImageResource(R.drawable.remind_default_bg);
        } else {
            bgView.loadImage(bgUrl, R.drawable.remind_default_bg, new ETNetCustomView.LoadListener() {
                @Override
                public void onLoadSuccess(ETNetCustomView ETNetCustomView) {
                    // A successfully loaded bitmap is also handed to the life view so both share
                    // one background.
                    if (lifeHelper != null)
                        lifeHelper.setBackgroundBitmap(ETNetCustomView.getImageBitmap());
                }

                @Override
                public void onLoadFailed(ETNetCustomView ETNetCustomView, String str) {

                }
            });
        }

        if (TextUtils.isEmpty(motto)) {
            // Falls back to the built-in tip string when no motto is set.
            mottoView.setText(R.string.love_time_tip);
        } else {
            mottoView.setText(motto);
        }
    }

    /**
     * Message codes sent by the async loaders; the handler runs on the main looper, so all view
     * updates happen on the UI thread.
     */
    private static final int UPDATE_WEATHER_VIEWS = 1;
    private static final int UPDATE_BG_MOTTO_VIEWS = 2;
    private static final int REFRESH_NOTICE_LIST = 3;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_WEATHER_VIEWS:
                    updateWeatherViews();
                    break;
                case UPDATE_BG_MOTTO_VIEWS:
                    updateBackgroundAndMotto();
                    break;
                case REFRESH_NOTICE_LIST:
                    refreshNoticeList();
                    break;
                default:
                    break;
            }
        }
    };

    private void updateLunarDate() {
        Calendar cd = Calendar.getInstance();
        Date date = cd.getTime();
        // Produces month, day and a Chinese weekday name, followed by two spaces.
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日  E", Locale.CHINESE);
        String today = sdf.format(date);

        // Converts today's solar date; index 1 holds the lunar month, index 2 the lunar day, both
        // 1-based, and index 6 the leap-month flag.
        long[] ld = new CnNongLiManager().calGongliToNongli(cd.get(Calendar.YEAR),
                cd.get(Calendar.MONTH) + 1, cd.get(Calendar.DAY_OF_MONTH));

        StringBuffer sb = new StringBuffer();
        sb.append(today);
        sb.append("  ");
        //闰
        if ((int) ld[6] == 1) {
            // A marker character is prepended to the lunar month when the leap flag is 1.
            sb.append("\ue699");
        }
        // Subtracting one maps the 1-based values onto the name arrays, so lunar month 1 reads
        // lunarMonth[0].
        sb.append(CnNongLiManager.lunarMonth[(int) ld[1] - 1]).append(CnNongLiManager.lunarDate[(int) ld[2] - 1]);

        dateView.setText(sb);
    }

    // 更新时间显示并返回当前的时间的时分
    private String updateTime() {
        // Each call also refreshes the clock views, not only the returned value.
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        dateTime = df.format(date);
        hourView.setText(dateTime.substring(11, 13));
        minuteView.setText(dateTime.substring(14));
        // Example: "…-… 07:05" puts "07" in the hour view and "05" in the minute view, and returns
        // "07:05".
        return dateTime.substring(11);
    }

    /**
     * Last minute string shown; null until the first onResume fills it.
     */
    private String currentTime;
    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Work missed while paused is made up in onResume, which compares the minute again.
            if (!resumed)
                return;
            switch (intent.getAction()) {
                case Intent.ACTION_TIME_TICK:
                    // Ticks update the clock only while the unlock view is visible; weather
                    // reloads when more than 300000 ms have passed since the last load started.
                    if (unlockView != null && unlockView.getVisibility() == View.VISIBLE) {
                        currentTime = updateTime();
                        if (System.currentTimeMillis() - lastWeatherUpdate > 5 * 60 * 1000)
                            loadWeather();
                    }
                    break;
                case Intent.ACTION_DATE_CHANGED:
                // A date or clock change refreshes the minute, weather and ad; date, lunar text
                // and notices change only while the unlock view is showing.
                case Intent.ACTION_TIME_CHANGED:
                    currentTime = updateTime();
                    loadWeather();
                    loadAd();
                    if (unlockView != null && unlockView.getVisibility() == View.VISIBLE) {
                        updateDate();
                        updateLunarDate();
                        loadNotices();
                    }
                    break;
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                        loadWeather();
                        loadAd();
                        loadNotices();
                    }
                    break;
                case "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.WEATHER_HAS_UPDATE":
                    loadWeather();
                case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                    // home或recents键
                    String reason = intent.getStringExtra("reason");
                    // Pressing home or recents dismisses the reminder.
                    if ("homekey".equals(reason) || "recentapps".equals(reason)) {
                        close();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    private void loadWeather() {
        // Stamped first so tick-driven throttling counts from the request, even if the load later
        // fails.
        lastWeatherUpdate = System.currentTimeMillis();
        areaName = AppSettings.getInstance(this).getCityName();
        if (weatherLoader == null) {
            weatherLoader = new WeatherLoader(this, appManager, new WeatherLoader.WeatherListener() {
                @Override
                public void onWeatherLoaded(WeatherDay day) {
                    try {
                        // The shared WeatherInfo from ApplicationManager is used rather than the
                        // day passed in.
                        WeatherInfo weatherInfo = ApplicationManager.getInstance().getWeatherInfo();
                        if (weatherInfo == null) return;

                        if (!weatherInfo.forecast15.isEmpty()) {
                            int index = weatherInfo.getTodayIndex();
                            // An index outside the forecast list leaves the previous text and icon
                            // unchanged.
                            if (index < weatherInfo.forecast15.size()) {
                                WeatherDay dayData = weatherInfo.forecast15.get(index);

                                boolean isDaytime = CalendarUtils.isDaytime(dayData);
                                // 格式：低温/高温°  天气
                                weatherText = dayData.low + "/"
                                        + dayData.high.replace("°C", "").replace("℃", "")
                                        + "°  " + (isDaytime ? dayData.dayWeather : dayData.nightWeather);

                                int resFlag; // 天气图片下标

                                // The current weather is used when present; otherwise the
                                // forecast's day or night fields are chosen by isDaytime.
                                if (!TextUtils.isEmpty(weatherInfo.weather)) {
                                    resFlag = IconResources.getWeatherIconIndex(weatherInfo.weatherType,
                                            weatherInfo.weather, isDaytime);
                                } else {
                                    if (isDaytime) {
                                        resFlag = IconResources.getWeatherIconIndex(dayData.dayType,
                                                dayData.dayWeather, CalendarUtils.isDaytime(dayData));
                                    } else {
                                        resFlag = IconResources.getWeatherIconIndex(dayData.nightType,
                                                dayData.nightWeather, false);
                                    }
                                }
                                weatherIconRes = IconResources.weatherIcons[resFlag];
                            }
                        }

                        if (weatherInfo.airQuality != null) {
                            // AQI value followed by its level text, e.g. "75" plus the text
                            // returned for 75.
                            aqiInfo = weatherInfo.airQuality.aqi
                                    + IconResources.getAqiText(DailyRemindActivity.this, weatherInfo.airQuality.aqi);
                            aqiBgRes = IconResources.getAqiBackground(weatherInfo.airQuality.aqi);
                        }

                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    // Sent even after an exception, so the views redraw with whatever fields were
                    // set.
                    handler.sendEmptyMessage(UPDATE_WEATHER_VIEWS);
                }
            });
            weatherLoader.load(1);

        } else {
            weatherLoader.load(1);
        }
    }

    private void loadNotices() {
        // Uses the year, month and day fields, so updateDate must have run; the handler argument
        // is passed with the listener.
        ApplicationManager.getInstance().loadDayData(year, month, day, false, new ApplicationManager.DayLoadListener() {
            @Override
            public void onDayLoaded(CalendarEventBean caleventData, boolean remoting) {
                // Without data the previous notices list is kept.
                if (caleventData == null) return;

                if (caleventData.records == null) return;

                notices.clear();
                Calendar calendar = Calendar.getInstance();
                for (EcalendarTableDataBean data : caleventData.records) {
                    // 过滤掉当前时间之前的日程
                    int currentMinute = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
                    int dataMinute = data.startHour * 60 + data.startMinute;
                    if (currentMinute >= dataMinute)
                        continue;

                    String dataTitle;
                    // Line types 2 and 0 use their title, falling back to the category name when
                    // it is blank; other types take the first field from NoteTextHelper.
                    if (data.lineType == 2 || data.lineType == 0) {
                        dataTitle = data.title;
                        if (TextUtils.isEmpty(dataTitle.trim())) {
                            dataTitle = CalendarUtils.getCategoryName(DailyRemindActivity.this, data.subCatId);
                        }
                    } else {
                        dataTitle = NoteTextHelper.extractNoteFields(DailyRemindActivity.this, data, null)[0];
                    }

                    // The resolved title is stored back on the record so the adapter can read
                    // data.title directly.
                    data.title = dataTitle;
                    notices.add(data);
                }

                // 按时间升序排列
                Collections.sort(notices, new Comparator<EcalendarTableDataBean>() {
                    @Override
                    public int compare(EcalendarTableDataBean o1, EcalendarTableDataBean o2) {
                        int minuteX = o1.startHour * 60 + o1.startMinute;
                        int minuteY = o2.startHour * 60 + o2.startMinute;
                        // Ascending order by minutes since midnight, so the earliest upcoming
                        // event comes first.
                        return minuteX - minuteY;
                    }
                });
                // Rebuilding the list happens on the UI thread through the handler.
                handler.sendEmptyMessage(REFRESH_NOTICE_LIST);
            }
        }, handler);
    }

    private void loadAd() {
        // Defaults are reset first, so a previous ad's image and motto do not linger when no ad
        // matches.
        motto = getResources().getString(R.string.love_time_tip);
        bgUrl = "";
        final PeacockManager peacockManager = PeacockManager.getInstance(this, ThemeColors.PEACOCK_KEY);
        // The ad data is fetched and parsed on the task executor, off the UI thread.
        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AdListBean dex24AdList = AdListBean.parse(peacockManager
                        .getCommonADJSONData(ApplicationManager.appContext, 28, "drop_screen", false), preferences);
                if (dex24AdList != null && dex24AdList.adList.size() > 0) {
                    long now = Calendar.getInstance().getTimeInMillis();
                    for (int i = 0; i < dex24AdList.adList.size(); ++i) {
                        AdDex24Bean dex24AdBean = dex24AdList.adList.get(i);
                        // The window is inclusive at both ends, and the first enabled ad inside it
                        // wins.
                        if (dex24AdBean.startTime <= now && dex24AdBean.endTime >= now) {
                            if (dex24AdBean.isEnabled()) {
                                motto = dex24AdBean.title;
                                bgUrl = dex24AdBean.imageUrl;
                                break;
                            }

                        }
                    }
                }
                // Sent whether or not an ad matched, so the defaults are shown when none did.
                handler.sendEmptyMessage(UPDATE_BG_MOTTO_VIEWS);
            }
        });
    }

    private void openDetail(EcalendarTableDataBean data) {
        String name = DailyRemindActivity.class.getName();
        // Line type 2 is checked first, so subCatId 998 or 999 opens the festival web page only
        // for other line types; line type 2 with any subCatId other than 1003, 1004 or 1005 opens
        // nothing.
        if (data.lineType == 2) {
            if (data.subCatId == 1003) {
                Intent intent = new Intent(this, BirthDayActivity.class);
                intent.putExtra("dataId", data.eventId);
                intent.putExtra("sub_catid", data.subCatId);
                intent.putExtra(ECalendar.EXTRA_FROM, name);
                startActivity(intent);
            } else if (data.subCatId == 1004 || data.subCatId == 1005) {
                Intent intent = new Intent(this, FestivalDetailActivity.class);
                intent.putExtra("dataId", data.eventId);
                intent.putExtra("sub_catid", data.subCatId);
                intent.putExtra(ECalendar.EXTRA_FROM, name);
                startActivity(intent);
            }

        } else if (data.subCatId == 998 || data.subCatId == 999) {
            Intent intent = new Intent(this, FestivalDetailWebActivity.class);
            intent.putExtra("year", data.startYear);
            intent.putExtra("month", data.startMonth);
            intent.putExtra("date", data.startDate);
            intent.putExtra("dataId", data.eventId);
            intent.putExtra(ECalendar.EXTRA_FROM, name);
            startActivity(intent);
        } else if (data.subCatId == 5001) {
            Intent intent = new Intent(this, NoticeDetailActivity.class);
            intent.putExtra("dataId", data.eventId);
            intent.putExtra(ECalendar.EXTRA_FROM, name);
            startActivity(intent);
        } else if (data.lineType == 4) {
            Intent intent = new Intent(this, UGCDataAddActivity.class);
            intent.putExtra("selectType", 6);
            intent.putExtra("data_id", data.eventId);
            intent.putExtra(ECalendar.EXTRA_FROM, name);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, RecordsDetailsActivity.class);
            intent.putExtra("noteId", data.eventId);
            intent.putExtra("isSysCalendar", data.isSysCalendar);
            intent.putExtra("sub_catid", data.subCatId);
            intent.putExtra("line_type", data.lineType);
            intent.putExtra(ECalendar.EXTRA_FROM, name);
            // System calendar records are cast to the record bean, and their helper is published
            // before the detail screen starts.
            if (data.isSysCalendar) {
                AppState.currentEvent = ((EcalendarTableDataRecordBean) data).calendarHelper;
            }
            startActivity(intent);
        }
    }

    /**
     * Swipe-back is disabled, so dismissal goes through the unlock slide or the buttons.
     */
    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }
}
