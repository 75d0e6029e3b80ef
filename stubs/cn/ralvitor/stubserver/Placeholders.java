/*
 * Plain stand-in for the content the maker's server makes and this machine can't (client config,
 * tab config, weather, horoscope, videos, radio, courses, ads), written for this project from the
 * app's callers. Each answer is built from the request in the shape its caller reads, and says in
 * its text that it is a placeholder ("占位"): none of it is real data. Ads: none.
 */
package cn.ralvitor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

final class Placeholders {

    static final String MARK = "占位";

    private Placeholders() {
    }

    static void register() {
        // core-ui ClientConfigManager: data {updateTime, config: JSON text of base-address keys}.
        // No key: every base address stays this server.
        StubServer.route("/zhwnl/client/config", req -> {
            JsonObject data = new JsonObject();
            data.addProperty("updateTime", 1L);
            data.addProperty("config", "{}");
            return StubServer.ok(data);
        });
        // SplashLayout / TabConfigLoader / MainTabBean: data {tabs: [{key, name, icon,
        // icon_selected, url}]}; empty names keep the app's own tab titles, absent switches
        // keep its defaults. small_video {is_open 1}: this server has videos (the ones below), so
        // the video cards show (VideoManager.videoOpen). holiday {refresh_time}: see Holidays.
        StubServer.route("/zhwnl/tabs", req -> {
            JsonArray tabs = new JsonArray();
            for (String key : new String[] {"calendar", "huangli", "tools", "weather", "life", "mine"}) {
                JsonObject tab = new JsonObject();
                tab.addProperty("key", key);
                tab.addProperty("name", "");
                tab.addProperty("icon", "");
                tab.addProperty("icon_selected", "");
                tab.addProperty("url", "");
                tabs.add(tab);
            }
            JsonObject data = new JsonObject();
            data.add("tabs", tabs);
            JsonObject smallVideo = new JsonObject();
            smallVideo.addProperty("is_open", 1);
            data.add("small_video", smallVideo);
            data.add("holiday", Holidays.refreshTime());
            return StubServer.ok(data);
        });
        StubServer.route("/zhwnl/weather", Placeholders::weather);
        // update/UpdateChecker reads UpdateResult from the top level: no newer version here.
        StubServer.route("/zhwnl/app/update", req -> {
            JsonObject o = StubServer.status(StubServer.OK, title("更新", "本机没有新版本"));
            o.addProperty("versionCode", 0);
            o.addProperty("minVersionCode", 0);
            o.addProperty("versionName", "");
            o.addProperty("url", "");
            return o;
        });

        // manager/HolidayManager: the holiday calendar of holidays.json (see Holidays).
        StubServer.route("/zhwnl/holidays", Holidays::holidays);
        // Ads and promotions: none. MainDataPagerView / CalendarMainPage read data.cards.
        StubServer.route("/zhwnl/main/(cards|data_cards)", req -> StubServer.ok(object("cards", new JsonArray())));
        // module/main/config/AlmanacRepository.loadPopInfo: no data field means no pop to show.
        StubServer.route("/popup", req -> StubServer.ok());
        // Pictures (tools/life/request/LifeCircleRequest): the main background gallery has none; the
        // picture circle lists the pictures users posted (Community.gallery).
        StubServer.route("/zhwnl/main/bg_gallery", req -> StubServer.ok(object("post", object("data", new JsonArray()))));
        StubServer.route("/(lizhi/circle|life/circleV2)", Community::gallery);
        StubServer.route("/lizhi/timeline/list", req -> StubServer.ok(emptyList()));
        StubServer.route("/lizhi/huangli/feed", req -> StubServer.ok(emptyList()));
        StubServer.route("/lizhi/subject/([^/]+)/items", req -> {
            JsonObject detail = new JsonObject();
            detail.addProperty("title", title("专题", req.group(1)));
            JsonObject data = emptyList();
            data.add("detail", detail);
            return StubServer.ok(data);
        });
        StubServer.route("/zhwnl/almanac/list", req -> StubServer.ok(new JsonArray()));
        // module/main/config/TodayInfo
        StubServer.route("/zhwnl/today/info", req -> {
            JsonObject data = new JsonObject();
            data.addProperty("guide", title("今日提示", req.get("date")));
            return StubServer.ok(data);
        });
        StubServer.route("/zhwnl/cal_module/focus", req -> StubServer.ok());
        StubServer.route("/zhwnl/cal_module/(headlines|limit_num/infos)", req -> StubServer.ok(new JsonArray()));
        // CalendarTopicListBean: data {list, has_more, start_time}; no topics here.
        StubServer.route("/zhwnl/cal_module/topics", req -> StubServer.ok(emptyList()));
        // weather/PoiSearchLoader: data {total, pois}; no places are known here.
        StubServer.route("/zhwnl/place/search", req -> {
            JsonObject data = new JsonObject();
            data.addProperty("total", 0);
            data.add("pois", new JsonArray());
            return StubServer.ok(data);
        });

        // Fortune and horoscope (weather/FortuneFetcher reads the reply's top level).
        StubServer.route("/(zhwnl/horoscope|Ecalender/api/horoscope/info)", req -> {
            JsonObject o = StubServer.ok();
            o.addProperty("day", req.get("day"));
            o.addProperty("type", req.get("type"));
            o.addProperty("星运解读", title("星座运势", req.get("type")));
            JsonObject data = new JsonObject();
            data.addProperty("title", title("星座运势", req.get("type")));
            o.add("data", data);
            return o;
        });
        // bean/RelationFortune
        StubServer.route("/zhwnl/fortune/relation", req -> {
            JsonObject data = new JsonObject();
            data.addProperty("fortuneDesc", title("运势", "分数 " + req.get("score")));
            data.addProperty("relaDesc", title("缘分", ""));
            data.add("userInfo", new JsonArray());
            return StubServer.ok(data);
        });
        // weather/FortuneLoader -> bean/FortuneBean: data.user_fortune {user {score, sex, born,
        // username, fortune {all, love, money, cause: {score, coordinate}}}, Rp: the all, love,
        // money and cause trends {current, text, type, value: seven days}, info {...}} of the
        // person sent.
        StubServer.route("/api/query/fortune", req -> {
            JsonObject fortune = new JsonObject();
            for (String k : new String[] {"all", "love", "money", "cause"}) {
                fortune.add(k, object("score", new com.google.gson.JsonPrimitive(0)));
            }
            JsonObject user = new JsonObject();
            user.addProperty("score", 0);
            user.addProperty("sex", req.get("gender"));
            user.addProperty("born", req.get("birthDate"));
            user.addProperty("username", req.get("name"));
            user.add("fortune", fortune);
            JsonArray trends = new JsonArray();
            for (int type = 0; type < 4; type++) {
                JsonObject trend = new JsonObject();
                trend.addProperty("type", type);
                trend.addProperty("text", MARK);
                JsonArray week = new JsonArray();
                for (int i = 0; i < 7; i++) {
                    week.add(0);
                }
                trend.add("value", week);
                trends.add(trend);
            }
            JsonObject info = new JsonObject();
            info.addProperty("wealthPosition", MARK);
            info.addProperty("luckyColor", MARK);
            info.addProperty("luckyFood", MARK);
            info.addProperty("description", title("运势", req.get("name") + " " + req.get("birthDate")));
            JsonObject data = new JsonObject();
            data.add("user_fortune", object("user", user));
            data.getAsJsonObject("user_fortune").add("Rp", trends);
            data.getAsJsonObject("user_fortune").add("info", info);
            return StubServer.ok(data);
        });
        // bean/MatchInfo of the two horoscopes sent
        StubServer.route("/zhwnl/astro/pair", req -> {
            String pair = req.get("horoscope");
            JsonObject exponent = new JsonObject();
            for (String k : new String[] {"love", "auo", "wed", "kinship"}) {
                exponent.addProperty(k, "0");
            }
            JsonObject doc = new JsonObject();
            doc.addProperty("message", title("配对", pair));
            doc.addProperty("love", MARK);
            doc.addProperty("star", MARK);
            JsonObject way = new JsonObject();
            for (String k : new String[] {"fashion", "dress", "honey"}) {
                way.addProperty(k, MARK);
            }
            JsonObject data = new JsonObject();
            data.add("exponent", exponent);
            data.add("pair_doc", doc);
            data.add("secret_way", way);
            return StubServer.ok(data);
        });
        StubServer.route("/zhwnl/astro/pair/list", req -> StubServer.ok(new JsonArray()));

        // Videos (bean/net/video/VideoListBean): the first page holds one placeholder video, with
        // no picture and nothing to play; its praises are kept on a post of its own (Community),
        // and the user's collected videos are the ones they praised.
        StubServer.route("/wlkk/video/(list|collects)", req -> {
            JsonArray list = new JsonArray();
            JsonObject stats = Community.itemPost("video:1", title("视频", ""), req.uid());
            if (("list".equals(req.group(1)) || stats.get("has_praise").getAsInt() == 1) && req.getInt("page", 1) <= 1) {
                JsonObject video = new JsonObject();
                video.addProperty("post_id", stats.get("id").getAsLong());
                video.addProperty("item_id", 1);
                video.addProperty("action_type", "post");
                video.addProperty("title", title("视频", req.get("location")));
                video.addProperty("img_url", "");
                video.addProperty("play_url", "");
                video.add("stats", stats);
                list.add(video);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            data.addProperty("has_more", false);
            return StubServer.ok(data);
        });
        StubServer.route("/wlkk/video/path", req -> {
            JsonObject data = new JsonObject();
            data.addProperty("id", req.getLong("id", 0));
            data.addProperty("url", "");
            return StubServer.ok(data);
        });
        // A video's comments are those of its post (Community: the comment list; publish with
        // comment_id the comment replied to, answered as VideoCommentResultBean data.comment_id).
        StubServer.route("/wlkk/video/comments", Community::commentList);
        StubServer.route("/wlkk/video/comment", req -> {
            JsonObject o = Community.addComment(req);
            if (o.has("data")) {
                o.getAsJsonObject("data").add("comment_id", o.getAsJsonObject("data").get("id"));
            }
            return o;
        });
        StubServer.route("/wlkk/video/channels(/.*)?", req -> {
            JsonObject data = new JsonObject();
            data.add("follow_tabs", new JsonArray());
            data.add("un_follow_tabs", new JsonArray());
            return StubServer.ok(data);
        });

        // Night radio (night/bean/RadioItemBean): a placeholder programme with no audio.
        StubServer.route("/night/radios?/([^/]+)", req -> StubServer.ok(radio(req.group(1), req.uid())));
        StubServer.route("/night/radios/?", req -> {
            JsonObject data = new JsonObject();
            JsonArray list = new JsonArray();
            JsonObject programme = radio("1", req.uid());
            list.add(programme);
            data.add("list", list);
            data.add("default", programme);
            data.add("recent", new JsonArray());
            data.add("history", new JsonArray());
            return StubServer.ok(data);
        });

        // Courses (know/net): none; nothing can be bought here.
        StubServer.route("/know/topics/([^/]+)/(arts|sections)", req -> StubServer.ok(emptyList()));
        StubServer.route("/know/items/([^/]+)/purchased", req -> StubServer.status(1002, "未购买"));
        StubServer.route("/know/items/([^/]+)/purchase", req -> StubServer.status(1002, "本机不能购买"));
        StubServer.route("/know/items/([^/]+)/comments", req -> StubServer.ok(emptyList()));
        // A course page (bean/gson/know/ArticleBean): a placeholder paid text course that nobody
        // here has bought (buy_status 0, no trial), so its page shows the price and keeps it locked.
        StubServer.route("/know/items/([^/]+)", req -> {
            JsonObject content = new JsonObject();
            content.addProperty("title", title("课程", req.group(1)));
            content.addProperty("subtitle", "本机没有课程内容");
            JsonObject trade = new JsonObject();
            trade.addProperty("price", 9.9);
            trade.addProperty("buy_status", 0);
            JsonObject course = new JsonObject();
            course.addProperty("id", req.group(1).matches("\\d+") ? Long.parseLong(req.group(1)) : 0);
            course.addProperty("can_try", 0);
            course.add("content", content);
            course.add("trade", trade);
            return StubServer.ok(course);
        });
        StubServer.route("/know/users/([^/]*)/records", req -> StubServer.ok(emptyList()));
        StubServer.route("/know/search(/keywords|/hint_keywords)?", req -> req.group(1) == null
                ? StubServer.ok(emptyList()) : StubServer.ok(new JsonArray()));

        // Messages: none.
        StubServer.route("/lizhi/message/(list|private)", req -> {
            JsonObject data = emptyList();
            data.add("messages", new JsonArray());
            return StubServer.ok(data);
        });
        StubServer.route("/lizhi/message/has_new", req -> StubServer.ok(object("hasNews", new com.google.gson.JsonPrimitive(false))));
        StubServer.route("/short_message/list", req -> StubServer.ok(new JsonObject()));
        StubServer.route("/short_message/(send|read)", req -> StubServer.ok());

        // Search, article sharing: none.
        StubServer.route("/search/hot", req -> StubServer.ok(new JsonArray()));
        StubServer.route("/search", req -> StubServer.ok(object("url", new com.google.gson.JsonPrimitive(""))));
        StubServer.route("/km/article/share_info", req -> StubServer.ok(object("link", new com.google.gson.JsonPrimitive(""))));
        StubServer.route("/lizhi/users/([^/]*)/novel_(collects|favorites)(/.*)?", req -> StubServer.ok());

        // Wallet: no balance and no payments.
        StubServer.route("/wallet/goods", req -> {
            JsonObject data = new JsonObject();
            data.addProperty("balance", "0");
            data.addProperty("credits", 0);
            data.add("list", new JsonArray());
            return StubServer.ok(data);
        });
        StubServer.route("/wallet/records", req -> StubServer.ok(emptyList()));

        // Pages the app opens in a web view.
        StubServer.route("/help/([a-z_]+)\\.html", req -> StubServer.html(title("页面", req.group(1)),
                "本机没有这个页面的内容。"));
    }

    /** {key: value}. */
    static JsonObject object(String key, com.google.gson.JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    /** {list: [], hasMore: 0, has_more: false, total: 0} for the list screens that read one of these. */
    static JsonObject emptyList() {
        JsonObject o = new JsonObject();
        o.add("list", new JsonArray());
        o.addProperty("hasMore", 0);
        o.addProperty("has_more", false);
        o.addProperty("total", 0);
        return o;
    }

    /**
     * A radio programme that says it is a placeholder, with no audio; its discussion, praises and
     * comments are a post of its own (Community, neighbour_id).
     */
    private static JsonObject radio(String id, String uid) {
        JsonObject o = new JsonObject();
        long n;
        try {
            n = Long.parseLong(id);
        } catch (NumberFormatException e) {
            n = 0;
        }
        o.addProperty("id", n);
        o.addProperty("title", title("电台节目", id));
        o.addProperty("summary", "本机没有电台内容");
        o.addProperty("audio_url", "");
        JsonObject post = Community.itemPost("radio:" + id, o.get("title").getAsString(), uid);
        o.addProperty("neighbour_id", post.get("id").getAsLong());
        o.addProperty("zan_count", post.get("praise").getAsInt());
        o.addProperty("zaned", post.get("has_praise").getAsInt());
        o.addProperty("discuss_count", post.get("comment").getAsInt());
        return o;
    }

    /** A title that says it is a placeholder, built from what the request asked for. */
    static String title(String what, String from) {
        return MARK + what + (from == null || from.isEmpty() ? "" : "：" + from);
    }

    /**
     * weather/WeatherLoader.parseWeatherJson: {meta: {status 1000, city, desc, ...}, observe: {temp,
     * wthr, type, ...}, forecast15: [{date yyyyMMdd, high, low, day: {wthr, type}, night: {...}}],
     * hourfc: [...], indexes: [], evn: {...}}. Numbers are 0, texts say "占位".
     */
    private static JsonObject weather(StubServer.Req req) {
        String cityKey = req.get("citykey");
        JsonObject root = new JsonObject();
        JsonObject meta = new JsonObject();
        meta.addProperty("status", StubServer.OK);
        meta.addProperty("city", title("城市", cityKey));
        meta.addProperty("wcity", title("城市", cityKey));
        meta.addProperty("desc", title("天气", "本机无天气数据"));
        meta.addProperty("upper", "");
        root.add("meta", meta);

        JsonObject observe = new JsonObject();
        observe.addProperty("temp", "0");
        observe.addProperty("wthr", MARK);
        observe.addProperty("type", 0);
        observe.addProperty("shidu", MARK);
        observe.addProperty("tigan", "0");
        observe.addProperty("wd", MARK);
        observe.addProperty("wp", MARK);
        root.add("observe", observe);

        Calendar day = Calendar.getInstance();
        try {
            day.setTime(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(req.get("date")));
        } catch (Exception e) {
            day.setTime(new Date());
        }
        day.add(Calendar.DAY_OF_MONTH, -1);
        SimpleDateFormat ymd = new SimpleDateFormat("yyyyMMdd", Locale.US);
        JsonArray days = new JsonArray();
        for (int i = 0; i < 15; i++) {
            JsonObject d = new JsonObject();
            d.addProperty("date", ymd.format(day.getTime()));
            d.addProperty("high", "0");
            d.addProperty("low", "0");
            d.addProperty("sunrise", "06:00");
            d.addProperty("sunset", "18:00");
            d.add("day", halfDay());
            d.add("night", halfDay());
            days.add(d);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        root.add("forecast15", days);

        JsonArray hours = new JsonArray();
        Calendar hour = Calendar.getInstance();
        for (int i = 0; i < 24; i++) {
            JsonObject h = new JsonObject();
            h.addProperty("time", new SimpleDateFormat("HH:00", Locale.US).format(hour.getTime()));
            h.addProperty("temp", "0");
            h.addProperty("wthr", MARK);
            h.addProperty("type", 0);
            h.addProperty("type_desc", MARK);
            hours.add(h);
            hour.add(Calendar.HOUR_OF_DAY, 1);
        }
        root.add("hourfc", hours);
        root.add("indexes", new JsonArray());

        JsonObject evn = new JsonObject();
        evn.addProperty("aqi", "0");
        evn.addProperty("quality", MARK);
        evn.addProperty("suggest", title("空气", "本机无空气数据"));
        root.add("evn", evn);
        return root;
    }

    private static JsonObject halfDay() {
        JsonObject o = new JsonObject();
        o.addProperty("wthr", MARK);
        o.addProperty("type", 0);
        o.addProperty("wd", MARK);
        o.addProperty("wp", MARK);
        return o;
    }
}
