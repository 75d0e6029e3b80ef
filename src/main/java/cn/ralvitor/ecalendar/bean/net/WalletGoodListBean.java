package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.net.NetResponse;

/**
 * The server's reply with the wallet balance and credits.
 */
public class WalletGoodListBean extends NetResponse {
    public Data data;

    public static class Data {
        public String balance = "0";
        public int credits;
    }
}
