package cn.ralvitor.ecalendar.refactoring.gson.bean;

import org.json.JSONObject;

/**
 * A festival the holiday service sends.
 */
public class FestivalBean {
    /** name */
    public String n = "";
    public String desc = "";
    public String details = "";
    /** a link (u) and its title (t) */
    public String u = "";
    public String t = "";
    public int y;
    public int m;
    public int d;
    /** 1 Gregorian */
    public int gl = 1;
    /** 1 a traditional festival of the calendar (999), otherwise 998 */
    public int cal;
    /** 2 every year */
    public int cyc;
    /** reminder time "h:m" and its spread in seconds */
    public String fire = "";
    public int delta;
    /** 1 remind */
    public int pop;

    public static FestivalBean convert2DataBean(JSONObject json) {
        FestivalBean bean = new FestivalBean();
        if (json == null) {
            return bean;
        }
        bean.n = json.optString("n");
        bean.desc = json.optString("desc");
        bean.details = json.optString("details");
        bean.u = json.optString("u");
        bean.t = json.optString("t");
        bean.y = json.optInt("y");
        bean.m = json.optInt("m");
        bean.d = json.optInt("d");
        bean.gl = json.optInt("gl", 1);
        bean.cal = json.optInt("cal");
        bean.cyc = json.optInt("cyc");
        bean.fire = json.optString("fire");
        bean.delta = json.optInt("delta");
        bean.pop = json.optInt("pop");
        return bean;
    }
}
