/*
 * Response body for one page of wallet payment records: NetResponse's shared fields plus a data
 * object holding the record list and its paging values. Each record carries a trade number, title,
 * amount, creation time and status code.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.net.NetResponse;

import java.util.ArrayList;

public class WalletPaymentRecordListBean extends NetResponse {

    public Data data = new Data();

    public static class Data {

        public ArrayList<List> list = new ArrayList<>();

        public int total_page;

        public int hasMore = 0;

        public int limit;

        public int offset;

    }


    public static class List {

        public String trade_no = "";

        public String title = "";

        public String amount = "";

        public long create_time;

        public int status;

    }
}
