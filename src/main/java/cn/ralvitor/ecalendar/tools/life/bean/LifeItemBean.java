/*
 * Copies one feed element's JSON into public fields, then fills nested picture, event and time
 * records. Many keys fall back to a field read just before them when absent, so the order of reads
 * in parse matters: a fallback must be read after the field it falls back to. Parsing an object
 * again overwrites the fields parse reads but keeps activityInfo's values when "activity" is
 * missing. Lists built from arrays are always new and never null; videoList stays null unless
 * other code sets it.
 */
package cn.ralvitor.ecalendar.tools.life.bean;

import cn.ralvitor.ecalendar.bean.net.video.VideoBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One post or card of the life feed, as the server's feed lists send it. parse reads the fields
 * from one element of a list; keys the server leaves out keep their defaults.
 */
public class LifeItemBean {
    /**
     * id, itemId and postId are read as longs; itemId falls back to id.
     */
    public long id;
    public long itemId;
    public long postId;
    /**
     * parse does not set tabId, viewType, flag or state; they keep their defaults here.
     */
    public int tabId;
    public int cardType;
    public int itemType;
    public int contentType;
    public int viewType;
    public int type;
    public int flag;
    public int state;
    public String kind = "";
    public String title = "";
    public String subtitle = "";
    public String description = "";
    public String url = "";
    public String linkUrl = "";
    public String moreUrl = "";
    public String shareLink = "";
    public String domain = "";
    public String action = "";
    public String actionType = "";
    public String specialSubject = "";
    public String subject = "";
    public String topicName = "";
    public String topicColor = "";
    public String tag = "";
    public String tagText = "";
    public ArrayList<String> tags = new ArrayList<>();
    public ArrayList<String> imageUrls = new ArrayList<>();
    public ArrayList<PictureInfo> pictures = new ArrayList<>();
    /**
     * Null by default, unlike the other lists of this class, and parse does not fill it.
     */
    public List<VideoBean> videoList;
    public String source = "";
    public String sourceType = "";
    public String contactScheme = "";
    public String headlineCategoryId = "";
    public String rcmdTagType = "";
    public long collId;
    public int requireUserid;
    public int requireLoc;
    public boolean isPlayVideo;
    /**
     * Neither added field is read by parse.
     */
    public long addedTime;
    public long addedState;

    public int zanCount;
    public int zanState;
    public int likeCount;
    public boolean isLiked;
    public int commentCount;
    public int collectCount;
    public boolean isCollected;
    public int shareCount;
    public int viewCount;
    /**
     * parse does not set pvCount or score.
     */
    public int pvCount;
    public String countText = "";
    public int score;

    public int lastReadFlag;
    public long lastReadTime;
    /**
     * parse does not set showLastRead.
     */
    public boolean showLastRead;
    public boolean showPreferences;
    public int downloadType;
    public int downloadFlag;
    public int deletable;
    public int deleteFlag;
    public String deleteExtra = "";
    public int showClose;
    public int displayType;
    /**
     * parse does not set displayState.
     */
    public int displayState;
    public String dislikeTags = "";
    public String dislikeReasons = "";
    public String dislikeSource = "";
    public String feedbackTags = "";
    public String feedbackReasons = "";

    public String statId = "";
    public String statJson = "";
    public int statsExtra;
    public int statsTag;
    public int statsType;
    public String eventArgs = "";
    public String extra = "";
    public String trackInfo = "";
    public String trackExtra = "";
    public String thirdViewStats = "";
    public String thirdClickStats = "";
    public String pvStatsUrls = "";
    public String clickStatsUrls = "";
    public long dataId;

    /**
     * parse does not set adBean; it keeps its current value across parses.
     */
    public AdBean adBean;
    public long adId;
    public String adSdk = "";
    public String adSources = "";
    public String adSource = "";
    public String adPlatform = "";
    public String adAppId = "";
    public String adPosId = "";
    public String adPositionId = "";
    public String adParam = "";
    public String adExtra = "";
    /**
     * parse does not set adResId, adAreaId, adUnitId, adRequestId or adPlacement.
     */
    public String adResId = "";
    public String adAreaId = "";
    public String adUnitId = "";
    public String adRequestId = "";
    public String adPlacement = "";
    public String adLoadStyle = "";
    public String posId = "";

