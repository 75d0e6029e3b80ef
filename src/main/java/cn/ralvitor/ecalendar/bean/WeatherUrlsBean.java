package cn.ralvitor.ecalendar.bean;

/**
 * Links of the weather page's "more" entries.
 */
public class WeatherUrlsBean {
    public String lifeIndexMoreUrl = "";
    public String forecast90Url = "";
    public String gradualHourUrl = "";
}
