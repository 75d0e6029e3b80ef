/*
 * Carries a page of users who praised: data holds the list together with has_more and start_time,
 * and each ListBean gives one user's key, nick, avatar, sex, praise time, VIP flag and medal list.
 * Every private field is read through a getter and none has a setter, so nothing in this class
 * changes the values.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.bean.net.mine.MedalBean;
import cn.ralvitor.ecalendar.common.net.NetResponse;
import java.util.List;

/**
 * The server's reply with a page of the users who praised.
 */
public class PraiseListBean extends NetResponse {
    /**
     * Public with no initializer, so callers read it directly and must expect null when it was
     * never set.
     */
    public PraiseListData data;

    public static class PraiseListData {
        private List<ListBean> list;
        private boolean has_more;
        private long start_time;

        public List<ListBean> getList() {
            return list;
        }

        public boolean isHas_more() {
            return has_more;
        }

        public long getStart_time() {
            return start_time;
        }
    }

    public static class ListBean {
        private String user_key;
        private String nick;
        private String avatar;
        private int sex;
        private String praise_time;
        private int vip_status;
        private List<MedalBean> medal_list;

        public String getUser_key() {
            return user_key;
        }

        public String getNick() {
            return nick;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getSex() {
            return sex;
        }

        public String getPraise_time() {
            return praise_time;
        }

        public List<MedalBean> getMedal_list() {
            return medal_list;
        }

        /**
         * True only when vip_status is exactly 1; a user whose status is 0 or 2 counts as not VIP.
         */
        public boolean isVipUser() {
            return vip_status == 1;
        }
    }
}
