/*
 * Describes one privilege by its int priv_type, text, icon and optional extra data holding
 * discount entries and a wx_account string.
 */
package cn.ralvitor.ecalendar.bean.net.mine;

import java.util.List;

public class VipPrivilegeBean {
    public static final int TYPE_RECOVER = 2;//数据回收站
    public static final int TYPE_CE_SUAN = 3;//测算
    /**
     * TYPE_EXCEPT is the one type constant here with no label.
     */
    public static final int TYPE_EXCEPT = 6;
    public static final int TYPE_MESSAGE = 9;//简信通知

    public int priv_type;
    public String content;
    public String title;
    public String icon;
    public PrivilegeExtraBean extra;
    public String priv_type_desc;

    public static class PrivilegeExtraBean {
        public List<MeasureDiscountBean> measure_discounts;
        public String wx_account;
    }

    public static class MeasureDiscountBean {
        /**
         * Both price and vip_price are strings, so comparing them needs parsing first.
         */
        public String price;
        public String name;
        public String icon;
        public String vip_price;
        public String jump_url;
    }
}
