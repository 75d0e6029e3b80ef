package cn.ralvitor.ecalendar.bean;

/**
 * One day of a forecast. date is yyyyMMdd; the day and night halves each carry their weather
 * text, its type code, wind, pictures and notice.
 */
public class WeatherDay {
    public String date = "";
    public String high = "";
    public String low = "";
    public String sunrise = "";
    public String sunset = "";
    public String aqi = "";
    public String forecastUrl = "";
    public String forecastAirUrl = "";

    public String dayWeather = "";
    public String dayWindDirection = "";
    public String dayWindPower = "";
    public int dayType;
    public String dayBgPic = "";
    public String daySmPic = "";
    public String dayNotice = "";

    public String nightWeather = "";
    public String nightWindDirection = "";
    public String nightWindPower = "";
    public int nightType;
    public String nightBgPic = "";
    public String nightSmPic = "";
    public String nightNotice = "";
}
