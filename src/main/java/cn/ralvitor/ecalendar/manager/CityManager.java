/*
 * Keeps the user's saved weather cities and their cached forecasts in memory as two parallel
 * lists, one CityBean per WeatherInfo at the same position, rebuilt from the weather cache table
 * by refresh. One shared instance is created lazily, and every getInstance call re-derives the
 * current index from the city key stored in AppSettings. Switching, removing and reordering cities
 * move that index and keep both lists aligned. Removal writes the new sort order, selected city
 * and push topics back at once, while moveCity only changes memory until saveOrder writes every
 * row's position.
 */
package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.CalendarFragment;
import cn.ralvitor.ecalendar.bean.CityBean;
import cn.ralvitor.ecalendar.bean.WeatherDay;
import cn.ralvitor.ecalendar.bean.WeatherInfo;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.BroadcastUtils;
import cn.ralvitor.ecalendar.common.IconResources;
import cn.ralvitor.ecalendar.event.ToggleStateBean;

import java.util.ArrayList;

import org.json.JSONObject;

public class CityManager {
    
    private Context context;
    
    private AppSettings settings;
    
    /**
     * Position of the selected city in cityList, or -1 when unknown; getInstance resets it from
     * the stored sort value of the saved city key.
     */
    private int currentIndex = -1;
    
    private ArrayList<CityBean> cityList = new ArrayList<CityBean>();
    
    private ArrayList<WeatherInfo> weatherList = new ArrayList<WeatherInfo>();
    
    public int pendingIndex = -1;
    
    public ArrayList<Integer> cityIds = new ArrayList<Integer>();
    
    /**
     * Set to true by refresh whenever a cached row is flagged as the location city.
     */
    public boolean hasLocationCity = false;
    
    private static CityManager instance;
    
    private CityManager(Context context) {
        this.context = context;
        settings = AppSettings.getInstance(context);
        refresh();
    }
    
    /**
     * Wraps the context in its application context, so the shared instance never holds an
     * Activity.
     */
    public static CityManager getInstance(Context context) {
        if (instance == null) {
            instance = new CityManager(context.getApplicationContext());
        }
        // Treats the saved city's stored sort value as its list position, which holds once
        // persistSort has numbered rows 0..n-1.
        instance.currentIndex = instance.findSortByName(instance.settings.getCustomPairSecond());
        return instance;
    }
    
    /**
     * Clears both lists before reloading, so repeated calls never duplicate entries.
     */
    public void refresh() {
        if (weatherList.size() > 0) {
            weatherList.clear();
        }
        if (cityList.size() > 0) {
            cityList.clear();
        }
        // Cursor columns 0-4 are read by position as id, city key, name, forecast JSON and update
        // time; sort and location are looked up by name and skipped when absent.
        Cursor c = CalendarDatabase.getInstance(context).queryAllWeatherCache();
        if (c != null && c.moveToFirst()) {
            do {
                CityBean cb = new CityBean();
                cb.name = c.getString(2);
                cb.cityKey = c.getString(1);
                cb.id = c.getInt(0);
                cb.updateTime = c.getLong(4);
                int sort = c.getColumnIndex("sort");
                if (sort != -1) {
                    cb.sortIndex = c.getInt(sort);
                }
                int loc = c.getColumnIndex("location");
                if (loc != -1) {
                    cb.isLocation = c.getInt(loc) == 1 ? true : false;
                }
                if (cb.isLocation) {
                    cb.status = 0;
                    hasLocationCity = true;
                    JSONObject locationDetails = AppSettings.getInstance(context).getLocationDetails();
                    if (locationDetails != null) {
                        String city2 = locationDetails.optString("city2");
                        // The location city takes the city1 value as its display name only when
                        // the saved location's city2 equals this row's name.
                        if (!TextUtils.isEmpty(city2) && city2.equals(cb.name)) {
                            cb.locationName = locationDetails.optString("city1");
                        }
                    }
                }
                WeatherInfo info = new WeatherInfo();
                info.parseJson(c.getString(3));
                info.city = cb.name;
                info.cityKey = cb.cityKey;
                info.updateTime = cb.updateTime;
                cb.summary = info.summary;
                int currentIndex = info.getTodayIndex();
                // Guards against a today index past the forecast; then temperatures, description,
                // icon and air quality stay unset, but the row is still added.
                if (currentIndex < info.forecast15.size()) {
                    WeatherDay currentDay = info.forecast15.get(currentIndex);
                    boolean isNight = CalendarUtils.isNight(currentDay);
                    cb.highTemp = currentDay.high;
                    cb.lowTemp = currentDay.low;
                    cb.isNight = isNight;
                    // Prefers the live weather text; otherwise the forecast's night or day text
                    // and type are used, chosen by CalendarUtils.isNight.
                    if (!TextUtils.isEmpty(info.weather)) {
                        cb.weatherDesc = info.weather;
                        cb.iconRes = IconResources.weatherIcons[IconResources.getWeatherIconIndex(info.weatherType, info.weather, !isNight)];
                    } else {
                        cb.weatherDesc = isNight ? currentDay.nightWeather : currentDay.dayWeather;
                        cb.iconRes = IconResources.weatherIcons[IconResources.getWeatherIconIndex(isNight ? currentDay.nightType : currentDay.dayType, cb.weatherDesc, !isNight)];
                    }
                    // Uses the live air-quality string when present and falls back to the day's
                    // forecast AQI.
                    if (info.airQuality != null) {
                        if (!TextUtils.isEmpty(info.airQuality.quality)) {
                            cb.airQuality = info.airQuality.quality;
                        } else {
                            cb.airQuality = currentDay.aqi;
                        }
                    } else {
                        cb.airQuality = currentDay.aqi;
                    }
                }
                // Both lists are appended in the same step, keeping index i in cityList paired
                // with index i in weatherList.
                weatherList.add(info);
                cityList.add(cb);
            } while (c.moveToNext());
        }
        if (c != null)
            c.close();
    }
    
