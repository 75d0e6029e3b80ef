/*
 * Builds every server address as a string from seven base fields in two steps. resetBaseUrls reads
 * the server setting once and writes only the bases. refresh then reads only the bases and writes
 * every derived field, including the aliases BASE_URL, apiHost and baseUrl. All fields are public,
 * static and mutable, and the whole app shares them. A changed base reaches the derived fields
 * only on the next refresh, which setDebug simply calls. After resetBaseUrls, the derived fields
 * keep their old values until refresh runs.
 */
package cn.ralvitor.ecalendar.common.api;

/**
 * The server's addresses. Every base address starts from one setting, the system property
 * {@code ecalendar.server} (default {@code http://127.0.0.1:8080}), so a run points the app at this
 * machine. The client config may replace a base address; {@link #refresh()} then rebuilds the
 * addresses made from it.
 */
public class ApiUrls {

    /**
     * getServer reads this property on every call. Setting it after the class is loaded takes
     * effect only through resetBaseUrls followed by refresh.
     */
    public static final String SERVER_PROPERTY = "ecalendar.server";
    /**
     * Used when the property is missing or holds only whitespace.
     */
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8080";

    /**
     * Equal to the bare server after resetBaseUrls; refresh builds most addresses, and the three
     * aliases, from this field.
     */
    public static String ZHWNL_BASE_URL;
    /**
     * Each of these six is the server plus a fixed path segment. refresh prefixes a matching group
     * of addresses with each one, so a base replaced from outside moves its whole group.
     */
    public static String LIZHI_BASE_URL;
    public static String PEACOCK_BASE_URL;
    public static String KM_BASE_URL;
    public static String DETAIL_BASE_URL;
    public static String WLKK_BASE_URL;
    public static String KNOW_BASE_URL;

