/*
 * Holds the driving-restriction payload that CalendarCardBean deserializes for the "limit_line"
 * module type. It pairs per-date restriction entries with a list of cities, each city having a
 * key, a name and a click URL. The accessors are plain reads and writes with no checks, so each
 * field stays null or zero until something fills it.
 */
package cn.ralvitor.ecalendar.bean.net.calendar;

import java.util.List;

public class CalendarCardLimitBean {

    private List<LimitsBean> limits;

    private List<LimitCityListBean> limit_city_list;

    public List<LimitsBean> getLimits() {
        return limits;
    }

    public void setLimits(List<LimitsBean> limits) {
        this.limits = limits;
    }

    public List<LimitCityListBean> getLimit_city_list() {
        return limit_city_list;
    }

    public void setLimit_city_list(List<LimitCityListBean> limit_city_list) {
        this.limit_city_list = limit_city_list;
    }

    public static class LimitsBean {
        /**
         * Each date entry and each city carries its own click URL, so the two lists can link to
         * different targets.
         */
        private String click_url;
        private String date;
        private String date_desc;
        private String limit;
        /**
         * Restriction flag stored as an int; this class keeps whatever number the payload holds
         * without checking its range.
         */
        private int is_limit;

        public int getIs_limit() {
            return is_limit;
        }

        public void setIs_limit(int is_limit) {
            this.is_limit = is_limit;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getDate_desc() {
            return date_desc;
        }

        public void setDate_desc(String date_desc) {
            this.date_desc = date_desc;
        }

        public String getLimit() {
            return limit;
        }

        public void setLimit(String limit) {
            this.limit = limit;
        }

        public String getClick_url() {
            return click_url;
        }

        public void setClick_url(String click_url) {
            this.click_url = click_url;
        }
    }

    public static class LimitCityListBean {
        private String city_key;
        private String city_name;
        private String click_url;

        public String getCity_key() {
            return city_key;
        }

        public void setCity_key(String city_key) {
            this.city_key = city_key;
        }

        public String getCity_name() {
            return city_name;
        }

        public void setCity_name(String city_name) {
            this.city_name = city_name;
        }

        public String getClick_url() {
            return click_url;
        }

        public void setClick_url(String click_url) {
            this.click_url = click_url;
        }
    }
}
