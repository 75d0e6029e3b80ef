package cn.ralvitor.ecalendar.night.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A programme of the night radio, as the server's radio list and detail send it.
 */
public class RadioItemBean implements Serializable {
    public long id;
    public String title = "";
    public String playTitle = "";
    public String author = "";
    public String summary = "";
    public String audioUrl = "";
    public String coverUrl = "";
    public String imageUrl = "";
    public String shareUrl = "";
    public String posInfo = "";
    /** Duration in seconds. */
    public int duration;
    /** When the programme goes on air and off, in milliseconds. */
    public long startTime;
    public long endTime;
    /** The date shown in the history, in milliseconds. */
    public long time;
    public int playCount;
    public int clickCount;
    public int discussCount;
    public int zanCount;
    public boolean zaned;
    /** The post that holds the programme's praises and comments. */
    public long neighbourId;
    public String cm = "";

    /** Returns null for a null object. */
    public static RadioItemBean parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        RadioItemBean bean = new RadioItemBean();
        bean.id = json.optLong("id");
        bean.title = json.optString("title");
        bean.playTitle = json.optString("play_title", bean.title);
        bean.author = json.optString("author");
        bean.summary = json.optString("summary");
        bean.audioUrl = json.optString("audio_url");
        bean.coverUrl = json.optString("cover_url");
        bean.imageUrl = json.optString("image_url", bean.coverUrl);
        bean.shareUrl = json.optString("share_url");
        bean.posInfo = json.optString("pos_info");
        bean.duration = json.optInt("duration");
        bean.startTime = json.optLong("start_time");
        bean.endTime = json.optLong("end_time");
        bean.time = json.optLong("time", bean.startTime);
        bean.playCount = json.optInt("play_count");
        bean.clickCount = json.optInt("click_count");
        bean.discussCount = json.optInt("discuss_count");
        bean.zanCount = json.optInt("zan_count");
        bean.zaned = json.optInt("zaned") == 1;
        bean.neighbourId = json.optLong("neighbour_id");
        bean.cm = json.optString("cm");
        return bean;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RadioItemBean && ((RadioItemBean) o).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
