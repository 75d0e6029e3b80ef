package cn.ralvitor.ecalendar.bean.net.video;

import android.text.TextUtils;
import cn.ralvitor.ecalendar.custom.ad.AdBannerItem;
import java.util.List;

/**
 * A short video of the feed, or an ad item in it.
 */
public class VideoBean {
    public int post_id;
    public long item_id;
    public String title = "";
    public String img_url = "";
    public String play_url = "";
    /** "V" vertical video */
    public String direction = "";
    /** "post" a video post; otherwise an ad */
    public String action_type = "";
    public String ad_id = "";
    public String gdt_sdk = "";
    public Object content_model;
    public Stats stats;
    public Diversion diversion;
    /** the ad the SDK loaded for this ad item */
    public transient AdBannerItem mETKuaiMaAdData;
    /** hot comments loaded for the player */
    public transient List<VideoHotCommentBean> mHotCommentList;

    public boolean isDiversionVideo() {
        return diversion != null && !TextUtils.isEmpty(diversion.jump_url);
    }

    public static class Stats {
        public long click;
        public long comment;
        public long praise;
        /** 1 praised */
        public int has_praise;

        public boolean hasPraised() {
            return has_praise == 1;
        }
    }

    /** a link the video leads to */
    public static class Diversion {
        public String title = "";
        public String jump_url = "";
    }
}
