/*
 * Describes one user entry with profile strings, a UserStatBean and a MedalBean list, and two
 * helpers turn int flags into booleans.
 */
package cn.ralvitor.ecalendar.bean.net.mine;

import java.util.List;

public class AttentionBean {
    public String nick;
    public int vip_status;
    public int self;
    public String city;
    public int sex;
    public String avatar;
    public String use_key;
    public int attention_status;
    public UserStatBean stat;
    public List<MedalBean> medal_list;

    /**
     * True only when self is exactly 1; 0, 2 or any other value reads as false.
     */
    public boolean isSelfPage() {
        return self == 1;
    }

    public boolean isVipUser() {
        return vip_status == 1;
    }
}
