/*
 * VIP state of one user: int status and type, expiry date as a long, and identity strings.
 */
package cn.ralvitor.ecalendar.bean.net.mine;

public class VipUserInfoBean {
    /**
     * The type values 1, 2, 4 and 8 are distinct powers of two.
     */
    public static final int VIP_TYPE_MON_CON = 1;//连续包月
    public static final int VIP_TYPE_MON = 2;//一个月
    public static final int VIP_TYPE_SEASON = 4;//季度
    public static final int VIP_TYPE_YEAR = 8;//年度

    public String user_key;
    public int vip_status;//1-是vip 0-不是vip
    public int vip_type;
    public String avatar;
    public long vip_expire_date;
    public String nick;

    /**
     * Only vip_status == 1 returns true, matching the 1/0 note on the field.
     */
    public boolean isVipUser() {
        return vip_status == 1;
    }
}
