/*
 * Response type extending NetResponse whose data field carries a list of AlmanacBean entries, each
 * a flat holder of strings plus one int.
 */
package cn.ralvitor.ecalendar.bean.net.main;

import cn.ralvitor.ecalendar.common.net.NetResponse;

import java.util.List;

public class AlmanacListBean extends NetResponse {
    public List<AlmanacBean> data;

    /**
     * Plain holder with no logic; luck_num is kept as a string while index_total is the only int.
     */
    public static class AlmanacBean {
        public String date;
        public String best;
        public String best_desc;
        public int index_total;
        public String luck_color;
        public String luck_num;
        public String match_star_sign;
        public String match_star_sign_name;
        public String star_sign;
        public String star_sign_name;
    }
}
