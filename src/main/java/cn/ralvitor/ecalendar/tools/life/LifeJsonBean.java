/*
 * Maps a JSON object with the keys a, b, dislikeTags and dislikeReasons to and from this class
 * through Gson. On malformed input, fromJson prints the stack trace and returns null instead of
 * throwing. toJson uses default Gson settings, which omit null fields.
 */
package cn.ralvitor.ecalendar.tools.life;

import cn.ralvitor.ecalendar.tools.life.bean.LifeItemBean;

import com.google.gson.Gson;

import java.util.ArrayList;

public class LifeJsonBean {
    // Field names are the JSON keys read and written by Gson
    public ArrayList<LifeItemBean.LifeRecordItem> a;
    public String b;
    public String dislikeTags;
    public String dislikeReasons;

    public static LifeJsonBean fromJson(String jsonString) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(jsonString, LifeJsonBean.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String toJson(LifeJsonBean lifeJsonBean){
        Gson gson = new Gson();
        return gson.toJson(lifeJsonBean);
    }
}
