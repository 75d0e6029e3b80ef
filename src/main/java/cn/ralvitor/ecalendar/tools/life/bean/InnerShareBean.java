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
    /** Whether the shared content is a video. */
    public boolean isVideo;

    public void parse(JSONObject json) {
        title = json.optString("title");
        desc = json.optString("desc");
        imageUrl = json.optString("image_url");
        url = json.optString("url");
        isVideo = json.optInt("is_video") == 1;
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("title", title);
            json.put("desc", desc);
            json.put("image_url", imageUrl);
            json.put("url", url);
            json.put("is_video", isVideo ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
