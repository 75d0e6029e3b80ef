/*
 * Its text fields default to empty strings, so they read as empty rather than null until set;
 * airQuality has no default and may be null.
 */
package cn.ralvitor.ecalendar.bean;

/**
 * One hour of the hourly forecast.
 */
public class HourForecastBean {
    public String time = "";
    public String temp = "";
    public String weather = "";
    public int type;
    public String typeDesc = "";
    public String humidity = "";
    public String windDirection = "";
    public String windPower = "";
    public String hourForecastUrl = "";
    public AirQualityBean airQuality;
}
