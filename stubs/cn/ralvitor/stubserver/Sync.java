/*
 * Replacement for the server's cloud sync (SYNC_URL), written for this project from its callers
 * (sync/SyncDataHelper builds the request, weather/SyncDataFetcher reads the reply). It keeps, per
 * user, the items and note groups a device sends and returns them to the next sync:
 * request (form): uid, acctk, data = JSON array of {id, uuid, type, act A/E/D, catid, actTime,
 * content}, category = JSON array of {catid, catname, catimage, uuid, act}, stop_tx (the last tx
 * the device has), start_tx (resume below this tx; "" at first).
 * reply data: {cats: {full: [{catid, catname, catimage, uuid?}]}, sync: {synced: [{id, tx, act,
 * type, catid, content, actTime, uuid?}], left, error: []}}. The items just sent come back first,
 * with their uuid (the device's local id) and the server id and tx they were given; then, newest
 * first, a page of the other items with stop_tx < tx < start_tx.
 * Recycle bin (/ugc/recycle_bin, module/ugc/service/RecycleBinRequest): an item deleted by a sync
 * (act D) is kept there with its last content; "recover" (JSON array of ids) puts it back among
 * the user's items with a new tx, so the next sync returns it; "clean" drops it for good.
 * page_num -> data {list: [{id, catid, act, tx, happen_time, timeZone, actTime, type, content}],
 * total_count, total_page, page}.
 * User stats (/account/stats, settings/UserInfoCenterActivity): data {ugcStats: {NOTE, EVENT,
 * FESTIVAL, TODO, ALERT, ...: how many of the user's items of that type are kept}, timeStats:
 * {hour 0-23: how many were last changed in that hour (actTime)}}.
 */
package cn.ralvitor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

final class Sync {

    static final int PAGE = 50;

    /** The items and groups of one user. */
    private static final class Box {
        final Map<String, JsonObject> items = new LinkedHashMap<>();
        final Map<String, JsonObject> cats = new LinkedHashMap<>();
        final Map<String, JsonObject> bin = new LinkedHashMap<>();
    }

    private static final Map<String, Box> BOXES = new LinkedHashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(1);
    private static long lastTx;

    private Sync() {
    }

    static synchronized void reset() {
        BOXES.clear();
    }

    static void register() {
        StubServer.route("/sync/(.*)", Sync::sync);
        StubServer.route("/ugc/recycle_bin", Sync::recycleBin);
        StubServer.route("/account/stats", Sync::stats);
        StubServer.route("/ugc/recycle_bin/(clean|recover)", Sync::recycle);
    }

    /** A tx above every earlier one (milliseconds when the clock allows). */
    private static long nextTx() {
        lastTx = Math.max(lastTx + 1, System.currentTimeMillis());
        return lastTx;
    }

    private static synchronized JsonObject sync(StubServer.Req req) {
        String uid = req.get("uid");
        if (uid.isEmpty()) {
            uid = req.group(1);
        }
        if (uid.isEmpty()) {
            return StubServer.status(1004, "未登录");
        }
        Box box = BOXES.computeIfAbsent(uid, k -> new Box());

        JsonArray catsSent = array(req.get("category"));
        Map<String, String> catUuids = new LinkedHashMap<>();
        for (JsonElement e : catsSent) {
            JsonObject c = e.getAsJsonObject();
            String catid = str(c, "catid");
            if ("D".equals(str(c, "act"))) {
                box.cats.remove(catid);
                continue;
            }
            if (catid.isEmpty()) {
                catid = "c" + NEXT_ID.getAndIncrement();
            }
            JsonObject kept = new JsonObject();
            kept.addProperty("catid", catid);
            kept.addProperty("catname", str(c, "catname"));
            kept.addProperty("catimage", str(c, "catimage"));
            box.cats.put(catid, kept);
            catUuids.put(catid, str(c, "uuid"));
        }

        JsonArray synced = new JsonArray();
        Set<String> echoed = new HashSet<>();
        for (JsonElement e : array(req.get("data"))) {
            JsonObject item = e.getAsJsonObject();
            String id = str(item, "id");
            if (id.isEmpty()) {
                id = String.valueOf(NEXT_ID.getAndIncrement());
            }
            JsonObject kept = new JsonObject();
            kept.addProperty("id", id);
            kept.addProperty("tx", String.valueOf(nextTx()));
            kept.addProperty("act", str(item, "act").isEmpty() ? "A" : str(item, "act"));
            kept.addProperty("type", str(item, "type"));
            kept.addProperty("catid", str(item, "catid"));
            kept.addProperty("content", str(item, "content"));
            kept.addProperty("actTime", str(item, "actTime"));
            JsonObject before = box.items.remove(id);
            if ("D".equals(str(kept, "act")) && before != null && !str(before, "content").isEmpty()) {
                JsonObject binned = before.deepCopy();
                binned.addProperty("act", "D");
                binned.addProperty("happen_time", kept.get("tx").getAsString());
                binned.addProperty("timeZone", "");
                box.bin.put(id, binned);
            }
            box.items.put(id, kept);
            JsonObject echo = kept.deepCopy();
            echo.addProperty("uuid", str(item, "uuid"));
            synced.add(echo);
            echoed.add(id);
        }

        long stopTx = req.getLong("stop_tx", 0);
        long startTx = req.getLong("start_tx", Long.MAX_VALUE);
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject item : box.items.values()) {
            long tx = Long.parseLong(item.get("tx").getAsString());
            if (tx > stopTx && tx < startTx && !echoed.contains(item.get("id").getAsString())) {
                page.add(item);
            }
        }
        page.sort((a, b) -> Long.compare(Long.parseLong(b.get("tx").getAsString()),
                Long.parseLong(a.get("tx").getAsString())));
        int left = Math.max(0, page.size() - PAGE);
        for (int i = 0; i < page.size() && i < PAGE; i++) {
            synced.add(page.get(i));
        }

