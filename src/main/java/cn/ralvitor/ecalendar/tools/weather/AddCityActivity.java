/*
 * Shows the user's weather cities as a drag-sortable list over the weather background and lets the
 * user pick, add, delete, reorder and pull-to-refresh them. City data lives in the CityManager
 * singleton; cityList is its list and is re-read after moves, saves and deletes. Weather loads go
 * through the BackgroundManager singleton and come back to weatherRequestListener, which fills the
 * CityBean at the reported index and refreshes the adapter. The refreshing flag, pendingCityIndex
 * and the manager's cancel flag track one load at a time. Adding a city goes through
 * ChooseCityActivity with request 4001, and any change sets cityChanged so that beforeFinish
 * reports it when the page closes.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.CalendarFragment;
import cn.ralvitor.ecalendar.bean.CityBean;
import cn.ralvitor.ecalendar.bean.WeatherDay;
import cn.ralvitor.ecalendar.bean.WeatherInfo;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.BroadcastUtils;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.IconResources;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.event.CitySlot;
import cn.ralvitor.ecalendar.event.WeatherChangeEvent;
import cn.ralvitor.ecalendar.manager.BackgroundManager;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ChannelManager;
import cn.ralvitor.ecalendar.manager.CityManager;
import cn.ralvitor.ecalendar.module.weather.component.stub.WeatherRefreshEvent;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.view.dragsort.DragSortController;
import cn.ralvitor.ecalendar.view.dragsort.DragSortListView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.util.ArrayList;

/**
 * initCityList posts message 0 to messageHandler, and case 0 of handlerMessage is where the list
 * adapter and its delete listener are created.
 */
public class AddCityActivity extends EFragmentActivity implements View.OnClickListener, ChannelManager.HandlerCallback {
    private ETIconButtonTextView backButton, addButton, editButton;
    private DragSortListView cityListView;
    private DragSortController dragController;
    private CityListAdapter cityAdapter;
    /**
     * True while rows are in the editing layout; pull-to-refresh is switched off for that time.
     */
    private boolean editMode = false;
    /**
     * Set by a drop and read by toggleEditMode, which saves the new order only when edit mode is
     * left with this set.
     */
    private boolean orderChanged = false;
    /**
     * Guards against a second load: pull-to-refresh returns early while it is set, and back,
     * finish and a tap on the pending row clear it.
     */
    private boolean refreshing = false;

    /**
     * 用于添加新城市，获取天气时使用
     */
    private int pendingCityIndex = -1;

    /**
     * Public; inside this class only onCanceled writes it, resetting it to -1.
     */
    public int refreshingIndex = -1;

    /**
     * Set when a city is added; once that city's load finishes, onFinished clears it and calls
     * sendCityChanged(-1, 1) exactly once.
     */
    private boolean locateAfterRefresh = false;
    /**
     * Set by a switch, an add or a delete, and read only by beforeFinish.
     */
    private boolean cityChanged = false;
    /**
     * From the intent: passed to switchCity, and after an add it marks the calendar for reload and
     * sends the weather-updated broadcast.
     */
    private boolean fromLocalTab = false;
    /**
     * From the intent: makes beforeFinish notify the widget instead of setting a result and
     * posting the event.
     */
    private boolean fromWidgetChange = false;

    /**
     * Fetched again with CalendarDatabase.getInstance before each use, both in onActivityResult
     * and on delete.
     */
    private CalendarDatabase cityDbManager;
    private Activity activity;

    private BackgroundManager weatherManager;
    private CityManager cityListManager;
    private ArrayList<CityBean> cityList;
    private LinearLayout rootLayout;
    private PullToRefreshRelativeLayout pullToRefreshLayout;

