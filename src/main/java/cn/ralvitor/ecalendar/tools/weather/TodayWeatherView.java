/*
 * Builds the today-and-tomorrow weather card and its advertising slots from one inflated layout,
 * and handles clicks on it. The constructor inflates the layout and wires every view through
 * initViews. bindWeather then fills the text, the AQI badges and the alarm ticker from a
 * WeatherInfo. It re-runs the ad pass through applyAdVisibility only for fresh, non-cached data;
 * refreshAds runs that pass directly. The ad bean fields written by that pass are shared with
 * onClick and checkAdExposure, so clicks and exposure checks act on whatever the most recent ad
 * pass loaded.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.AlarmBean;
import cn.ralvitor.ecalendar.bean.WeatherDay;
import cn.ralvitor.ecalendar.bean.WeatherInfo;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.CustomCircleView;
import cn.ralvitor.ecalendar.common.IconResources;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.customviews.verticalbanner.RollingLayout;
import cn.ralvitor.ecalendar.common.helper.glide.DrawableCallback;
import cn.ralvitor.ecalendar.common.helper.glide.GifCallback;
import cn.ralvitor.ecalendar.common.helper.glide.GlideHelper;
import cn.ralvitor.ecalendar.common.helper.glide.GlideOptions;
import cn.ralvitor.ecalendar.common.helper.glide.ImageLoader;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkCustomView;
import cn.ralvitor.ecalendar.module.main.AppInfoManager;
import cn.ralvitor.ecalendar.module.weather.cache.WeatherDataCache;
import cn.ralvitor.ecalendar.module.weather.component.adapter.WeatherAlarmAdapter;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.AdLayoutUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.eloader.image.ETImageView;
import cn.ralvitor.eloader.image.ETNetCustomView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

/**
 * Not itself a View: it owns rootView and serves as the single click listener for the card, the
 * AQI text and the four ad slots.
 */
public class TodayWeatherView implements View.OnClickListener {

    private Context context;

    private RollingLayout rollingView;
    private CustomCircleView leftPointView;
    private CustomCircleView rightPointView;
    private WeatherAlarmAdapter mAdapter;

    private TextView tvAqi;
    private TextView tvFeng;
    private TextView tvShidu;
    private TextView tv_nowtemp;
    private TextView tv_temp_range;
    private TextView tv_nowweather;
    private TextView today_weather_type_txt;
    private TextView today_weather_aqi_txt;
    private TextView tv_tom_temp_range;
    private TextView tom_weather_type_txt;
    private TextView tom_weather_aqi_txt;

    private ETADLayout bigAdLayout;
    private ImageView bigAdImgView;

    private LinearLayout smallAdLayout;
    private ETADLayout leftAdLayout;
    private ETNetworkCustomView leftAdImgView;
    private ETADLayout rightAdLayout;
    private ETNetworkCustomView rightAdImgView;

    private ETADLayout floatAdLayout;
    private ETNetworkCustomView floatAdImgView;
    private TextView floatAdTxt;

    private View rootView;
    /**
     * The six empty slots are replaced in initViews by a string array resource. bindWeather
     * indexes it with CalendarUtils.getAqiLevel only when the air-quality text is empty.
     */
    private String[] environmentLevels = new String[6];
    /**
     * Holds the last WeatherInfo given to bindWeather, even one that had no forecast.
     * showDetailDialog and the AQI click read it.
     */
    private WeatherInfo weatherData;
    /**
     * Created on first use in showDetailDialog and then reused for later shows.
     */
    private WeatherDetailDialog detailDialog;


    /**
     * The ad bean fields are written by applyAdVisibility and read by onClick and checkAdExposure.
     * A null bean means that slot had no ad at the pass that last assigned it.
     */
    private AdDex24Bean bannerAdBean;
    private AdDex24Bean leftAdBean;
    private AdDex24Bean rightAdBean;
    private AdDex24Bean floatAdBean;

    /**
     * Recorded from each bindWeather call; when true, that bind skips the ad pass.
     */
    private boolean isCached;


