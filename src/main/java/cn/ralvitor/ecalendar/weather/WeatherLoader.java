/*
 * Fetches a city's weather from the server as JSON, turns it into a WeatherInfo, keeps it in the
 * database cache and serves that cache while it is fresh. An instance's load runs on a new thread
 * and picks getWeatherCached or getWeatherFresh. When the result's status is not 0 it falls back
 * to getCachedWeather, then hands the result to the ApplicationManager and posts today's forecast
 * day to the listener on the main thread. getWeatherFresh calls fetchWeatherFromServer, which
 * sends the request, parses it through parseWeatherJson and writes the cache row that
 * getCachedWeather reads back. Freshness is judged from the cached info's times and the refresh
 * interval in AppSettings.
 */
package cn.ralvitor.ecalendar.weather;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.AlarmBean;
import cn.ralvitor.ecalendar.bean.WeatherDay;
import cn.ralvitor.ecalendar.bean.AirQualityBean;
import cn.ralvitor.ecalendar.bean.HourForecastBean;
import cn.ralvitor.ecalendar.bean.WeatherUrlsBean;
import cn.ralvitor.ecalendar.bean.WeatherTipBean;
import cn.ralvitor.ecalendar.bean.WeatherInfo;
import cn.ralvitor.ecalendar.bean.WeatherIndexBean;
import cn.ralvitor.ecalendar.bean.net.weather.WeatherMoonBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.play.R;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Synchronous weather loading and caching.
 */
public class WeatherLoader {

    /** Told on the main thread when the selected city's weather has loaded (today's day, or null). */
    public interface WeatherListener {
        /**
         * Called once per load, with null when there is no info or today's index falls outside
         * forecast15.
         */
        void onWeatherLoaded(WeatherDay day);
    }

    /**
     * Stored as the application context, so the worker thread and the static helpers never hold
     * the caller's shorter-lived context.
     */
    private Context context;
    private ApplicationManager appManager;
    private WeatherListener listener;
    /**
     * Passed unchanged to ApplicationManager.onWeatherLoaded after every load; both the
     * three-argument and the five-argument constructors set it to true.
     */
    private boolean isDelayLoad;
    /**
     * City override used by load; while it is null, load reads the key from AppSettings at run
     * time, so a settings change between loads is picked up.
     */
    private String cityKey;
    private String cityName;

    public WeatherLoader(Context context, ApplicationManager appManager, WeatherListener listener) {
        // Defaults isDelayLoad to true and leaves both city fields null, so each load follows the
        // settings.
        this(context, appManager, listener, true);
    }

    /** Loads the given city (a newly located one) from the server at once. */
    public WeatherLoader(Context context, ApplicationManager appManager, WeatherListener listener,
                         String cityKey, String cityName) {
        this(context, appManager, listener, true);
        this.cityKey = cityKey;
        this.cityName = cityName;
        // Must come after the two assignments because the worker thread reads those fields; mode
        // 2, like any mode other than 1, bypasses the cache check.
        load(2);
    }

    /**
     * Loads the weather of the city chosen in the settings for the app manager; isDelayLoad is
     * handed on to it (its listeners are told only then).
     */
    public WeatherLoader(Context context, ApplicationManager appManager, WeatherListener listener, boolean isDelayLoad) {
        this.context = context.getApplicationContext();
        this.appManager = appManager;
        this.listener = listener;
        this.isDelayLoad = isDelayLoad;
    }

