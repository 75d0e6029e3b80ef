/*
 * Upload and photo-listing response: NetResponse's shared fields plus a PhotoResultBean holding a
 * group start time, a has-more flag and photo groups, each a date with URLs. fromJson and toJson
 * convert whole responses with a new Gson instance on each call. PhotoBean is a separate
 * type-and-URL pair that HistoryUpLoadlistBean reuses as its list element.
 */
package cn.ralvitor.ecalendar.bean.net.album;

import cn.ralvitor.ecalendar.common.net.NetResponse;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;

import java.util.List;

public class UploadPhotoResponseBean extends NetResponse {
    private PhotoResultBean data;

    public PhotoResultBean getData() {
        return data;
    }

    public void setData(PhotoResultBean data) {
        this.data = data;
    }

    /**
     * Any parse exception is logged and turned into null, and Gson also returns null for null or
     * empty input, so callers must check for null.
     */
    public static UploadPhotoResponseBean fromJson(String json) {
        try {
            return new Gson().fromJson(json, UploadPhotoResponseBean.class);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }

    }

    /**
     * Field names are written as they stand, such as has_more and photo_groups. A null bean gives
     * the text "null".
     */
    public static String toJson(UploadPhotoResponseBean bean) {
        return new Gson().toJson(bean);
    }


    public static class PhotoResultBean {
        /**
         * 分组时间
         */
        private long start_time;
        /**
         * The paging flag for fetching more groups, read through isHas_more.
         */
        private boolean has_more;
        /**
         * 一次获取到的照片信息
         */
        private List<Photo_groupsEntity> photo_groups;

        public void setStart_time(long start_time) {
            this.start_time = start_time;
        }

        public void setPhoto_groups(List<Photo_groupsEntity> photo_groups) {
            this.photo_groups = photo_groups;
        }

        public void setHas_more(boolean has_more) {
            this.has_more = has_more;
        }

        public long getStart_time() {
            return start_time;
        }

        public List<Photo_groupsEntity> getPhoto_groups() {
            return photo_groups;
        }

        public boolean isHas_more() {
            return has_more;
        }

        /**
         * A non-static inner class, so creating one in code needs an enclosing PhotoResultBean
         * instance.
         */
        public class Photo_groupsEntity {
            private String date;
            private List<String> urls;

            public void setDate(String date) {
                this.date = date;
            }

            public void setUrls(List<String> urls) {
                this.urls = urls;
            }

            public String getDate() {
                return date;
            }

            public List<String> getUrls() {
                return urls;
            }
        }
    }

    /**
     * Static, unlike Photo_groupsEntity, so it can be built on its own as the element of
     * HistoryUpLoadlistBean.data.
     */
    public static class PhotoBean {
        private int type;
        private String url;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