    public TodayWeatherView(Context context) {

        this.context = context;
        // The view is inflated with no parent, so the next line supplies layout params.
        // AbsListView params let the view be placed directly inside a list.
        rootView = LayoutInflater.from(context).inflate(R.layout.weather_today_view, null);
        rootView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        initViews();

    }

    private void initViews() {

        rollingView = rootView.findViewById(R.id.weather_alarm_rolling_view);
        // Starting with an empty adapter gives the rolling view something to roll before any data
        // arrives. bindWeather swaps in a new adapter when alarms exist.
        mAdapter = new WeatherAlarmAdapter(context, new ArrayList<AlarmBean>());
        rollingView.setAdapter(mAdapter);
        rollingView.startRolling();

        rootView.setOnClickListener(this);
        tv_nowtemp = rootView.findViewById(R.id.tv_nowtemp);
        tv_temp_range = rootView.findViewById(R.id.tv_temp_range);
        tv_nowweather = rootView.findViewById(R.id.tv_nowweather);
        tvFeng = rootView.findViewById(R.id.tv_feng);
        tvShidu = rootView.findViewById(R.id.tv_shidu);
        tvAqi = rootView.findViewById(R.id.tv_aqi);

        today_weather_type_txt = rootView.findViewById(R.id.today_weather_type_txt);
        today_weather_aqi_txt = rootView.findViewById(R.id.today_weather_aqi_txt);
        tv_tom_temp_range = rootView.findViewById(R.id.tv_tom_temp_range);
        tom_weather_type_txt = rootView.findViewById(R.id.tom_weather_type_txt);
        tom_weather_aqi_txt = rootView.findViewById(R.id.tom_weather_aqi_txt);
        bigAdLayout = rootView.findViewById(R.id.weather_big_ad_layout);
        bigAdImgView = rootView.findViewById(R.id.weather_big_ad_img);
        bigAdLayout.setOnClickListener(this);

        smallAdLayout = rootView.findViewById(R.id.weather_small_ad_layout);
        leftAdLayout = rootView.findViewById(R.id.weather_left_ad_layout);
        leftAdImgView = rootView.findViewById(R.id.weather_left_ad_img);
        leftPointView = rootView.findViewById(R.id.weather_left_ad_point_view);
        leftAdLayout.setOnClickListener(this);

        rightAdLayout = rootView.findViewById(R.id.weather_right_ad_layout);
        rightAdImgView = rootView.findViewById(R.id.weather_right_ad_img);
        rightPointView = rootView.findViewById(R.id.weather_right_ad_point_view);
        rightAdLayout.setOnClickListener(this);

        floatAdLayout = rootView.findViewById(R.id.weather_float_ad_layout);
        floatAdImgView = rootView.findViewById(R.id.weather_float_ad_img);
        floatAdImgView.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
        floatAdTxt = rootView.findViewById(R.id.weather_float_ad_txt);
        floatAdLayout.setOnClickListener(this);

        // The font is loaded from assets on every construction and is applied only to the
        // current-temperature text.
        Typeface tfLight = Typeface.createFromAsset(context.getResources().getAssets(), "etouch_light.ttf");
        tv_nowtemp.setTypeface(tfLight);
        tvAqi.setOnClickListener(this);
        environmentLevels = context.getResources().getStringArray(R.array.weather_enviroment_level);
    }

    /**
     * Unlike bindWeather, this runs the ad pass whatever the isCached flag is. When hideAds is
     * true, the ad slots are hidden.
     */
    public void refreshAds(boolean hideAds) {
        applyAdVisibility(hideAds);
    }

