/*
 * Holds one snapshot of the values a weather widget skin can show, as plain public fields that
 * BackgroundRenderer.textOf reads.
 */
package cn.ralvitor.ecalendar.widget.skin;

/**
 * What the weather widget shows: time, dates (solar, lunar, gan-zhi), the day's notice and the
 * weather of the chosen city.
 */
public class WeatherData {
    /**
     * Hour and minute are shown zero-padded as the eTime text.
     */
    public int hour;
    public int minute;
    /** 1 morning, 2 afternoon. */
    public int amPmFlag;
    public String shichenName = "";
    public int solarYear;
    public int solarMonth;
    public int solarDay;
    public String solarDate = "";
    public String weekName = "";
    public String lunarMonth = "";
    public String lunarDay = "";
    public String yearGanzhi = "";
    public String monthGanzhi = "";
    public String dayGanzhi = "";
    public String notice = "";

    public String cityName = "";
    public String cityKey = "";
    public String wind = "";
    public long updateTime;
    public int extraFlag;
    public String aqiText = "";
    public String aqiValue = "";
    /**
     * Temperatures are kept as text. An empty low or current value hides its skin text, and a
     * degree sign is added when it is drawn.
     */
    public String highTemp = "";
    public String lowTemp = "";
    public String currentTemp = "";
    public String sunInfo = "";
    public String humidity = "";
    public boolean isDaytime = true;
    public String weatherText = "";
    public int iconKey;
    public int iconKeyNight;
    public int weatherIconRes;
}
