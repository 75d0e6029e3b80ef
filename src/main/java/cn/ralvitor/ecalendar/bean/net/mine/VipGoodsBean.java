/*
 * Describes one purchasable item; string fields start as empty strings rather than null, while
 * ids, prices and flags default to zero.
 */
package cn.ralvitor.ecalendar.bean.net.mine;

public class VipGoodsBean {

    public long order_id, item_id;
    public String name = "", unit = "", unit_locale = "", promotion = "",
            support_method = "";
    public double price, original_price;
    public int subscribe;

    public int status;

}