    public void bindWeather(WeatherInfo weatherInfo, boolean isCached) {
        this.isCached = isCached;
        // Invalid input still replaces weatherData, so the detail dialog and the AQI click see it.
        // All visible text keeps its earlier values.
        if (weatherInfo == null || weatherInfo.forecast15 == null || weatherInfo.forecast15.size() == 0) {
            CalendarUtils.log("获取今日天气详情失败");
            weatherData = weatherInfo;
            return;
        }
        weatherData = weatherInfo;
        int todayIndex = weatherInfo.getTodayIndex();
        // A missing today entry (-1) falls back to the first forecast day.
        todayIndex = todayIndex == -1 ? 0 : todayIndex;
        // Guards the get below against an index past the end of the list.
        if (todayIndex >= weatherInfo.forecast15.size()) {
            return;
        }

        WeatherDay tomDay = null;
        WeatherDay todayDay = weatherInfo.forecast15.get(todayIndex);

        // Tomorrow exists only when another entry follows today. Otherwise the tomorrow views keep
        // their previous text.
        if (todayIndex + 1 < weatherInfo.forecast15.size()) {
            tomDay = weatherInfo.forecast15.get(todayIndex + 1);
        }
        if (todayDay == null) {
            return;
        }
        // This day/night choice drives both the weather-text fallback below and the forecast wind
        // fields further down.
        boolean isToadyDay = CalendarUtils.isDaytime(todayDay);
        // The live weather text wins. The forecast day or night text is used only when the live
        // text is empty.
        String weatherType = TextUtils.isEmpty(weatherInfo.weather) ? (isToadyDay ? todayDay.dayWeather : todayDay.nightWeather) : weatherInfo.weather;

        tv_nowweather.setText(weatherType);
        try {
            // Worked example with high 30 and low 20: now 35 shows 30, now 15 shows 20, now 25
            // shows 25. Any parse failure, including null strings, falls to the catch, which shows
            // the raw temp or "--".
            int nowT = Integer.parseInt(weatherInfo.temp);
            int showT = Integer.parseInt(todayDay.high);
            // 当前温度限制在当日最低与最高温度之间
            if (nowT <= showT) {
                showT = Integer.parseInt(todayDay.low);
                if (nowT >= showT) {
                    showT = nowT;
                }
            }
            tv_nowtemp.setText(showT + "");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            tv_nowtemp.setText(TextUtils.isEmpty(weatherInfo.temp) ? "--" : weatherInfo.temp);
        }
        // For example, high "30" and low "20" give "30/20˚C".
        tv_temp_range.setText(formatRange(todayDay.high, todayDay.low));

        // Differing day and night texts are joined with 转, so day A and night B read "A转B". Equal
        // texts show only the day text.
        if (!StringUtils.isEqual(todayDay.dayWeather, todayDay.nightWeather)) {
            today_weather_type_txt.setText(todayDay.dayWeather + "转" + todayDay.nightWeather);
        } else {
            today_weather_type_txt.setText(todayDay.dayWeather);
        }
        // The badge is removed from layout when the day has no AQI value, so it takes no space.
        if (!StringUtils.isEmptyOrNull(todayDay.aqi)) {
            today_weather_aqi_txt.setVisibility(View.VISIBLE);
            today_weather_aqi_txt.setText(IconResources.getAqiText(context, todayDay.aqi));
            today_weather_aqi_txt.setBackgroundResource(IconResources.getAqiBackground(todayDay.aqi));
        } else {
            today_weather_aqi_txt.setVisibility(View.GONE);
        }
        if (tomDay != null) {
            if (!StringUtils.isEqual(tomDay.dayWeather, tomDay.nightWeather)) {
                tom_weather_type_txt.setText(tomDay.dayWeather + "转" + tomDay.nightWeather);
            } else {
                tom_weather_type_txt.setText(tomDay.dayWeather);
            }
            if (!StringUtils.isEmptyOrNull(tomDay.aqi)) {
                tom_weather_aqi_txt.setVisibility(View.VISIBLE);
                tom_weather_aqi_txt.setText(IconResources.getAqiText(context, tomDay.aqi));
                tom_weather_aqi_txt.setBackgroundResource(IconResources.getAqiBackground(tomDay.aqi));
            } else {
                tom_weather_aqi_txt.setVisibility(View.GONE);
            }
            tv_tom_temp_range.setText(formatRange(tomDay.high, tomDay.low));
        }

        if (weatherInfo.airQuality != null) {
            if (!TextUtils.isEmpty(weatherInfo.airQuality.aqi)) {
                // The level name comes from the server's quality text when present, else from the
                // local array. The numeric AQI is appended after a space.
                int aqi = CalendarUtils.getAqiLevel(weatherInfo.airQuality.aqi);
                String level = TextUtils.isEmpty(weatherInfo.airQuality.quality) ? environmentLevels[aqi] : weatherInfo.airQuality.quality;
                tvAqi.setText("空气质量" + level + " " + weatherInfo.airQuality.aqi);
            } else {
                tvAqi.setText("空气质量未知");
            }
        } else {
            tvAqi.setText("空气质量未知");
        }
        if (todayIndex < 2) { // 今天位于列表前两项时用实时风力和湿度，否则用预报风力，湿度显示为无
            tvFeng.setText(weatherInfo.windDirection + weatherInfo.windPower);
            if (TextUtils.isEmpty(weatherInfo.humidity)) {
                tvShidu.setText("湿度" + context.getString(R.string.wu));
            } else {
                tvShidu.setText("湿度" + weatherInfo.humidity);
            }
        } else {
            tvShidu.setText("湿度" + context.getString(R.string.wu));
            // Forecast wind follows the same day/night choice used for the weather text, joining
            // direction and power.
            if (isToadyDay) {
                tvFeng.setText(todayDay.dayWindDirection + todayDay.dayWindPower);
            } else {
                tvFeng.setText(todayDay.nightWindDirection + todayDay.nightWindPower);
            }
        }
        if (weatherInfo.alarms != null && !weatherInfo.alarms.isEmpty()) {
            rollingView.setVisibility(View.VISIBLE);
            // A fresh adapter is built on each bind. Its listener captures this weatherInfo, so
            // the city sent to WeatherAlarmActivity matches the alarms on screen.
            mAdapter = new WeatherAlarmAdapter(context, weatherInfo.alarms);
            mAdapter.setOnAlarmClickListener(alarmBean -> {
                if (alarmBean != null) {
                    Intent intent = new Intent(context, WeatherAlarmActivity.class);
                    // The alarm travels as JSON text under "alarmData", together with the city.
                    intent.putExtra("alarmData", alarmBean.toJsonString());
                    intent.putExtra("city", weatherInfo.city);
                    context.startActivity(intent);

                    AdEventTracker.trackEvent("click", -102L, 13, 0, "", "");
                }
            });
            rollingView.setAdapter(mAdapter);
            // Only several alarms roll. A single alarm stops rolling and disables auto start, so
            // it stays still after the adapter change.
            if (weatherInfo.alarms.size() > 1) {
                rollingView.startRolling();
            } else {
                rollingView.stopRolling();
                rollingView.setAutoStart(false);
            }
        } else {
            rollingView.setVisibility(View.GONE);
        }
        // A cached bind leaves the ad slots as they were. A fresh bind asks AppInfoManager whether
        // ads should be hidden.
        if (!this.isCached) {
            applyAdVisibility(AppInfoManager.getInstance().isSyncValid());
        }
    }