    /**
     * Created once with the item and reused, so parse only changes it when the reply holds an
     * "activity" object.
     */
    public ActivityInfo activityInfo = new ActivityInfo();
    /**
     * parse does not set remindId, focusState or remindCount.
     */
    public long remindId;
    public int focusState;
    public int remindCount;
    public TimeInfo timeInfo = new TimeInfo();

    public void parse(JSONObject json) {
        // A null element leaves every field as it was, so the item keeps its defaults or its
        // earlier values.
        if (json == null) {
            return;
        }
        id = json.optLong("id");
        // id is read first so it can serve as the default: {"id":5} with no "item_id" gives itemId
        // 5.
        itemId = json.optLong("item_id", id);
        postId = json.optLong("post_id");
        cardType = json.optInt("card_type");
        // itemType and type both fall back to the cardType read on the line above; {"card_type":3}
        // gives 3 for all three.
        itemType = json.optInt("item_type", cardType);
        type = json.optInt("type", cardType);
        contentType = json.optInt("content_type");
        kind = json.optString("kind");
        title = json.optString("title");
        subtitle = json.optString("subtitle");
        description = json.optString("desc");
        url = json.optString("url");
        // linkUrl falls back to url, so a reply with only "url" fills both.
        linkUrl = json.optString("link_url", url);
        moreUrl = json.optString("more_url");
        shareLink = json.optString("share_link");
        domain = json.optString("domain");
        action = json.optString("action");
        actionType = json.optString("action_type");
        specialSubject = json.optString("special_subject");
        subject = json.optString("subject");
        topicName = json.optString("topic_name");
        topicColor = json.optString("topic_color");
        tag = json.optString("tag");
        tagText = json.optString("tag_text");
        // strings returns an empty list for a missing array, so tags and imageUrls are never null
        // after parse.
        tags = strings(json.optJSONArray("tags"));
        imageUrls = strings(json.optJSONArray("images"));
        JSONArray pics = json.optJSONArray("pictures");
        // A new list each parse. An element that is not an object still adds a PictureInfo, with
        // default fields, because PictureInfo.parse returns on null.
        pictures = new ArrayList<>();
        if (pics != null) {
            for (int i = 0; i < pics.length(); i++) {
                PictureInfo info = new PictureInfo();
                info.parse(pics.optJSONObject(i));
                pictures.add(info);
            }
        }
        source = json.optString("source");
        // sourceType falls back to source, read just before.
        sourceType = json.optString("source_type", source);
        headlineCategoryId = json.optString("headline_category_id");
        rcmdTagType = json.optString("rcmd_tag_type");
        collId = json.optLong("coll_id");
        requireUserid = json.optInt("require_userid");
        requireLoc = json.optInt("require_loc");
        // True only when "play_video" is 1; 0, 2 or a missing key give false.
        isPlayVideo = json.optInt("play_video") == 1;
        zanCount = json.optInt("zan_count");
        zanState = json.optInt("zan_state");
        // Praise counts: likeCount takes "like_count" or else zanCount, and isLiked takes
        // "is_liked" or else zanState, so {"zan_state":1} alone gives isLiked true.
        likeCount = json.optInt("like_count", zanCount);
        isLiked = json.optInt("is_liked", zanState) == 1;
        commentCount = json.optInt("comment_count");
        collectCount = json.optInt("collect_count");
        isCollected = json.optInt("is_collected") == 1;
        shareCount = json.optInt("share_count");
        viewCount = json.optInt("view_count");
        countText = json.optString("count_text");
        lastReadFlag = json.optInt("last_read_flag");
        lastReadTime = json.optLong("last_read_time");
        showPreferences = json.optInt("show_preferences") == 1;
        downloadType = json.optInt("download_type");
        downloadFlag = json.optInt("download_flag");
        deletable = json.optInt("deletable");
        // deleteFlag falls back to deletable, read just before.
        deleteFlag = json.optInt("delete_flag", deletable);
        deleteExtra = json.optString("delete_extra");
        showClose = json.optInt("show_close");
        displayType = json.optInt("display_type");
        dislikeTags = json.optString("dislike_tags");
        dislikeReasons = json.optString("dislike_reasons");
        dislikeSource = json.optString("dislike_source");
        // The feedback strings fall back to the dislike strings read above them.
        feedbackTags = json.optString("feedback_tags", dislikeTags);
        feedbackReasons = json.optString("feedback_reasons", dislikeReasons);
        statId = json.optString("stat_id");
        // Defaults to the text "{}", so a missing key gives an empty JSON object string rather
        // than "".
        statJson = json.optString("stat_json", "{}");
        statsExtra = json.optInt("stats_extra");
        statsTag = json.optInt("stats_tag");
        statsType = json.optInt("stats_type");
        eventArgs = json.optString("event_args");
        // extra also defaults to "{}".
        extra = json.optString("extra", "{}");
        trackInfo = json.optString("track_info");
        trackExtra = json.optString("track_extra");
        thirdViewStats = json.optString("view_stats");
        thirdClickStats = json.optString("click_stats");
        // The two stats-URL fields copy the third-party view and click strings, so both pairs hold
        // the same text after parse.
        pvStatsUrls = thirdViewStats;
        clickStatsUrls = thirdClickStats;
        dataId = json.optLong("data_id");
        adId = json.optLong("ad_id");
        adSdk = json.optString("ad_sdk");
        adSources = json.optString("ad_sources");
        // adSource falls back to adSdk and adPlatform to adSources, both read on the lines above.
        adSource = json.optString("ad_source", adSdk);
        adPlatform = json.optString("ad_platform", adSources);
        adAppId = json.optString("ad_app_id");
        adPosId = json.optString("ad_pos_id");
        // adPositionId falls back to adPosId.
        adPositionId = json.optString("ad_position_id", adPosId);
        adParam = json.optString("ad_param");
        adExtra = json.optString("ad_extra");
        adLoadStyle = json.optString("ad_load_style");
        posId = json.optString("pos_id");
        // Only an object under "activity" reaches ActivityInfo.parse, which does no null check of
        // its own.
        JSONObject activity = json.optJSONObject("activity");
        if (activity != null) {
            activityInfo.parse(activity);
        }
        // Passing the current value as the fallback keeps the earlier time when "time" is missing.
        timeInfo.timeMillis = json.optLong("time", timeInfo.timeMillis);
    }

