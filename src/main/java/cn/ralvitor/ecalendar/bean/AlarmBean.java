package cn.ralvitor.ecalendar.bean;

import com.google.gson.Gson;

/**
 * A weather warning: type and degree (e.g. 暴雨 / 橙色), its text, area, time and icons.
 */
public class AlarmBean {
    public String type = "";
    public String degree = "";
    public String desc = "";
    public String description = "";
    public String details = "";
    public String location = "";
    public String icon = "";
    public String iconBig = "";
    public String pubTime = "";

    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
