package cn.ralvitor.ecalendar.bean.gson.know;

/**
 * The price of a paid course and whether the user bought it.
 */
public class ArticleTradeBean {
    public String trade_id = "";
    public double price;
    public double origin_price;
    /** 2 on sale */
    public int trade_status;
    /** 0 not bought */
    public int buy_status;
}
