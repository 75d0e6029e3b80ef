package cn.ralvitor.ecalendar.event;

/**
 * Event bus message: a feed item was removed from the list it came from (key).
 */
public class FeedSourceBean {
    public static final String KEY_PREFIX = "life_tab_";
    public static final String FROM_COLLECT = "from_collect";
    public static final String FROM_READ_COLLECT = "from_read_collect";
    public static final String FROM_READ_HISTORY = "from_read_history";
    public static final String FROM_MAIN_BIG_AD = "from_main_big_ad";
    public static final String FROM_FOOT_VIDEO_TAB = "from_foot_video_tab";

    public String key = "";
    public long itemId;
    public int position = -1;
    public boolean showToast;
}
