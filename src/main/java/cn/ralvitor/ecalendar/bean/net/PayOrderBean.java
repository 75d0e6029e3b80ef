package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.net.NetResponse;

/**
 * The server's reply to a new order.
 */
public class PayOrderBean extends NetResponse {
    public Data data;

    public static class Data {
        public Order order;
        /** JSON with the payment channel's data, e.g. ext_url */
        public String payment_info = "";
    }

    public static class Order {
        public long order_id = -1;
        public String pay_method = "";
        /** 4 paid */
        public int status;
    }
}
