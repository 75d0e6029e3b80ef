/*
 * Holds one feed post and the counts and user state around it, all filled from JSON with org.json.
 * The one-argument parse finds the post object and runs both parts over the same text, so one full
 * reply fills everything. The two-argument parse can also be called alone, for example with a
 * small object that refreshes only the counts. A missing key resets most type 0 fields to empty or
 * zero, while every type 1 count keeps its current value. A parse error is printed and swallowed,
 * so fields set before the failure stay set.
 */
package cn.ralvitor.ecalendar.bean;

import android.text.TextUtils;

import cn.ralvitor.ecalendar.tools.life.bean.InnerShareBean;
import cn.ralvitor.ecalendar.tools.life.bean.ZanUserBean;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The detail of a feed post: the post itself (parse type 0) and what changes around it (type 1:
 * praise, dislike, comment and share counts, the user's own state, the praising users).
 */
public class PostDetailBean {
    public int postId;
    /** "PHOTO", "EXT_URL", "VIDEO" ... */
    public String type = "";
    public String category = "";
    public int postMode;
    public String title = "";
    public String content = "";
    public String url = "";
    public String[] pictures = new String[0];
    public String coverImage = "";
    public String videoUrl = "";
    public boolean autoPlay;
    public ArrayList<String> topics = new ArrayList<>();
    public long publishTime;
    public String timeText = "";
    public int showTime;
    public String city = "";
    public String eventsJson = "";
    public int displayType;
    public int noAdFlag;
    public String shareTitle = "";
    public String shareLink = "";
    public InnerShareBean innerShare;

    public String userKey = "";
    public String nick = "";
    public String avatar = "";
    /** 1 male, 0 female */
    public int gender = -1;
    public boolean isVip;
    public boolean isDaren;
    /** 1 the current user wrote it */
    public int isOwner;

    public int praiseNum;
    public int dislikeNum;
    public int commentNum;
    public int shareNum;
    /** 1 praised by the current user */
    public int hasPraised;
    public int hasDisliked;
    public int isCollected;
    public ArrayList<ZanUserBean> praiseUsers = new ArrayList<>();

    /** Reads a whole reply {status, data:{...}} or a bare post object, with both parts. */
    public void parse(String response) {
        if (TextUtils.isEmpty(response)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            JSONObject data = json.optJSONObject("data");
            // The post is taken from "data" when the reply wraps it, else from the top level, and
            // is written back to text because the typed parse reads text;
            // {"status":1,"data":{"id":7}} gives {"id":7}.
            String text = (data != null ? data : json).toString();
            // Both parts read the same object, so a bare post must carry its counts and
            // praise_users at the same level as its id.
            parse(0, text);
            parse(1, text);
        } catch (Exception e) {
            // Malformed JSON ends up here before any field is touched.
            ThrowableExtension.printStackTrace(e);
        }
    }

    /** type 0 reads the post, type 1 its counts and the user's state; other types do nothing. */
    public void parse(int type, String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            if (type == 0) {
                // Unlike the other post fields, the id keeps its current value when the key is
                // absent.
                postId = json.optInt("id", postId);
                this.type = json.optString("type");
                category = json.optString("category");
                postMode = json.optInt("post_mode");
                title = json.optString("title");
                content = json.optString("content");
                url = json.optString("url");
                JSONArray pics = json.optJSONArray("pictures");
                // A missing "pictures" array gives an empty array, not null.
                pictures = new String[pics == null ? 0 : pics.length()];
                for (int i = 0; i < pictures.length; i++) {
                    pictures[i] = pics.optString(i);
                }
                // The cover falls back to the first picture only when the key is absent; with
                // pictures ["a.jpg","b.jpg"] and no cover_image the cover is "a.jpg".
                coverImage = json.optString("cover_image", pictures.length > 0 ? pictures[0] : "");
                videoUrl = json.optString("video_url");
                // Only 1 turns autoplay on; any other value or a missing key gives false.
                autoPlay = json.optInt("auto_play") == 1;
                // A new list is made on each parse, so a second parse replaces the topics and does
                // not add to them.
                topics = new ArrayList<>();
                JSONArray topicArray = json.optJSONArray("topics");
                if (topicArray != null) {
                    for (int i = 0; i < topicArray.length(); i++) {
                        topics.add(topicArray.optString(i));
                    }
                }
                publishTime = json.optLong("publish_time");
                timeText = json.optString("time_text");
                showTime = json.optInt("show_time");
                city = json.optString("city");
                eventsJson = json.optString("events");
                displayType = json.optInt("display_type");
                noAdFlag = json.optInt("no_ad");
                // The share title falls back to the title read a few lines above.
                shareTitle = json.optString("share_title", title);
                shareLink = json.optString("share_link");
                JSONObject share = json.optJSONObject("inner_share");
                if (share != null) {
                    // A new share object is made only when "inner_share" is present; otherwise an
                    // earlier one stays.
                    innerShare = new InnerShareBean();
                    innerShare.parse(share);
                }
                JSONObject user = json.optJSONObject("user");
                // Without a "user" object the whole author block keeps its earlier values.
                if (user != null) {
                    userKey = user.optString("user_key");
                    nick = user.optString("nick");
                    avatar = user.optString("avatar");
                    // Gender is -1 when the user object lacks it, matching the field's unset
                    // value.
                    gender = user.optInt("gender", -1);
                    isVip = user.optInt("vip_status") == 1;
                    isDaren = user.optInt("is_daren") == 1;
                }
                isOwner = json.optInt("is_owner");
            } else if (type == 1) {
                // Each count keeps its value when its key is absent, so {"praise_num":5} changes
                // only praiseNum.
                praiseNum = json.optInt("praise_num", praiseNum);
                dislikeNum = json.optInt("dislike_num", dislikeNum);
                commentNum = json.optInt("comment_num", commentNum);
                shareNum = json.optInt("share_num", shareNum);
                hasPraised = json.optInt("has_praised", hasPraised);
                hasDisliked = json.optInt("has_disliked", hasDisliked);
                isCollected = json.optInt("is_collected", isCollected);
                JSONArray users = json.optJSONArray("praise_users");
                // The list is replaced only when the array is present; an empty array clears it,
                // and a missing one keeps the old users.
                if (users != null) {
                    praiseUsers = new ArrayList<>();
                    for (int i = 0; i < users.length(); i++) {
                        ZanUserBean zan = new ZanUserBean();
                        zan.parse(users.optJSONObject(i));
                        praiseUsers.add(zan);
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