    public static String BASE_URL, apiHost, baseUrl;
    // config and start
    public static String CLIENT_CONFIG_URL, GET_CONFIG_URL, PUSH_CONFIG_URL, TAB_DATA, HUANGLI_FEED, holidayUrl,
            UPDATE_CHECK_URL;
    // calendar page
    public static String MAIN_CARDS_URL, MAIN_DATA_CARDS, MAIN_BG_GALLERY, ALMANAC_LIST_URL, TODAY_INFO_URL,
            TIMELINE_LIST_URL, itemFocusUrl, WIDGET_STOP_URL, WIDGET_STOP_HELP_URL;
    // weather, places, fortune
    public static String WEATHER_URL, PLACE_SEARCH_URL, HOROSCOPE_URL, FORTUNE_RELATION_URL, ASTRO_PAIR, ASTRO_PAIR_LIST;
    // wishes
    public static String WISH_BANNER_URL, WISH_CONFIRM_URL, WISH_DELETE_URL, WISH_DETAIL_URL, WISH_LIST_URL,
            USER_WISH_LIST_URL, WISH_POST_URL, WISH_PRAISE_RECORD_URL, WISH_RECOMMEND_URL, WISH_WATER_URL;
    // account
    public static String SYNC_URL, BIND_PHONE_URL, PHONE_CODE_URL, SEND_IDENTIFY_CODE_URL, URL_SEND_IDENTIFY_CODE,
            URL_BIND_THIRD_ACCOUNT, USER_WX_INFO, WX_OAUTH_BIND, USER_CENTER_STATS_URL, USER_PROTOCOL_URL,
            VIP_HELP_URL, VIP_PRIVACY_URL, VIP_SERVICE_URL, PAY_ORDER_URL, PAY_RESULT_URL, WALLET_GOOD_LIST,
            WALLET_PAYMENT_RECORD_LIST, CUSTOM_TAGS;
    // messages and feedback
    public static String MESSAGE_LIST, HAS_NEW_MESSAGE, PRIVATE_MESSAGE_LIST_URL, GET_SHORT_MESSAGE, SEND_SHORT_MESSAGE,
            SHORT_MESSAGE_READ, FEEDBACK_LIST_URL, FEEDBACK_SUBMIT_URL, FEEDBACK_TAGS_URL, REPORT_ILLEGAL;
    // life feed, posts, comments, collections
    public static String LIFE_TABS_URL, LIFE_TIMELINE, LIFE_CIRCLE, POST_DETAIL_URL, POST_EXTRA_URL, POST_INFO_URL,
            RELATED_READ_URL, COMMENT_LIST_URL, COMMENT_DETAIL_URL, PRAISE_LIST, zanListUrl, SUBMIT_PHOTO_THREAD,
            SPECIAL_SUBJECT_URL, ADD_COLLECT_URL, CANCEL_COLLECT_URL, ADD_POST_FAVORITE_URL, COLLECT_FETCH_URL,
            COLLECT_ITEMS_URL, COLLECT_LIST_URL, COLLECT_LIST_REFRESH_URL, COLLECT_LIST_LOAD_MORE_URL,
            NOVEL_COLLECT_ADD_URL, NOVEL_COLLECT_REMOVE_URL, NOVEL_COLLECT_STATUS_URL, NOVEL_FAVORITE_ADD_URL,
            URL_CHANNEL_LIST, URL_CHANNEL_FOLLOW, URL_CHANNEL_SORT, SEARCH_URL, SEARCH_HOT_LIST, articleShareInfo;
    // videos and night radio
    public static String VIDEO_LIST_URL, VIDEO_PATH_URL, VIDEO_COMMENT_LIST_URL, VIDEO_CHANNEL_URL, COLLECT_VIDEO_LIST_URL,
            PUBLISH_COMMENT_URL, NIGHT_RADIO_DETAIL, RADIO_DETAIL_URL;
    // albums
    public static String ALBUM_BASE_URL, accessRecordPrefix, ALBUM_DETAIL_URL, ALBUM_LIST_URL, DELETE_ALBUM_URL,
            HISTORY_PHOTOS_URL, MODULE_HOT_URL, MODULE_LIST_URL, MODULE_TYPE_URL, MUSIC_LIST_URL, MUSIC_TYPE_URL,
            SEARCH_ALBUM_URL, SUBMIT_ALBUM_URL, UPDATE_ALBUM_URL, UPLOAD_PHOTOS_URL;
    // courses
    public static String KNOW_TOPIC_SECTIONS_URL, KNOW_USER_RECORDS_URL, knowArtsItemDetailsUrl, knowCheckPurchasedUrl,
            knowItemCommentsUrl, knowPurchaseItemUrl, knowSearchHintKeywordsUrl, knowSearchKeywordsUrl, knowSearchUrl,
            knowTopicUrl;

    static {
        // The bases must be set first. refresh joins them as strings, so a null base would give
        // addresses such as "null/zhwnl/config".
        resetBaseUrls();
        refresh();
    }

    /** The server address from the setting, without a trailing "/". */
    public static String getServer() {
        String server = System.getProperty(SERVER_PROPERTY);
        // A null or blank value, for example "  ", falls back to the default.
        if (server == null || server.trim().length() == 0) {
            server = DEFAULT_SERVER;
        }
        server = server.trim();
        // Every trailing slash is removed because every path appended in this class starts with
        // "/". One left here would produce "//".
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server;
    }

    /** Sets every base address from the server setting and rebuilds the addresses. */
    public static void resetBaseUrls() {
        // Read once so that all seven bases share the same server value.
        String server = getServer();
        ZHWNL_BASE_URL = server;
        LIZHI_BASE_URL = server + "/lizhi";
        PEACOCK_BASE_URL = server + "/peacock";
        KM_BASE_URL = server + "/km";
        DETAIL_BASE_URL = server + "/detail";
        WLKK_BASE_URL = server + "/wlkk";
        KNOW_BASE_URL = server + "/know";
    }

    /** Debug mode changes nothing here; it rebuilds the addresses from the current bases. */
    public static void setDebug(boolean isDebug) {
        // The flag is ignored; any base changed since the last refresh is applied by this call.
        refresh();
    }

