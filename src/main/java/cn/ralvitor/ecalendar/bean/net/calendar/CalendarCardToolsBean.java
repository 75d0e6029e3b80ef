/*
 * Holds the tools card payload, a banner plus a list of items, which CalendarCardBean parses for
 * the "dt_dex" type only when ads are not blocked. In both nested classes, several accessors are
 * named after something other than the field they touch. getAd_id and setAd_id use id, getImg_url
 * and setImg_url use the banner string, and getJump_url and setJump_url use actionUrl. Callers
 * have to use those names, since no accessor is named after id or actionUrl.
 */
package cn.ralvitor.ecalendar.bean.net.calendar;

import java.util.List;

public class CalendarCardToolsBean {

    private BannerBean banner;

    private List<ItemsBean> items;

    public BannerBean getBanner() {
        return banner;
    }

    public void setBanner(BannerBean banner) {
        this.banner = banner;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    public static class BannerBean {
        private String banner;
        private String actionUrl;
        private int id;
        private String innerType;
        /**
         * innerType and returnType are carried as plain strings, here and in each item, with no
         * interpretation in this class.
         */
        private String returnType;

        /**
         * The banner's id is an int while each item's id is a long. For example, 3000000000 fits
         * ItemsBean's id but exceeds Integer.MAX_VALUE for BannerBean's.
         */
        public int getAd_id() {
            return id;
        }

        public void setAd_id(int id) {
            this.id = id;
        }

        public String getImg_url() {
            return banner;
        }

        public void setImg_url(String banner) {
            this.banner = banner;
        }

        public String getReturnType() {
            return returnType;
        }

        public void setReturnType(String returnType) {
            this.returnType = returnType;
        }

        public String getInnerType() {
            return innerType;
        }

        public void setInnerType(String innerType) {
            this.innerType = innerType;
        }

        public String getJump_url() {
            return actionUrl;
        }

        public void setJump_url(String actionUrl) {
            this.actionUrl = actionUrl;
        }

    }

    public static class ItemsBean {
        private String actionUrl;
        private String icon;
        private long id;
        private String title;
        private String innerType;
        private String returnType;
        /**
         * Red reminder time held as a long; this class neither checks nor converts it.
         */
        private long redRemindTime;

        public long getRedRemindTime() {
            return redRemindTime;
        }

        public void setRedRemindTime(long redRemindTime) {
            this.redRemindTime = redRemindTime;
        }

        public long getAd_id() {
            return id;
        }

        public void setAd_id(long id) {
            this.id = id;
        }

        /**
         * Reads the same title field that setTitle, further down, writes.
         */
        public String getTitle() {
            return title;
        }


        public String getReturnType() {
            return returnType;
        }

        public void setReturnType(String returnType) {
            this.returnType = returnType;
        }

        public String getInnerType() {
            return innerType;
        }

        public void setInnerType(String innerType) {
            this.innerType = innerType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getJump_url() {
            return actionUrl;
        }

        public void setJump_url(String actionUrl) {
            this.actionUrl = actionUrl;
        }
    }
}
