/*
 * Replacement for the server's photo albums (KM_BASE_URL), written for this project from the
 * app's callers (tools/album/api/AlbumApi and the beans in bean/net/album, manager/ImageUploader).
 * Real work: it stores uploaded files (multipart "file") under a temp dir and serves them back,
 * keeps the photo addresses a user records (the "earlier uploads", grouped by day), makes the
 * album's record from what the app submits (title, story, producer, cover, template, music,
 * photos), lists, finds, updates and deletes albums. A submitted album is "being made" (state 0)
 * for one second, then made (state 1); no video is rendered here (a renderer is not rebuilt), so
 * video_url stays "". Templates are placeholders built from the request ("占位"); no music is
 * offered. The album calls carry no user, so the albums are this machine's.
 */
package cn.ralvitor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

final class Albums {

    static final long MAKING_MILLIS = 1000;

    private static final Map<Long, JsonObject> ALBUMS = new LinkedHashMap<>();
    /** url -> time recorded */
    private static final Map<String, Long> HISTORY = new LinkedHashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(1);
    private static final AtomicLong NEXT_MEDIA = new AtomicLong(1);

    private Albums() {
    }

    static synchronized void reset() {
        ALBUMS.clear();
        HISTORY.clear();
    }

    static void register() {
        StubServer.route("/km/photos/upload", Albums::upload);
        StubServer.route("/km/photos/history", Albums::history);
        StubServer.route("/km/albums/submit", Albums::submit);
        StubServer.route("/km/albums/update", Albums::update);
        StubServer.route("/km/albums/delete/([^/]+)", req -> {
            synchronized (Albums.class) {
                JsonObject removed = ALBUMS.remove(parseId(req.group(1)));
                return removed == null ? StubServer.status(1002, "圈圈不存在") : StubServer.ok(new com.google.gson.JsonPrimitive(true));
            }
        });
        StubServer.route("/km/albums", Albums::list);
        StubServer.route("/km/albums/search", Albums::search);
        StubServer.route("/km/albums/([^/]+)/access_record", req -> {
            JsonObject data = new JsonObject();
            data.add("list", new JsonArray());
            data.addProperty("start_time", 0);
            data.addProperty("has_more", false);
            return StubServer.ok(data);
        });
        StubServer.route("/km/albums/([^/]+)", Albums::detail);

        StubServer.route("/km/modules/types", req -> StubServer.ok(types("模板分类")));
        StubServer.route("/km/musics/types", req -> StubServer.ok(types("音乐分类")));
        StubServer.route("/km/modules/(hot|type/([^/]*))", req -> {
            JsonArray list = new JsonArray();
            String type = req.group(2) == null ? "hot" : req.group(2);
            for (int i = 1; i <= 3; i++) {
                JsonObject m = new JsonObject();
                m.addProperty("id", i);
                m.addProperty("name", Placeholders.title("模板 " + i, type));
                m.addProperty("cover", "");
                m.addProperty("desc", Placeholders.title("模板", "本机不做视频"));
                m.addProperty("category_id", req.group(2) == null ? 1 : (int) parseId(type));
                m.addProperty("category_name", Placeholders.title("模板分类", type));
                m.addProperty("music_id", 0);
                m.addProperty("music_name", "");
                m.addProperty("music_url", "");
                m.addProperty("pre_video_url", "");
                m.addProperty("tag", "");
                list.add(m);
            }
            return StubServer.ok(list);
        });
        // No music can be served here: the list is empty.
        StubServer.route("/km/musics/type/([^/]*)", req -> StubServer.ok(new JsonArray()));
    }

    private static JsonArray types(String what) {
        JsonArray list = new JsonArray();
        JsonObject t = new JsonObject();
        t.addProperty("id", 1);
        t.addProperty("name", Placeholders.title(what, ""));
        list.add(t);
        return list;
    }

