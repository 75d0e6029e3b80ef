package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;

import cn.ralvitor.ecalendar.bean.WeatherDay;
import cn.ralvitor.ecalendar.bean.WeatherInfo;
import cn.ralvitor.ecalendar.play.R;

/**
 * Weather icons and air-quality texts. A weather is read from its text (晴, 多云, 雨...) and, when
 * the text says nothing known, from its type code (the national weather phenomenon codes: 0 sunny,
 * 1 cloudy, 2 overcast, 3-12 and 19-25 rain, 4-5 thunder, 6 sleet, 13-17 and 26-28 snow, 18 and
 * 32 fog, 20 and 29-31 dust, 53 haze).
 */
public class IconResources {

    public static final int SUNNY = 0;
    public static final int SUNNY_NIGHT = 1;
    public static final int CLOUDY = 2;
    public static final int CLOUDY_NIGHT = 3;
    public static final int OVERCAST = 4;
    public static final int RAIN = 5;
    public static final int THUNDER = 6;
    public static final int SLEET = 7;
    public static final int SNOW = 8;
    public static final int FOG = 9;
    public static final int DUST = 10;
    public static final int HAZE = 11;
    public static final int UNKNOWN = 12;

    /** One icon a kind of weather, by the indexes above. */
    public static final int[] weatherIcons = {
            R.drawable.weather_sunny, R.drawable.weather_sunny_night, R.drawable.weather_cloudy,
            R.drawable.weather_cloudy_night, R.drawable.weather_overcast, R.drawable.weather_rain,
            R.drawable.weather_thunder, R.drawable.weather_sleet, R.drawable.weather_snow,
            R.drawable.weather_fog, R.drawable.weather_dust, R.drawable.weather_haze,
            R.drawable.weather_unknown};
    public static final int[] weatherIconsLarge = weatherIcons;
    public static final int[] weatherIconsSmall = weatherIcons;

    private static final int[] AQI_BACKGROUNDS = {R.drawable.aqi_bg_1, R.drawable.aqi_bg_2, R.drawable.aqi_bg_3,
            R.drawable.aqi_bg_4, R.drawable.aqi_bg_5, R.drawable.aqi_bg_6};
    private static final String[] AQI_TEXTS = {"优", "良", "轻度污染", "中度污染", "重度污染", "严重污染"};

    /** The index in {@link #weatherIcons} for a weather by day (isDay) or by night. */
    public static int getWeatherIconIndex(int type, String weather, boolean isDay) {
        int kind = kindOfText(weather);
        if (kind == UNKNOWN) {
            kind = kindOfType(type);
        }
        if (!isDay && kind == SUNNY) {
            return SUNNY_NIGHT;
        }
        if (!isDay && kind == CLOUDY) {
            return CLOUDY_NIGHT;
        }
        return kind;
    }

    static int kindOfText(String weather) {
        if (TextUtils.isEmpty(weather)) {
            return UNKNOWN;
        }
        if (weather.contains("雷")) {
            return THUNDER;
        }
        if (weather.contains("雨夹雪") || weather.contains("冰雹") || weather.contains("冻雨")) {
            return SLEET;
        }
        if (weather.contains("雪")) {
            return SNOW;
        }
        if (weather.contains("雨")) {
            return RAIN;
        }
        if (weather.contains("霾")) {
            return HAZE;
        }
        if (weather.contains("雾")) {
            return FOG;
        }
        if (weather.contains("沙") || weather.contains("尘")) {
            return DUST;
        }
        if (weather.contains("阴")) {
            return OVERCAST;
        }
        if (weather.contains("云")) {
            return CLOUDY;
        }
        if (weather.contains("晴")) {
            return SUNNY;
        }
        return UNKNOWN;
    }

    static int kindOfType(int type) {
        switch (type) {
            case 0:
                return SUNNY;
            case 1:
                return CLOUDY;
            case 2:
                return OVERCAST;
            case 4:
            case 5:
                return THUNDER;
            case 6:
            case 19:
                return SLEET;
            case 18:
            case 32:
                return FOG;
            case 20:
            case 29:
            case 30:
            case 31:
                return DUST;
            case 53:
                return HAZE;
            default:
                if ((type >= 3 && type <= 12) || (type >= 21 && type <= 25)) {
                    return RAIN;
                }
                if ((type >= 13 && type <= 17) || (type >= 26 && type <= 28)) {
                    return SNOW;
                }
                return UNKNOWN;
        }
    }

    /** The air-quality level 0-5 of an AQI value; -1 when it is no number. */
    public static int aqiLevel(String aqi) {
        int value;
        try {
            value = Integer.parseInt(aqi.trim());
        } catch (Exception e) {
            return -1;
        }
        if (value <= 50) {
            return 0;
        } else if (value <= 100) {
            return 1;
        } else if (value <= 150) {
            return 2;
        } else if (value <= 200) {
            return 3;
        } else if (value <= 300) {
            return 4;
        }
        return 5;
    }

    /** 优, 良, 轻度污染... for the AQI value; "" when it is no number. */
    public static String getAqiText(Context context, String aqi) {
        int level = aqiLevel(aqi);
        return level < 0 ? "" : AQI_TEXTS[level];
    }

    /** The background of the AQI level's label; the first level's for no number. */
    public static int getAqiBackground(String aqi) {
        return AQI_BACKGROUNDS[Math.max(0, aqiLevel(aqi))];
    }

    /** "晴 10~20°" for the forecast day of the date (yyyyMMdd), "" when the forecast lacks it. */
    public static String getWeatherSummary(WeatherInfo info, String date) {
        if (info == null || info.forecast15 == null || date == null) {
            return "";
        }
        for (WeatherDay day : info.forecast15) {
            if (date.equals(day.date)) {
                return day.dayWeather + " " + day.low + "~" + day.high + "°";
            }
        }
        return "";
    }

    /** The icon written as a PNG file in the image cache, for views that take a path. */
    public static String getIconPath(Context context, int resId) {
        File file = new File(ThemeColors.imageCacheDir, "weather_icon_" + resId + ".png");
        if (!file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            if (bitmap == null) {
                return "";
            }
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                return "";
            }
        }
        return file.getAbsolutePath();
    }
}