    /**
     * The float icon slot is decided on its own. The banner slot takes precedence over the
     * left/right small pair: when a banner ad exists, the small row is hidden and the left/right
     * beans are not reloaded.
     */
    private void applyAdVisibility(boolean hideAds) {
        // Hiding only changes visibility. The bean fields keep their values from the last
        // non-hidden pass.
        if (hideAds) {
            floatAdLayout.setVisibility(View.GONE);
            bigAdLayout.setVisibility(View.GONE);
            leftAdLayout.setVisibility(View.GONE);
            rightAdLayout.setVisibility(View.GONE);
        } else {
            // Each slot is looked up in WeatherDataCache by a fixed key. A null result hides that
            // slot.
            floatAdBean = WeatherDataCache.getAd("weather_right_icon");
            if (floatAdBean != null) {
                floatAdLayout.setVisibility(View.VISIBLE);
                floatAdLayout.setTongjiParams(floatAdBean.adId, 13, floatAdBean.isAnchor);
                floatAdImgView.loadImage(floatAdBean.iconUrl, R.drawable.blank);
                // The margins below are written into the float layout's existing ConstraintLayout
                // params object.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) floatAdLayout.getLayoutParams();
                // Without a title, the text is hidden, the slot gets a 15dp right margin and the
                // no-text background. With a title, the margin is 0 and the with-text background
                // is used. The top margin is 20dp in both cases.
                if (StringUtils.isEmptyOrNull(floatAdBean.title)) {
                    floatAdTxt.setVisibility(View.GONE);
                    layoutParams.rightMargin = CalendarUtils.dipToPx(context, 15.0F);
                    floatAdLayout.setBackgroundResource(R.drawable.shape_weather_float_no_txt);
                } else {
                    floatAdTxt.setVisibility(View.VISIBLE);
                    floatAdTxt.setText(floatAdBean.title);
                    layoutParams.rightMargin = 0;
                    floatAdLayout.setBackgroundResource(R.drawable.shape_weather_float_with_txt);

                }
                layoutParams.topMargin = CalendarUtils.dipToPx(context, 20.0F);
            } else {
                floatAdLayout.setVisibility(View.GONE);
            }
            bannerAdBean = WeatherDataCache.getAd("weather_right_banner");
            if (bannerAdBean != null) {
                // A banner ad suppresses the small icon row entirely.
                smallAdLayout.setVisibility(View.GONE);
                bigAdLayout.setVisibility(View.VISIBLE);
                bigAdLayout.setTongjiParams(bannerAdBean.adId, 13, bannerAdBean.isAnchor);
                if (!StringUtils.isEmptyOrNull(bannerAdBean.iconUrl)) {
                    // GIF URLs go through the GIF loader and all other URLs through the drawable
                    // loader. Both callbacks resize the image view the same way.
                    if (GlideHelper.isGif(bannerAdBean.iconUrl)) {
                        ImageLoader.getInstance().loadGif(context, bigAdImgView, bannerAdBean.iconUrl,
                                new GlideOptions.Builder(R.drawable.blank, R.drawable.blank,
                                        ImageView.ScaleType.FIT_CENTER),
                                new GifCallback() {

                                    @Override
                                    public void onGifReady(GifDrawable gifDrawable) {
                                        if (gifDrawable != null) {
                                            int width = context.getResources().getDimensionPixelSize(R.dimen.common_len_208px);
                                            RelativeLayout.LayoutParams adLayoutParams = (RelativeLayout.LayoutParams) bigAdImgView.getLayoutParams();
                                            adLayoutParams.width = width;
                                            // Height keeps the image's aspect ratio at the fixed
                                            // width. For example, a 600x300 GIF at width W gets
                                            // height 300 * W / 600 = W / 2.
                                            int height = (int) (gifDrawable.getIntrinsicHeight() * ((width * 1.0f / gifDrawable.getIntrinsicWidth() * 1.0f)));
                                            adLayoutParams.height = height;
                                            bigAdImgView.setLayoutParams(adLayoutParams);
                                        } else {
                                            // A null result hides the whole banner slot rather
                                            // than leaving an empty box.
                                            bigAdLayout.setVisibility(View.GONE);
                                        }
                                    }
                                });
                    } else {
                        ImageLoader.getInstance()
                                .loadDrawable(context, bannerAdBean.iconUrl, new GlideOptions.Builder(R.drawable.blank, R.drawable.blank,
                                                ImageView.ScaleType.FIT_CENTER),
                                        new DrawableCallback() {
                                            @Override
                                            public void onDrawableReady(Drawable drawable) {
                                                if (drawable != null) {
                                                    int width = context.getResources().getDimensionPixelSize(R.dimen.common_len_208px);
                                                    RelativeLayout.LayoutParams adLayoutParams = (RelativeLayout.LayoutParams) bigAdImgView.getLayoutParams();
                                                    adLayoutParams.width = width;
                                                    int height = (int) (drawable.getIntrinsicHeight() * ((width * 1.0f / drawable.getIntrinsicWidth() * 1.0f)));
                                                    adLayoutParams.height = height;
                                                    bigAdImgView.setLayoutParams(adLayoutParams);
                                                    // Here the drawable must be set by hand. The GIF
                                                    // branch passes bigAdImgView to loadGif, and its
                                                    // callback only resizes the view.
                                                    bigAdImgView.setImageDrawable(drawable);
                                                } else {
                                                    bigAdLayout.setVisibility(View.GONE);
                                                }
                                            }
                                        });
                    }

                }
            } else {
                bigAdLayout.setVisibility(View.GONE);

                leftAdBean = WeatherDataCache.getAd("weather_small_icon_left");
                rightAdBean = WeatherDataCache.getAd("weather_small_icon_right");
                // The row shows when at least one of the two small ads exists. Each slot is then
                // shown or hidden on its own.
                if (leftAdBean == null && rightAdBean == null) {
                    smallAdLayout.setVisibility(View.GONE);
                } else {
                    smallAdLayout.setVisibility(View.VISIBLE);

                }
                if (leftAdBean != null) {
                    leftAdLayout.setVisibility(View.VISIBLE);
                    leftAdLayout.setTongjiParams(leftAdBean.adId, 13, leftAdBean.isAnchor);
                    leftAdImgView.loadImage(leftAdBean.iconUrl, R.drawable.blank, new ETNetCustomView.LoadListener() {
                        @Override
                        public void onLoadSuccess(ETNetCustomView view) {
                            // After a successful image load, the point view next to the icon
                            // appears only when WeatherDataCache.shouldShowAd accepts the bean.
                            leftPointView.setVisibility(WeatherDataCache.shouldShowAd(leftAdBean) ? View.VISIBLE : View.GONE);
                        }

                        @Override
                        public void onLoadFailed(ETNetCustomView view, String errorStr) {
                            // A failed load hides only this slot, not the row, so the other icon
                            // can still show.
                            leftAdLayout.setVisibility(View.GONE);
                        }
                    });
                } else {
                    leftAdLayout.setVisibility(View.GONE);
                }
                if (rightAdBean != null) {
                    rightAdLayout.setVisibility(View.VISIBLE);
                    rightAdLayout.setTongjiParams(rightAdBean.adId, 13, rightAdBean.isAnchor);
                    rightAdImgView.loadImage(rightAdBean.iconUrl, R.drawable.blank, new ETNetCustomView.LoadListener() {
                        @Override
                        public void onLoadSuccess(ETNetCustomView view) {
                            // The right slot follows the same rule as the left: its point view
                            // shows on success only if shouldShowAd accepts the bean.
                            rightPointView.setVisibility(WeatherDataCache.shouldShowAd(rightAdBean) ? View.VISIBLE : View.GONE);
                        }

                        @Override
                        public void onLoadFailed(ETNetCustomView view, String errorStr) {
                            // As on the left, a load failure removes just this icon.
                            rightAdLayout.setVisibility(View.GONE);
                        }
                    });
                } else {
                    rightAdLayout.setVisibility(View.GONE);
                }

            }

        }


    }

