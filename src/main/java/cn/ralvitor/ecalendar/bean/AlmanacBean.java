package cn.ralvitor.ecalendar.bean;

/**
 * One two-hour period (时辰) of the almanac: its name and hours, its gan-zhi, good or bad luck
 * (luckType 1 good), the clash, the gods of the hour and what suits it or not.
 */
public class AlmanacBean {
    public String time = "";
    public String lunarDate = "";
    public int luckType;
    public String chong = "";
    public String zhuShen = "";
    public String yi = "";
    public String ji = "";
}