    public ArrayList<CityBean> getCityList() {
        return cityList;
    }
    
    public ArrayList<WeatherInfo> getWeatherList() {
        return weatherList;
    }
    
    /**
     * Returns -1 only for an empty list; a key that matches nothing yields 0, which callers then
     * treat as the first city.
     */
    public int findSortByName(String name) {
        if (cityList == null || cityList.size() == 0) {
            return -1;
        }
        int sort = 0;
        ArrayList<CityBean> list = cityList;
        for (int i = 0, size = cityList.size(); i < size; i++) {
            if (list.get(i).cityKey.equals(name)) {
                sort = list.get(i).sortIndex;
                break;
            }
        }
        return sort;
    }
    
    /**
     * Removes position index from both lists, renumbers and stores the sort of every later city,
     * then moves the selection. Example: current 3, removing 1 leaves current 2; removing the
     * current city selects 0.
     */
    public void removeCity(int index) {
        // With no selection yet, the removed city is treated as current, so the selection falls
        // back to 0 below.
        if (currentIndex == -1) {
            currentIndex = index;
        }
        cityList.remove(index);
        CalendarDatabase dbHelper = CalendarDatabase.getInstance(context);
        for (int i = index; i < cityList.size(); i++) {
            cityList.get(i).sortIndex = i;
            dbHelper.updateWeatherSort(cityList.get(i).cityKey, i);
        }
        weatherList.remove(index);
        if (index == currentIndex) {
            currentIndex = 0;
        } else if (currentIndex > index) {
            --currentIndex;
        }
        // The new current city becomes the saved custom pair, its push topics are applied and its
        // id is stored as the chosen city.
        CityBean city = cityList.get(currentIndex);
        settings.setCustomPair(city.name, city.cityKey);
        try {
            settings.updatePushTopics(weatherList.get(currentIndex).pushTopics);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        
        ToggleStateBean eb = new ToggleStateBean();
        eb.expanded = true;
        de.greenrobot.event.EventBus.getDefault().post(eb);
        
        AppPreferences.getInstance(context.getApplicationContext()).setChooseCityId(city.id);
        
        // Type 0 in the broadcast marks a removal at position index.
        sendCityChanged(index, 0);
    }
    
    public void sendCityChanged(int index, int type) {
        Intent intent = new Intent("cn.ralvitor.ecalendar_ACTION_WEATHERACT_CITYNUMCHANGED");
        intent.putExtra("type", type);
        intent.putExtra("position", index);
        BroadcastUtils.sendBroadcastIntent(context, intent);
    }
    
    public int getCurrentIndex() {
        return this.currentIndex;
    }
    
    /**
     * Stores index before the range check, so an out-of-range index is kept as current and nothing
     * else happens.
     */
    public void switchCity(int index, boolean isRefresh) {
        currentIndex = index;
        if (index < 0 || index >= cityList.size()) {
            return;
        }
        CityBean city = cityList.get(index);
        // Settings, push topics and the optional reload broadcast change only when the chosen city
        // differs from the saved key.
        if (!settings.getCustomPairSecond().equals(city.cityKey)) {
            if (isRefresh) {
                // With isRefresh, sets CalendarFragment.reloadPending and broadcasts the
                // weather-update action before the saved city changes.
                CalendarFragment.reloadPending = true;
                BroadcastUtils.sendBroadcastAction(context, "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.WEATHER_HAS_UPDATE");
            }
            settings.setCustomPair(city.name, city.cityKey);
            try {
                settings.updatePushTopics(weatherList.get(index).pushTopics);
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
    }
    
    /**
     * Rewrites every city's sortIndex as its list position and stores it per city key.
     */
    private void persistSort() {
        if (cityList != null && cityList.size() > 0) {
            CalendarDatabase dbHelper = CalendarDatabase.getInstance(context);
            for (int i = 0; i < cityList.size(); i++) {
                CityBean city = cityList.get(i);
                city.sortIndex = i;
                dbHelper.updateWeatherSort(city.cityKey, city.sortIndex);
            }
        }
    }
    
    /**
     * Moves the city and its weather entry together, without touching the database; call saveOrder
     * to keep the order.
     */
    public void moveCity(int fromIndex, int toIndex) {
        if (cityList == null || cityList.isEmpty()) return;
        if (fromIndex < 0 || fromIndex >= cityList.size()) return;
        CityBean cityBean = cityList.get(fromIndex);
        cityList.remove(fromIndex);
        cityList.add(toIndex, cityBean);
        weatherList.add(toIndex, weatherList.remove(fromIndex));
        // Keeps the selection on the same city. Example: current 2, moving 0 to 3 shifts it to 1;
        // moving 3 to 1 shifts it to 3.
        if (currentIndex == fromIndex) {
            currentIndex = toIndex;
        } else if (fromIndex < currentIndex && toIndex >= currentIndex) {
            --currentIndex;
        } else if (fromIndex > currentIndex && toIndex <= currentIndex) {
            ++currentIndex;
        }
    }
    
    public void saveOrder() {
        persistSort();
    }
    
}
