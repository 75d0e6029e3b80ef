package cn.ralvitor.ecalendar.bean;

/**
 * A life index of the weather page (dressing, car wash, ...).
 */
public class WeatherIndexBean {
    public String name = "";
    public String value = "";
    public String valueV2 = "";
    public String desc = "";
    public String link = "";
    public String ext = "";
    public String icon = "";
    public String statsKey = "";
}
