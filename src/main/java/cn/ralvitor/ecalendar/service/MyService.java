/*
 * Runs a long-lived background service that relays system and app events to the app's widgets and
 * screens as broadcasts. Broadcast receivers for screen, clock, location-toggle and solar-term
 * reminder events pass work to uiHandler, which sends the outgoing broadcasts. MinuteTickHandler
 * reposts itself at each wall-clock minute while the static running flag is true, and asks for a
 * time refresh or a weather update. Location fixes from LocationHelper store the city, load its
 * weather on a worker thread, and then signal uiHandler. onStartCommand reports a wake-up event
 * once per service instance, throttled by WakeSettings.
 */
package cn.ralvitor.ecalendar.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.CityBean;
import cn.ralvitor.ecalendar.bean.WeatherInfo;
import cn.ralvitor.ecalendar.bean.WeatherDay;
import cn.ralvitor.ecalendar.charging.ChargingReceiver;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.BroadcastUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.keeplive.KeepLiveManager;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.settings.WakeSettings;
import cn.ralvitor.ecalendar.weather.WeatherLoader;
import cn.psea.sdk.PeacockManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Calendar;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class MyService extends Service {
    /**
     * Registered in onCreate for five actions and unregistered in onDestroy.
     */
    ScreenStateReceiver screenStateReceiver;
    /**
     * Registered only while the screen is on: SCREEN_OFF unregisters it and SCREEN_ON registers it
     * again, so unregister calls are wrapped in case it is already unregistered.
     */
    TimeTickReceiver timeTickReceiver;
    /**
     * Static, so it is shared by every instance of the service. onStart sets it and onDestroy
     * clears it; the minute tick reposts itself only while it is true.
     */
    static boolean running = false;
    /**
     * Set in onCreate so that the first minute tick after a start always asks for a time refresh,
     * even if the stored date matches today.
     */
    private boolean refreshPending = false;
    private AppSettings settings = null;
    /**
     * Lets only the first onStartCommand after onCreate report a wake-up event.
     */
    private boolean firstStart = false;

    @Override
    public void onCreate() {
        super.onCreate();
        MLog.w("MyService", "onCreate");
        // Together with scheduleNextTick(100) below, this makes the first tick, about 100 ms
        // later, send the time-changed broadcast.
        refreshPending = true;
        firstStart = true;
        screenStateReceiver = new ScreenStateReceiver();
        timeTickReceiver = new TimeTickReceiver();
        IntentFilter screenOnFilter = new IntentFilter("android.intent.action.SCREEN_ON");
        IntentFilter screenOffFilter = new IntentFilter("android.intent.action.SCREEN_OFF");
        IntentFilter autoLocationFilter = new IntentFilter("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.OPEN_OR_CLOSE_AUTO_LOCATION");
        IntentFilter timeSetFilter = new IntentFilter("android.intent.action.TIME_SET");
        IntentFilter jieqiFilter = new IntentFilter("cn.ralvitor.ecalendar_ACTION_JIEQI_REMIND_STATE_CHANGED");
        // One receiver serves all five filters; ScreenStateReceiver.onReceive tells them apart by
        // action string.
        registerReceiver(screenStateReceiver, screenOnFilter);
        registerReceiver(screenStateReceiver, screenOffFilter);
        registerReceiver(screenStateReceiver, autoLocationFilter);
        registerReceiver(screenStateReceiver, timeSetFilter);
        registerReceiver(screenStateReceiver, jieqiFilter);

        IntentFilter timeTickFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        registerReceiver(timeTickReceiver, timeTickFilter);
        BroadcastUtils.sendBroadcastAction(this, "cn.ralvitor.ecalendar_ACTION_ETOUCH_WIDGET_SCREEN_ON");
        minuteTickHandler = new MinuteTickHandler();
        // Schedules the first tick; each later tick aligns itself to the next minute boundary.
        minuteTickHandler.scheduleNextTick(100);
        updateLocationListener();
        // 注册充电广播
        ChargingReceiver.register(this);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Service.onStartCommand calls onStart, so the super call at the end of onStartCommand is
        // what sets running here.
        super.onStart(intent, startId);
        running = true;
    }

    @Override
    public void onDestroy() {
        MLog.w("MyService", "onDestroy");
        if (screenStateReceiver != null)
            unregisterReceiver(screenStateReceiver);
        // Unregistering can throw when SCREEN_OFF has already unregistered this receiver, hence
        // the try.
        if (timeTickReceiver != null) {
            try {
                unregisterReceiver(timeTickReceiver);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        // Cleared before the restart is posted, so a minute tick that is still queued will not
        // reschedule itself.
        running = false;
        // The Runnable goes to the handler as a callback and does not pass through
        // MinuteTickHandler.handleMessage. After 100 ms it starts this service again, but only
        // below API 26; startService is wrapped because it can throw.
        minuteTickHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                try {
                    Intent service = new Intent(MyService.this, MyService.class);
                    if (Build.VERSION.SDK_INT < 26) {
                        startService(service);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }, 100);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Created with the no-argument Handler constructor while the service is built on the main
     * thread, so messages sent from worker threads are handled on the main thread.
     */
    Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Intent intent = null;
            switch (msg.what) {
                // Message 1 is sent by TIME_SET and by a minute tick when the date has changed or
                // a refresh is pending.
                case 1:
                    BroadcastUtils.sendBroadcastAction(MyService.this, "cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_TimeChanged");
                    break;
                // arg1 is 1 when the refresh interval has run out (a forced update) and 0 when the
                // update comes from a day/night switch or a location change.
                case 2:
                    intent = new Intent("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.WEATHER_HAS_UPDATE");
                    intent.putExtra("isQiangzhi", msg.arg1);
                    BroadcastUtils.sendBroadcastIntent(MyService.this, intent);
                    break;
                case 4:
                    BroadcastUtils.sendBroadcastAction(MyService.this, "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.AUTO_LOCATION_CHANGED");
                    // Follows the location broadcast with a weather-update broadcast. Because this
                    // is an empty message, arg1 is 0, so the update is not forced.
                    uiHandler.sendEmptyMessage(2);
                    break;
                // Sent on every TIME_TICK while the screen is on and after a solar-term reminder
                // change.
                case 5:
                    BroadcastUtils.sendBroadcastAction(MyService.this, "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.WEATHERWIDGET.CHECK2");
                    BroadcastUtils.sendBroadcastAction(MyService.this, "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.WEATHERWIDGET.CHECK");
                    break;
                default:
                    break;
            }
        }

    };

    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        WakeSettings wakeSettings = WakeSettings.getInstance(getApplicationContext());
        // Only the first command after onCreate is examined; later commands to the same instance
        // skip reporting.
        if (firstStart) {
            firstStart = false;
            if (intent != null) {
                String source = intent.getStringExtra("source");
                MLog.e("source-->" + source);
                if (!TextUtils.isEmpty(source)) {
                    // 唤醒
                    long wake_time_sep = System.currentTimeMillis() - wakeSettings.getLastWakeTime();
                    // The event is reported only when the configured interval has passed since the
                    // last recorded wake. The timestamp is updated before reporting, so a burst of
                    // starts counts once.
                    if (wake_time_sep >= wakeSettings.getWakeInterval()) {
                        wakeSettings.setLastWakeTime(System.currentTimeMillis());
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("wake_type", "be_wakened");
                            jsonObject.put("wake_app", source);
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        PeacockManager.getInstance(getApplicationContext(), ThemeColors.peacockKey)
                                .onEvent(getApplicationContext(), "app-wake", jsonObject, 1);
                        MLog.e("wake-->app-wake<<<>>>jsonObject--->" + jsonObject.toString());
                    }
                } else {
                    // 互唤
                    TextUtils.isEmpty(intent.getStringExtra("mutual_evoke"));
                }
            }
        }
        // Passes START_STICKY in the flags argument; the return value comes from
        // Service.onStartCommand, which also calls onStart.
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            MLog.w("MyService", "action:" + action);
            // getAction is dereferenced directly, so each registered filter must supply a non-null
            // action.
            if (action.equals("android.intent.action.SCREEN_ON")) {
                BroadcastUtils.sendBroadcastAction(MyService.this, "cn.ralvitor.ecalendar_ACTION_ETOUCH_WIDGET_SCREEN_ON");
                if (timeTickReceiver != null) {
                    IntentFilter timeTickFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
                    try {
                        // Minute ticks from the system resume when the screen turns on;
                        // registration is wrapped so that a failure does not break the rest of
                        // this branch.
                        registerReceiver(timeTickReceiver, timeTickFilter);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                cn.ralvitor.ecalendar.manager.CalendarUtils.log("devuser--->SCREEN_ON");
                KeepLiveManager.tearDown();
            } else if (action.equals("android.intent.action.SCREEN_OFF")) {
                BroadcastUtils.sendBroadcastAction(MyService.this, "cn.ralvitor.ecalendar_ACTION_ETOUCH_WIDGET_SCREEN_OFF");
                if (timeTickReceiver != null) {
                    try {
                        unregisterReceiver(timeTickReceiver);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                cn.ralvitor.ecalendar.manager.CalendarUtils.log("devuser--->SCREEN_OFF");
                KeepLiveManager.warmUp();
            } else if (action.equals("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.OPEN_OR_CLOSE_AUTO_LOCATION"))
                updateLocationListener();
            else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
                uiHandler.sendEmptyMessage(1);
            } else if (action.equals("cn.ralvitor.ecalendar_ACTION_JIEQI_REMIND_STATE_CHANGED")) {
                CalendarUtils.onJieqiRemindStateChanged(context);
                // 天气
                uiHandler.sendEmptyMessage(5);
            }
        }
    }

    MinuteTickHandler minuteTickHandler;

    /**
     * handleMessage ignores msg.what, so any message runs a full tick; onLocationError's message 3
     * runs an extra immediate tick.
     */
    class MinuteTickHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            Calendar calendar = Calendar.getInstance();
            settings = AppSettings.getInstance(getApplicationContext());
            // Packs the date as year*10000 + (month+1)*100 + day; month index 11 adds 1200, so
            // dates compare as plain integers.
            int today = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DATE);
            int lastday = settings.getLastDate();
            if (refreshPending || today != lastday) {
                refreshPending = false;
                uiHandler.sendEmptyMessage(1);
            } else {
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                long update_delay = settings.getRefreshInterval();
                long last_autoupdate_time = settings.getLastAutoUpdateTime();
                // If the stored time lies more than 10 s in the future, for example after the
                // clock was set back, the stored time is reset to now. This tick still compares
                // against the old value held in the local variable.
                if (System.currentTimeMillis() - last_autoupdate_time < -10000)
                    settings.setLastAutoUpdateTime(System.currentTimeMillis());
                // 如于自动更新时间，强制刷新天气和日历
                boolean isQiangzhi = false;
                boolean needUpdate = true;
                // An interval of -1 turns off forced updates.
                if ((System.currentTimeMillis() - last_autoupdate_time > update_delay) && (update_delay != -1)) {
                    isQiangzhi = true;
                } else {
                    // Works only as a comparison flag: the stored flag S and the current daytime D
                    // decide needUpdate. If D is true, needUpdate = !S; if D is false, needUpdate
                    // = S. So needUpdate is true only when day/night flips. Example: S is true and
                    // it is 20:00 with no forecast, so D is false, the flag is stored as false,
                    // and an unforced update is sent. The next tick finds S false and D false and
                    // sends nothing.
                    boolean isNight = settings.isDayMode();
                    // The hour range 6 to 17 is the fallback when no usable forecast entry is
                    // found.
                    boolean is_pre_day = hour >= 6 && hour < 18;
                    WeatherInfo weatherInfo = ApplicationManager.getInstance().getWeatherInfo();
                    if (weatherInfo != null && weatherInfo.forecast15 != null) {
                        int weatherPos = weatherInfo.getCurrentIndex();
                        // The bounds check guards against an index that is -1 or past the end of
                        // the forecast list.
                        if (weatherPos > -1 && weatherPos < weatherInfo.forecast15.size()) {
                            WeatherDay iconInfo = weatherInfo.forecast15.get(weatherPos);
                            is_pre_day = cn.ralvitor.ecalendar.manager.CalendarUtils.isDaytime(iconInfo);
                        }
                    }
                    if (is_pre_day) {
                        settings.setDayMode(true);
                        isNight = !isNight;
                    } else {
                        settings.setDayMode(false);
                    }
                    if (!isNight)
                        needUpdate = false;
                }
                // No weather broadcast is sent while no city key is stored.
                if (!TextUtils.isEmpty(settings.getCityKey()) && needUpdate) {
                    Message message = new Message();
                    message.what = 2;
                    message.arg1 = isQiangzhi ? 1 : 0;
                    uiHandler.sendMessage(message);
                }
            }

            // Example: if now % 60000 is 45000, the next tick comes in 15000 ms, at the next full
            // minute.
            if (running)
                minuteTickHandler.scheduleNextTick(60000 - System.currentTimeMillis() % 60000);
        }

        public void scheduleNextTick(long delayMillis) {
            // Removes any pending message 0, so only one chained tick is queued however often this
            // is called.
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }

    class TimeTickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            MLog.w("MyService", "action:" + action);
            if (action.equals(Intent.ACTION_TIME_TICK)) {
                uiHandler.sendEmptyMessage(5);
            }
        }
    }

    LocationHelper.LocationCallback locationCallback = new LocationHelper.LocationCallback() {
        @Override
        public void onLocationChanged(String provinceName, String cityOriginalName, final String cityName,
                                      final String cityKey, String lon, String lat, String locType) {
            // Fixes are dropped while the located city is deleted from the city list.
            if (AppPreferences.getInstance(MyService.this).isDelGpsCity()) {
                return;
            }
            // A fix with an empty city name or key changes nothing.
            if (!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(cityKey)) {
                // Stores the located city before its weather is loaded.
                CalendarDatabase.getInstance(getApplicationContext()).saveLocalWeather(cityKey, cityName, "", 0);
                // Each fix creates a new cached thread pool to run the network load off the main
                // thread.
                Executors.newCachedThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            WeatherLoader.getWeatherCached(MyService.this, cityName, cityKey);
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        // Sent even if loading failed, so listeners are still told that the
                        // location changed and that the weather should be rechecked.
                        uiHandler.sendEmptyMessage(4);
                    }
                });
            }
        }

        @Override
        public void onCityChanged(CityBean autoLocationCity) {
        }

        @Override
        public void onLocationError() {
            // Message 3 makes MinuteTickHandler run a tick immediately; it is not removed by
            // scheduleNextTick.
            minuteTickHandler.sendEmptyMessage(3);
        }
    };

    private void updateLocationListener() {
        // Also refreshes the settings field that the minute tick reads.
        settings = AppSettings.getInstance(this);
        // Location runs while the located city is kept in the city list and stops when it was
        // deleted. This is re-evaluated on every OPEN_OR_CLOSE_AUTO_LOCATION broadcast.
        if (!AppPreferences.getInstance(this).isDelGpsCity()) {
            LocationHelper.getInstance(getApplicationContext()).addListener(MyService.this.getClass().getName(), locationCallback);
        } else {
            LocationHelper.getInstance(getApplicationContext()).stopLocation();
        }
    }
}
