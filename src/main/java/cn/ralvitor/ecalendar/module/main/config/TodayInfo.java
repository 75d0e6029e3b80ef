package cn.ralvitor.ecalendar.module.main.config;

import java.io.Serializable;

/**
 * What the today page shows and hands to TodayShareActivity ("today_info"): the dates, the day's
 * guide, the personal fortune and a line of history.
 */
public class TodayInfo implements Serializable {
    public String picUrl = "";
    public String week = "";
    public String nongLi = "";
    public String gongLi = "";
    public String guide = "";
    public String guideKey = "";
    public String fortuneScore = "";
    public String fortuneContent = "";
    public String fortunePosition = "";
    public String fortuneColor = "";
    public String fortuneNumber = "";
    public String thatYearTxt = "";
    public String historyTxt = "";
}