        JsonArray full = new JsonArray();
        for (JsonObject c : box.cats.values()) {
            JsonObject out = c.deepCopy();
            String uuid = catUuids.get(c.get("catid").getAsString());
            if (uuid != null) {
                out.addProperty("uuid", uuid);
            }
            full.add(out);
        }
        JsonObject cats = new JsonObject();
        cats.add("full", full);
        JsonObject sync = new JsonObject();
        sync.add("synced", synced);
        sync.addProperty("left", left);
        sync.add("error", new JsonArray());
        JsonObject data = new JsonObject();
        data.add("cats", cats);
        data.add("sync", sync);
        StubServer.log("sync uid " + uid + ": kept " + echoed.size() + " sent, returned " + synced.size());
        return StubServer.ok(data);
    }

    static final int BIN_PAGE = 20;

    private static synchronized JsonObject recycleBin(StubServer.Req req) {
        Box box = BOXES.computeIfAbsent(req.uid(), k -> new Box());
        List<JsonObject> list = new ArrayList<>(box.bin.values());
        java.util.Collections.reverse(list);
        int page = Math.max(1, req.getInt("page_num", 1));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * BIN_PAGE; i < list.size() && i < page * BIN_PAGE; i++) {
            JsonObject o = list.get(i).deepCopy();
            o.addProperty("id", Long.parseLong(o.get("id").getAsString()));
            out.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("list", out);
        data.addProperty("total_count", list.size());
        data.addProperty("total_page", (list.size() + BIN_PAGE - 1) / BIN_PAGE);
        data.addProperty("page", page);
        return StubServer.ok(data);
    }

    private static synchronized JsonObject recycle(StubServer.Req req) {
        if (req.json == null || !req.json.isJsonArray()) {
            return StubServer.status(1002, "缺少记录");
        }
        Box box = BOXES.computeIfAbsent(req.uid(), k -> new Box());
        boolean recover = "recover".equals(req.group(1));
        for (JsonElement e : req.json.getAsJsonArray()) {
            JsonObject binned = box.bin.remove(e.getAsString());
            if (binned != null && recover) {
                JsonObject item = new JsonObject();
                item.addProperty("id", binned.get("id").getAsString());
                item.addProperty("tx", String.valueOf(nextTx()));
                item.addProperty("act", "A");
                item.addProperty("type", str(binned, "type"));
                item.addProperty("catid", str(binned, "catid"));
                item.addProperty("content", str(binned, "content"));
                item.addProperty("actTime", String.valueOf(System.currentTimeMillis()));
                box.items.remove(item.get("id").getAsString());
                box.items.put(item.get("id").getAsString(), item);
            }
        }
        return StubServer.ok();
    }

    private static synchronized JsonObject stats(StubServer.Req req) {
        Box box = BOXES.computeIfAbsent(req.uid(), k -> new Box());
        JsonObject ugc = new JsonObject();
        for (String type : new String[] {"NOTE", "EVENT", "FESTIVAL", "TODO", "ALERT", "REC", "ARTICLE"}) {
            ugc.addProperty(type, 0);
        }
        int[] hours = new int[24];
        java.util.Calendar c = java.util.Calendar.getInstance();
        for (JsonObject item : box.items.values()) {
            if ("D".equals(str(item, "act"))) {
                continue;
            }
            String type = str(item, "type");
            ugc.addProperty(type, (ugc.has(type) ? ugc.get(type).getAsInt() : 0) + 1);
            try {
                c.setTimeInMillis(Long.parseLong(str(item, "actTime")));
                hours[c.get(java.util.Calendar.HOUR_OF_DAY)]++;
            } catch (NumberFormatException noTime) {
                // not counted by hour
            }
        }
        JsonObject time = new JsonObject();
        for (int h = 0; h < 24; h++) {
            time.addProperty(String.valueOf(h), hours[h]);
        }
        JsonObject data = new JsonObject();
        data.add("ugcStats", ugc);
        data.add("timeStats", time);
        return StubServer.ok(data);
    }

    private static JsonArray array(String text) {
        if (text == null || text.trim().isEmpty()) {
            return new JsonArray();
        }
        JsonElement e = new JsonParser().parse(text);
        return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
