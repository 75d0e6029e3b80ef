package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.net.NetResponse;

/**
 * The server's reply on whether an order is paid.
 */
public class PayResultBean extends NetResponse {
    public Data data;

    public static class Data {
        /** 1 paid */
        public int pay_status;
    }
}
