/*
 * Response for a user's homepage: data holds HomepageInfo, linking the UserInfo profile, a
 * UserStatBean, medals and int flags for self, VIP and attention state. The constants name values
 * for the sex and attention_status fields.
 */
package cn.ralvitor.ecalendar.bean.net.mine;

import cn.ralvitor.ecalendar.common.net.NetResponse;

import java.util.List;

public class HomepageInfoBean extends NetResponse {
    public static final int USERINFO_WOMAN = 0;//女
    public static final int USERINFO_MAN = 1;//男

    /**
     * STATUS_YES and STATUS_FOLLOW share the value 1, so a switch cannot list both as separate
     * case labels.
     */
    public static final int STATUS_NONE = 0;//互相未关注状态
    public static final int STATUS_YES = 1;//已关注
    public static final int STATUS_FOLLOW = 1;//单向关注状态
    public static final int STATUS_FANS = 2;//单向被关注状态
    public static final int STATUS_BOTH_FOLLOW = 3;//互相关注状态


    public HomepageInfo data;

    /**
     * Returns the public data field directly; it is null until something assigns it.
     */
    public HomepageInfo getData() {
        return data;
    }


    public static class HomepageInfo {

        public UserInfo user_base_info;
        public int self;
        public int vip_status;
        public long ssy_uid;
        public int attention_status;
        public UserStatBean stat;
        public List<MedalBean> medal_list;

        /**
         * Only self == 1 counts as the viewer's own page.
         */
        public boolean isSelfPage() {
            return self == 1;
        }

        public boolean isVipUser() {
            return vip_status == 1;
        }
    }

    public static class UserInfo {
        public String nick_name;
        public String city;
        public long create_time;
        public long join_days;
        public String user_key, avatar;
        public int sex;
    }


}
