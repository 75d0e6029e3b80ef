/*
 * Holds the horoscope card payload as Gson maps it, with its JSON keys matching the field names
 * directly. The outer object wraps one HoroscopeInfoBean. CalendarCardBean.parseData fills it from
 * a card's data string when module_type is horoscope. optData is a second path that takes JSON for
 * the inner object alone. The getters and setters only read and write fields and check nothing.
 */
package cn.ralvitor.ecalendar.bean.net.calendar;

import cn.ralvitor.ecalendar.common.util.GsonUtils;

/**
 * Payload of the horoscope card, with everything under horoscope_info.
 */
public class CalendarCardStarBean {

    /**
     * Stays null when the JSON has no horoscope_info key, so every caller of getHoroscope_info
     * must handle null before reading the inner fields.
     */
    private HoroscopeInfoBean horoscope_info;

    public HoroscopeInfoBean getHoroscope_info() {
        return horoscope_info;
    }

    public void setHoroscope_info(HoroscopeInfoBean horoscope_info) {
        this.horoscope_info = horoscope_info;
    }

    /**
     * Parses json as a HoroscopeInfoBean itself, not as a wrapper holding horoscope_info, and
     * replaces the current value.
     */
    public void optData(String json) {
        // Overwrites the field even if an earlier value was set, so a later call fully replaces
        // the info rather than merging into it.
        horoscope_info = GsonUtils.fromJson(json, HoroscopeInfoBean.class);
    }

    /**
     * Declared static so it can be created without an enclosing CalendarCardStarBean instance,
     * which Gson needs in order to build it as a nested value.
     */
    public static class HoroscopeInfoBean {
        /**
         * Kept as the raw string from the payload; nothing here parses or checks its format.
         */
        private String date;
        private String best;
        private String best_desc;
        private String star_sign;
        private String star_sign_name;
        /**
         * index_total is numeric and stays 0 when missing. luck_num is kept as a String.
         */
        private int index_total;
        private String index_desc;
        private String luck_color;
        private String luck_num;
        /**
         * Mirrors the star_sign and star_sign_name pair for the matching sign.
         */
        private String match_star_sign;
        /**
         * Like the other String fields, stays null when its key is absent from the JSON.
         */
        private String match_star_sign_name;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getBest() {
            return best;
        }

        public void setBest(String best) {
            this.best = best;
        }

        public String getBest_desc() {
            return best_desc;
        }

        public void setBest_desc(String best_desc) {
            this.best_desc = best_desc;
        }

        public String getStar_sign() {
            return star_sign;
        }

        public void setStar_sign(String star_sign) {
            this.star_sign = star_sign;
        }

        public String getStar_sign_name() {
            return star_sign_name;
        }

        public void setStar_sign_name(String star_sign_name) {
            this.star_sign_name = star_sign_name;
        }

        public int getIndex_total() {
            return index_total;
        }

        public void setIndex_total(int index_total) {
            this.index_total = index_total;
        }

        public String getIndex_desc() {
            return index_desc;
        }

        public void setIndex_desc(String index_desc) {
            this.index_desc = index_desc;
        }

        public String getLuck_color() {
            return luck_color;
        }

        public void setLuck_color(String luck_color) {
            this.luck_color = luck_color;
        }

        public String getLuck_num() {
            return luck_num;
        }

        public void setLuck_num(String luck_num) {
            this.luck_num = luck_num;
        }

        public String getMatch_star_sign() {
            return match_star_sign;
        }

        public void setMatch_star_sign(String match_star_sign) {
            this.match_star_sign = match_star_sign;
        }

        public String getMatch_star_sign_name() {
            return match_star_sign_name;
        }

        public void setMatch_star_sign_name(String match_star_sign_name) {
            this.match_star_sign_name = match_star_sign_name;
        }
    }
}
