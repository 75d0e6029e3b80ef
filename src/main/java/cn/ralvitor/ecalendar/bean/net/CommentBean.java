/*
 * Holds a comment read from the comment API's JSON by jsonToBean. That method fills the flat
 * fields, the picture and medal lists and, by calling itself, the replies as further CommentBean
 * objects. Through its CommentType base every instance, replies included, is a row of the same
 * fixed type.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.bean.net.mine.MedalBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A comment on a post or video, with its first replies (subList).
 */
public class CommentBean extends CommentType {
    public int id;
    public long post_id;
    public String content = "";
    public String time = "";
    public String userKey = "";
    public String user_nick = "";
    public String user_icon = "";
    public int vip_status;
    public String display_address = "";
    /** 1 when the comment is the current user's */
    public int is_my_commont;
    public int praise_num;
    /** 1 praised by the current user */
    public int has_praised;
    /** the comment this one replies to */
    public long reply2comments_id;
    public String reply_to_nick = "";
    public String last_action_user_nick = "";
    public String last_action_user_icon = "";
    public ArrayList<String> picList = new ArrayList<>();
    public ArrayList<MedalBean> medalList;
    public ArrayList<CommentBean> subList = new ArrayList<>();
    /** all replies, of which subList holds the first ones */
    public int subListCount;

    /** A comment row of the radio comment list (CommentTypeAdapter's type 3). */
    public CommentBean() {
        super(3);
    }

    public boolean isVipUser() {
        // Only 1 counts as VIP; 0 and any other value give false.
        return vip_status == 1;
    }

    /** Reads a comment object of the comment API; missing keys leave the defaults. */
    public void jsonToBean(JSONObject json) {
        if (json == null) {
            return;
        }
        // Each field is overwritten, so a reused bean keeps nothing from the previous object; a
        // missing key gives 0 or the empty string.
        id = json.optInt("id");
        post_id = json.optLong("post_id");
        content = json.optString("content");
        time = json.optString("time");
        userKey = json.optString("user_key");
        user_nick = json.optString("user_nick");
        user_icon = json.optString("user_icon");
        vip_status = json.optInt("vip_status");
        display_address = json.optString("display_address");
        // The JSON key "is_my_comment" fills the field with its own spelling.
        is_my_commont = json.optInt("is_my_comment");
        praise_num = json.optInt("praise_num");
        has_praised = json.optInt("has_praised");
        reply2comments_id = json.optLong("reply2comments_id");
        reply_to_nick = json.optString("reply_to_nick");
        last_action_user_nick = json.optString("last_action_user_nick");
        last_action_user_icon = json.optString("last_action_user_icon");
        // A fresh list, so pictures from an earlier call do not carry over.
        picList = new ArrayList<>();
        JSONArray pics = json.optJSONArray("pics");
        if (pics != null) {
            for (int i = 0; i < pics.length(); i++) {
                picList.add(pics.optString(i));
            }
        }
        JSONArray medals = json.optJSONArray("medal_list");
        // When "medal_list" is missing or empty, medalList is not touched: it stays null on a new
        // bean, so readers must check for null.
        if (medals != null && medals.length() > 0) {
            medalList = new ArrayList<>();
            for (int i = 0; i < medals.length(); i++) {
                JSONObject m = medals.optJSONObject(i);
                // Entries that are not objects are skipped.
                if (m != null) {
                    MedalBean medal = new MedalBean();
                    medal.icon = m.optString("icon");
                    medal.type = m.optInt("type");
                    medal.name = m.optString("name");
                    medal.desc = m.optString("desc");
                    medalList.add(medal);
                }
            }
        }
        subList = new ArrayList<>();
        JSONArray replies = json.optJSONArray("sub_list");
        if (replies != null) {
            for (int i = 0; i < replies.length(); i++) {
                CommentBean reply = new CommentBean();
                // Replies are read by this same method, so nested "sub_list" arrays are read too;
                // a non-object entry passes null, which returns at once and leaves a blank reply
                // in the list.
                reply.jsonToBean(replies.optJSONObject(i));
                subList.add(reply);
            }
        }
        // Without "sub_list_count" the count is the number of replies read; with a count of 15 and
        // 2 replies in sub_list, 13 more exist than are held.
        subListCount = json.optInt("sub_list_count", subList.size());
    }
}