    private static long parseId(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Multipart "file": kept and answered top-level {status, desc, url, media_id, width, height}
     * (ImageUploader reads these), also under data. JSON {urls: [...]}: the addresses are recorded
     * as the user's earlier uploads.
     */
    private static JsonObject upload(StubServer.Req req) throws Exception {
        byte[] file = req.files.get("file");
        if (file != null) {
            String url = StubServer.saveFile(req.fileNames.getOrDefault("file", "file"), file);
            int width = 0;
            int height = 0;
            try {
                BufferedImage img = javax.imageio.ImageIO.read(new ByteArrayInputStream(file));
                if (img != null) {
                    width = img.getWidth();
                    height = img.getHeight();
                }
            } catch (Exception notAnImage) {
                // voice, music or another file
            }
            JsonObject data = new JsonObject();
            data.addProperty("url", url);
            data.addProperty("media_id", String.valueOf(NEXT_MEDIA.getAndIncrement()));
            data.addProperty("width", String.valueOf(width));
            data.addProperty("height", String.valueOf(height));
            JsonObject reply = StubServer.ok(data);
            for (Map.Entry<String, JsonElement> e : data.entrySet()) {
                reply.add(e.getKey(), e.getValue());
            }
            return reply;
        }
        if (req.json != null && req.json.isJsonObject() && req.json.getAsJsonObject().has("urls")) {
            synchronized (Albums.class) {
                for (JsonElement e : req.json.getAsJsonObject().getAsJsonArray("urls")) {
                    HISTORY.remove(e.getAsString());
                    HISTORY.put(e.getAsString(), System.currentTimeMillis());
                }
            }
            return StubServer.ok();
        }
        return StubServer.status(1002, "没有文件");
    }

    /** UploadPhotoResponseBean: data {start_time, has_more, photo_groups: [{date, urls}]}. */
    private static synchronized JsonObject history(StubServer.Req req) {
        long before = req.getLong("start_time", 0);
        int size = Math.max(1, req.getInt("page_size", 20));
        List<Map.Entry<String, Long>> list = new ArrayList<>();
        for (Map.Entry<String, Long> e : HISTORY.entrySet()) {
            if (before <= 0 || e.getValue() < before) {
                list.add(e);
            }
        }
        list.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        long last = 0;
        for (int i = 0; i < list.size() && i < size; i++) {
            groups.computeIfAbsent(day.format(new Date(list.get(i).getValue())), k -> new JsonArray())
                    .add(list.get(i).getKey());
            last = list.get(i).getValue();
        }
        JsonArray photoGroups = new JsonArray();
        for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("date", g.getKey());
            o.add("urls", g.getValue());
            photoGroups.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("start_time", last);
        data.addProperty("has_more", list.size() > size);
        data.add("photo_groups", photoGroups);
        return StubServer.ok(data);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** AlbumDetailIdResponseBean: data = the album's id. A body with an id re-submits that album. */
    private static synchronized JsonObject submit(StubServer.Req req) {
        if (req.json == null || !req.json.isJsonObject()) {
            return StubServer.status(1002, "缺少圈圈内容");
        }
        JsonObject in = req.json.getAsJsonObject();
        JsonArray photos = new JsonArray();
        if (in.has("photos") && in.get("photos").isJsonArray()) {
            for (JsonElement e : in.getAsJsonArray("photos")) {
                JsonObject p = new JsonObject();
                p.addProperty("url", e.isJsonObject() ? str(e.getAsJsonObject(), "url") : e.getAsString());
                p.addProperty("text", e.isJsonObject() ? str(e.getAsJsonObject(), "text") : "");
                photos.add(p);
            }
        }
        if (photos.size() == 0) {
            return StubServer.status(1002, "没有照片");
        }
        long id = in.has("id") ? parseId(str(in, "id")) : -1;
        JsonObject album = ALBUMS.get(id);
        if (album == null) {
            id = NEXT_ID.getAndIncrement();
            album = new JsonObject();
            album.addProperty("id", id);
            ALBUMS.put(id, album);
        }
        album.add("photos", photos);
        album.addProperty("title", str(in, "title"));
        album.addProperty("story", str(in, "story"));
        album.addProperty("producer", str(in, "producer"));
        String cover = str(in, "cover");
        album.addProperty("cover", cover.isEmpty() ? photos.get(0).getAsJsonObject().get("url").getAsString() : cover);
        album.addProperty("tpl_id", (int) parseId(str(in, "tpl_id")));
        album.addProperty("tpl_name", Placeholders.title("模板 " + str(in, "tpl_id"), ""));
        album.addProperty("music_id", parseId(str(in, "music_id")));
        album.addProperty("music_name", "");
        album.addProperty("music_url", str(in, "music_url"));
        album.addProperty("video_url", "");
        album.addProperty("share_url", StubServer.url() + "/km/albums/" + id);
        album.addProperty("jump_url", "");
        album.addProperty("prod_result", "");
        album.addProperty("sub_tip_content", "");
        album.addProperty("avatar", "");
        album.addProperty("nick_name", str(in, "producer"));
        album.addProperty("wx_user_count", 0);
        album.addProperty("produce_time", System.currentTimeMillis());
        album.addProperty("state", 0);
        for (JsonElement p : photos) {
            String url = p.getAsJsonObject().get("url").getAsString();
            HISTORY.putIfAbsent(url, System.currentTimeMillis());
        }
        StubServer.log("album " + id + " submitted with " + photos.size() + " photos");
        return StubServer.ok(new com.google.gson.JsonPrimitive(id));
    }

    /** An album being made becomes made MAKING_MILLIS after it was submitted. */
    private static void advance(JsonObject album) {
        if (album.get("state").getAsInt() == 0
                && System.currentTimeMillis() - album.get("produce_time").getAsLong() >= MAKING_MILLIS) {
            album.addProperty("state", 1);
        }
    }

    /** AlbumDetailResponseBean: data {id, state, title, cover, story, producer, photos: [{url, text}], ...}. */
    private static synchronized JsonObject detail(StubServer.Req req) {
        JsonObject album = ALBUMS.get(parseId(req.group(1)));
        if (album == null) {
            JsonObject gone = new JsonObject();
            gone.addProperty("id", parseId(req.group(1)));
            gone.addProperty("state", -1);
            return StubServer.ok(gone);
        }
        advance(album);
        return StubServer.ok(album.deepCopy());
    }

    /** UpdateAlbumBean: data true; the non-empty title, story and cover replace the album's. */
    private static synchronized JsonObject update(StubServer.Req req) {
        JsonObject album = ALBUMS.get(parseId(req.get("id")));
        if (album == null) {
            return StubServer.status(1002, "圈圈不存在");
        }
        for (String key : new String[] {"title", "story", "cover"}) {
            if (req.get(key).length() > 0) {
                album.addProperty(key, req.get(key));
            }
        }
        return StubServer.ok(new com.google.gson.JsonPrimitive(true));
    }

    /** MineAlbumListBean: data {list: [{id, title, cover, state}], start_time, total_count}, newest first. */
    private static synchronized JsonObject list(StubServer.Req req) {
        long before = req.getLong("start_time", 0);
        int size = Math.max(1, req.getInt("page_size", 20));
        List<JsonObject> albums = new ArrayList<>(ALBUMS.values());
        albums.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
        JsonArray list = new JsonArray();
        long last = 0;
        for (JsonObject a : albums) {
            advance(a);
            if (list.size() < size && (before <= 0 || a.get("id").getAsLong() < before)) {
                JsonObject o = new JsonObject();
                o.add("id", a.get("id"));
                o.add("title", a.get("title"));
                o.add("cover", a.get("cover"));
                o.add("state", a.get("state"));
                list.add(o);
                last = a.get("id").getAsLong();
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("start_time", last);
        data.addProperty("total_count", albums.size());
        return StubServer.ok(data);
    }

    /** AlbumSearchResultBean: data [{id, lineType, subCategory, title, time}] whose title or story holds keyword. */
    private static synchronized JsonObject search(StubServer.Req req) {
        String keyword = req.get("keyword").trim();
        JsonArray list = new JsonArray();
        for (JsonObject a : ALBUMS.values()) {
            if (!keyword.isEmpty() && (str(a, "title").contains(keyword) || str(a, "story").contains(keyword))) {
                JsonObject o = new JsonObject();
                o.add("id", a.get("id"));
                o.addProperty("lineType", 0);
                o.addProperty("subCategory", 0);
                o.add("title", a.get("title"));
                o.add("time", a.get("produce_time"));
                list.add(o);
            }
        }
        return StubServer.ok(list);
    }
}