    /**
     * The visible band starts below the status bar plus a 44dp bar and ends at
     * ThemeColors.screenHeight. Only the banner and small slots whose beans are non-null are
     * checked.
     */
    public void checkAdExposure() {
        int statusHeight = CalendarUtils.getStatusBarHeight(context) + CalendarUtils.dipToPx(context, 44.0F);
        if (bannerAdBean != null) {
            AdLayoutUtils.checkExposure(bigAdLayout, statusHeight, ThemeColors.screenHeight);
        }
        if (leftAdBean != null) {
            AdLayoutUtils.checkExposure(leftAdLayout, statusHeight, ThemeColors.screenHeight);
        }
        if (rightAdBean != null) {
            AdLayoutUtils.checkExposure(rightAdLayout, statusHeight, ThemeColors.screenHeight);
        }
    }

    /**
     * Nothing happens unless the stored data has detail content. The same dialog instance receives
     * new data on each call. Any exception is printed rather than thrown.
     */
    public void showDetailDialog() {
        try {
            if (weatherData != null && weatherData.detail != null && !TextUtils.isEmpty(weatherData.detail.content)) {
                if (detailDialog == null) {
                    detailDialog = new WeatherDetailDialog(context, R.style.Theme_CustomDialog);
                }
                detailDialog.setData(weatherData.detail);
                detailDialog.show();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id. A view whose id matches no branch does nothing here.
        if (v.getId() == R.id.tv_aqi) {
            if (weatherData != null && weatherData.airQuality != null) {
                Intent intent = new Intent(context, EnvironmentStatusActivity.class);
                // The whole WeatherInfo is handed over as JSON under "data", and the click event
                // is recorded after the activity starts.
                intent.putExtra("data", weatherData.toJson());
                context.startActivity(intent);

                AdEventTracker.trackEvent("click", -101L, 13, 0, "", "");

            }
        } else if (v.getId() == R.id.weather_big_ad_layout) {
            if (bannerAdBean != null) {
                // CalendarUtils.handleUrl is tried first. WebViewActivity opens only when it
                // returns false. The click is reported even when actionUrl is empty.
                if (!StringUtils.isEmptyOrNull(bannerAdBean.actionUrl) && !CalendarUtils.handleUrl(context, bannerAdBean.actionUrl)) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("webUrl", bannerAdBean.actionUrl);
                    intent.putExtra("webTitle", bannerAdBean.title);
                    intent.putExtra("md", 13);
                    intent.putExtra("ad_item_id", bannerAdBean.adId);
                    intent.putExtra("is_anchor", bannerAdBean.isAnchor);
                    context.startActivity(intent);
                }
                WeatherDataCache.reportAdClick(bannerAdBean);
            }
        } else if (v.getId() == R.id.weather_left_ad_layout) {
            if (leftAdBean != null) {
                // For the small slots, a non-empty actionUrl is handled the same way as for the
                // banner, and the click is always reported.
                if (!StringUtils.isEmptyOrNull(leftAdBean.actionUrl)) {
                    if (!CalendarUtils.handleUrl(context, leftAdBean.actionUrl)) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("webUrl", leftAdBean.actionUrl);
                        intent.putExtra("webTitle", leftAdBean.title);
                        intent.putExtra("md", 13);
                        intent.putExtra("ad_item_id", leftAdBean.adId);
                        intent.putExtra("is_anchor", leftAdBean.isAnchor);
                        context.startActivity(intent);
                    }
                    // The point view is cleared only when the ad has an actionUrl.
                    leftPointView.setVisibility(View.GONE);
                }
                WeatherDataCache.reportAdClick(leftAdBean);
            }
        } else if (v.getId() == R.id.weather_right_ad_layout) {
            if (rightAdBean != null) {
                if (!StringUtils.isEmptyOrNull(rightAdBean.actionUrl)) {
                    if (!CalendarUtils.handleUrl(context, rightAdBean.actionUrl)) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("webUrl", rightAdBean.actionUrl);
                        intent.putExtra("webTitle", rightAdBean.title);
                        intent.putExtra("md", 13);
                        intent.putExtra("ad_item_id", rightAdBean.adId);
                        intent.putExtra("is_anchor", rightAdBean.isAnchor);
                        context.startActivity(intent);
                    }
                    // Same rule as the left slot: the point view is cleared only for an ad with an
                    // actionUrl.
                    rightPointView.setVisibility(View.GONE);
                }
                WeatherDataCache.reportAdClick(rightAdBean);
            }
        } else if (v.getId() == R.id.weather_float_ad_layout) {
            if (floatAdBean != null) {
                // The float slot opens its URL under the same handleUrl-then-WebViewActivity rule
                // as the banner.
                if (!StringUtils.isEmptyOrNull(floatAdBean.actionUrl) && !CalendarUtils.handleUrl(context, floatAdBean.actionUrl)) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("webUrl", floatAdBean.actionUrl);
                    intent.putExtra("webTitle", floatAdBean.title);
                    intent.putExtra("md", 13);
                    intent.putExtra("ad_item_id", floatAdBean.adId);
                    intent.putExtra("is_anchor", floatAdBean.isAnchor);
                    context.startActivity(intent);
                }
                WeatherDataCache.reportAdClick(floatAdBean);

            }
        }
    }


    /**
     * Builds "high/low˚C" and puts "--" for each empty side. For example, (null, "20") gives
     * "--/20˚C" and ("", "") gives "--/--˚C".
     */
    private static String formatRange(String left, String right) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(left)) {
            sb.append(left).append("/");
        } else {
            sb.append("--/");
        }
        if (!TextUtils.isEmpty(right)) {
            sb.append(right).append("\u02daC");
        } else {
            sb.append("--\u02daC");
        }
        return sb.toString();
    }

    /**
     * The host adds this view to its own layout. The class keeps no other link to its parent.
     */
    public View getRootView() {
        return rootView;
    }
}
