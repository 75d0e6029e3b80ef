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

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        public List<PhotoInfo> photos;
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

        public void setId(long id) {
            this.id = id;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getStory() {
            return story;
        }

        public void setStory(String story) {
            this.story = story;
        }

        public String getProducer() {
            return producer;
        }

        public void setProducer(String producer) {
            this.producer = producer;
        }

        public int getTpl_id() {
            return tpl_id;
        }

        public void setTpl_id(int tpl_id) {
            this.tpl_id = tpl_id;
        }

        public String getTpl_name() {
            return tpl_name;
        }

        public void setTpl_name(String tpl_name) {
            this.tpl_name = tpl_name;
        }

        public long getMusic_id() {
            return music_id;
        }

        public void setMusic_id(long music_id) {
            this.music_id = music_id;
        }

        public String getMusic_name() {
            return music_name;
        }

        public void setMusic_name(String music_name) {
            this.music_name = music_name;
        }

        public String getMusic_url() {
            return music_url;
        }

        public void setMusic_url(String music_url) {
            this.music_url = music_url;
        }

        public String getVideo_url() {
            return video_url;
        }

        public void setVideo_url(String video_url) {
            this.video_url = video_url;
        }

        public String getShare_url() {
            return share_url;
        }

        public void setShare_url(String share_url) {
            this.share_url = share_url;
        }

        public String getJump_url() {
            return jump_url;
        }

        public void setJump_url(String jump_url) {
            this.jump_url = jump_url;
        }

        public String getProd_result() {
            return prod_result;
        }

        public void setProd_result(String prod_result) {
            this.prod_result = prod_result;
        }

        public String getSub_tip_content() {
            return sub_tip_content;
        }

        public void setSub_tip_content(String sub_tip_content) {
            this.sub_tip_content = sub_tip_content;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public int getWx_user_count() {
            return wx_user_count;
        }

        public void setWx_user_count(int wx_user_count) {
            this.wx_user_count = wx_user_count;
        }

        public long getProduce_time() {
            return produce_time;
        }

        public void setProduce_time(long produce_time) {
            this.produce_time = produce_time;
        }

        public static class PhotoInfo {
            public String url;
            public String text;
        }

        public static class SensitiveInfo {
            public List<String> sensitive_label;
            public List<String> sensitive_type;
            public SensitiveDetail sensitive_detail;

            public static class SensitiveDetail {
                public SensitiveContent title;
                public SensitiveContent producer;
                public SensitiveContent story;
                public List<SensitiveContent> content;
            }
        }

        public static class SensitiveContent {
            public TxtBean txt;
            public ImgBean img;
            public int locate;

            public static class TxtBean {
                public String label;
                public List<String> hits;
            }

            public static class ImgBean {
                public String label;
            }
        }
    }
}
