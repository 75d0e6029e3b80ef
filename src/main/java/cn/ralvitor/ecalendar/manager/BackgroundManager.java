package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.ralvitor.ecalendar.bean.CityBean;
import cn.ralvitor.ecalendar.bean.WeatherInfo;
import cn.ralvitor.ecalendar.weather.WeatherLoader;

import java.util.ArrayList;

/**
 * Loads the weather of the saved cities on a background thread, one city after the other,
 * reporting each step on the main thread. setCanceled(true) stops a run after the current city.
 */
public class BackgroundManager {

    /** Steps of a load, for the city key and its index in the list. */
    public interface BackgroundItem {
        void onStarted(String key, int idx);

        void onWeatherLoaded(String key, int idx, WeatherInfo weatherInfo);

        void onFinished(String key, int idx);

        void onCanceled(String key, int idx);
    }

    private static BackgroundManager instance;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean canceled;

    private BackgroundManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BackgroundManager getInstance(Context context) {
        if (instance == null) {
            instance = new BackgroundManager(context);
        }
        return instance;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** Every city of the list, using cached weather while it is fresh. */
    public void loadAllWeather(ArrayList<CityBean> cities, final BackgroundItem item) {
        final ArrayList<CityBean> list = new ArrayList<CityBean>(cities);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    CityBean city = list.get(i);
                    if (!load(city.cityKey, String.valueOf(city.id), i, false, item)) {
                        return;
                    }
                }
            }
        }).start();
    }

    /** One city, fetched fresh; idx is its place in the caller's list. */
    public void loadCityWeather(final String key, final String city, final int idx, final BackgroundItem item) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                load(key, city, idx, true, item);
            }
        }).start();
    }

    /** Loads one city and reports it; false when the run was cancelled. */
    private boolean load(final String key, String cityId, final int idx, boolean fresh, final BackgroundItem item) {
        if (canceled) {
            post(new Runnable() {
                public void run() {
                    item.onCanceled(key, idx);
                }
            });
            return false;
        }
        post(new Runnable() {
            public void run() {
                item.onStarted(key, idx);
            }
        });
        WeatherInfo info = null;
        try {
            info = fresh ? WeatherLoader.getWeatherFresh(context, cityId, key)
                    : WeatherLoader.getWeatherCached(context, cityId, key);
        } catch (Exception e) {
            CalendarUtils.log("BackgroundManager", "weather of " + key + ": " + e);
        }
        final WeatherInfo result = info;
        post(new Runnable() {
            public void run() {
                item.onWeatherLoaded(key, idx, result);
                item.onFinished(key, idx);
            }
        });
        return true;
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }
}