    /**
     * Collects each element of the array as a string; a null array gives an empty list, never
     * null.
     */
    private static ArrayList<String> strings(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    /** A picture of a post: type 0 plain, 1 long, else animated. */
    public static class PictureInfo {
        public int type;
        public String url = "";
        public String urlS = "";
        public int width;
        public int height;
        public int widthS;
        public int heightS;

        /**
         * Returns on null, leaving the defaults, which keeps a non-object element of "pictures"
         * harmless.
         */
        public void parse(JSONObject json) {
            if (json == null) {
                return;
            }
            type = json.optInt("type");
            url = json.optString("url");
            // The small variants fall back to the full-size values: {"url":"a","width":100} gives
            // urlS "a" and widthS 100.
            urlS = json.optString("url_s", url);
            width = json.optInt("width");
            height = json.optInt("height");
            widthS = json.optInt("width_s", width);
            heightS = json.optInt("height_s", height);
        }
    }

    /** An event that can be added to the calendar as a reminder. */
    public static class ActivityInfo {
        public String placeName = "";
        public String description = "";
        public String remindTitle = "";
        /**
         * advanceSeconds and repeatType are kept as strings, defaulting to "0".
         */
        public String advanceSeconds = "0";
        public String url = "";
        public String picUrl = "";
        public String repeatType = "0";
        public String repeatValue = "";
        public long startTime;
        public long endTime;

        /**
         * No null check; the only shown caller checks for null before calling.
         */
        public void parse(JSONObject json) {
            placeName = json.optString("place_name");
            description = json.optString("desc");
            remindTitle = json.optString("remind_title");
            // A missing "advance_seconds" or "repeat_type" gives "0" again, so a second parse
            // resets them.
            advanceSeconds = json.optString("advance_seconds", "0");
            url = json.optString("url");
            picUrl = json.optString("pic_url");
            repeatType = json.optString("repeat_type", "0");
            repeatValue = json.optString("repeat_value");
            startTime = json.optLong("start_time");
            endTime = json.optLong("end_time");
        }
    }

    /**
     * Held in an object that parse reuses, so a missing "time" keeps the earlier value.
     */
    public static class TimeInfo {
        public long timeMillis;
    }

    /** A read-history record kept in LifeJsonBean. */
    public static class LifeRecordItem {
        /**
         * Both fields are plain longs that parse does not set.
         */
        public long id;
        public long time;
    }
}
