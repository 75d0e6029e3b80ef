package cn.ralvitor.ecalendar.tools.life.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Content from elsewhere in the app that a new post carries as a card: title, description,
 * picture and link.
 */
public class InnerShareBean {
    public String title = "";
    public String desc = "";
    public String imageUrl = "";
    public String url = "";

    public void parse(JSONObject json) {
        title = json.optString("title");
        desc = json.optString("desc");
        imageUrl = json.optString("image_url");
        url = json.optString("url");
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("title", title);
            json.put("desc", desc);
            json.put("image_url", imageUrl);
            json.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