    /**
     * idx is the position in cityList that the request carried; it is bounds-checked first because
     * a delete can shorten the list while a load runs.
     */
    BackgroundManager.BackgroundItem weatherRequestListener = new BackgroundManager.BackgroundItem() {
        @Override
        public void onStarted(String key, int idx) {
        }

        @Override
        public void onWeatherLoaded(String key, int idx, WeatherInfo weatherInfo) {
            if (idx < 0 || idx >= cityList.size()) return;

            CityBean city = cityList.get(idx);

            // A null result or a canceled manager leaves the city's fields as they were, yet the
            // adapter is still refreshed and the event still posted.
            if (weatherInfo != null && !weatherManager.isCanceled()) {
                city.currentTemp = weatherInfo.temp;
                int index = weatherInfo.getTodayIndex();
                // getTodayIndex picks today's entry in the 15-day forecast; an index past its end
                // skips every day-based field and keeps only the new current temperature.
                if (index < weatherInfo.forecast15.size()) {
                    WeatherDay day = weatherInfo.forecast15.get(index);
                    boolean isDay = CalendarUtils.isDaytime(day);

                    city.isNight = !isDay;

                    city.highTemp = day.high;
                    city.lowTemp = day.low;

                    // The live weather text wins; without it, the day's daytime or night forecast
                    // text and type are used, chosen by isDaytime.
                    if (!TextUtils.isEmpty(weatherInfo.weather)) {
                        city.weatherDesc = weatherInfo.weather;
                        city.iconRes = IconResources.weatherIcons[IconResources.getWeatherIconIndex(weatherInfo.weatherType, weatherInfo.weather, isDay)];
                    } else {
                        city.weatherDesc = isDay ? day.dayWeather : day.nightWeather;
                        city.iconRes = IconResources.weatherIcons[IconResources.getWeatherIconIndex(isDay ? day.dayType : day.nightType, city.weatherDesc, isDay)];
                    }

                    // The tip falls back to the day's notice when tipInfo is absent or its text is
                    // empty.
                    if (weatherInfo.tipInfo != null) {
                        if (!TextUtils.isEmpty(weatherInfo.tipInfo.text)) {
                            city.tip = weatherInfo.tipInfo.text;
                        } else {
                            city.tip = day.dayNotice;
                        }
                    } else {
                        city.tip = day.dayNotice;
                    }
                }
            }
            cityAdapter.notifyDataSetChanged();

            // Posted once for every city result, whether or not the result was applied.
            de.greenrobot.event.EventBus.getDefault().post(new WeatherRefreshEvent());
        }

        @Override
        public void onFinished(String key, int idx) {
            // Ends the single load; pendingCityIndex returns to -1 so a later tap on that row no
            // longer cancels anything.
            refreshing = false;
            pendingCityIndex = -1;
            if (locateAfterRefresh) {
                locateAfterRefresh = false;
                cityListManager.sendCityChanged(-1, 1);
            }
        }

        @Override
        public void onCanceled(String key, int idx) {
            refreshing = false;
            pendingCityIndex = -1;
            refreshingIndex = -1;
            // The cancel flag is cleared so onWeatherLoaded applies results of the next load
            // again.
            weatherManager.setCanceled(false);
        }
    };

    /**
     * Order matters: CityManager is refreshed and cityList taken before initCityList, which reads
     * hasLocationCity and posts the message that builds the adapter from cityList.
     */
    private void initViews() {
        rootLayout = findViewById(R.id.linear);
        setupRootView(rootLayout);
        initBackground();
        cityListManager = CityManager.getInstance(getApplicationContext());
        cityListManager.refresh();
        cityList = cityListManager.getCityList();
        weatherManager = BackgroundManager.getInstance(getApplicationContext());
        initCityList();
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        addButton = findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);

        editButton = findViewById(R.id.btn_city_edit);
        editButton.setOnClickListener(this);

