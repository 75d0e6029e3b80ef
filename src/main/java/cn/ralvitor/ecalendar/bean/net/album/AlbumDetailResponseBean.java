/*
 * Describes one album as the server returns it: getData gives a DataBean whose private fields are
 * read through getters, while photos and sensitive_info are public fields. sensitive_info nests
 * the content check result, and SensitiveDetail splits it into title, producer, story and a list
 * of content entries, each a SensitiveContent with a text part, an image part and a locate number.
 */
package cn.ralvitor.ecalendar.bean.net.album;

import cn.ralvitor.ecalendar.common.net.NetResponse;
import java.util.List;

/**
 * The server's reply with one album: its state (0 making, 1 made), texts, music, video, photos and what the content check found.
 */
public class AlbumDetailResponseBean extends NetResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        public List<PhotoInfo> photos;
        /**
         * Has no initializer, so it is null when never set; test it before reaching into
         * sensitive_detail or its lists.
         */
        public SensitiveInfo sensitive_info;

        private long id;
        private int state;
        private String title;
        private String cover;
        private String story;
        private String producer;
        private int tpl_id;
        private String tpl_name;
        private long music_id;
        private String music_name;
        private String music_url;
        private String video_url;
        private String share_url;
        private String jump_url;
        private String prod_result;
        private String sub_tip_content;
        private String avatar;
        private String nick_name;
        private int wx_user_count;
        private long produce_time;

        public long getId() {
            return id;
        }

        public int getState() {
            return state;
        }

        public String getTitle() {
            return title;
        }

        public String getCover() {
            return cover;
        }

        /**
         * The only setter in DataBean, so cover is the one value a caller can replace after the
         * data is read.
         */
        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getStory() {
            return story;
        }

        public String getProducer() {
            return producer;
        }

        public int getTpl_id() {
            return tpl_id;
        }

        public String getTpl_name() {
            return tpl_name;
        }

        public long getMusic_id() {
            return music_id;
        }

        public String getMusic_name() {
            return music_name;
        }

        public String getMusic_url() {
            return music_url;
        }

        public String getVideo_url() {
            return video_url;
        }

        public String getShare_url() {
            return share_url;
        }

        public String getJump_url() {
            return jump_url;
        }

        public String getProd_result() {
            return prod_result;
        }

        public String getSub_tip_content() {
            return sub_tip_content;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getNick_name() {
            return nick_name;
        }

        public int getWx_user_count() {
            return wx_user_count;
        }

        public long getProduce_time() {
            return produce_time;
        }

        public static class PhotoInfo {
            public String url;
            public String text;
        }

        /**
         * sensitive_label and sensitive_type are plain string lists, while sensitive_detail holds
         * the structured findings per part of the album.
         */
        public static class SensitiveInfo {
            public List<String> sensitive_label;
            public List<String> sensitive_type;
            public SensitiveDetail sensitive_detail;

            /**
             * title, producer and story each hold a single SensitiveContent, while content is a
             * list, so one album can report several content findings.
             */
            public static class SensitiveDetail {
                public SensitiveContent title;
                public SensitiveContent producer;
                public SensitiveContent story;
                public List<SensitiveContent> content;
            }
        }

        /**
         * Declared in DataBean rather than inside SensitiveInfo, and shared by every field of
         * SensitiveDetail; txt and img have no initializer and are null when not set.
         */
        public static class SensitiveContent {
            public TxtBean txt;
            public ImgBean img;
            public int locate;

            public static class TxtBean {
                public String label;
                /**
                 * hits is a list of strings kept beside the label; both are null when never set.
                 */
                public List<String> hits;
            }

            public static class ImgBean {
                public String label;
            }
        }
    }
}
