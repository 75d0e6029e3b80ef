/*
 * Describes one comment: author fields, a CommentStat with the praise count, medals, image list
 * and an optional ReplyBean for what was answered.
 */
package cn.ralvitor.ecalendar.bean.net.mine;

import java.util.ArrayList;
import java.util.List;

public class CommentBean {
    /**
     * Four string fields are declared on one line; all start as null.
     */
    public String user_key, nick, comment_time, avatar;
    public int comments_id;
    public int attention_status;
    public int self;
    public long create_time;
    public int vip_status;
    public CommentStat stat;
    public List<MedalBean> medal_list;
    public String content;
    public int go_comment_id;
    public String go_comment_user_key;
    public ReplyBean reply;
    public ArrayList<String> imgs;

    /**
     * Only vip_status == 1 counts as VIP; any other value returns false.
     */
    public boolean isVipUser() {
        return vip_status == 1;
    }

    public static class ReplyBean {
        /**
         * Even the cover size fields are strings here, so callers must parse them to use them as
         * numbers.
         */
        public String to_comment_user_key, reminder_id, to_comment_nick, radio_id, post_summary, cover_width, cover_height, cover_url, title, to_comment;
        public long item_id, post_id, to_comment_id;
        public int small_video;

        /**
         * Only small_video == 1 returns true.
         */
        public boolean isSmallVideo() {
            return small_video == 1;
        }
    }

    public static class CommentStat {
        public long praise_count;
    }
}