    /** Rebuilds every address from the current base addresses. */
    public static void refresh() {
        // Derived addresses are plain string concatenation with no encoding or checks, so they
        // keep whatever form the bases have.
        String z = ZHWNL_BASE_URL;
        // The three aliases always equal ZHWNL_BASE_URL after this call.
        BASE_URL = z;
        apiHost = z;
        baseUrl = z;

        CLIENT_CONFIG_URL = z + "/zhwnl/client/config";
        GET_CONFIG_URL = z + "/zhwnl/config";
        PUSH_CONFIG_URL = z + "/zhwnl/push/config";
        TAB_DATA = z + "/zhwnl/tabs";
        // HUANGLI_FEED, and TIMELINE_LIST_URL below, take LIZHI_BASE_URL although their neighbours
        // take the bare server, so they move with that base instead.
        HUANGLI_FEED = LIZHI_BASE_URL + "/huangli/feed";
        holidayUrl = z + "/zhwnl/holidays";
        UPDATE_CHECK_URL = z + "/zhwnl/app/update";

        MAIN_CARDS_URL = z + "/zhwnl/main/cards";
        MAIN_DATA_CARDS = z + "/zhwnl/main/data_cards";
        MAIN_BG_GALLERY = z + "/zhwnl/main/bg_gallery";
        ALMANAC_LIST_URL = z + "/zhwnl/almanac/list";
        TODAY_INFO_URL = z + "/zhwnl/today/info";
        TIMELINE_LIST_URL = LIZHI_BASE_URL + "/timeline/list";
        itemFocusUrl = z + "/zhwnl/cal_module/focus";
        WIDGET_STOP_URL = z + "/help/widget_stop.html";
        WIDGET_STOP_HELP_URL = z + "/help/widget_stop_help.html";

        WEATHER_URL = z + "/zhwnl/weather";
        PLACE_SEARCH_URL = z + "/zhwnl/place/search";
        HOROSCOPE_URL = z + "/zhwnl/horoscope";
        FORTUNE_RELATION_URL = z + "/zhwnl/fortune/relation";
        ASTRO_PAIR = z + "/zhwnl/astro/pair";
        ASTRO_PAIR_LIST = z + "/zhwnl/astro/pair/list";

        WISH_BANNER_URL = z + "/zhwnl/wish/banner";
        WISH_CONFIRM_URL = z + "/zhwnl/wish/confirm";
        WISH_DELETE_URL = z + "/zhwnl/wish/delete";
        WISH_DETAIL_URL = z + "/zhwnl/wish/detail";
        WISH_LIST_URL = z + "/zhwnl/wish/list";
        USER_WISH_LIST_URL = z + "/zhwnl/wish/user_list";
        WISH_POST_URL = z + "/zhwnl/wish/post";
        WISH_PRAISE_RECORD_URL = z + "/zhwnl/wish/praise_record";
        WISH_RECOMMEND_URL = z + "/zhwnl/wish/recommend";
        WISH_WATER_URL = z + "/zhwnl/wish/water";

        // Ends with "/", unlike most addresses here, so a string appended to it starts a new path
        // segment.
        SYNC_URL = z + "/sync/";
        BIND_PHONE_URL = z + "/account/bind_phone";
        PHONE_CODE_URL = z + "/account/phone_code";
        SEND_IDENTIFY_CODE_URL = z + "/account/identify_code";
        // An alias holding the same string. It is set again only here, so replacing
        // SEND_IDENTIFY_CODE_URL alone leaves it unchanged.
        URL_SEND_IDENTIFY_CODE = SEND_IDENTIFY_CODE_URL;
        URL_BIND_THIRD_ACCOUNT = z + "/account/bind_third";
        USER_WX_INFO = z + "/account/wx_info";
        WX_OAUTH_BIND = z + "/account/wx_bind";
        USER_CENTER_STATS_URL = z + "/account/stats";
        USER_PROTOCOL_URL = z + "/help/user_protocol.html";
        VIP_HELP_URL = z + "/help/vip_help.html";
        VIP_PRIVACY_URL = z + "/help/vip_privacy.html";
        VIP_SERVICE_URL = z + "/help/vip_service.html";
        PAY_ORDER_URL = z + "/pay/order";
        // Holds a %s placeholder: String.format(PAY_RESULT_URL, "A1") gives the server plus
        // "/pay/order/A1/result".
        PAY_RESULT_URL = z + "/pay/order/%s/result";
        WALLET_GOOD_LIST = z + "/wallet/goods";
        WALLET_PAYMENT_RECORD_LIST = z + "/wallet/records";
        CUSTOM_TAGS = z + "/account/tags";

        // Messages and reports use LIZHI_BASE_URL, while short messages and feedback stay on the
        // bare server.
        MESSAGE_LIST = LIZHI_BASE_URL + "/message/list";
        HAS_NEW_MESSAGE = LIZHI_BASE_URL + "/message/has_new";
        PRIVATE_MESSAGE_LIST_URL = LIZHI_BASE_URL + "/message/private";
        GET_SHORT_MESSAGE = z + "/short_message/list";
        SEND_SHORT_MESSAGE = z + "/short_message/send";
        SHORT_MESSAGE_READ = z + "/short_message/read";
        FEEDBACK_LIST_URL = z + "/feedback/list";
        FEEDBACK_SUBMIT_URL = z + "/feedback/submit";
        FEEDBACK_TAGS_URL = z + "/feedback/tags";
        REPORT_ILLEGAL = LIZHI_BASE_URL + "/report";

        LIFE_TABS_URL = LIZHI_BASE_URL + "/tabs";
        LIFE_TIMELINE = LIZHI_BASE_URL + "/timeline";
        LIFE_CIRCLE = LIZHI_BASE_URL + "/circle";
        // These four post addresses are the only ones built on DETAIL_BASE_URL.
        POST_DETAIL_URL = DETAIL_BASE_URL + "/post/detail";
        POST_EXTRA_URL = DETAIL_BASE_URL + "/post/extra";
        POST_INFO_URL = DETAIL_BASE_URL + "/post/info";
        RELATED_READ_URL = DETAIL_BASE_URL + "/post/related";
        COMMENT_LIST_URL = LIZHI_BASE_URL + "/comment/list";
        COMMENT_DETAIL_URL = LIZHI_BASE_URL + "/comment/detail";
        PRAISE_LIST = LIZHI_BASE_URL + "/praise/list";
        zanListUrl = LIZHI_BASE_URL + "/praise/users";
        SUBMIT_PHOTO_THREAD = LIZHI_BASE_URL + "/thread/photo";
        SPECIAL_SUBJECT_URL = LIZHI_BASE_URL + "/subject/";
        ADD_COLLECT_URL = LIZHI_BASE_URL + "/collect/add";
        CANCEL_COLLECT_URL = LIZHI_BASE_URL + "/collect/cancel";
        ADD_POST_FAVORITE_URL = LIZHI_BASE_URL + "/favorite/add";
        COLLECT_FETCH_URL = LIZHI_BASE_URL + "/collect/fetch";
        // The placeholder sits in the query string, so the value passed to String.format goes in
        // exactly as given, with no URL encoding.
        COLLECT_ITEMS_URL = LIZHI_BASE_URL + "/collect/items?ids=%s";
        COLLECT_LIST_URL = LIZHI_BASE_URL + "/collect/list";
        COLLECT_LIST_REFRESH_URL = LIZHI_BASE_URL + "/users/%s/collects/refresh";
        COLLECT_LIST_LOAD_MORE_URL = LIZHI_BASE_URL + "/users/%s/collects/more";
        NOVEL_COLLECT_ADD_URL = LIZHI_BASE_URL + "/users/%s/novel_collects";
        // Two placeholders, filled in order: String.format(NOVEL_COLLECT_REMOVE_URL, "u1", "n9")
        // ends in "/users/u1/novel_collects/n9/remove".
        NOVEL_COLLECT_REMOVE_URL = LIZHI_BASE_URL + "/users/%s/novel_collects/%s/remove";
        NOVEL_COLLECT_STATUS_URL = LIZHI_BASE_URL + "/users/%s/novel_collects/%s";
        NOVEL_FAVORITE_ADD_URL = LIZHI_BASE_URL + "/users/%s/novel_favorites/%s";
        URL_CHANNEL_LIST = LIZHI_BASE_URL + "/channels";
        URL_CHANNEL_FOLLOW = LIZHI_BASE_URL + "/channels/follow";
        URL_CHANNEL_SORT = LIZHI_BASE_URL + "/channels/sort";
        SEARCH_URL = z + "/search";
        SEARCH_HOT_LIST = z + "/search/hot";
        // The one KM_BASE_URL address outside the album group.
        articleShareInfo = KM_BASE_URL + "/article/share_info";

        // Video addresses use WLKK_BASE_URL. The two radio addresses below stay on the bare server
        // and differ only by the "s" in radio/radios.
        VIDEO_LIST_URL = WLKK_BASE_URL + "/video/list";
        VIDEO_PATH_URL = WLKK_BASE_URL + "/video/path";
        VIDEO_COMMENT_LIST_URL = WLKK_BASE_URL + "/video/comments";
        VIDEO_CHANNEL_URL = WLKK_BASE_URL + "/video/channels";
        COLLECT_VIDEO_LIST_URL = WLKK_BASE_URL + "/video/collects";
        PUBLISH_COMMENT_URL = WLKK_BASE_URL + "/video/comment";
        NIGHT_RADIO_DETAIL = z + "/night/radio/";
        RADIO_DETAIL_URL = z + "/night/radios/";

        // Despite its name, ALBUM_BASE_URL is derived: each refresh rebuilds it from KM_BASE_URL,
        // so a value set on it directly is lost. The two fields copied from it below only take the
        // value assigned here.
        ALBUM_BASE_URL = KM_BASE_URL + "/albums/";
        accessRecordPrefix = ALBUM_BASE_URL;
        ALBUM_DETAIL_URL = ALBUM_BASE_URL;
        // The same path as ALBUM_BASE_URL, without the trailing slash.
        ALBUM_LIST_URL = KM_BASE_URL + "/albums";
        DELETE_ALBUM_URL = KM_BASE_URL + "/albums/delete";
        HISTORY_PHOTOS_URL = KM_BASE_URL + "/photos/history";
        MODULE_HOT_URL = KM_BASE_URL + "/modules/hot";
        MODULE_LIST_URL = KM_BASE_URL + "/modules/type/";
        MODULE_TYPE_URL = KM_BASE_URL + "/modules/types";
        MUSIC_LIST_URL = KM_BASE_URL + "/musics/type/";
        MUSIC_TYPE_URL = KM_BASE_URL + "/musics/types";
        SEARCH_ALBUM_URL = KM_BASE_URL + "/albums/search";
        SUBMIT_ALBUM_URL = KM_BASE_URL + "/albums/submit";
        UPDATE_ALBUM_URL = KM_BASE_URL + "/albums/update";
        UPLOAD_PHOTOS_URL = KM_BASE_URL + "/photos/upload";

        // Ends with "/" and is the same string as knowTopicUrl.
        KNOW_TOPIC_SECTIONS_URL = KNOW_BASE_URL + "/topics/";
        KNOW_USER_RECORDS_URL = KNOW_BASE_URL + "/users/";
        knowArtsItemDetailsUrl = KNOW_BASE_URL + "/items/";
        // The three item addresses take the item's value through %s; for example, 7 gives
        // "/items/7/comments".
        knowCheckPurchasedUrl = KNOW_BASE_URL + "/items/%s/purchased";
        knowItemCommentsUrl = KNOW_BASE_URL + "/items/%s/comments";
        knowPurchaseItemUrl = KNOW_BASE_URL + "/items/%s/purchase";
        knowSearchHintKeywordsUrl = KNOW_BASE_URL + "/search/hint_keywords";
        knowSearchKeywordsUrl = KNOW_BASE_URL + "/search/keywords";
        knowSearchUrl = KNOW_BASE_URL + "/search";
        knowTopicUrl = KNOW_BASE_URL + "/topics/";
    }
}
