/*
 * Replacement for the server's keeping of a user's small data, written for this project from the
 * app's callers: the home card configuration (module/calendar/model/CalendarCardModel), the
 * remote settings (settings/RemoteConfigManager), the interest tags (settings/tags/TagNetUnit)
 * and the wishing garden (tools/astro/wishing/WishApi). It keeps what the app sends, in memory,
 * and answers it back. The home cards offered are the app's own locally built cards and a tools
 * card (dt_dex) that lists the app's own tools; the interest topics offered are placeholders ("占位").
 */
package cn.ralvitor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

final class UserData {

    /** The home cards the app builds itself (CalendarCardBean types): type, name, can_hide. */
    private static final String[][] CARDS = {
            {"should", "今日宜忌", "0"},
            {"festival", "节日节气", "1"},
            {"date_reminder", "日程提醒", "1"},
            {"day5_weather_trend", "天气趋势", "1"},
            {"sun_moon", "日出日落", "1"},
            {"god_lot", "每日一签", "1"},
            {"dt_dex", "常用工具", "1"},
    };

    /** The app's own tools the dt_dex card lists (innerTypes its CalendarToolsCard opens): innerType, title. */
    private static final String[][] TOOLS = {
            {"ETStream", "周公解梦"},
            {"ETHuangDaXian", "黄大仙灵签"},
            {"ETHuangLi", "黄历"},
            {"ETZeRi", "择吉"},
            {"ETGetDays", "日期计算"},
            {"ETConstellation", "星座"},
            {"ETMeli", "生理期"},
    };
    static final int WISH_PAGE = 20;
    static final int GROWTH_PER_LEVEL = 10;

    private static final class Wish {
        long id;
        String uid;
        String content;
        long time;
        final Map<String, Long> praises = new LinkedHashMap<>();
        /** uid -> day (yyyyMMdd) of the last watering */
        final Map<String, Integer> waters = new LinkedHashMap<>();
        int waterCount;
    }

    private static List<JsonObject> cardConfig;
    /** uid -> key -> value */
    private static final Map<String, Map<String, String>> SETTINGS = new LinkedHashMap<>();
    private static final Map<String, JsonArray> TAGS = new LinkedHashMap<>();
    private static final Map<Long, Wish> WISHES = new LinkedHashMap<>();
    private static final AtomicLong NEXT_WISH = new AtomicLong(1);

    private UserData() {
    }

    static synchronized void reset() {
        cardConfig = null;
        SETTINGS.clear();
        TAGS.clear();
        WISHES.clear();
    }

