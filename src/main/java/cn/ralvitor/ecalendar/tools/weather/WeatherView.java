/*
 * Hosts the weather page for one city id. It loads that city from the city table and shows either
 * the weather panel or an empty view that opens the city chooser. It also owns a hidden share view
 * used to build share images. Construction runs in a fixed order: views are bound first, then
 * initData loads the city, creates the WeatherDetailView panel, starts its load and shows a
 * notification-settings prompt once. Refresh, theme and lifecycle calls are forwarded to the
 * panel; share copies the panel's current data into the share view, opens a ShareDialog and
 * captures the share view shortly after.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.ralvitor.ecalendar.bean.WeatherDay;
import cn.ralvitor.ecalendar.bean.WeatherInfo;
import cn.ralvitor.ecalendar.bean.CityBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.BitmapSaver;
import cn.ralvitor.ecalendar.common.IconResources;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.ChannelManager;
import cn.ralvitor.ecalendar.manager.ReminderManager;
import cn.ralvitor.ecalendar.module.weather.ui.WeatherFragment;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.settings.WeatherNotificationSettingActivity;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;
import cn.psea.sdk.PeacockManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Hashtable;

public class WeatherView implements View.OnClickListener, ChannelManager.HandlerCallback {
    private EFragmentActivity activity;
    private View rootView;
    private RelativeLayout rootLayout;
    private View emptyView;
    private FrameLayout contentLayout;
    private WeatherDetailView weatherPanel;
    private CityBean cityData;// 当前城市的数据
    private NoticeDialog alertDialog;
    private String blurKey = "";
    private ShareDialog shareDialog;
    private LoadingView loadingView;
    /**
     * Set from the launching Intent; together with the stored first-start flag, it decides whether
     * the notification-settings prompt appears.
     */
    boolean fromNotification = false;
    /**
     * Passed to the panel's first load only and cleared right after it.
     */
    private boolean fromMsgCenter = false;
    private ChannelManager.ChannelHandler handler = new ChannelManager.ChannelHandler(this);
    private RelativeLayout shareLayout;
    private CalendarDatabase cityDbManager;
    private ApplicationManager appManager;
    private AppPreferences settings;
    private WeatherFragment.WeatherCallback listener;
    private WeatherShareView shareView;
    /**
     * Row id to look up in the city table; only the row with this id becomes cityData.
     */
    private int cityId;

    public WeatherView(Activity activity, int cityId, WeatherFragment.WeatherCallback l) {
        // The cast requires the host to be an EFragmentActivity; any other Activity throws
        // ClassCastException here.
        this.activity = (EFragmentActivity) activity;
        this.rootView = LayoutInflater.from(this.activity).inflate(R.layout.main_view_weather, null);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        appManager = ApplicationManager.getInstance();
        settings = AppPreferences.getInstance(this.activity);
        this.listener = l;
        this.cityId = cityId;
        Intent intent = this.activity.getIntent();
        if (intent != null) {
            fromNotification = intent.getBooleanExtra("notification", false);
            fromMsgCenter = intent.getBooleanExtra("isFromMsgCenterOrNotification", false);
            // When the page is opened from a notification for the first time, the message-centre
            // flag is dropped so the first load receives false. This check must run before
            // initData, which clears the first-start flag.
            if (fromMsgCenter && fromNotification && settings.isFirstStartWeatherFromNotification()) {
                fromMsgCenter = false;
            }
        }

        cityDbManager = CalendarDatabase.getInstance(this.activity);

        // initViews must come first, because initData uses rootLayout, emptyView and loadingView,
        // which are bound there.
        initViews();
        initData();
        PeacockManager peacockManager = PeacockManager.getInstance(this.activity.getApplicationContext(),
                ThemeColors.peacockAppKey);
        ReminderManager reminderManager = ReminderManager.getInstance(this.activity);
        reminderManager.init(peacockManager, 3);
    }

    public View getView() {
        return rootView;
    }

    protected void initData() {
        loadCityData();
        // cityData stays null when no row has the id, which shows the empty view; the panel is
        // still created below, but loadCityWeather then requests nothing.
        if (cityData == null || TextUtils.isEmpty(cityData.name)) {
            // 无数据
            rootLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            rootLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        initWeatherContent();

        // The first-start flag is cleared before the dialog is shown, so the prompt appears at
        // most once.
        if (fromNotification && settings.isFirstStartWeatherFromNotification()) {
            settings.setFirstStartWeatherFromNotification(false);
            showNotificationSettingDialog();
        }

        // The loading view shown in initViews is hidden 200 ms later on the handler, whether or
        // not any weather has arrived.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingView.hideLoading();
            }
        }, 200L);
    }

    private void initViews() {
        rootLayout = rootView.findViewById(R.id.rl_root);
        emptyView = rootView.findViewById(R.id.rl_empty);
        loadingView = rootView.findViewById(R.id.loadingView);
        shareLayout = rootView.findViewById(R.id.rl_weather_share);
        initShareView();

        emptyView.setOnClickListener(this);
        loadingView.showLoading();
    }

    private void showNotificationSettingDialog() {
        alertDialog = new NoticeDialog(activity);
        alertDialog.setPositiveButton(ApplicationManager.appContext.getString(R.string.go2set), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, WeatherNotificationSettingActivity.class));
            }
        });
        alertDialog.setNegativeButton(ApplicationManager.appContext.getString(R.string.iknow), null);
        alertDialog.show();
    }

    private void initWeatherContent() {
        // The panel is created and added before its first load, and it reports title changes and
        // data readiness through refreshListener.
        contentLayout = rootView.findViewById(R.id.fl_content);

        weatherPanel = new WeatherDetailView(activity);
        weatherPanel.setRefreshWeatherListener(refreshListener);
        contentLayout.addView(weatherPanel);
        loadCityWeather();
    }

    /**
     * 初始化布局
     */
    private void initShareView() {
        shareView = new WeatherShareView(activity);
        shareLayout.addView(shareView.getView());
    }

    /**
     * Relays the panel's events to the fragment callback; the callback may be null, so each call
     * is guarded.
     */
    WeatherDetailView.RefreshWeatherListener refreshListener = new WeatherDetailView.RefreshWeatherListener() {
        @Override
        public void onTitleChanged(Boolean isFirstCity, String blurkey) {
            // Only the first city's blur key is kept; share later passes it to the share view so
            // the blurred wallpaper is cached under that key.
            if (isFirstCity) {
                blurKey = blurkey;
                if (listener != null) {
                    listener.onCityInfoChanged(true, blurkey);
                }
            }
        }

        @Override
        public void onDataReady() {
            if (listener != null) {
                listener.onWeatherUpdated();
            }
        }
    };

    private void loadCityWeather() {
        if (cityData != null) {
            // This load consumes fromMsgCenter and the flag is then reset, so it applies to the
            // first load only; scheduleRefresh starts after the load is requested.
            weatherPanel.loadWeather(cityData.name, cityData.cityKey, fromMsgCenter);
            fromMsgCenter = false;
            weatherPanel.scheduleRefresh();
        }
    }

    public void refresh() {
        if (weatherPanel != null) {
            weatherPanel.refresh();
        }
    }

    public void refreshIfIdle() {
        if (weatherPanel != null) {
            weatherPanel.refreshIfIdle();
        }
    }

    private void loadCityData() {
        try {
            // Columns are read by position: 0 is the id, 1 the name and 2 the city key; the sort
            // column is read only if the cursor has one.
            Cursor cursor = cityDbManager.getCityCursor();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(1);
                    if (!TextUtils.isEmpty(name)) {
                        CityBean tempData = new CityBean();
                        tempData.cityKey = cursor.getString(2);
                        tempData.name = name;
                        tempData.id = cursor.getInt(0);
                        int sortIndex = cursor.getColumnIndex("sort");
                        if (sortIndex != -1) {
                            tempData.sortIndex = cursor.getInt(sortIndex);
                        }
                        // The loop stops at the first row whose id matches, and rows after it are
                        // not read.
                        if (tempData.id == cityId) {
                            cityData = tempData;
                            break;
                        }
                    } else {
                        // 名称为空的城市记录直接删除
                        int id = cursor.getInt(0);
                        // Rows with an empty name are deleted while the cursor is still being
                        // iterated, and only rows before the match are reached.
                        cityDbManager.deleteCity(id);
                    }
                } while (cursor.moveToNext());
                // This close is also reached after the break, so the cursor is closed whether or
                // not a match was found.
                cursor.close();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void applyTheme(boolean animate) {
        if (weatherPanel != null) {
            weatherPanel.applyTheme(animate);
        }
    }

    public void share() {
        // Nothing happens until the panel has weather data.
        WeatherInfo weatherInfo = weatherPanel.getWeatherData();
        if (weatherInfo != null) {
            shareView.setWeatherData(weatherInfo);

            // Without a wallpaper bitmap, the share view keeps its theme background colour or an
            // earlier blur.
            Bitmap bitmap = appManager.getWallpaperBitmap();
            if (bitmap != null)
                shareView.setBlurBackground(bitmap, blurKey);

            shareDialog = new ShareDialog(activity);
            shareDialog.setStatsInfo("share", -1L, 13);

            // The title format takes the city name as its only argument.
            String shareTitle = String.format(activity.getString(R.string.weather_share_title), weatherInfo.city);
            String iconPath;
            iconPath = getWeatherIconPath(weatherInfo);

            // When no icon path is found, the shot.jpg path in the image cache is sent as the
            // image instead.
            if (!TextUtils.isEmpty(iconPath)) {
                shareDialog.setShareContent(shareTitle, buildShareText(weatherInfo),
                        iconPath, weatherInfo.shareUrl);
            } else {
                shareDialog.setShareContent(shareTitle, buildShareText(weatherInfo),
                        ThemeColors.imageCachePath + "shot.jpg",
                        weatherInfo.shareUrl);
            }
            // This URL and the fallback image both use the same shot.jpg path in the image cache.
            shareDialog.setShareUrl(ThemeColors.imageCachePath + "shot.jpg");
            Hashtable<String, Integer> platformPair = new Hashtable<String, Integer>();
            platformPair.put("pyq", 1);
            platformPair.put("weibo", 1);
            shareDialog.updateShareStates(platformPair);
            String extra = buildShareExtra(weatherInfo);
            shareDialog.setShareExtra(extra);
            shareDialog.show();

            // The capture is posted to run 100 ms after the dialog is shown rather than inline; it
            // captures the share view's scroll view and passes weather_share_bottom as a resource.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BitmapSaver.saveScreenshot(shareView.getContentLayout(), R.drawable.weather_share_bottom);
                }
            }, 100L);
        }
    }

    /** Back on screen: the weather is reloaded when it is stale. */
    public void onResume() {
        refreshIfIdle();
    }

    /** A page that becomes visible refreshes stale weather. */
    public void setRefreshing(boolean visible) {
        if (visible) {
            refreshIfIdle();
        }
    }

    @Override
    public void handlerMessage(Message msg) {

    }

    @Override
    public void onClick(View view) {
        if (view == emptyView) {
            // The empty view only opens the city chooser; no city is loaded here.
            Intent intent = new Intent(activity, ChooseCityActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Builds "city today weather low~high°C;tomorrow weather low~high°C;" and, when the today part
     * exists and there are more than two life indexes, appends the third index's content on a new
     * line. For today, the day or night weather is picked by CalendarUtils.isDaytime; tomorrow
     * always uses the day weather. Each day part is skipped when its index is outside the forecast
     * list.
     */
    private String buildShareText(WeatherInfo info) {
        if (info == null)
            return "";
        StringBuffer result = new StringBuffer();
        String pushLife = "";
        result.append(info.city + " ");
        int size = info.forecast15.size();
        int todayIndex = info.getTodayIndex();
        // Today's part needs a non-empty forecast and todayIndex below its size. For example, with
        // todayIndex 0 and one day in the list, today is written, but tomorrow's index 1 fails the
        // check below.
        if (info != null && size > 0 && todayIndex < size) {
            WeatherDay today = info.forecast15.get(todayIndex);
            result.append(activity.getString(R.string.today) + " ");
            result.append(CalendarUtils.isDaytime(today)?today.dayWeather:today.nightWeather);
            result.append(" ");
            result.append(today.low);
            result.append("~");
            result.append(today.high);
            result.append("°C;");
            // The third life index (position 2) is taken only when today's part was written, and
            // it is placed last, after a line break.
            if (info.indexes.size() > 0 && info.indexes.size() > 2) {
                pushLife = info.indexes.get(2).desc;
            }
        }

        int tomroIndex = todayIndex + 1;
        if (info != null && info.forecast15.size() > 0 && tomroIndex < info.forecast15.size()) {
            WeatherDay tomrrow = info.forecast15.get(tomroIndex);
            result.append(activity.getString(R.string.tomorrow) + " ");
            result.append(tomrrow.dayWeather);
            result.append(" ");
            result.append(tomrrow.low);
            result.append("~");
            result.append(tomrrow.high);
            result.append("°C;");
        }

        if (!pushLife.equals("")) {
            result.append("\n" + pushLife);
        }
        // trim drops the trailing space left after the city name when neither day part is written,
        // so only the city name remains.
        return result.toString().trim();
    }

    /**
     * Builds the share extra text as the hashtag followed by "city,weather,low~high,level,wind。";
     * with no valid today entry, only the hashtag remains.
     */
    private String buildShareExtra(WeatherInfo info) {
        StringBuffer result = new StringBuffer();
        result.append("#中华万年历#");
        int size = info.forecast15.size();
        int todayIndex = info.getTodayIndex();
        if (todayIndex >= 0 && todayIndex < size) {
            result.append(info.city);
            result.append(",");

            WeatherDay today = info.forecast15.get(todayIndex);
            boolean isDayTime = CalendarUtils.isDaytime(today);
            // The current weather in info.weather wins; the forecast's day or night text is used
            // only when it is empty.
            if (!TextUtils.isEmpty(info.weather)) {
                result.append(info.weather);
                result.append(",");
            } else {
                result.append(isDayTime?today.dayWeather:today.nightWeather);
                result.append(",");
            }
            // Temperatures go in without a unit; for example, low 10 and high 20 give "10~20,".
            result.append(today.low);
            result.append("~");
            result.append(today.high);
            result.append(",");
            // Levels 6 and above add no AQI text; lower levels index the weather_enviroment_level
            // string array.
            int aqi = CalendarUtils.getAqiLevel(today.aqi);
            if (aqi < 6) {
                result.append(activity.getResources().getStringArray(R.array.weather_enviroment_level)[aqi]);
                result.append(",");
            }
            // Wind direction and power are chosen by isDaytime, the same way as the weather text.
            result.append(isDayTime?today.dayWindDirection:today.nightWindDirection);
            result.append(isDayTime?today.dayWindPower:today.nightWindPower);
            result.append("。");
        }

        return result.toString();
    }

    // 返回最佳实践的天气图标
    private String getWeatherIconPath(WeatherInfo info) {
        // Returns "" when info is null or todayIndex is not below the forecast size, which makes
        // share fall back to the shot.jpg path.
        if (info == null) {
            return "";
        }
        String iconPath = "";
        int todayIndex = info.getTodayIndex();
        if (todayIndex < info.forecast15.size()) {
            WeatherDay today = info.forecast15.get(todayIndex);
            boolean isDayTime = CalendarUtils.isDaytime(today);
            String winfo = isDayTime ? today.dayWeather : today.nightWeather;
            // Type, text and the day flag all follow isDaytime, so at night the night type and
            // text are passed with false.
            int index = IconResources.getWeatherIconIndex(isDayTime ? today.dayType : today.nightType, winfo, isDayTime);
            int resId = IconResources.weatherIcons[index];
            iconPath = IconResources.getIconPath(activity, resId);
        }
        return iconPath;
    }

    public void refreshChildren() {
        if (weatherPanel != null) {
            weatherPanel.refreshChildren();
        }
    }

}
