package cn.ralvitor.ecalendar.refactoring.gson.bean;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A public holiday of a region: its first day (date, yyyyMMdd, and y, m, d), name, the days off
 * (fangjia), the swapped work days (tiaoxiu) and how many days it lasts.
 */
public class NationalHolidayBean {
    public String date = "";
    public String name = "";
    public String fangjiaStr = "";
    public String tiaoxiuStr = "";
    public int totalDays;
    public int y;
    public int m;
    public int d;
    /** "MM月dd日" */
    public String dateStr = "";
    public String weekStr = "";
    /** in the same year as the entry before it in a list */
    public boolean ifInSameYear;

    /**
     * Reads {"date":"yyyyMMdd","name":..,"fangjia":..,"tiaoxiu":..,"days":n}. A date that is not
     * yyyyMMdd leaves y, m and d at 0; text that is not JSON gives an empty bean.
     */
    public static NationalHolidayBean string2Bean(String json) {
        NationalHolidayBean bean = new NationalHolidayBean();
        if (TextUtils.isEmpty(json)) {
            return bean;
        }
        try {
            JSONObject o = new JSONObject(json);
            bean.date = o.optString("date");
            bean.name = o.optString("name");
            bean.fangjiaStr = o.optString("fangjia");
            bean.tiaoxiuStr = o.optString("tiaoxiu");
            bean.totalDays = o.optInt("days");
            if (bean.date.length() == 8) {
                bean.y = Integer.parseInt(bean.date.substring(0, 4));
                bean.m = Integer.parseInt(bean.date.substring(4, 6));
                bean.d = Integer.parseInt(bean.date.substring(6, 8));
            }
        } catch (Exception e) {
            // keep what was read
        }
        return bean;
    }
}