    static void register() {
        StubServer.route("/zhwnl/cal_module/config", UserData::cardConfig);
        StubServer.route("/zhwnl/cal_module/datas", UserData::cardDatas);
        StubServer.route("/zhwnl/push/config", req -> {
            synchronized (UserData.class) {
                SETTINGS.computeIfAbsent(req.uid(), k -> new LinkedHashMap<>()).put(req.get("key"), req.get("configValue"));
            }
            return StubServer.ok();
        });
        StubServer.route("/zhwnl/config", req -> {
            synchronized (UserData.class) {
                JsonObject config = new JsonObject();
                for (Map.Entry<String, String> e : SETTINGS.getOrDefault(req.uid(), new LinkedHashMap<>()).entrySet()) {
                    JsonElement value = parse(e.getValue());
                    if (value != null && value.isJsonObject()) {
                        config.add(e.getKey(), value);
                    } else {
                        config.addProperty(e.getKey(), e.getValue());
                    }
                }
                JsonObject data = new JsonObject();
                data.add("config", config);
                return StubServer.ok(data);
            }
        });
        StubServer.route("/account/tags", UserData::tags);

        StubServer.route("/zhwnl/wish/post", UserData::postWish);
        StubServer.route("/zhwnl/wish/list", req -> wishPage(req, null));
        StubServer.route("/zhwnl/wish/user_list", req -> wishPage(req, req.any("userKey", "user_key")));
        StubServer.route("/zhwnl/wish/banner", req -> {
            synchronized (UserData.class) {
                String uid = req.uid();
                JsonArray list = new JsonArray();
                for (Wish w : newestFirst()) {
                    if (w.uid.equals(uid)) {
                        list.add(wishJson(w, uid));
                    }
                }
                JsonObject data = new JsonObject();
                data.addProperty("cheats_url", "");
                data.add("list", list);
                return StubServer.ok(data);
            }
        });
        StubServer.route("/zhwnl/wish/recommend", req -> {
            synchronized (UserData.class) {
                String uid = req.uid();
                int page = Math.max(1, req.getInt("page", 1));
                List<Wish> others = new ArrayList<>();
                for (Wish w : newestFirst()) {
                    if (!w.uid.equals(uid)) {
                        others.add(w);
                    }
                }
                JsonArray list = new JsonArray();
                for (int i = (page - 1) * WISH_PAGE; i < others.size() && i < page * WISH_PAGE; i++) {
                    list.add(wishJson(others.get(i), uid));
                }
                JsonObject reply = StubServer.ok(list);
                reply.addProperty("page", page);
                reply.addProperty("timestamp", System.currentTimeMillis());
                return reply;
            }
        });
        StubServer.route("/zhwnl/wish/confirm", req -> {
            synchronized (UserData.class) {
                Wish w = wish(req.get("id"));
                if (w == null) {
                    return StubServer.status(1002, "心愿不存在");
                }
                w.praises.putIfAbsent(req.uid(), System.currentTimeMillis());
                return StubServer.ok(wishJson(w, req.uid()));
            }
        });
        StubServer.route("/zhwnl/wish/water", req -> {
            synchronized (UserData.class) {
                Wish w = wish(req.get("id"));
                if (w == null) {
                    return StubServer.status(1002, "心愿不存在");
                }
                Integer last = w.waters.get(req.uid());
                if (last != null && last == today()) {
                    return StubServer.status(1002, "今天已经浇过水了");
                }
                w.waters.put(req.uid(), today());
                w.waterCount++;
                return StubServer.ok(wishJson(w, req.uid()));
            }
        });
        StubServer.route("/zhwnl/wish/delete", req -> {
            synchronized (UserData.class) {
                Wish w = wish(req.get("id"));
                if (w == null || !w.uid.equals(req.uid())) {
                    return StubServer.status(1002, "不能删除这个心愿");
                }
                WISHES.remove(w.id);
                JsonObject data = wishJson(w, req.uid());
                data.addProperty("success", true);
                return StubServer.ok(data);
            }
        });
        StubServer.route("/zhwnl/wish/detail", req -> {
            synchronized (UserData.class) {
                Wish w = wish(req.get("id"));
                if (w == null) {
                    return StubServer.status(1002, "心愿不存在");
                }
                JsonObject data = wishJson(w, req.uid());
                data.addProperty("praise_count", w.praises.size());
                return StubServer.ok(data);
            }
        });
        StubServer.route("/zhwnl/wish/praise_record", req -> {
            synchronized (UserData.class) {
                Wish w = wish(req.get("id"));
                if (w == null) {
                    return StubServer.status(1002, "心愿不存在");
                }
                long before = req.getLong("lastTime", 0);
                List<Map.Entry<String, Long>> list = new ArrayList<>();
                for (Map.Entry<String, Long> e : w.praises.entrySet()) {
                    if (before <= 0 || e.getValue() < before) {
                        list.add(e);
                    }
                }
                list.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
                JsonArray records = new JsonArray();
                long last = 0;
                for (int i = 0; i < list.size() && i < WISH_PAGE; i++) {
                    JsonObject r = new JsonObject();
                    r.addProperty("nick", Account.nick(list.get(i).getKey()));
                    r.addProperty("avatar", Account.logo(list.get(i).getKey()));
                    r.addProperty("userKey", list.get(i).getKey());
                    r.addProperty("own", list.get(i).getKey().equals(req.uid()) ? 1 : 0);
                    r.addProperty("praise_time", list.get(i).getValue());
                    records.add(r);
                    last = list.get(i).getValue();
                }
                JsonObject data = new JsonObject();
                data.add("records", records);
                data.addProperty("last_time", last);
                data.addProperty("last_read_time", 0);
                data.addProperty("page_size", WISH_PAGE);
                return StubServer.ok(data);
            }
        });
    }

