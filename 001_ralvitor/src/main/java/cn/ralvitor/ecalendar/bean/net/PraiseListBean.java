package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.bean.net.mine.MedalBean;
import cn.ralvitor.ecalendar.common.net.NetResponse;
import java.util.List;

/**
 * The server's reply with a page of the users who praised.
 */
public class PraiseListBean extends NetResponse {
    public PraiseListData data;

    public static class PraiseListData {
        private List<ListBean> list;
        private boolean has_more;
        private long start_time;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public boolean isHas_more() {
            return has_more;
        }

        public void setHas_more(boolean has_more) {
            this.has_more = has_more;
        }

        public long getStart_time() {
            return start_time;
        }

        public void setStart_time(long start_time) {
            this.start_time = start_time;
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

        public void setUser_key(String user_key) {
            this.user_key = user_key;
        }

        public String getNick() {
            return nick;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getPraise_time() {
            return praise_time;
        }

        public void setPraise_time(String praise_time) {
            this.praise_time = praise_time;
        }

        public int getVip_status() {
            return vip_status;
        }

        public void setVip_status(int vip_status) {
            this.vip_status = vip_status;
        }

        public List<MedalBean> getMedal_list() {
            return medal_list;
        }

        public void setMedal_list(List<MedalBean> medal_list) {
            this.medal_list = medal_list;
        }

        public boolean isVipUser() {
            return vip_status == 1;
        }
    }
}
