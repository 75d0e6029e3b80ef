package cn.ralvitor.ecalendar.bean;

/**
 * A city of the weather list, with the summary of its current weather that the list shows.
 */
public class CityBean {
    public int id = -1;
    public String cityKey = "";
    public String name = "";
    public String province = "";
    /** the located place's name, for the located city */
    public String locationName = "";
    public boolean isLocation;
    public int sortIndex;
    public int status;
    public long updateTime;

    public String currentTemp = "";
    public String highTemp = "";
    public String lowTemp = "";
    public String weatherDesc = "";
    public int iconRes;
    public boolean isNight;
    public String airQuality = "";
    public String tip = "";
    public String summary = "";
}