    // ---------------------------------------------------------------- home cards

    private static List<JsonObject> cards() {
        if (cardConfig == null) {
            cardConfig = new ArrayList<>();
            for (int i = 0; i < CARDS.length; i++) {
                JsonObject c = new JsonObject();
                c.addProperty("id", String.valueOf(i + 1));
                c.addProperty("module_type", CARDS[i][0]);
                c.addProperty("module_name", CARDS[i][1]);
                c.addProperty("can_hide", Integer.parseInt(CARDS[i][2]));
                c.addProperty("hide_status", 0);
                cardConfig.add(c);
            }
        }
        return cardConfig;
    }

    /**
     * GET: data [CardConfigBean {id, module_name, module_type, can_hide, hide_status}] in order.
     * POST with a JSON array of them: the known cards take that order and hide state (a card that
     * can't be hidden stays shown); an empty array (the app's reset) brings back the default cards.
     */
    private static synchronized JsonObject cardConfig(StubServer.Req req) {
        if ("POST".equals(req.method) && req.json != null && req.json.isJsonArray() && req.json.getAsJsonArray().size() == 0) {
            cardConfig = null;
        }
        List<JsonObject> cards = cards();
        if ("POST".equals(req.method) && req.json != null && req.json.isJsonArray() && req.json.getAsJsonArray().size() > 0) {
            List<JsonObject> ordered = new ArrayList<>();
            for (JsonElement e : req.json.getAsJsonArray()) {
                if (!e.isJsonObject()) {
                    continue;
                }
                String id = e.getAsJsonObject().has("id") ? e.getAsJsonObject().get("id").getAsString() : "";
                for (JsonObject c : cards) {
                    if (c.get("id").getAsString().equals(id) && !ordered.contains(c)) {
                        int hide = e.getAsJsonObject().has("hide_status") ? e.getAsJsonObject().get("hide_status").getAsInt() : 0;
                        c.addProperty("hide_status", c.get("can_hide").getAsInt() == 1 && hide == 1 ? 1 : 0);
                        ordered.add(c);
                    }
                }
            }
            for (JsonObject c : cards) {
                if (!ordered.contains(c)) {
                    ordered.add(c);
                }
            }
            cardConfig = ordered;
            cards = ordered;
        }
        JsonArray data = new JsonArray();
        for (JsonObject c : cards) {
            data.add(c.deepCopy());
        }
        return StubServer.ok(data);
    }

    /**
     * data [{id, module_name, module_type, data}] of the shown cards, in the configured order; data
     * is "" (the app builds those cards itself) but for the tools card, which gets toolsData().
     */
    private static synchronized JsonObject cardDatas(StubServer.Req req) {
        JsonArray data = new JsonArray();
        for (JsonObject c : cards()) {
            if (c.get("hide_status").getAsInt() == 0) {
                JsonObject o = new JsonObject();
                o.addProperty("id", Integer.parseInt(c.get("id").getAsString()));
                o.add("module_name", c.get("module_name"));
                o.add("module_type", c.get("module_type"));
                o.addProperty("data", "dt_dex".equals(c.get("module_type").getAsString()) ? toolsData() : "");
                data.add(o);
            }
        }
        return StubServer.ok(data);
    }

    /** CalendarCardToolsBean as a JSON string: {items: [{id, title, innerType, returnType: "inner"}]}. */
    private static String toolsData() {
        JsonArray items = new JsonArray();
        for (int i = 0; i < TOOLS.length; i++) {
            JsonObject t = new JsonObject();
            t.addProperty("id", i + 1);
            t.addProperty("title", TOOLS[i][1]);
            t.addProperty("innerType", TOOLS[i][0]);
            t.addProperty("returnType", "inner");
            items.add(t);
        }
        JsonObject tools = new JsonObject();
        tools.add("items", items);
        return tools.toString();
    }

    // ---------------------------------------------------------------- tags

