/*
 * Runs the charging-screen panel: it inflates a layout and keeps its clock, Gregorian and lunar
 * date line, weather summary and charging status in step with system broadcasts. Two receivers
 * registered in the constructor handle time, connectivity, weather-update and battery events, but
 * they act only while isVisible is true, which onResume sets and onPause clears; the
 * weather-update action is the one exception. Weather is read on a background thread and handed
 * back through messageHandler, which also carries a delayed message that switches to maintain mode
 * after ten minutes at 100%. The host must call onDestroy to unregister both receivers and drop
 * pending messages.
 */
package cn.ralvitor.ecalendar.charging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.SplashLayout;
import cn.ralvitor.ecalendar.bean.WeatherDay;
import cn.ralvitor.ecalendar.bean.WeatherInfo;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.BroadcastUtils;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.IconResources;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ChannelManager;
import cn.ralvitor.ecalendar.manager.ETNetworkCustomView;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.weather.WeatherLoader;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifImageView;

public class ChargingPanel implements View.OnClickListener, ChannelManager.HandlerCallback {
    /**
     * Message codes handled in handlerMessage: the first carries a possibly null WeatherInfo in
     * obj, the second has no payload.
     */
    private static final int MSG_WEATHER_LOADED = 1;
    private static final int MSG_MAINTAIN_DONE = 2;
    /**
     * Custom broadcast action that triggers a weather reload even while the panel is hidden.
     */
    private static final String WEATHER_HAS_UPDATE = "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.WEATHER_HAS_UPDATE";
    /**
     * Floor for the estimated time to gain one percent: two minutes, i.e. 120,000,000,000 ns.
     */
    private static final long TWO_MINUTES_NANOS = TimeUnit.NANOSECONDS.convert(
            2, TimeUnit.MINUTES);

    private EFragmentActivity activity;
    private View chargingLayout;
    private View weatherContainer;
    private View timeContainer;
    private TextView timeHourView, timeMinuteView;
    private TextView dateInfoView;
    private ETNetworkCustomView weatherIconView;
    private View quickChargeTip, lianxuChargeTip, juanliuChargeTip;
    private View chargingView;

    private TextView quickChargeText, lianxuChargeText, juanliuChargeText;
    private TextView batteryPercentView;
    private TextView areaTextView, weatherTextView, aqiTextView;

    private ImageView batteryIcon;
    private Animation rotateAnimation;
    private GifImageView quickChargeGif, lianxuChargeGif, juanliuChargeGif;
    private TextView lastTimeView;
    private View quickChargeLayout, lianxuChargeLayout, juanliuChargeLayout;
    private View zuohuaContainer;
    private View todayEntryView;

    private String currentTime;
    private String dateTimeText = "";
    /**
     * Gates both receivers; toggled only by onResume and onPause.
     */
    private boolean isVisible = false;
    /**
     * Starts at 100 until a battery intent supplies the real percentage.
     */
    private int batteryLevel = 100;
    /**
     * startBatteryLevel is the level when the current charge session began, -1 meaning no session;
     * lastShownLevel is the level updateChargeText last worked out text for, letting it skip
     * repeat work.
     */
    private int startBatteryLevel = -1, lastShownLevel = -1;
    /**
     * Taken from System.nanoTime(), which does not jump when the wall clock is changed, so elapsed
     * charging time stays consistent.
     */
    private long chargeStartNanos = -1;
    private boolean isCharging = false;
    /**
     * Wall-clock time of the last weather request, used to throttle refreshes driven by minute
     * ticks.
     */
    private long lastRefreshMillis = 0;

    /**
     * Set by the MSG_MAINTAIN_DONE message; cleared by unplugging or by the level dropping below
     * 100.
     */
    private boolean isMaintainMode = false;