        pullToRefreshLayout = findViewById(R.id.pull_to_refresh_layout);
        pullToRefreshLayout.setTextColorType(1);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.RelativeLayoutRefreshListener() {
            @Override
            public void onRefreshCancelled() {
            }

            @Override
            public void onRefresh() {
                // The header is hidden at once; results show up row by row through
                // weatherRequestListener instead.
                pullToRefreshLayout.hideHeader();

                if (!CalendarUtils.isNetworkAvailable(activity)) {
                    CalendarUtils.showToast(activity, R.string.syn_nonetwork);
                    return;
                }

                if (refreshing) return;
                // Leaving edit mode first lets toggleEditMode save a changed order before the load
                // walks cityList.
                if (editMode) {
                    toggleEditMode();
                }

                refreshing = true;

                // Clears a cancel left over from an earlier back press so this load's results are
                // applied.
                weatherManager.setCanceled(false);
                // all=true loads every city in cityList, so the empty key and city are not used.
                requestWeather(true, "", "");
            }
        });
    }

    /**
     * 1 while the user has chosen a picture of their own (its path is the weather background path), else 0
     * for the default sky.
     */
    private int getBackgroundType() {
        return TextUtils.isEmpty(AppSettings.getInstance(getApplicationContext()).getWeatherBackgroundPath()) ? 0 : 1;
    }

    /**
     * Type 0 uses the cached default bitmap. Type 1 decodes the custom picture from its file once,
     * keeps it in BackgroundCache for later visits, and uses a plain color from BackgroundCache
     * when the file no longer exists.
     */
    private void initBackground() {
        int type = getBackgroundType();
        if (type == 0) {
            // setBackground needs API level 16; older versions go through setBackgroundDrawable.
            if (ThemeColors.sdkVersion >= 16) {
                rootLayout.setBackground(new BitmapDrawable(BackgroundCache.getDefaultBackground()));
            } else {
                rootLayout.setBackgroundDrawable(new BitmapDrawable(BackgroundCache.getDefaultBackground()));
            }
        } else {
            String backgroundPath = AppSettings.getInstance(getApplicationContext()).getWeatherBackgroundPath();
            if (!TextUtils.isEmpty(backgroundPath) && new File(backgroundPath).exists()) {
                Bitmap bitmap = BackgroundCache.getCustomBackground();
                if (bitmap == null) {
                    Drawable drawable = Drawable.createFromPath(backgroundPath);
                    if (drawable != null) {
                        bitmap = ((BitmapDrawable) drawable).getBitmap();
                    }

                    BackgroundCache.setCustomBackground(bitmap);
                }

                if (ThemeColors.sdkVersion >= 16) {
                    rootLayout.setBackground(new BitmapDrawable(bitmap));
                } else {
                    rootLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
                }
            } else {
                if (type == 2) {
                    if (ThemeColors.sdkVersion >= 16) {
                        rootLayout.setBackground(new BitmapDrawable(BackgroundCache.getDefaultBackground()));
                    } else {
                        rootLayout.setBackgroundDrawable(new BitmapDrawable(BackgroundCache.getDefaultBackground()));
                    }
                } else {
                    rootLayout.setBackgroundColor(BackgroundCache.getBackgroundColor());
                }
            }
        }
    }

    private void initCityList() {
        cityListView = findViewById(R.id.lv_city);

        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored in edit mode and past the end of the list.
                if (editMode) return;
                if (cityList.size() <= position) return;

                // Tapping the city that is still being added cancels its load, so its late result
                // is skipped by onWeatherLoaded.
                if (refreshing && position == pendingCityIndex) {
                    weatherManager.setCanceled(true);
                    refreshing = false;
                }
                // Picking the city that is already current only closes: no switch, no result and
                // no change flag.
                if (position == cityListManager.getCurrentIndex()) {
                    close();
                    return;
                }

                cityListManager.switchCity(position, fromLocalTab);

                Intent intent = new Intent();
                // The chosen city's name and key go back to the caller with an empty province.
                intent.putExtra("cityname", cityList.get(position).name);
                intent.putExtra("citykey", cityList.get(position).cityKey);
                intent.putExtra("province", "");
                AddCityActivity.this.preferences.setChooseCityId(cityList.get(position).id);
                setResult(Activity.RESULT_OK, intent);
                // cityChanged makes beforeFinish notify the widget or post the change event.
                cityChanged = true;
                close();
            }
        });


        cityListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press toggles edit mode both ways and consumes the event, so no click
                // follows.
                toggleEditMode();
                return true;
            }
        });


        messageHandler.sendEmptyMessage(0);

        // Drag starts from each row's iv_drag handle; removal by drag is off, so deletes only go
        // through the adapter's delete listener.
        dragController = new DragSortController(cityListView);

        dragController.setRemoveEnabled(false);
        dragController.setDragInitMode(0);
        dragController.setDragHandleId(R.id.iv_drag);
        dragController.setSortEnabled(true);
        dragController.setBackgroundColor(getResources().getColor(R.color.white_40));

        // The fixed top count is 1 when a location city exists and 0 otherwise. The same value is set again
        // whenever a location city is added or deleted.
        if (cityListManager.hasLocationCity) {
            dragController.setFixedTopCount(1);
        } else {
            dragController.setFixedTopCount(0);
        }

        cityListView.setFloatViewManager(dragController);
        cityListView.setOnTouchListener(dragController);

        cityListView.setDragEnabled(true);
        cityListView.setDropListener(new DragSortListView.DropListener() {

            @Override
            public void drop(int from, int to) {
                // moveCity reorders the manager's list and cityList is read again; the order is
                // saved later by toggleEditMode.
                orderChanged = true;
                cityListManager.moveCity(from, to);
                cityList = cityListManager.getCityList();
                cityAdapter.notifyDataSetChanged();
            }

            @Override
            public void drag(int from, int to) {
            }

            @Override
            public void remove(int index) {
            }
        });
        cityListView.setDivider(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdEventTracker.trackEvent("page_view", -100L, 13, 0, "", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both extras are read before initViews; a missing extra counts as false.
        fromLocalTab = getIntent().getBooleanExtra("isFromLocalTab", false);
        fromWidgetChange = getIntent().getBooleanExtra("isFromWidgetChangeCity", false);
        setContentView(R.layout.activity_add_city);

        activity = this;

        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // The cancel flag makes onWeatherLoaded skip any result that arrives after
                // leaving.
                weatherManager.setCanceled(true);
                close();
                break;

            case R.id.btn_add: {
                // At most nine cities: with nine in the list a toast is shown instead of the
                // picker.
                if (cityList.size() >= 9) {
                    CalendarUtils.showToast(activity, getString(R.string.city_too_much));
                    return;
                }

                ArrayList<String> cityKeyList = new ArrayList<>();
                String locationCity = "";
                // The location city's key is passed apart from the other keys and stays empty when
                // there is no location city.
                for (CityBean city : cityList) {
                    if (city.isLocation) {
                        locationCity = city.cityKey;
                    } else {
                        cityKeyList.add(city.cityKey);
                    }
                }

                Intent intent = new Intent(this, ChooseCityActivity.class);
                intent.putStringArrayListExtra("cityKeyList", cityKeyList);
                intent.putExtra("locationCityKey", locationCity);
                // 4001 is the request code that onActivityResult checks for the picked city.
                startActivityForResult(intent, 4001);
                break;
            }
            case R.id.btn_city_edit:
                AdEventTracker.trackEvent("click", -101L, 13, 0, "", "");
                toggleEditMode();
                break;
            default:
                break;
        }
    }

    @Override
    protected void beforeFinish() {
        // A load still running is canceled with a toast, the same way as on the back key.
        if (refreshing) {
            refreshing = false;
            pendingCityIndex = -1;
            CalendarUtils.showToast(getApplicationContext(), R.string.cancal_refresh);
            weatherManager.setCanceled(true);
        }
        // When the page was opened to change a widget's city, only the widget is notified.
        // Otherwise RESULT_OK is set and a code-0 WeatherChangeEvent is posted.
        if (cityChanged) {
            if (fromWidgetChange) {
                Intent intent = new Intent();
                intent.putExtra("isFromWidgetChangeCity", true);
                CalendarUtils.notifyWidget(activity, intent);
            } else {
                setResult(Activity.RESULT_OK, new Intent());
                WeatherChangeEvent bean = new WeatherChangeEvent();
                bean.code = 0;
                de.greenrobot.event.EventBus.getDefault().post(bean);
            }
        }
        super.beforeFinish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back steps down one level at a time: edit mode (adapter mode 1) is left first, then
            // a running load is canceled, and only after that does the page close.
            if (cityAdapter != null && cityAdapter.getMode() == 1) {
                toggleEditMode();
                return true;
            }

            if (refreshing) {
                refreshing = false;
                pendingCityIndex = -1;
                CalendarUtils.showToast(getApplicationContext(), R.string.cancal_refresh);
                weatherManager.setCanceled(true);
                return true;
            }
            close();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void toggleEditMode() {
        // Only leaving edit mode after a drop saves the order and posts CitySlot; entering edit
        // mode never saves.
        if (editMode && orderChanged) {
            cityListManager.saveOrder();
            // The current city's place is read again from the new order.
            cityListManager = CityManager.getInstance(getApplicationContext());
            cityList = cityListManager.getCityList();
            de.greenrobot.event.EventBus.getDefault().post(new CitySlot());
        }

        editMode = !editMode;
        pullToRefreshLayout.setIsCanPullToRefresh(!editMode);
        editButton.setButtonType(editMode ? 16 : 15);

        // Without an adapter only the flags and buttons change.
        if (cityAdapter == null) return;

        if (editMode) {
            cityListView.setDragEnabled(true);
            // Adapter mode 1 is the editing state that onKeyDown checks on back.
            cityAdapter.setMode(1);
        } else {
            cityListView.setDragEnabled(false);
            cityAdapter.setMode(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled picks change nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 4001) {
            // 获取选中城市的信息
            String cityname = data.getStringExtra("cityname");
            String citykey = data.getStringExtra("citykey");
            String province = data.getStringExtra("province");
            boolean isFromGPS = data.getBooleanExtra("isFromGPS", false);

            CityBean cBean = new CityBean();
            cBean.name = cityname;
            cBean.cityKey = citykey;
            cBean.province = province;

            cityDbManager = CalendarDatabase.getInstance(getApplicationContext());
            Cursor wc;
            // A GPS pick is stored as the local weather row and looked up with location flag "1";
            // any other city is stored at position cityList.size() and looked up with "0".
            if (isFromGPS) {
                cityDbManager.saveLocalWeather(citykey, cityname, "", 0L);
                wc = cityDbManager.queryWeatherCacheByKeyAndLocation(citykey, "1");
            } else {
                cityDbManager.saveWeatherCache(citykey, cityname, "", 0L, cityList.size());
                wc = cityDbManager.queryWeatherCacheByKeyAndLocation(citykey, "0");
            }

            if (wc != null) {
                // Column 0 of the first matching row becomes the new city's id and the chosen city
                // id; with no row the id is left unset.
                if (wc.moveToNext()) {
                    cBean.id = wc.getInt(0);
                    preferences.setChooseCityId(cBean.id);
                }
            }

            if (wc != null) wc.close();

            // When opened from the local tab, the calendar is marked for reload and the
            // weather-updated broadcast is sent right away.
            if (fromLocalTab) {
                CalendarFragment.reloadPending = true;
                BroadcastUtils.sendBroadcastAction(this, "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.WEATHER_HAS_UPDATE");
            }
            AddCityHelper.onCityAdded(cityname, citykey);
            cityChanged = true;

            // A GPS city replaces the first existing location city and always goes to the top,
            // which fixed top count 1 then pins there.
            if (isFromGPS) {
                // 移除其他定位城市
                int index = -1;
                for (int i = 0; i < cityList.size(); i++) {
                    if (cityList.get(i).isLocation) {
                        index = i;
                        break;
                    }
                }
                CalendarUtils.log("jdoe xxx " + index);
                if (index != -1 && index < cityList.size()) {
                    cityList.remove(index);
                }
                cBean.isLocation = true;
                cityListManager.hasLocationCity = true;
                dragController.setFixedTopCount(1);
                cityList.add(0, cBean);
            } else {
                cBean.isLocation = false;
                cityList.add(cBean);
            }

            WeatherInfo weatherInfo = new WeatherInfo();
            weatherInfo.city = cityname;
            weatherInfo.cityKey = citykey;

            // The placeholder WeatherInfo goes in at the same position as the city, and
            // pendingCityIndex names that position both for the load and for tap-to-cancel.
            if (isFromGPS) {
                cityListManager.getWeatherList().add(0, weatherInfo);
                pendingCityIndex = 0;

                // Only a GPS add saves the order here, because it changed the top of the list.
                cityListManager.saveOrder();
            } else {
                cityListManager.getWeatherList().add(weatherInfo);
                pendingCityIndex = cityList.size() - 1;
            }

            // With locateAfterRefresh set, onFinished calls sendCityChanged once this city's load
            // completes.
            locateAfterRefresh = true;
            refreshing = true;
            requestWeather(false, citykey, cityname);

            // The adapter may not exist yet if message 0 has not been handled; when created here
            // it gets no delete listener, and a later message 0 then only refreshes it.
            if (cityAdapter == null) {
                cityAdapter = new CityListAdapter(activity);
                cityAdapter.setData(cityList, cBean.id);

                cityListView.setAdapter(cityAdapter);
            } else {
                cityAdapter.setData(cityList, cBean.id);
                cityAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * all=true reloads every city in cityList and ignores key and city; otherwise one city loads
     * at pendingCityIndex, which must already point at its row.
     */
    public void requestWeather(boolean all, String key, String city) {
        if (all) {
            weatherManager.loadAllWeather(cityList, weatherRequestListener);
        } else {
            weatherManager.loadCityWeather(key, city, pendingCityIndex, weatherRequestListener);
        }
    }

    ChannelManager.ChannelHandler messageHandler = new ChannelManager.ChannelHandler(this);

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (cityAdapter == null) {
                    cityAdapter = new CityListAdapter(activity);
                    // The stored choose-city id, written on taps and adds, marks the selected row.
                    int curIndex = preferences.getChooseCityId();
                    cityAdapter.setData(cityList, curIndex);

                    cityAdapter.setOnCityDeleteListener(new CityListAdapter.CityDeleteListener() {
                        @Override
                        public void onDelete(int position) {
                            // The last remaining city cannot be deleted.
                            if (cityList.size() == 1) {
                                CalendarUtils.showToast(AddCityActivity.this, R.string.oneCityCantBeDel);
                                return;
                            }

                            try {
                                cityDbManager = CalendarDatabase.getInstance(getApplicationContext());
                                // Deleting the location city also unpins the top row, drops the
                                // local weather row and records the delete in preferences; any
                                // other city drops its weather cache row by key.
                                if (position < cityList.size()) {
                                    if (cityList.get(position).isLocation) {
                                        cityListManager.hasLocationCity = false;
                                        dragController.setFixedTopCount(0);
                                        cityDbManager.deleteLocalWeather();
                                        preferences.setDelGpsCity(true);
                                    } else {
                                        cityDbManager.deleteWeatherCacheByKey(cityList.get(position).cityKey);
                                    }
                                    cityListManager.removeCity(position);
                                    cityList = cityListManager.getCityList();
                                }
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                            // These run even when the position was out of range or the delete
                            // threw, so every delete of a non-last city saves the order and posts
                            // a code-0 WeatherChangeEvent.
                            cityChanged = true;
                            cityListManager.saveOrder();
                            WeatherChangeEvent bean = new WeatherChangeEvent();
                            bean.code = 0;
                            de.greenrobot.event.EventBus.getDefault().post(bean);
                        }
                    });
                    cityListView.setAdapter(cityAdapter);
                } else {
                    cityAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }
}
