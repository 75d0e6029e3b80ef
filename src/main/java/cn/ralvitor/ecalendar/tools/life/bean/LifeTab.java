package cn.ralvitor.ecalendar.tools.life.bean;

import org.json.JSONObject;

/**
 * A tab of the life feed: its category id, its name and, for a web tab, its page address.
 */
public class LifeTab {
    public int id;
    public String name = "";
    public String title = "";
    public String url = "";

    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optInt("id");
        name = json.optString("name");
        title = json.optString("title", name);
        url = json.optString("url");
    }
}
