package cn.ralvitor.ecalendar.bean;

import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.net.weather.WeatherMoonBean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * The weather of one city as the weather server sends it: the current observation, the 15 and 40
 * day forecasts (WeatherDay, dates yyyyMMdd), hours, life indexes, air quality, warnings,
 * restriction numbers and moon phases. toJson and parseJson keep it in the local cache.
 */
public class WeatherInfo {
    /** 0 loaded, 1 failed */
    public int status = 0;
    public long updateTime;
    /** A flag the widget copies along with the update time. */
    public int extraFlag;
    /** When the cached copy was written; set by the loader, not stored in the JSON. */
    public transient long cacheTime;

    public String cityKey = "";
    public String city = "";
    public String weatherCity = "";
    public String htmlUrl = "";
    public String postId = "";
    public int postCount;
    public int circleCount;
    public String desc = "";
    public String upper = "";
    public String pushTopics = "";
    public String summary = "";
    public String shareUrl = "";

    /** current observation */
    public String temp = "";
    public String weather = "";
    public int weatherType;
    public String humidity = "";
    public String feelsLike = "";
    public String windDirection = "";
    public String windPower = "";
    public String dayBgPic = "";
    public String daySmPic = "";
    public String nightBgPic = "";
    public String nightSmPic = "";

    public String sourceTitle = "";
    public String sourceIcon = "";
    public String sourceLink = "";

    public ArrayList<WeatherDay> forecast15 = new ArrayList<>();
    public ArrayList<WeatherDay> forecast40 = new ArrayList<>();
    public ArrayList<HourForecastBean> hourForecasts = new ArrayList<>();
    public ArrayList<WeatherIndexBean> indexes = new ArrayList<>();
    public ArrayList<WeatherTipBean> tips = new ArrayList<>();
    public AirQualityBean airQuality;
    public AlarmBean alarm;
    public ArrayList<AlarmBean> alarms;
    public WeatherUrlsBean weatherUrls;
    public ArrayList<WeatherMoonBean> moonPhases;
    public HashMap<String, WeatherMoonBean> moonPhaseMap;
    /** The moon phase a page has picked; null until one is picked. */
    public transient WeatherMoonBean selectedMoon;
    /** The city's tip and today's detailed description, when the reply holds them. */
    public TipInfo tipInfo;
    public Detail detail;
    /** Banners for the weather page; none unless a caller hands them in. */
    public transient ArrayList<AdDex24Bean> bannerInfo;

    public static class TipInfo {
        public String text = "";
    }

    public static class Detail {
        public String title = "";
        public String content = "";
    }

    public ArrayList<AdDex24Bean> getBannerInfo() {
        return bannerInfo;
    }

    public void setCityKey(String cityKey) {
        this.cityKey = cityKey;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * Fills this instance from toJson's text. Fields the text lacks keep their values; text that
     * is not such JSON throws.
     */
    public void parseJson(String json) {
        final WeatherInfo target = this;
        Gson gson = new GsonBuilder().registerTypeAdapter(WeatherInfo.class,
            (InstanceCreator<WeatherInfo>) type -> target).create();
        gson.fromJson(json, WeatherInfo.class);
        if (forecast15 == null) {
            forecast15 = new ArrayList<>();
        }
        if (forecast40 == null) {
            forecast40 = forecast15;
        }
    }

    /** "高°/低°", leaving out a missing side. */
    public static String formatTemperature(String high, String low) {
        if (TextUtils.isEmpty(high)) {
            return TextUtils.isEmpty(low) ? "" : low + "°";
        }
        if (TextUtils.isEmpty(low)) {
            return high + "°";
        }
        return high + "°/" + low + "°";
    }

    private static String dateKey(int year, int month, int day) {
        return String.format(Locale.US, "%04d%02d%02d", year, month, day);
    }

    private static String todayKey() {
        Calendar c = Calendar.getInstance();
        return dateKey(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /** Index of the day (month 1-12) in forecast15, or -1. */
    public int indexOfDay(int year, int month, int day) {
        String key = dateKey(year, month, day);
        for (int i = 0; i < forecast15.size(); i++) {
            if (key.equals(forecast15.get(i).date)) {
                return i;
            }
        }
        return -1;
    }

    /** Index of today in forecast15, or -1 when today is not in it. */
    public int getCurrentIndex() {
        Calendar c = Calendar.getInstance();
        return indexOfDay(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /** Index of today in forecast15; past the end (the list's size) when today is not in it. */
    public int getTodayIndex() {
        int index = getCurrentIndex();
        return index < 0 ? forecast15.size() : index;
    }

    /** Index of today's entry in the restriction list, or -1. */
    public int getTodayLimitIndex() {
        String key = todayKey();
        for (int i = 0; i < tips.size(); i++) {
            if (key.equals(tips.get(i).date)) {
                return i;
            }
        }
        return -1;
    }

    /** Index of the day's moon phase (month 1-12), or -1. */
    public int findMoonIndex(int year, int month, int day) {
        if (moonPhases == null) {
            return -1;
        }
        String key = dateKey(year, month, day);
        for (int i = 0; i < moonPhases.size(); i++) {
            if (key.equals(moonPhases.get(i).date)) {
                return i;
            }
        }
        return -1;
    }

    /** 今天, 明天 or the weekday of a yyyyMMdd date; the date itself when it can't be read. */
    public String getDayLabel(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            Calendar day = Calendar.getInstance();
            day.setTime(format.parse(date));
            Calendar today = Calendar.getInstance();
            if (date.equals(todayKey())) {
                return "今天";
            }
            today.add(Calendar.DAY_OF_MONTH, 1);
            if (date.equals(format.format(today.getTime()))) {
                return "明天";
            }
            String[] weeks = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
            return weeks[day.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (Exception e) {
            return date;
        }
    }

    /** Today's {sunrise, sunset}, empty when today is not in the forecast. */
    public String[] getSunTimes() {
        int index = getCurrentIndex();
        if (index < 0) {
            return new String[]{"", ""};
        }
        WeatherDay day = forecast15.get(index);
        return new String[]{day.sunrise, day.sunset};
    }
}