    /**
     * Loads on a worker thread: mode 1 takes the cache while it is fresh, any other mode asks the
     * server. The city is the one given to the constructor, else the one chosen in the settings.
     * The result goes to the app manager, then to the listener.
     */
    public void load(final int mode) {
        // Each call starts a new thread, so two calls run independently and both report to the app
        // manager and the listener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppSettings settings = AppSettings.getInstance(context);
                // Key and name are resolved separately, and each falls back to the settings only
                // when its own field is null.
                String cityKey = WeatherLoader.this.cityKey != null ? WeatherLoader.this.cityKey : settings.getCityKey();
                String cityName = WeatherLoader.this.cityName != null ? WeatherLoader.this.cityName : settings.getCityName();
                WeatherInfo info = null;
                try {
                    // Mode 1 can still reach the server when the cache is stale or missing; a
                    // throw from either helper is printed and leaves info null.
                    info = mode == 1 ? getWeatherCached(context, cityName, cityKey)
                            : getWeatherFresh(context, cityName, cityKey);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                // A failed parse yields a non-null info with status 1, and the stored copy
                // replaces it, which may itself be null when no usable row exists. A null info
                // skips this and goes on as null.
                if (info != null && info.status != 0) {
                    info = getCachedWeather(context, cityKey);
                }
                // Called on the worker thread, even with a null info, and always before the
                // listener is told.
                appManager.onWeatherLoaded(info, isDelayLoad);
                // Guards both ends of the index: with an empty forecast15, even index 0 is out of
                // range and today becomes null.
                final WeatherDay today = info != null && info.getTodayIndex() >= 0
                        && info.getTodayIndex() < info.forecast15.size() ? info.forecast15.get(info.getTodayIndex()) : null;
                if (listener != null) {
                    // A Handler on the main looper moves the callback off the worker thread; today
                    // is final so the posted Runnable can capture it.
                    new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onWeatherLoaded(today);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Returns weather for the given city.
     * Returns cached data if fresh, otherwise loads fresh data from the API
     * and falls back to the cached data when that yields nothing.
     *
     * @param context  used for DB and settings access
     * @param cityId   passed through to the fresh load
     * @param cityKey  weather city key
     * @return WeatherInfo, possibly null
     */
    public static WeatherInfo getWeatherCached(Context context, String cityId, String cityKey) throws Exception {
        // Reads the stored row first, so a usable cache avoids any network call.
        WeatherInfo cached = getCachedWeather(context, cityKey);
        if (cached != null) {
            AppSettings sp = AppSettings.getInstance(context);
            // A refresh needs a positive interval and both timestamps older than it. With an
            // interval of 3,600,000 ms, an info whose cacheTime and updateTime are both two hours
            // old is fetched again, but if either falls within the hour the cached copy is
            // returned. An interval of 0 or less never refreshes a present cache.
            if (sp.getRefreshInterval() > 0L
                    && System.currentTimeMillis() - cached.updateTime > sp.getRefreshInterval()
                    && System.currentTimeMillis() - cached.cacheTime > sp.getRefreshInterval()) {
                WeatherInfo fresh = getWeatherFresh(context, cityId, cityKey);
                // Only a null fresh result falls back to the cache; a non-null result carrying
                // status 1 is returned as is, and load then swaps it for the stored row.
                return (fresh != null) ? fresh : cached;
            }
            return cached;
        }
        // No usable cache row leads straight to a server fetch.
        return getWeatherFresh(context, cityId, cityKey);
    }

    public static WeatherInfo getWeatherFresh(Context context, String cityId, String cityKey) throws Exception {
        // If the fetch throws, null is returned and no update time is recorded.
        WeatherInfo info = null;
        try {
            info = fetchWeatherFromServer(context, cityId, cityKey);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Only a result with status 0 stamps the update time in the settings; a null or status 1
        // result is returned untouched.
        if (info != null && info.status == 0) {
            AppSettings.getInstance(context).setWeatherUpdateTime(System.currentTimeMillis());
        }
        return info;
    }

    /**
     * Returns null when the cursor is null, no row matches, or the day check below rejects the
     * data.
     */
    public static WeatherInfo getCachedWeather(Context context, String cityKey) {
        WeatherInfo weatherInfo = null;
        try {
            // Column 3 of the row holds the JSON written by updateWeatherCache and column 4 the
            // time it was cached; only the first matching row is read.
            Cursor c = CalendarDatabase.getInstance(context).queryWeatherCacheByKey(cityKey);
            if (c != null) {
                if (c.moveToFirst()) {
                    weatherInfo = new WeatherInfo();
                    weatherInfo.setCityKey(cityKey);
                    // cacheTime comes from the row rather than the JSON and is set before parsing,
                    // so it survives a parse that fills nothing else.
                    weatherInfo.cacheTime = c.getLong(4);
                    weatherInfo.parseJson(c.getString(3));
                }
                c.close();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            // a failed read returns what was loaded so far, without the day check
            return weatherInfo;
        }
        if (weatherInfo != null) {
            try {
                if (weatherInfo.forecast15.size() > 0) {
                    // If the date of the first cached forecast day contains the str_day string,
                    // the cached info is dropped and null is returned, which leads callers to
                    // fetch again; an exception in this check keeps the info.
                    boolean dayContain = weatherInfo.forecast15.get(0).date
                            .contains(ApplicationManager.appContext.getString(R.string.str_day));
                    if (dayContain) {
                        weatherInfo = null;
                    }
                }
            } catch (Exception e2) {
                ThrowableExtension.printStackTrace(e2);
            }
        }
        return weatherInfo;
    }

    // ------------------------------------------------------------------------
    // Private helpers
    // ------------------------------------------------------------------------

    private static WeatherInfo fetchWeatherFromServer(Context context, String cityId, String cityKey) throws Exception {
        // This object carries the key only until parseWeatherJson replaces it, so the key is set
        // again below before caching.
        WeatherInfo weatherInfo = new WeatherInfo();
        weatherInfo.setCityKey(cityKey);

        NetworkManager nm = NetworkManager.getInstance();
        Hashtable<String, String> param = new Hashtable<>();
        param.put("app_key", "YOUR_APP_KEY");
        param.put("citykey", cityKey);
        // The date parameter is today written as eight digits, year then month then day, in the
        // device's default time zone.
        param.put("date", new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis())));

        String json = nm.doGet(ApiUrls.WEATHER_URL, param);
        // Null when the response body is empty; status 1 when meta is missing, its status is not
        // 1000, or the parse throws.
        weatherInfo = parseWeatherJson(json);

        // A result is written only when it is not marked 1 and names a city; the row stores the
        // city name, the JSON from toJson and the current time as its cache time.
        if (weatherInfo != null && weatherInfo.status != 1) {
            if (!TextUtils.isEmpty(weatherInfo.city)) {
                weatherInfo.setCityKey(cityKey);
                CalendarDatabase.getInstance(context).updateWeatherCache(cityKey, weatherInfo.city, weatherInfo.toJson(), System.currentTimeMillis());
            }
        }
        // A status 1 result is returned without being cached, so load falls back to the stored
        // row.
        return weatherInfo;
    }

    private static WeatherInfo parseWeatherJson(String result) {
        // Empty or null text returns null rather than a failure status, so callers must handle
        // both.
        if (TextUtils.isEmpty(result)) return null;
        WeatherInfo weatherInfo = new WeatherInfo();
        try {
            JSONObject joMain = new JSONObject(result);
            // meta gates the whole response: without it nothing else is read.
            JSONObject joSon  = joMain.optJSONObject("meta");

            if (joSon == null) {
                weatherInfo.status = 1;
                return weatherInfo;
            }

            // A missing status reads as 0, which also fails the 1000 check.
            int status = joSon.optInt("status", 0);
            if (status != 1000) {
                weatherInfo.status = 1;
                return weatherInfo;
            }

            // city must come back non-empty for fetchWeatherFromServer to cache the result.
            weatherInfo.city = joSon.optString("city", "");
            weatherInfo.htmlUrl = joSon.optString("html_url", "");
            weatherInfo.postId = joSon.optString("post_id", "");
            weatherInfo.postCount = joSon.optInt("post_count");
            weatherInfo.desc = joSon.optString("desc", "");
            weatherInfo.circleCount = joSon.optInt("circle_count");
            weatherInfo.weatherCity = joSon.optString("wcity");
            weatherInfo.upper = joSon.optString("upper", "");

            // observe, source, evn and the single alarm are optional objects; when one is absent,
            // its fields keep WeatherInfo's defaults.
            joSon = joMain.optJSONObject("observe");
            if (joSon != null) {
                weatherInfo.temp = joSon.optString("temp", "");
                weatherInfo.windPower = joSon.optString("wp", "");
                weatherInfo.humidity = joSon.optString("shidu", "");
                weatherInfo.feelsLike = joSon.optString("tigan", "");
                weatherInfo.windDirection = joSon.optString("wd", "");
                weatherInfo.weather = joSon.optString("wthr", "");
                weatherInfo.weatherType = joSon.optInt("type", 0);
                JSONObject joImg = joSon.optJSONObject("day");
                if (joImg != null) {
                    weatherInfo.dayBgPic = joImg.optString("bgPic");
                    weatherInfo.daySmPic = joImg.optString("smPic");
                }
                joImg = joSon.optJSONObject("night");
                if (joImg != null) {
                    weatherInfo.nightBgPic = joImg.optString("bgPic");
                    weatherInfo.nightSmPic = joImg.optString("smPic");
                }
            }

            joSon = joMain.optJSONObject("source");
            if (joSon != null) {
                weatherInfo.sourceTitle = joSon.optString("title", "");
                weatherInfo.sourceIcon = joSon.optString("icon", "");
                weatherInfo.sourceLink = joSon.optString("link", "");
            }

            // 15-day forecast
            JSONArray joForecast = joMain.optJSONArray("forecast15");
            // A missing forecast15 array leaves the list empty, and load then reports a null day.
            int forecast15Len = (joForecast != null) ? joForecast.length() : 0;
            for (int i = 0; i < forecast15Len; i++) {
                WeatherDay weatherDay = new WeatherDay();
                // getJSONObject throws on an entry that is not an object, ending the whole parse
                // in the catch below with status 1 and a partly filled info.
                JSONObject joSonForecast = joForecast.getJSONObject(i);
                weatherDay.date = joSonForecast.optString("date", "");
                weatherDay.high = joSonForecast.optString("high", "");
                weatherDay.low = joSonForecast.optString("low", "");
                weatherDay.sunrise = joSonForecast.optString("sunrise", "");
                weatherDay.sunset = joSonForecast.optString("sunset", "");
                // aqi is set only when the key exists, so an absent key keeps the WeatherDay
                // default instead of an empty string.
                if (joSonForecast.has("aqi")) weatherDay.aqi = joSonForecast.optString("aqi");
                weatherDay.forecastUrl = joSonForecast.optString("forecastUrl");
                weatherDay.forecastAirUrl = joSonForecast.optString("forecastAirUrl");

                JSONObject joSonDay = joSonForecast.optJSONObject("day");
                if (joSonDay != null) {
                    weatherDay.dayWeather = joSonDay.optString("wthr", "");
                    weatherDay.dayWindDirection = joSonDay.optString("wd", "");
                    weatherDay.dayWindPower = joSonDay.optString("wp", "");
                    weatherDay.dayType = joSonDay.optInt("type", 0);
                    weatherDay.dayBgPic = joSonDay.optString("bgPic");
                    weatherDay.daySmPic = joSonDay.optString("smPic");
                    weatherDay.dayNotice = joSonDay.optString("notice");
                }

                JSONObject joSonNight = joSonForecast.optJSONObject("night");
                if (joSonNight != null) {
                    weatherDay.nightWeather = joSonNight.optString("wthr", "");
                    weatherDay.nightWindDirection = joSonNight.optString("wd", "");
                    weatherDay.nightWindPower = joSonNight.optString("wp", "");
                    weatherDay.nightType = joSonNight.optInt("type", 0);
                    weatherDay.nightBgPic = joSonNight.optString("bgPic");
                    weatherDay.nightSmPic = joSonNight.optString("smPic");
                    weatherDay.nightNotice = joSonNight.optString("notice");
                }
                weatherInfo.forecast15.add(weatherDay);
            }

            // 40-day forecast
            JSONArray jsonArray = joMain.optJSONArray("forecast40");
            // forecast40 entries are read with the same fields and defaults as forecast15.
            if (jsonArray != null && jsonArray.length() > 0) {
                int forecast40Len = jsonArray.length();
                for (int i = 0; i < forecast40Len; i++) {
                    WeatherDay weatherDay = new WeatherDay();
                    JSONObject joSonForecast = jsonArray.getJSONObject(i);
                    weatherDay.date = joSonForecast.optString("date", "");
                    weatherDay.high = joSonForecast.optString("high", "");
                    weatherDay.low = joSonForecast.optString("low", "");
                    weatherDay.sunrise = joSonForecast.optString("sunrise", "");
                    weatherDay.sunset = joSonForecast.optString("sunset", "");
                    if (joSonForecast.has("aqi")) weatherDay.aqi = joSonForecast.optString("aqi");
                    weatherDay.forecastUrl = joSonForecast.optString("forecastUrl");
                    weatherDay.forecastAirUrl = joSonForecast.optString("forecastAirUrl");

                    JSONObject joSonDay = joSonForecast.optJSONObject("day");
                    if (joSonDay != null) {
                        weatherDay.dayWeather = joSonDay.optString("wthr", "");
                        weatherDay.dayWindDirection = joSonDay.optString("wd", "");
                        weatherDay.dayWindPower = joSonDay.optString("wp", "");
                        weatherDay.dayType = joSonDay.optInt("type", 0);
                        weatherDay.dayBgPic = joSonDay.optString("bgPic");
                        weatherDay.daySmPic = joSonDay.optString("smPic");
                        weatherDay.dayNotice = joSonDay.optString("notice");
                    }

                    JSONObject joSonNight = joSonForecast.optJSONObject("night");
                    if (joSonNight != null) {
                        weatherDay.nightWeather = joSonNight.optString("wthr", "");
                        weatherDay.nightWindDirection = joSonNight.optString("wd", "");
                        weatherDay.nightWindPower = joSonNight.optString("wp", "");
                        weatherDay.nightType = joSonNight.optInt("type", 0);
                        weatherDay.nightBgPic = joSonNight.optString("bgPic");
                        weatherDay.nightSmPic = joSonNight.optString("smPic");
                        weatherDay.nightNotice = joSonNight.optString("notice");
                    }
                    weatherInfo.forecast40.add(weatherDay);
                }
            } else {
                // Without forecast40 data, forecast40 becomes the same list object as forecast15
                // rather than a copy, so a change to one shows in the other.
                weatherInfo.forecast40 = weatherInfo.forecast15;
            }

            // Life indexes
            JSONArray joIndex = joMain.optJSONArray("indexes");
            int indexLen = (joIndex != null) ? joIndex.length() : 0;
            for (int i = 0; i < indexLen; i++) {
                WeatherIndexBean index = new WeatherIndexBean();
                JSONObject joSonIndex = joIndex.getJSONObject(i);
                index.name = joSonIndex.optString("name", "");
                index.value = joSonIndex.optString("value", "");
                index.desc = joSonIndex.optString("desc", "");
                index.link = joSonIndex.optString("link", "");
                index.valueV2 = joSonIndex.optString("valueV2", "");
                // ext is kept as raw text and, when it is non-empty, parsed again for icon and
                // statsKey; ext text that is not a JSON object throws and fails the whole parse.
                index.ext = joSonIndex.optString("ext");
                String ext = joSonIndex.optString("ext");
                if (!TextUtils.isEmpty(ext)) {
                    JSONObject json = new JSONObject(ext);
                    index.icon = json.optString("icon");
                    index.statsKey = json.optString("statsKey");
                }
                weatherInfo.indexes.add(index);
            }

            // Air quality / evn
            JSONObject evnSon = joMain.optJSONObject("evn");
            if (evnSon != null) {
                AirQualityBean airQuality = new AirQualityBean();
                airQuality.aqi = evnSon.optString("aqi", "");
                airQuality.mainPollutant = evnSon.optString("mp", "");
                airQuality.pm25 = evnSon.optString("pm25", "");
                airQuality.pm10 = evnSon.optString("pm10", "");
                airQuality.o3 = evnSon.optString("o3", "");
                airQuality.so2 = evnSon.optString("so2", "");
                airQuality.no2 = evnSon.optString("no2", "");
                airQuality.suggest = evnSon.optString("suggest", "");
                airQuality.time = evnSon.optString("time", "");
                airQuality.quality = evnSon.optString("quality");
                airQuality.co = evnSon.optString("co");
                weatherInfo.airQuality = airQuality;
            }

            // Alarm (single)
            JSONObject alarmSon = joMain.optJSONObject("alarm");
            if (alarmSon != null) {
                AlarmBean alarm = new AlarmBean();
                alarm.type = alarmSon.optString("type", "");
                alarm.degree = alarmSon.optString("degree", "");
                alarm.desc = alarmSon.optString("desc", "");
                alarm.details = alarmSon.optString("details", "");
                alarm.location = alarmSon.optString("location", "");
                alarm.description = alarmSon.optString("desc", "");
                alarm.icon = alarmSon.optString("icon", "");
                alarm.pubTime = alarmSon.optString("pub_time", "");
                alarm.iconBig = alarmSon.optString("icon_big", "");
                weatherInfo.alarm = alarm;
            }

            // Alarms (list)
            JSONArray alarmArray = joMain.optJSONArray("alarms");
            // alarms is replaced with a new list only for a non-empty array, and entries that are
            // not objects are skipped rather than failing the parse.
            if (alarmArray != null && alarmArray.length() > 0) {
                weatherInfo.alarms = new ArrayList<>();
                for (int i = 0; i < alarmArray.length(); i++) {
                    JSONObject alarmJson = alarmArray.optJSONObject(i);
                    if (alarmJson != null) {
                        AlarmBean alarm = new AlarmBean();
                        alarm.type = alarmJson.optString("type", "");
                        alarm.degree = alarmJson.optString("degree", "");
                        alarm.desc = alarmJson.optString("desc", "");
                        alarm.details = alarmJson.optString("details", "");
                        alarm.location = alarmJson.optString("location", "");
                        alarm.description = alarmJson.optString("desc", "");
                        alarm.icon = alarmJson.optString("icon", "");
                        alarm.pubTime = alarmJson.optString("pub_time", "");
                        alarm.iconBig = alarmJson.optString("icon_big", "");
                        weatherInfo.alarms.add(alarm);
                    }
                }
            }

            // Hourly forecast
            JSONArray joHour = joMain.optJSONArray("hourfc");
            int hourLen = (joHour != null) ? joHour.length() : 0;
            for (int i = 0; i < hourLen; i++) {
                HourForecastBean hour = new HourForecastBean();
                JSONObject joSonHour = joHour.getJSONObject(i);
                hour.time = joSonHour.optString("time", "");
                hour.temp = joSonHour.optString("temp", "");
                hour.weather = joSonHour.optString("wthr", "");
                hour.humidity = joSonHour.optString("shidu", "");
                hour.windPower = joSonHour.optString("wp", "");
                hour.windDirection = joSonHour.optString("wd", "");
                // A missing hour type defaults to 14, while the forecast day and night types
                // default to 0.
                hour.type = joSonHour.optInt("type", 14);
                hour.typeDesc = joSonHour.optString("type_desc");
                hour.hourForecastUrl = joSonHour.optString("hourfcUrl");
                // An hour without cma still gets an empty AirQualityBean, so airQuality is set on
                // every parsed hour.
                if (joSonHour.has("cma")) {
                    AirQualityBean cma = new AirQualityBean();
                    cma.parseJson(joSonHour.optJSONObject("cma").toString());
                    hour.airQuality = cma;
                } else {
                    hour.airQuality = new AirQualityBean();
                }
                weatherInfo.hourForecasts.add(hour);
            }

            // xianhao entries
            JSONArray tipsArray = joMain.optJSONArray("xianhao");
            int tipsLen = (tipsArray != null) ? tipsArray.length() : 0;
            for (int i = 0; i < tipsLen; i++) {
                WeatherTipBean tipBean = new WeatherTipBean();
                // Each xianhao element is read as a string and handed to WeatherTipBean.parse.
                tipBean.parse(tipsArray.getString(i));
                weatherInfo.tips.add(tipBean);
            }

            // Weather URLs
            JSONObject weatherUrlsObj = joMain.optJSONObject("weatherUrls");
            if (weatherUrlsObj != null) {
                WeatherUrlsBean weatherUrl = new WeatherUrlsBean();
                weatherUrl.lifeIndexMoreUrl = weatherUrlsObj.optString("w_life_index_more");
                weatherUrl.forecast90Url = weatherUrlsObj.optString("w_forecast_90");
                weatherUrl.gradualHourUrl = weatherUrlsObj.optString("w_gradual_hour");
                weatherInfo.weatherUrls = weatherUrl;
            }

            // Moon phases
            JSONArray moonPhaseArray = joMain.optJSONArray("moon_phases");
            // The list keeps every moon phase in array order, and the map keys them by date,
            // skipping empty dates; when a date repeats, the later entry wins in the map.
            if (moonPhaseArray != null && moonPhaseArray.length() > 0) {
                weatherInfo.moonPhases = new ArrayList<>();
                weatherInfo.moonPhaseMap = new HashMap<>();
                for (int i = 0; i < moonPhaseArray.length(); i++) {
                    WeatherMoonBean moonBean = new WeatherMoonBean();
                    moonBean.stringToBean(moonPhaseArray.getString(i));
                    weatherInfo.moonPhases.add(moonBean);
                    if (!StringUtils.isEmptyOrNull(moonBean.date)) {
                        weatherInfo.moonPhaseMap.put(moonBean.date, moonBean);
                    }
                }
            }

        } catch (Exception e) {
            // A failure part way leaves earlier sections filled, marks status 1 and skips the
            // updateTime stamp below.
            ThrowableExtension.printStackTrace(e);
            weatherInfo.status = 1;
            return weatherInfo;
        }

        // updateTime is stamped only after a full parse, and getWeatherCached compares it with the
        // refresh interval.
        weatherInfo.updateTime = System.currentTimeMillis();
        return weatherInfo;
    }
}