    /**
     * Built with this panel as its callback, so posted messages come back into handlerMessage.
     */
    private ChannelManager.ChannelHandler messageHandler = new ChannelManager.ChannelHandler(this);

    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // While hidden, time and connectivity events are dropped; onResume catches up by
            // comparing the clock string instead.
            if (isVisible || action.equals(WEATHER_HAS_UPDATE)) {
                switch (action) {
                    case Intent.ACTION_TIME_TICK:
                        currentTime = updateClock();
                        // Ticks arrive once a minute, so with the 300,000 ms gap weather reloads
                        // on roughly every fifth tick rather than every tick.
                        if ((System.currentTimeMillis() - lastRefreshMillis) > 5 * 60 * 1000) {
                            requestWeatherRefresh();
                        }
                        break;
                    // A manual time or date change can skip days, so the clock, weather and date
                    // line are all refreshed at once.
                    case Intent.ACTION_TIME_CHANGED:
                    case Intent.ACTION_DATE_CHANGED:
                        currentTime = updateClock();
                        requestWeatherRefresh();
                        updateDate();
                        break;
                    case WEATHER_HAS_UPDATE:
                        requestWeatherRefresh();
                        break;
                    case ConnectivityManager.CONNECTIVITY_ACTION:
                        // When the extra reports that connectivity was lost, a reload runs;
                        // loadWeather then takes its no-network branch and reads cached weather.
                        boolean noConnectivity = intent.getBooleanExtra("noConnectivity", false);
                        if (noConnectivity) {
                            requestWeatherRefresh();
                        }
                        break;
                }
            }
        }
    };

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isVisible) {
                if (intent == null) {
                    return;
                }
                String action = intent.getAction();
                if (action == null) {
                    return;
                }

                switch (action) {
                    // Unplugging clears the session baseline so the next plug-in starts a fresh
                    // estimate, and cancels any pending maintain-mode message.
                    case Intent.ACTION_POWER_DISCONNECTED:
                        isCharging = false;
                        isMaintainMode = false;
                        chargeStartNanos = -1;
                        startBatteryLevel = -1;
                        lastTimeView.setVisibility(View.INVISIBLE);
                        if (messageHandler.hasMessages(MSG_MAINTAIN_DONE))
                            messageHandler.removeMessages(MSG_MAINTAIN_DONE);
                        batteryIcon.clearAnimation();
                        updateChargeViews();
                        chargingView.setVisibility(View.GONE);
                        break;
                    case Intent.ACTION_POWER_CONNECTED:
                        isCharging = true;
                        // Plug-in records the baseline time and level that updateChargeText
                        // divides by; the rotation is skipped when already in maintain mode.
                        chargeStartNanos = System.nanoTime();
                        startBatteryLevel = batteryLevel;
                        lastTimeView.setVisibility(View.VISIBLE);
                        if (!isMaintainMode)
                            batteryIcon.startAnimation(rotateAnimation);
                        updateChargeViews();
                        updateChargeText();
                        // If the battery is already at 100, this starts the ten-minute countdown
                        // to maintain mode.
                        scheduleMaintainHint();
                        break;
                    case Intent.ACTION_BATTERY_CHANGED:
                        int level = getBatteryLevel(intent);
                        // ACTION_BATTERY_CHANGED also fires for changes other than level, so work
                        // is done only when the computed percentage differs.
                        if (level != batteryLevel) {// 电量发生变化
                            batteryLevel = level;
                            // Covers charging that began before any level was known: the first
                            // observed change becomes the baseline.
                            if (isCharging && startBatteryLevel == -1)
                                startBatteryLevel = batteryLevel;
                            // Maintain mode only makes sense at a full battery, so any lower level
                            // leaves it.
                            if (batteryLevel != 100) {
                                isMaintainMode = false;
                            }
                            batteryPercentView.setText(batteryLevel + "%");
                            if (isCharging && !isMaintainMode) {
                                batteryIcon.startAnimation(rotateAnimation);
                            }
                            updateChargeViews();
                            updateChargeText();
                            scheduleMaintainHint();
                        }
                        break;
                }
            }
        }
    };

    /**
     * One hide runnable per tip, kept so showTipAndHide can reuse it and onClick can cancel it.
     */
    private Runnable quickTipHider, lianxuTipHider, juanliuTipHider;

    /**
     * The layout must be inflated before initViews looks up its children. Registering for
     * ACTION_BATTERY_CHANGED delivers the current sticky intent at once, but it is ignored because
     * isVisible is still false; onResume reads battery state itself. Both receivers stay
     * registered until onDestroy.
     */
    public ChargingPanel(EFragmentActivity activity) {
        this.activity = activity;
        this.chargingLayout = View.inflate(this.activity,
                R.layout.layout_charging, null);
        rotateAnimation = AnimationUtils.loadAnimation(activity,
                R.anim.rotate_dianliang);
        initViews();

        IntentFilter filter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(WEATHER_HAS_UPDATE);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.activity.registerReceiver(timeReceiver, filter);

        IntentFilter batteryFilter = new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED);
        batteryFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        batteryFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        this.activity.registerReceiver(batteryReceiver, batteryFilter);
    }

    /**
     * Looks up every child view, wires click handling to onClick, starts the alpha animation on
     * zuohuaContainer and applies the light font asset to the hour and minute views.
     */
    private void initViews() {
        weatherContainer = chargingLayout.findViewById(R.id.weather_container);
        timeContainer = chargingLayout.findViewById(R.id.time_container);
        timeHourView = chargingLayout.findViewById(R.id.time_hour_view);
        timeMinuteView = chargingLayout.findViewById(R.id.time_minute_view);
        dateInfoView = chargingLayout.findViewById(R.id.date_info_view);
        weatherIconView = chargingLayout
                .findViewById(R.id.weather_icon_view);
        quickChargeTip = chargingLayout
                .findViewById(R.id.quickChargeTipView);
        lianxuChargeTip = chargingLayout
                .findViewById(R.id.lianxuChargeTipView);
        juanliuChargeTip = chargingLayout
                .findViewById(R.id.juanliuChargeTipView);
        chargingView = chargingLayout.findViewById(R.id.tv_charging);
        quickChargeText = chargingLayout
                .findViewById(R.id.tv_quick_charge);
        lianxuChargeText = chargingLayout
                .findViewById(R.id.tv_lianxu_charge);
        juanliuChargeText = chargingLayout
                .findViewById(R.id.tv_juanliu_charge);
        batteryPercentView = chargingLayout
                .findViewById(R.id.tv_battery_percent);
        areaTextView = chargingLayout.findViewById(R.id.area_text_view);
        weatherTextView = chargingLayout
                .findViewById(R.id.weather_text_view);
        aqiTextView = chargingLayout.findViewById(R.id.aqi_text_view);
        batteryIcon = chargingLayout.findViewById(R.id.iv_battery);
        quickChargeGif = chargingLayout
                .findViewById(R.id.iv_charge_quick);
        lianxuChargeGif = chargingLayout
                .findViewById(R.id.iv_charge_lianxu);
        juanliuChargeGif = chargingLayout
                .findViewById(R.id.iv_charge_juanliu);
        lastTimeView = chargingLayout.findViewById(R.id.tv_last_time);
        quickChargeLayout = chargingLayout
                .findViewById(R.id.rl_quick_charge);
        lianxuChargeLayout = chargingLayout
                .findViewById(R.id.rl_lianxu_charge);
        juanliuChargeLayout = chargingLayout
                .findViewById(R.id.rl_juanliu_charge);
        zuohuaContainer = chargingLayout
                .findViewById(R.id.zuohuaContainer);
        TextView chargeHint = chargingLayout
                .findViewById(R.id.tv_charge_scroll_hint);
        todayEntryView = chargingLayout
                .findViewById(R.id.todayEntryView);

        zuohuaContainer.setOnClickListener(this);
        quickChargeLayout.setOnClickListener(this);
        lianxuChargeLayout.setOnClickListener(this);
        juanliuChargeLayout.setOnClickListener(this);
        todayEntryView.setOnClickListener(this);
        Animation anim = AnimationUtils.loadAnimation(activity,
                R.anim.alpha_anim);
        zuohuaContainer.startAnimation(anim);

        Typeface typeFace = Typeface.createFromAsset(activity.getResources().getAssets(),
                "etouch_light.ttf");
        timeHourView.setTypeface(typeFace);
        timeMinuteView.setTypeface(typeFace);

        weatherContainer.setOnClickListener(this);
        timeContainer.setOnClickListener(this);

        chargeHint.setText(R.string.charge_hint);
    }

    /**
     * Catches up on anything ignored while hidden, then reads battery state directly and rebuilds
     * the charging views.
     */
    public void onResume() {
        isVisible = true;
        try {
            // updateClock returns "HH:mm"; currentTime is null before the first resume, so the
            // first call always refreshes clock, date and weather.
            if (!updateClock().equals(currentTime)) {
                currentTime = updateClock();
                updateDate();
                requestWeatherRefresh();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver only returns the latest sticky battery intent; nothing is
        // registered.
        Intent intent = activity.registerReceiver(null, filter);
        if (intent != null) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery still on the charger counts as charging, so the panel keeps its
            // charging layout at 100%.
            isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);
            batteryLevel = getBatteryLevel(intent);
            // The baseline is set only if none exists, so pausing and resuming mid-session keeps
            // the original start time and level.
            if (isCharging && startBatteryLevel == -1) {
                startBatteryLevel = batteryLevel;
                chargeStartNanos = System.nanoTime();
            }
        }
        if (isCharging && !isMaintainMode)
            batteryIcon.startAnimation(rotateAnimation);
        batteryPercentView.setText(batteryLevel + "%");
        updateChargeText();
        scheduleMaintainHint();

        updateChargeViews();
        AdEventTracker.trackEvent("page_view", -1, 34, 1, "", "");
    }

    /**
     * Receivers stay registered while paused; isVisible makes them ignore events, and the battery
     * rotation is stopped.
     */
    public void onPause() {
        isVisible = false;
        batteryIcon.clearAnimation();
    }

    /**
     * Stores the current time in settings, unregisters both receivers and drops pending messages
     * so no handler callback touches views after teardown.
     */
    public void onDestroy() {
        AppSettings.getInstance(activity).setSettingOneHundredNine(System.currentTimeMillis());
        activity.unregisterReceiver(timeReceiver);
        activity.unregisterReceiver(batteryReceiver);
        messageHandler.removeMessages(MSG_WEATHER_LOADED);
        messageHandler.removeMessages(MSG_MAINTAIN_DONE);
    }

    public View getView() {
        return chargingLayout;
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            // obj is null when no city is set or no weather could be read; showWeather then leaves
            // the container hidden.
            case MSG_WEATHER_LOADED:
                showWeather((WeatherInfo) msg.obj);
                break;
            case MSG_MAINTAIN_DONE:
                // Arrives ten minutes after scheduleMaintainHint saw 100%, replacing the status
                // line with a fixed remaining-charge label.
                isMaintainMode = true;
                if (lastTimeView.getVisibility() != View.VISIBLE) {
                    lastTimeView.setVisibility(View.VISIBLE);
                }

                lastTimeView.setText("剩余电量");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The first two ids switch the host pager to page 1, which requires the activity to be a
        // ChargingActivity; the weather and time areas open ECalendar and close this activity, the
        // weather one also passing start key 13.
        switch (v.getId()) {
            case R.id.zuohuaContainer:
            case R.id.todayEntryView:
                ((ChargingActivity) activity).getViewPager()
                        .setCurrentItem(1, true);
                AdEventTracker.trackEvent("click",
                        -104, 34, 1, "", "");
                break;
            case R.id.weather_container:
                AdEventTracker.trackEvent("click",
                        -102, 34, 0, "", "");
                Intent intent = new Intent(activity, ECalendar.class);
                intent.putExtra(ECalendar.EXTRA_CALLER_CLASS,
                        ChargingActivity.class.getName());
                intent.putExtra(SplashLayout.startActivityWhenFinishKey, 13);
                activity.startActivity(intent);
                activity.close();
                break;
            case R.id.time_container:
                AdEventTracker.trackEvent("click", -101, 34, 0, "", "");
                Intent i = new Intent(activity, ECalendar.class);
                i.putExtra(ECalendar.EXTRA_CALLER_CLASS, ChargingActivity.class.getName());
                activity.startActivity(i);
                activity.close();
                break;
            case R.id.rl_quick_charge:
                // Each stage area toggles its own tip and hides the other two, cancelling their
                // pending hide runnables, so at most one tip shows at a time.
                if (quickChargeTip.getVisibility() == View.VISIBLE) {
                    quickChargeTip.setVisibility(View.GONE);
                } else {
                    quickTipHider = showTipAndHide(quickChargeTip, quickTipHider);
                }
                lianxuChargeTip.setVisibility(View.GONE);
                lianxuChargeTip.removeCallbacks(lianxuTipHider);
                juanliuChargeTip.setVisibility(View.GONE);
                juanliuChargeTip.removeCallbacks(juanliuTipHider);

                break;
            case R.id.rl_lianxu_charge:
                if (lianxuChargeTip.getVisibility() == View.VISIBLE) {
                    lianxuChargeTip.setVisibility(View.GONE);
                } else {
                    lianxuTipHider = showTipAndHide(lianxuChargeTip, lianxuTipHider);
                }
                quickChargeTip.setVisibility(View.GONE);
                quickChargeTip.removeCallbacks(quickTipHider);
                juanliuChargeTip.setVisibility(View.GONE);
                juanliuChargeTip.removeCallbacks(juanliuTipHider);
                break;
            case R.id.rl_juanliu_charge:
                if (juanliuChargeTip.getVisibility() == View.VISIBLE) {
                    juanliuChargeTip.setVisibility(View.GONE);
                } else {
                    juanliuTipHider = showTipAndHide(juanliuChargeTip, juanliuTipHider);
                }
                quickChargeTip.setVisibility(View.GONE);
                quickChargeTip.removeCallbacks(quickTipHider);
                lianxuChargeTip.setVisibility(View.GONE);
                lianxuChargeTip.removeCallbacks(lianxuTipHider);
                break;
        }
    }

    // 更新时钟
    private String updateClock() {
        // Formats as "yyyy-MM-dd HH:mm", so index 11–12 holds the hour and index 14 on holds the
        // minutes; for 09:05 the views show "09" and "05" and "09:05" is returned for comparison
        // with currentTime.
        Date now = Calendar.getInstance().getTime();
        dateTimeText = new SimpleDateFormat("yyyy-MM-dd HH:mm")
                .format(now);

        timeHourView.setText(dateTimeText.substring(11, 13));
        timeMinuteView.setText(dateTimeText.substring(14));

        return dateTimeText.substring(11);
    }

    /**
     * Runs off the UI thread and always posts exactly one MSG_WEATHER_LOADED: empty when the city
     * key or name is missing, otherwise with the loaded, cached or null WeatherInfo from the
     * finally block. With network it calls getWeatherCached and sends an app broadcast; without
     * network, or if loading throws, it falls back to getCachedWeather.
     */
    public void loadWeather() {
        ApplicationManager.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                String cityKey = AppSettings.getInstance(activity).getCustomPairSecond();
                String cityName = AppSettings.getInstance(activity).getCustomPairFirst();
                if (TextUtils.isEmpty(cityKey) || TextUtils.isEmpty(cityName)) {
                    messageHandler.sendEmptyMessage(MSG_WEATHER_LOADED);
                    return;
                }

                WeatherInfo mWeatherInfo = null;
                try {
                    mWeatherInfo = CalendarUtils.isNetworkAvailable(activity) ?
                            WeatherLoader.getWeatherCached(activity, cityName, cityKey) : WeatherLoader.getCachedWeather(activity, cityKey);
                    BroadcastUtils.sendBroadcastAction(activity, "cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_TimeChanged");

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    mWeatherInfo = WeatherLoader.getCachedWeather(activity, cityKey);
                } finally {
                    Message msg = messageHandler.obtainMessage(MSG_WEATHER_LOADED, mWeatherInfo);
                    msg.sendToTarget();
                }
            }
        });
    }

    /**
     * The timestamp is taken when the request starts, so the five-minute throttle counts from the
     * request, not from its result.
     */
    private void requestWeatherRefresh() {
        lastRefreshMillis = System.currentTimeMillis();
        loadWeather();
    }

    // 展示天气
    private void showWeather(WeatherInfo info) {
        // The container is hidden first and shown again only once a today entry is found, so a
        // null info, empty forecast or out-of-range today index all leave it hidden; city and AQI
        // are still set when the forecast is empty.
        try {
            weatherContainer.setVisibility(View.INVISIBLE);
            if (info == null)
                return;

            if (!info.forecast15.isEmpty()) {
                int index = info.getTodayIndex();
                if (index >= info.forecast15.size())
                    return;

                weatherContainer.setVisibility(View.VISIBLE);
                WeatherDay today = info.forecast15.get(index);

                boolean isWeatherImageDay = CalendarUtils.isDaytime(today);


                // Builds "high/low°  condition", removing either Celsius sign from the low value;
                // for a high of "30°C" and low of "22°C" it reads "30°C/22°  " plus the day or
                // night condition chosen by isDaytime.
                String wendu = today.high + "/"
                        + today.low.replace("°C", "").replace("℃", "")
                        + "°" + "  "
                        + (isWeatherImageDay ? today.dayWeather : today.nightWeather);

                // 获取天气对应的图标
                int res = -1;
                // A non-empty current weather string picks the icon; otherwise today's day or
                // night fields are used. The result indexes IconResources.weatherIcons.
                if (!TextUtils.isEmpty(info.weather)) {
                    res = IconResources.getWeatherIconIndex(info.weatherType, info.weather, isWeatherImageDay);
                } else {
                    if (isWeatherImageDay) {
                        res = IconResources.getWeatherIconIndex(today.dayType, today.dayWeather,
                                CalendarUtils.isDaytime(today));
                    } else {
                        res = IconResources.getWeatherIconIndex(today.nightType, today.nightWeather, false);
                    }
                }

                weatherIconView.setImageResource(IconResources.weatherIcons[res]);
                weatherTextView.setText(wendu);
            }

            areaTextView.setText(info.city);

            // The AQI badge appears only when air quality data exists; its text and background
            // both come from the AQI value.
            if (info.airQuality != null) {
                aqiTextView.setVisibility(View.VISIBLE);
                aqiTextView.setText(info.airQuality.aqi
                        + IconResources.getAqiText(activity, info.airQuality.aqi));
                aqiTextView.setBackgroundResource(IconResources.getAqiBackground(info.airQuality.aqi));
            } else {
                aqiTextView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any failure while filling the views hides the whole weather area.
            ThrowableExtension.printStackTrace(e);
            weatherContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the tip and schedules it to hide after 3000 ms. The runnable is created once; on later
     * calls its pending post is removed first, so the countdown restarts rather than firing early.
     * The caller must store the returned runnable for reuse and cancellation.
     */
    private Runnable showTipAndHide(final View view, Runnable runnable) {
        view.setVisibility(View.VISIBLE);
        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                }
            };
        } else {
            view.removeCallbacks(runnable);
        }
        view.postDelayed(runnable, 3000);

        return runnable;
    }

    /**
     * Hides only the first visible tip found; since onClick hides the other two whenever it shows
     * one, that is enough.
     */
    public void hideTips() {
        if (quickChargeTip.getVisibility() == View.VISIBLE) {
            quickChargeTip.setVisibility(View.GONE);
        } else if (lianxuChargeTip.getVisibility() == View.VISIBLE) {
            lianxuChargeTip.setVisibility(View.GONE);
        } else if (juanliuChargeTip.getVisibility() == View.VISIBLE) {
            juanliuChargeTip.setVisibility(View.GONE);
        }
    }

    /**
     * Builds "MM月dd日  E" in the Chinese locale, then appends the lunar month and day from
     * CnNongLiManager, with a fixed extra character first when element 6 of its result equals 1.
     */
    private void updateDate() {
        Calendar mCal = Calendar.getInstance();
        Date myDate = mCal.getTime();
        String tempDate = new SimpleDateFormat("MM月dd日  E",
                Locale.CHINESE).format(myDate);

        CnNongLiManager mCnNongLiManager = new CnNongLiManager();
        // Calendar.MONTH is zero-based, hence the +1 before converting.
        long[] nongli = mCnNongLiManager.calGongliToNongli(
                mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH) + 1,
                mCal.get(Calendar.DATE));
        StringBuffer sbDateNongli = new StringBuffer();
        sbDateNongli.append(tempDate);
        sbDateNongli.append("  ");
        if ((int) nongli[6] == 1) {
            sbDateNongli.append("\ue699");
        }
        // Elements 1 and 2 are used as one-based indices into the lunar name arrays, so each is
        // reduced by one.
        String lunarMonthDay = CnNongLiManager.lunarMonth[(int) nongli[1] - 1] + CnNongLiManager.lunarDate[(int) nongli[2] - 1];
        sbDateNongli.append(lunarMonthDay);
        dateInfoView.setText(sbDateNongli);
    }

    /**
     * Picks one of three highlighted stages by level: below 80 the quick stage, 80–99 the
     * continuous stage, and 100 the trickle stage. For example 79 highlights the quick stage and
     * 80 the continuous one. At 100 in maintain mode the gifs and colours are left as they were.
     */
    private void updateChargeViews() {
        if (!isCharging) {
            quickChargeLayout.setVisibility(View.INVISIBLE);
            lianxuChargeLayout.setVisibility(View.INVISIBLE);
            juanliuChargeLayout.setVisibility(View.INVISIBLE);
        } else {
            quickChargeLayout.setVisibility(View.VISIBLE);
            lianxuChargeLayout.setVisibility(View.VISIBLE);
            juanliuChargeLayout.setVisibility(View.VISIBLE);
            if (batteryLevel < 80) {
                quickChargeGif.setVisibility(View.VISIBLE);
                lianxuChargeGif.setVisibility(View.INVISIBLE);
                juanliuChargeGif.setVisibility(View.INVISIBLE);

                quickChargeText.setTextColor(activity.getResources().getColor(R.color.white));
                lianxuChargeText.setTextColor(activity.getResources().getColor(R.color.white_30));
                juanliuChargeText.setTextColor(activity.getResources().getColor(R.color.white_30));
            } else if (batteryLevel < 100) {
                quickChargeGif.setVisibility(View.INVISIBLE);
                lianxuChargeGif.setVisibility(View.VISIBLE);
                juanliuChargeGif.setVisibility(View.INVISIBLE);

                quickChargeText.setTextColor(activity.getResources().getColor(R.color.white_30));
                lianxuChargeText.setTextColor(activity.getResources().getColor(R.color.white));
                juanliuChargeText.setTextColor(activity.getResources().getColor(R.color.white_30));
            } else if (!isMaintainMode) {
                quickChargeGif.setVisibility(View.INVISIBLE);
                lianxuChargeGif.setVisibility(View.INVISIBLE);
                juanliuChargeGif.setVisibility(View.VISIBLE);

                quickChargeText.setTextColor(activity.getResources().getColor(R.color.white_30));
                lianxuChargeText.setTextColor(activity.getResources().getColor(R.color.white_30));
                juanliuChargeText.setTextColor(activity.getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Computes level/scale in float and truncates after scaling; level 57 of 100 gives 57, level
     * 199 of 200 gives 99.5, truncated to 99.
     */
    private int getBatteryLevel(Intent intent) {
        return (int) ((float) intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                / intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1) * 100);
    }

    /**
     * At 100 outside maintain mode, posts the maintain message after 600,000 ms unless one is
     * already pending, so repeated level events do not restart the countdown; below 100, any
     * pending message is cancelled.
     */
    private void scheduleMaintainHint() {
        if (batteryLevel == 100 && !isMaintainMode
                && !messageHandler.hasMessages(MSG_MAINTAIN_DONE))
            messageHandler.sendEmptyMessageDelayed(MSG_MAINTAIN_DONE, 10 * 60 * 1000);
        else if (batteryLevel != 100) {
            if (messageHandler.hasMessages(MSG_MAINTAIN_DONE) && messageHandler.hasMessages(MSG_MAINTAIN_DONE))
                messageHandler.removeMessages(MSG_MAINTAIN_DONE);
        }
    }

    /**
     * Sets the status line under lastTimeView while charging and hides it otherwise. The
     * remaining-time estimate is recomputed only when the level differs from lastShownLevel.
     */
    private void updateChargeText() {
        if (isCharging) {
            if (lastTimeView.getVisibility() != View.VISIBLE)
                lastTimeView.setVisibility(View.VISIBLE);
            // Same level as last time: the earlier text stays, and chargingView is hidden only
            // when that text is the protection message.
            if (lastShownLevel == batteryLevel) {
                // 电量未变，保持上一次的显示
                if (lastTimeView.getText().equals("充电保护中"))
                    chargingView.setVisibility(View.GONE);
                else
                    chargingView.setVisibility(View.VISIBLE);
                return;
            }
            lastShownLevel = batteryLevel;

            // At 100 no time estimate is needed; the text depends only on whether maintain mode
            // has started.
            if (batteryLevel == 100) {
                if (isMaintainMode)
                    lastTimeView.setText("充电完成");
                else
                    lastTimeView.setText("涓流保养");

                chargingView.setVisibility(View.VISIBLE);
                return;
            }

            long minChargeNanos;// 每充 1% 电量所需的时间，最少两分钟
            // Time per percent is elapsed time divided by percent gained, floored at two minutes.
            // Starting at 40, now at 50, after 30 minutes gives 3 minutes per percent.
            if (startBatteryLevel != -1 && startBatteryLevel < batteryLevel) {
                minChargeNanos = (System.nanoTime() - chargeStartNanos) / (batteryLevel - startBatteryLevel);
                if (minChargeNanos < TWO_MINUTES_NANOS) {
                    minChargeNanos = TWO_MINUTES_NANOS;
                }
            } else {
                // With no gain yet in this session, the value stored by ApplicationManager from an
                // earlier estimate is reused.
                minChargeNanos = ApplicationManager.getInstance().getLastTime();
            }

            // A stored value of -1 means no estimate is available, so the protection text is shown
            // instead.
            if (minChargeNanos == -1) {
                lastTimeView.setText("充电保护中");
            } else {
                chargingView.setVisibility(View.VISIBLE);
                // Saved so a later session without any gain yet can reuse this rate.
                ApplicationManager.getInstance().setLastTime(minChargeNanos);
                // Remaining time is rate times missing percent: at 3 minutes per percent and 50%,
                // 150 minutes, which converts to 9000 s.
                long batteryIncreaseNanos = minChargeNanos * (100 - batteryLevel);
                long leftTime = (TimeUnit.SECONDS.convert(batteryIncreaseNanos, TimeUnit.NANOSECONDS));
                // Under 60 s shows a fixed under-one-minute text, under 3600 s whole minutes,
                // otherwise hours plus minutes only when non-zero; 9000 s gives 2 hours 30
                // minutes, 3630 s gives just 1 hour.
                if (leftTime < 60)
                    lastTimeView.setText("充电剩余时间 小于1分钟");
                else {
                    if (leftTime < 3600) {
                        lastTimeView.setText("充电剩余时间 " + (leftTime / 60) + "分钟");
                    } else {
                        lastTimeView.setText("充电剩余时间 " + (leftTime / 3600) + "小时");
                        leftTime %= 3600;
                        if (leftTime / 60 > 0)
                            lastTimeView.append((leftTime / 60) + "分钟");
                    }
                }
            }
        } else {
            // Not charging: both the status line and the charging label are hidden.
            if (lastTimeView.getVisibility() != View.INVISIBLE)
                lastTimeView.setVisibility(View.INVISIBLE);
            chargingView.setVisibility(View.GONE);
        }
    }
}