    /** GET: data {likes: [{id, name}], properties: [男, 女]}; POST with a JSON array of ids keeps them. */
    private static synchronized JsonObject tags(StubServer.Req req) {
        if ("POST".equals(req.method)) {
            if (req.json == null || !req.json.isJsonArray()) {
                return StubServer.status(1002, "缺少标签");
            }
            TAGS.put(req.uid(), req.json.getAsJsonArray());
            return StubServer.ok();
        }
        JsonArray likes = new JsonArray();
        for (int i = 1; i <= 6; i++) {
            JsonObject t = new JsonObject();
            t.addProperty("id", i);
            t.addProperty("name", Placeholders.title("主题 " + i, ""));
            likes.add(t);
        }
        JsonArray properties = new JsonArray();
        String[] sexes = {"男", "女"};
        for (int i = 0; i < sexes.length; i++) {
            JsonObject t = new JsonObject();
            t.addProperty("id", 101 + i);
            t.addProperty("name", sexes[i]);
            properties.add(t);
        }
        JsonObject data = new JsonObject();
        data.add("likes", likes);
        data.add("properties", properties);
        return StubServer.ok(data);
    }

    // ---------------------------------------------------------------- wishes

    private static int today() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    private static Wish wish(String id) {
        try {
            return WISHES.get(Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static List<Wish> newestFirst() {
        List<Wish> list = new ArrayList<>(WISHES.values());
        list.sort((a, b) -> Long.compare(b.id, a.id));
        return list;
    }

    /** WishItem: {id, content, share_url, level, growth, level_target, level_progress, praised, watered}. */
    private static JsonObject wishJson(Wish w, String uid) {
        int growth = w.praises.size() + w.waterCount;
        JsonObject o = new JsonObject();
        o.addProperty("id", w.id);
        o.addProperty("content", w.content);
        o.addProperty("share_url", StubServer.url() + "/zhwnl/wish/detail?id=" + w.id);
        o.addProperty("color", (int) (w.id % 6));
        o.addProperty("state", 0);
        o.addProperty("level", 1 + growth / GROWTH_PER_LEVEL);
        o.addProperty("growth", growth);
        o.addProperty("level_target", GROWTH_PER_LEVEL);
        o.addProperty("level_progress", growth % GROWTH_PER_LEVEL);
        o.addProperty("praised", w.praises.containsKey(uid) ? 1 : 0);
        Integer watered = w.waters.get(uid);
        o.addProperty("watered", watered != null && watered == today() ? 1 : 0);
        o.addProperty("user_key", w.uid);
        o.addProperty("nick", Account.nick(w.uid));
        o.addProperty("time", w.time);
        return o;
    }

    private static synchronized JsonObject postWish(StubServer.Req req) {
        String uid = req.uid();
        if (uid.isEmpty()) {
            return StubServer.status(1004, "请先登录");
        }
        String content = req.get("desc").trim();
        if (content.isEmpty()) {
            return StubServer.status(1202, "心愿不能为空");
        }
        Wish w = new Wish();
        w.id = NEXT_WISH.getAndIncrement();
        w.uid = uid;
        w.content = content;
        w.time = System.currentTimeMillis();
        WISHES.put(w.id, w);
        return StubServer.ok(wishJson(w, uid));
    }

    /** {status, page, total (pages), data: [wishes]} of everyone's, or of userKey's, wishes. */
    private static synchronized JsonObject wishPage(StubServer.Req req, String userKey) {
        String uid = req.uid();
        List<Wish> list = new ArrayList<>();
        for (Wish w : newestFirst()) {
            if (userKey == null || w.uid.equals(userKey)) {
                list.add(w);
            }
        }
        int page = Math.max(1, req.getInt("page", 1));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * WISH_PAGE; i < list.size() && i < page * WISH_PAGE; i++) {
            data.add(wishJson(list.get(i), uid));
        }
        JsonObject reply = StubServer.ok(data);
        reply.addProperty("page", page);
        reply.addProperty("total", Math.max(1, (list.size() + WISH_PAGE - 1) / WISH_PAGE));
        return reply;
    }

    private static JsonElement parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return new JsonParser().parse(text);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
