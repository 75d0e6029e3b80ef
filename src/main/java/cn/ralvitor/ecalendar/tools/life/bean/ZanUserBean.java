package cn.ralvitor.ecalendar.tools.life.bean;

import org.json.JSONObject;

/** A user who praised a post: the avatar shown in the post's praise row and the key of the user's page. */
public class ZanUserBean {
    public String userKey = "";
    public String nick = "";
    public String avatar = "";

    public void parse(JSONObject json) {
        userKey = json.optString("user_key");
        nick = json.optString("nick");
        avatar = json.optString("avatar");
    }
}
