package cn.ralvitor.ecalendar.bean;

import android.content.Context;

import cn.ralvitor.ecalendar.play.R;

/**
 * The almanac of one day: what suits it (yi) and not (ji), its gods, clash and stars.
 */
public class AlmanacDay {
    public int year;
    public int month;
    public int day;
    public String monthName = "";
    public String jieQi = "";
    public String lunarFestival = "";
    public String yi = "";
    public String ji = "";
    public String jiShen = "";
    public String xiongShen = "";
    public String chongSha = "";
    public String pengZu = "";
    public String taiShen = "";
    public String wuXing = "";
    public String xingXiu = "";
    public String zhiShen = "";
    public String zhuShen = "";
    public String sheShen = "";

    /** With no almanac row for the day, yi and ji say there is no data. */
    public void fillDefaults(Context context) {
        yi = context.getString(R.string.zanwu);
        ji = context.getString(R.string.zanwu);
    }
}
