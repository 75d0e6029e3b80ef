/*
 * Holds one life event read from a JSON object. The constructor uses opt getters, so a missing key
 * gives an empty string or zero instead of throwing. The JSON keys "addr" and "advance" feed the
 * fields address and advanceMinutes.
 */
package cn.ralvitor.ecalendar.tools.life;

import org.json.JSONObject;

public class LifeEvent {
    public String uuid;           //String类型识别码，用于区分
    public long startTime;        //long类型事件开始时间
    public long endTime;          //long类型事件结束时间
    public String title;          //String类型标题
    public String address;        //String类型区域
    public int advanceMinutes;    //int类型 提前量
    public int cycle;             //int类型 循环方式
    public int cycleWeek;         //int类型 循环的星期
    public String url;            //String类型 事件跳转地址
    public String postId;
    public String picUrl;

    public LifeEvent(JSONObject object) {
        uuid = object.optString("uuid", "");
        title = object.optString("title", "");
        startTime = object.optLong("startTime", 0);
        endTime = object.optLong("endTime", 0);
        address = object.optString("addr", "");
        advanceMinutes = object.optInt("advance", 0);
        cycle = object.optInt("cycle", 0);
        cycleWeek = object.optInt("cycleWeek", 0);
        url = object.optString("url", "");
        // The keys postid and picurl are lowercase and use the one-argument optString, which
        // returns an empty string when the key is absent.
        postId = object.optString("postid");
        picUrl = object.optString("picurl");
    }
}
