/*
 * Replacement for the server's community (life feed), written for this project from the app's
 * callers (tools/life LifeTabFragment2, LifeTabFragment, LifeDetailsActivity,
 * LifeCommentDetailsActivity, ZanListActivity, ContentFormatter, tools/notebook LifeCommunityApi,
 * tools/read collect screens, module/mine PraiseListRequest). It keeps in memory the posts users
 * publish, their comments and replies, praises and collections, and lists them back: the feed
 * (newest first, 20 a page) as life items of card type 117 under a videos card, a post's detail,
 * counts and praisers, its comments (newest first; "hot" = most praised), a comment with its
 * replies, and a user's collections; a user's homepage (module/mine UserSocialRequest: profile,
 * counts, the comments they wrote, whom they follow and who follows them) and the feedback posts
 * (tools/notebook/CommunityApi: a feedback is a post of its own, out of the feed, that
 * settings/FeedBackListActivity lists and opens). The user is the uid parameter, else the one
 * whose token the request carries, else the user last signed in (see StubServer.Req.uid).
 * A post's share_link is its page on this server (/lizhi/post/page). The stand-in videos and radio
 * programmes (Placeholders) each get a post of their own, out of the feed, that holds their praises
 * and comments (itemPost); a video's praise is its collection (module/video VideoFeedPresenter).
 */
package cn.ralvitor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

final class Community {

    static final int FEED_PAGE = 20;
    static final int COMMENT_PAGE = 20;

    static final class Post {
        long id;
        String uid;
        String content;
        List<String> pictures = new ArrayList<>();
        String cover = "";
        int coverWidth;
        int coverHeight;
        String address = "";
        long time;
        final Map<String, Long> praises = new LinkedHashMap<>();
        int shares;
        boolean feedback;
        /** A stand-in item's post (itemPost): out of the feed. */
        boolean hidden;
    }

    static final class Comment {
        long id;
        long postId;
        long baseId;
        long replyTo;
        String uid;
        String content;
        List<String> pics = new ArrayList<>();
        String address = "";
        long time;
        final Map<String, Long> praises = new LinkedHashMap<>();
    }

    private static final Map<Long, Post> POSTS = new LinkedHashMap<>();
    private static final Map<Long, Comment> COMMENTS = new LinkedHashMap<>();
    /** uid -> "type:value" -> {type, value, title, time} */
    private static final Map<String, Map<String, JsonObject>> COLLECTS = new LinkedHashMap<>();
    private static final List<JsonObject> REPORTS = new ArrayList<>();
    /** follower uid -> (followed uid -> time) */
    private static final Map<String, Map<String, Long>> FOLLOWS = new LinkedHashMap<>();
    /** "video:1", "radio:1" -> the id of the post that holds that item's praises and comments. */
    private static final Map<String, Long> ITEM_POSTS = new LinkedHashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(1);
    /** The life channels (tools/life/bean/LifeTab): 1 the posts, 71 the pictures posted (gallery
     * below), 73 the horoscope (the app heads it with its own horoscope view), 101 the videos
     * (Placeholders' /wlkk/video/list; the app shows it once a video has been opened). */
    private static final Map<Integer, String> CHANNELS = new LinkedHashMap<>();
    /** The followed channels' ids, in the user's order; the others are offered to follow. */
    private static final List<Integer> FOLLOWED = new ArrayList<>();

    static {
        CHANNELS.put(1, "本机动态");
        CHANNELS.put(71, "美图");
        CHANNELS.put(73, "星座");
        CHANNELS.put(101, "小视频");
        FOLLOWED.addAll(CHANNELS.keySet());
    }

    private Community() {
    }

    static synchronized void reset() {
        POSTS.clear();
        COMMENTS.clear();
        COLLECTS.clear();
        REPORTS.clear();
        FOLLOWS.clear();
        ITEM_POSTS.clear();
        FOLLOWED.clear();
        FOLLOWED.addAll(CHANNELS.keySet());
    }

    /** The followed channels in their order, or the others. */
    private static synchronized JsonArray channels(boolean followed) {
        List<Integer> ids = new ArrayList<>(followed ? FOLLOWED : CHANNELS.keySet());
        if (!followed) {
            ids.removeAll(FOLLOWED);
        }
        JsonArray tabs = new JsonArray();
        for (int id : ids) {
            JsonObject tab = new JsonObject();
            tab.addProperty("id", id);
            tab.addProperty("name", CHANNELS.get(id));
            tab.addProperty("url", "");
            tabs.add(tab);
        }
        return tabs;
    }

    /** /lizhi/channels/follow/{id}/add or /cancel. */
    private static synchronized JsonObject followChannel(StubServer.Req req) {
        Integer id = Integer.valueOf(req.group(1));
        if (!CHANNELS.containsKey(id)) {
            return StubServer.status(4004, "no such channel");
        }
        FOLLOWED.remove(id);
        if ("add".equals(req.group(2))) {
            FOLLOWED.add(id);
        }
        return StubServer.ok();
    }

    /** The followed channels in the order of "tabs" (comma-separated ids). */
    private static synchronized JsonObject sortChannels(StubServer.Req req) {
        List<Integer> order = new ArrayList<>();
        for (String id : req.get("tabs").split(",")) {
            try {
                Integer channel = Integer.valueOf(id.trim());
                if (CHANNELS.containsKey(channel) && !order.contains(channel)) {
                    order.add(channel);
                }
            } catch (NumberFormatException e) {
                // not a channel id
            }
        }
        FOLLOWED.clear();
        FOLLOWED.addAll(order);
        return StubServer.ok();
    }

    static void register() {
        StubServer.route("/lizhi/tabs", req -> {
            JsonObject data = feed(req.uid(), 1);
            data.add("tab", channels(true));
            return StubServer.ok(data);
        });
        StubServer.route("/lizhi/channels", req -> {
            JsonObject data = new JsonObject();
            data.add("follow_tabs", channels(true));
            data.add("un_follow_tabs", channels(false));
            return StubServer.ok(data);
        });
        StubServer.route("/lizhi/channels/follow/(\\d+)/(add|cancel)", Community::followChannel);
        StubServer.route("/lizhi/channels/sort", Community::sortChannels);
        StubServer.route("/lizhi/timeline", req -> StubServer.ok(feed(req.uid(), Math.max(1, req.getInt("page", 1)))));
        StubServer.route("/lizhi/thread/photo", Community::publish);
        StubServer.route("/detail/post/detail", req -> postReply(req, req.any("post_id", "id"), true, true));
        StubServer.route("/detail/post/info", req -> postReply(req, req.any("id", "post_id"), true, false));
        StubServer.route("/detail/post/extra", req -> postReply(req, req.any("post_id", "id"), false, true));
        StubServer.route("/lizhi/post/page", req -> {
            Post p = post(req.get("id"));
            return p == null ? StubServer.html("帖子已删除", "")
                    : StubServer.html(Account.nick(p.uid), p.content.replace("&", "&amp;").replace("<", "&lt;"));
        });
        StubServer.route("/detail/post/related", req -> StubServer.ok(new JsonArray()));
        StubServer.route("/lizhi/post/praise", req -> praise(req, true));
        StubServer.route("/lizhi/comment/praise", req -> praise(req, false));
        StubServer.route("/lizhi/post/delete", Community::deletePost);
        StubServer.route("/lizhi/comment/add", Community::addComment);
        StubServer.route("/lizhi/comment/delete", Community::deleteComment);
        StubServer.route("/lizhi/comment/list", Community::commentList);
        StubServer.route("/lizhi/comment/detail", Community::commentDetail);
        StubServer.route("/lizhi/report", req -> {
            synchronized (Community.class) {
                JsonObject r = new JsonObject();
                r.addProperty("uid", req.uid());
                r.addProperty("post_id", req.get("post_id"));
                r.addProperty("comment_id", req.get("comment_id"));
                r.addProperty("reason", req.get("reason"));
                REPORTS.add(r);
            }
            return StubServer.ok();
        });
        StubServer.route("/lizhi/praise/users", Community::zanUsers);
        StubServer.route("/lizhi/praise/list", Community::praiseList);

        StubServer.route("/feedback/submit", req -> {
            JsonObject reply = publish(req);
            Post p = reply.has("data") ? post(reply.getAsJsonObject("data").get("post_id").getAsString()) : null;
            if (p != null) {
                synchronized (Community.class) {
                    p.feedback = true;
                }
            }
            return reply;
        });
        StubServer.route("/feedback/list", Community::feedbackList);
        StubServer.route("/feedback/tags", req -> StubServer.ok(Placeholders.object("list", new JsonArray())));
        StubServer.route("/userinfo/queryV3", Community::homepage);
        StubServer.route("/comments/myListV2", Community::myComments);
        StubServer.route("/attention/(userV2|unUserV2)", Community::follow);
        StubServer.route("/attention/(listV2|fansV2)", Community::followList);

        StubServer.route("/lizhi/collect/add", req -> collect(req.uid(), req.get("type"), req.get("value"), true));
        StubServer.route("/lizhi/collect/cancel", req -> collect(req.uid(), req.get("type"), req.get("value"), false));
        StubServer.route("/lizhi/favorite/add", req -> collect(req.uid(), "post", req.get("post_id"), true));
        StubServer.route("/lizhi/collect/fetch", req -> {
            synchronized (Community.class) {
                JsonArray list = new JsonArray();
                for (JsonObject c : collects(req.uid()).values()) {
                    list.add(c.deepCopy());
                }
                return StubServer.ok(list);
            }
        });
        StubServer.route("/lizhi/collect/items", req -> {
            synchronized (Community.class) {
                Map<String, JsonObject> mine = collects(req.uid());
                for (String id : req.get("ids").split(",")) {
                    mine.values().removeIf(c -> c.get("value").getAsString().equals(id.trim()));
                }
                return StubServer.ok();
            }
        });
        StubServer.route("/lizhi/collect/list", req -> StubServer.ok(collectList(req.uid(), req)));
        StubServer.route("/lizhi/users/([^/]*)/collects/(refresh|more)", req -> {
            String uid = req.group(1).isEmpty() ? req.uid() : req.group(1);
            return StubServer.ok(collectList(uid, req));
        });
    }

    // ---------------------------------------------------------------- posts

    /**
     * The picture circle (LifeCircleRequest, bean/net/LifeCycleDetailBean): the published posts that
     * have pictures, newest first, 20 a page, as data {post: {data: [{id, comments, like, is_like,
     * ads: {banner (the first picture), title (the text), startTime}}], page, has_next}}.
     */
    static synchronized JsonObject gallery(StubServer.Req req) {
        String uid = req.uid();
        List<Post> withPictures = new ArrayList<>();
        for (Post p : POSTS.values()) {
            if (!p.feedback && !p.pictures.isEmpty()) {
                withPictures.add(p);
            }
        }
        withPictures.sort((a, b) -> Long.compare(b.id, a.id));
        int page = Math.max(1, req.getInt("page", 1));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * FEED_PAGE; i < withPictures.size() && i < page * FEED_PAGE; i++) {
            Post p = withPictures.get(i);
            JsonObject ads = new JsonObject();
            ads.addProperty("banner", p.pictures.get(0));
            ads.addProperty("title", p.content);
            ads.addProperty("startTime", p.time);
            ads.addProperty("extJson", "{}");
            JsonObject o = new JsonObject();
            o.addProperty("id", p.id);
            o.addProperty("comments", commentCount(p.id));
            o.addProperty("like", p.praises.size());
            o.addProperty("is_like", p.praises.containsKey(uid) ? 1 : 0);
            o.add("ads", ads);
            data.add(o);
        }
        JsonObject post = new JsonObject();
        post.add("data", data);
        post.addProperty("page", page);
        post.addProperty("has_next", withPictures.size() > page * FEED_PAGE ? 1 : 0);
        JsonObject reply = new JsonObject();
        reply.add("post", post);
        return StubServer.ok(reply);
    }

    /** For tests' and other stand-ins' use: a post as the publish call would make it. */
    static synchronized long addPost(String uid, String content, List<String> pictures) {
        Post p = new Post();
        p.id = NEXT_ID.getAndIncrement();
        p.uid = uid;
        p.content = content;
        p.pictures.addAll(pictures);
        p.cover = pictures.isEmpty() ? "" : pictures.get(0);
        p.time = System.currentTimeMillis();
        POSTS.put(p.id, p);
        return p.id;
    }

    /**
     * The post of a stand-in's item ("video:1"), made with content on first use and kept out of the
     * feed: {id, praise, has_praise (by uid), comment}.
     */
    static synchronized JsonObject itemPost(String item, String content, String uid) {
        Post p = POSTS.get(ITEM_POSTS.getOrDefault(item, 0L));
        if (p == null) {
            p = POSTS.get(addPost("", content, new ArrayList<>()));
            p.hidden = true;
            ITEM_POSTS.put(item, p.id);
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("praise", p.praises.size());
        o.addProperty("has_praise", p.praises.containsKey(uid) ? 1 : 0);
        o.addProperty("comment", commentCount(p.id));
        return o;
    }

    /** The address a post is shared under: its page on this server. */
    private static String shareLink(Post p) {
        return StubServer.url() + "/lizhi/post/page?id=" + p.id;
    }

    private static JsonObject publish(StubServer.Req req) {
        String uid = req.uid();
        if (uid.isEmpty()) {
            return StubServer.status(1004, "请先登录");
        }
        String content = req.get("content");
        List<String> pictures = new ArrayList<>();
        JsonElement att = parse(req.get("attachment_address"));
        if (att != null && att.isJsonObject() && att.getAsJsonObject().has("img")) {
            att = att.getAsJsonObject().get("img");
        }
        if (att != null && att.isJsonArray()) {
            for (JsonElement e : att.getAsJsonArray()) {
                pictures.add(e.getAsString());
            }
        }
        if (content.trim().isEmpty() && pictures.isEmpty()) {
            return StubServer.status(1002, "内容不能为空");
        }
        long id = addPost(uid, content, pictures);
        synchronized (Community.class) {
            Post p = POSTS.get(id);
            if (req.get("cover").length() > 0) {
                p.cover = req.get("cover");
            }
            p.coverWidth = req.getInt("cover_width", 0);
            p.coverHeight = req.getInt("cover_height", 0);
            p.address = req.get("display_address");
        }
        StubServer.log("post " + id + " published by uid " + uid);
        JsonObject data = new JsonObject();
        data.addProperty("post_id", id);
        data.addProperty("credits", 0);
        return StubServer.ok(data);
    }

    private static synchronized Post post(String id) {
        try {
            return POSTS.get(Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** data {list: [life items], hasMore, incrby} of one page of the feed. */
    private static synchronized JsonObject feed(String uid, int page) {
        List<Post> posts = new ArrayList<>(POSTS.values());
        posts.sort((a, b) -> Long.compare(b.id, a.id));
        JsonArray list = new JsonArray();
        if (page == 1) {
            // The videos card (card type 121, LifeRecVideoCard), which loads the videos itself.
            JsonObject videos = new JsonObject();
            videos.addProperty("id", 0);
            videos.addProperty("card_type", 121);
            videos.addProperty("item_type", 121);
            videos.addProperty("title", "小视频");
            list.add(videos);
        }
        int from = (page - 1) * FEED_PAGE;
        posts.removeIf(p -> p.feedback || p.hidden);
        for (int i = from; i < posts.size() && i < from + FEED_PAGE; i++) {
            list.add(lifeItem(posts.get(i), uid));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("hasMore", posts.size() > from + FEED_PAGE ? 1 : 0);
        data.addProperty("incrby", page == 1 ? list.size() - 1 : 0);
        return data;
    }

    /** A post as a life item (tools/life/bean/LifeItemBean), card type 117. */
    private static JsonObject lifeItem(Post p, String uid) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("item_id", p.id);
        o.addProperty("post_id", p.id);
        o.addProperty("card_type", 117);
        o.addProperty("item_type", 117);
        o.addProperty("type", 102);
        o.addProperty("action_type", "post");
        o.addProperty("title", p.content);
        o.addProperty("desc", p.content);
        o.addProperty("source", Account.nick(p.uid));
        JsonArray pics = new JsonArray();
        JsonArray images = new JsonArray();
        for (String url : p.pictures) {
            JsonObject pic = new JsonObject();
            pic.addProperty("type", 1);
            pic.addProperty("url", url);
            pics.add(pic);
            images.add(url);
        }
        o.add("pictures", pics);
        o.add("images", images);
        o.addProperty("zan_count", p.praises.size());
        o.addProperty("zan_state", p.praises.containsKey(uid) ? 1 : 0);
        o.addProperty("comment_count", commentCount(p.id));
        o.addProperty("collect_count", collectCount("post", String.valueOf(p.id)));
        o.addProperty("is_collected", collects(uid).containsKey("post:" + p.id) ? 1 : 0);
        o.addProperty("share_count", p.shares);
        o.addProperty("share_link", shareLink(p));
        o.addProperty("time", p.time);
        return o;
    }

    private static JsonObject postReply(StubServer.Req req, String id, boolean body, boolean counts) {
        Post p = post(id);
        if (p == null) {
            return StubServer.status(4010, "帖子已删除");
        }
        String uid = req.uid();
        synchronized (Community.class) {
            JsonObject data = new JsonObject();
            if (body) {
                data.addProperty("id", p.id);
                data.addProperty("type", "post");
                data.addProperty("title", "");
                data.addProperty("content", p.content);
                JsonArray pics = new JsonArray();
                for (String url : p.pictures) {
                    pics.add(url);
                }
                data.add("pictures", pics);
                data.addProperty("cover_image", p.cover);
                data.addProperty("publish_time", p.time);
                data.addProperty("time_text", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(p.time)));
                data.addProperty("show_time", 1);
                data.addProperty("city", p.address);
                data.addProperty("share_link", shareLink(p));
                data.add("user", user(p.uid));
                data.addProperty("is_owner", p.uid.equals(uid) ? 1 : 0);
            }
            if (counts) {
                data.addProperty("praise_num", p.praises.size());
                data.addProperty("comment_num", commentCount(p.id));
                data.addProperty("share_num", p.shares);
                data.addProperty("has_praised", p.praises.containsKey(uid) ? 1 : 0);
                data.addProperty("is_collected", collects(uid).containsKey("post:" + p.id) ? 1 : 0);
                JsonArray users = new JsonArray();
                for (String u : p.praises.keySet()) {
                    users.add(user(u));
                }
                data.add("praise_users", users);
            }
            return StubServer.ok(data);
        }
    }

    /** {user_key, nick, avatar} of a uid. */
    private static JsonObject user(String uid) {
        JsonObject u = new JsonObject();
        u.addProperty("user_key", uid);
        u.addProperty("nick", uid.isEmpty() ? "游客" : Account.nick(uid));
        u.addProperty("avatar", Account.logo(uid));
        return u;
    }

    private static synchronized JsonObject deletePost(StubServer.Req req) {
        Post p = post(req.get("post_id"));
        if (p == null) {
            return StubServer.status(4010, "帖子已删除");
        }
        if (!p.uid.equals(req.uid())) {
            return StubServer.status(1003, "只能删除自己的帖子");
        }
        POSTS.remove(p.id);
        COMMENTS.values().removeIf(c -> c.postId == p.id);
        return StubServer.ok();
    }

    private static synchronized JsonObject praise(StubServer.Req req, boolean isPost) {
        Map<String, Long> praises;
        if (isPost) {
            Post p = post(req.get("post_id"));
            if (p == null) {
                return StubServer.status(4010, "帖子已删除");
            }
            praises = p.praises;
        } else {
            Comment c = comment(req.get("comment_id"));
            if (c == null) {
                return StubServer.status(1002, "评论不存在");
            }
            praises = c.praises;
        }
        if ("cancel".equals(req.get("action"))) {
            praises.remove(req.uid());
        } else {
            praises.putIfAbsent(req.uid(), System.currentTimeMillis());
        }
        JsonObject data = new JsonObject();
        data.addProperty("praise_num", praises.size());
        return StubServer.ok(data);
    }

    // ---------------------------------------------------------------- comments

    private static synchronized Comment comment(String id) {
        try {
            return COMMENTS.get(Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int commentCount(long postId) {
        int n = 0;
        for (Comment c : COMMENTS.values()) {
            if (c.postId == postId) {
                n++;
            }
        }
        return n;
    }

    static synchronized JsonObject addComment(StubServer.Req req) {
        Post p = post(req.get("post_id"));
        if (p == null) {
            return StubServer.status(4010, "帖子已删除");
        }
        if (req.get("content").trim().isEmpty()) {
            return StubServer.status(1002, "内容不能为空");
        }
        Comment c = new Comment();
        c.id = NEXT_ID.getAndIncrement();
        c.postId = p.id;
        c.uid = req.uid();
        c.content = req.get("content");
        c.address = req.get("address_show");
        c.time = System.currentTimeMillis();
        Comment replied = comment(req.any("reply_comment_id", "comment_id"));
        if (replied != null) {
            c.replyTo = replied.id;
            c.baseId = replied.baseId != 0 ? replied.baseId : replied.id;
        }
        Comment base = comment(req.get("base_comment_id"));
        if (base != null) {
            c.baseId = base.baseId != 0 ? base.baseId : base.id;
        }
        JsonElement img = parse(req.get("image"));
        if (img != null && img.isJsonArray()) {
            for (JsonElement e : img.getAsJsonArray()) {
                c.pics.add(e.getAsString());
            }
        }
        COMMENTS.put(c.id, c);
        JsonObject data = new JsonObject();
        data.addProperty("id", c.id);
        data.addProperty("credits", 0);
        return StubServer.ok(data);
    }

    private static synchronized JsonObject deleteComment(StubServer.Req req) {
        Comment c = comment(req.get("comment_id"));
        if (c == null) {
            return StubServer.status(1002, "评论不存在");
        }
        if (!c.uid.equals(req.uid())) {
            return StubServer.status(1003, "只能删除自己的评论");
        }
        COMMENTS.remove(c.id);
        COMMENTS.values().removeIf(r -> r.baseId == c.id);
        return StubServer.ok();
    }

    /** bean/net/CommentBean: the comment, with its replies in sub_list when withReplies. */
    private static JsonObject commentJson(Comment c, String uid, List<Comment> replies) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("post_id", c.postId);
        o.addProperty("content", c.content);
        o.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(c.time)));
        o.addProperty("user_key", c.uid);
        o.addProperty("user_nick", c.uid.isEmpty() ? "游客" : Account.nick(c.uid));
        o.addProperty("user_icon", Account.logo(c.uid));
        o.addProperty("display_address", c.address);
        o.addProperty("is_my_comment", c.uid.equals(uid) ? 1 : 0);
        o.addProperty("praise_num", c.praises.size());
        o.addProperty("has_praised", c.praises.containsKey(uid) ? 1 : 0);
        o.addProperty("reply2comments_id", c.replyTo);
        Comment to = COMMENTS.get(c.replyTo);
        o.addProperty("reply_to_nick", to == null ? "" : to.uid.isEmpty() ? "游客" : Account.nick(to.uid));
        JsonArray pics = new JsonArray();
        for (String url : c.pics) {
            pics.add(url);
        }
        o.add("pics", pics);
        if (replies != null) {
            JsonArray sub = new JsonArray();
            for (Comment r : replies) {
                sub.add(commentJson(r, uid, null));
            }
            o.add("sub_list", sub);
            o.addProperty("sub_list_count", replies(c.id).size());
        }
        return o;
    }

    private static List<Comment> replies(long baseId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : COMMENTS.values()) {
            if (c.baseId == baseId) {
                list.add(c);
            }
        }
        return list;
    }

    /** {status, page, total (pages), data: [comments with their first replies]}. */
    static synchronized JsonObject commentList(StubServer.Req req) {
        Post p = post(req.get("post_id"));
        if (p == null) {
            return StubServer.status(4010, "帖子已删除");
        }
        String uid = req.uid();
        List<Comment> roots = new ArrayList<>();
        for (Comment c : COMMENTS.values()) {
            if (c.postId == p.id && c.baseId == 0) {
                roots.add(c);
            }
        }
        boolean hot = req.getInt("order_type", 1) == 4;
        if (hot) {
            roots.removeIf(c -> c.praises.isEmpty());
            roots.sort((a, b) -> b.praises.size() != a.praises.size()
                    ? Integer.compare(b.praises.size(), a.praises.size()) : Long.compare(b.id, a.id));
        } else {
            roots.sort((a, b) -> Long.compare(b.id, a.id));
        }
        int page = Math.max(1, req.getInt("page", 1));
        int pages = Math.max(1, (roots.size() + COMMENT_PAGE - 1) / COMMENT_PAGE);
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * COMMENT_PAGE; i < roots.size() && i < page * COMMENT_PAGE; i++) {
            List<Comment> replies = replies(roots.get(i).id);
            data.add(commentJson(roots.get(i), uid, replies.subList(0, Math.min(3, replies.size()))));
        }
        JsonObject reply = StubServer.ok(data);
        reply.addProperty("page", page);
        reply.addProperty("total", pages);
        return reply;
    }

    /** {status, page, total (pages of replies), data: [the comment with one page of its replies]}. */
    private static synchronized JsonObject commentDetail(StubServer.Req req) {
        Comment base = comment(req.get("base_comment_id"));
        if (base == null) {
            return StubServer.status(1002, "评论不存在");
        }
        List<Comment> replies = replies(base.id);
        int page = Math.max(1, req.getInt("page", 1));
        int from = Math.min(replies.size(), (page - 1) * COMMENT_PAGE);
        JsonArray data = new JsonArray();
        data.add(commentJson(base, req.uid(), replies.subList(from, Math.min(replies.size(), from + COMMENT_PAGE))));
        JsonObject reply = StubServer.ok(data);
        reply.addProperty("page", page);
        reply.addProperty("total", Math.max(1, (replies.size() + COMMENT_PAGE - 1) / COMMENT_PAGE));
        return reply;
    }

    /** Users who praised a post, newest first, before the timestamp (0 = from the newest). */
    private static List<Map.Entry<String, Long>> praisers(StubServer.Req req) {
        Post p = post(req.get("post_id"));
        List<Map.Entry<String, Long>> list = new ArrayList<>();
        if (p != null) {
            long before = req.getLong("timestamp", 0);
            for (Map.Entry<String, Long> e : p.praises.entrySet()) {
                if (before <= 0 || e.getValue() < before) {
                    list.add(e);
                }
            }
            list.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        }
        return list;
    }

    /** ZanListActivity: data {array: [{userKey, nick, avatar, timestamp, isSelf}], has_next}. */
    private static synchronized JsonObject zanUsers(StubServer.Req req) {
        List<Map.Entry<String, Long>> list = praisers(req);
        JsonArray array = new JsonArray();
        for (int i = 0; i < list.size() && i < FEED_PAGE; i++) {
            JsonObject u = new JsonObject();
            u.addProperty("userKey", list.get(i).getKey());
            u.addProperty("nick", Account.nick(list.get(i).getKey()));
            u.addProperty("avatar", Account.logo(list.get(i).getKey()));
            u.addProperty("timestamp", list.get(i).getValue());
            u.addProperty("isSelf", list.get(i).getKey().equals(req.uid()) ? 1 : 0);
            array.add(u);
        }
        JsonObject data = new JsonObject();
        data.add("array", array);
        data.addProperty("has_next", list.size() > FEED_PAGE ? 1 : 0);
        return StubServer.ok(data);
    }

    /** PraiseListBean: data {list: [{user_key, nick, avatar, praise_time}], has_more, start_time}. */
    private static synchronized JsonObject praiseList(StubServer.Req req) {
        List<Map.Entry<String, Long>> list = praisers(req);
        JsonArray array = new JsonArray();
        long last = 0;
        for (int i = 0; i < list.size() && i < FEED_PAGE; i++) {
            JsonObject u = new JsonObject();
            u.addProperty("user_key", list.get(i).getKey());
            u.addProperty("nick", Account.nick(list.get(i).getKey()));
            u.addProperty("avatar", Account.logo(list.get(i).getKey()));
            u.addProperty("praise_time", String.valueOf(list.get(i).getValue()));
            array.add(u);
            last = list.get(i).getValue();
        }
        JsonObject data = new JsonObject();
        data.add("list", array);
        data.addProperty("has_more", list.size() > FEED_PAGE);
        data.addProperty("start_time", last);
        return StubServer.ok(data);
    }

    // ---------------------------------------------------------------- feedback, homepage, follows

    /** CommunityApi: {status, page, total (pages), data: [{id, type, content, user, create_time, stats, is_my_post}]}. */
    private static synchronized JsonObject feedbackList(StubServer.Req req) {
        String uid = req.uid();
        List<Post> mine = new ArrayList<>();
        for (Post p : POSTS.values()) {
            if (p.feedback && p.uid.equals(uid)) {
                mine.add(p);
            }
        }
        mine.sort((a, b) -> Long.compare(b.id, a.id));
        int page = Math.max(1, req.getInt("page", 1));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * FEED_PAGE; i < mine.size() && i < page * FEED_PAGE; i++) {
            Post p = mine.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("id", p.id);
            // the list keeps RTEXT and PHOTO items; a feedback is text with its pictures
            o.addProperty("type", "PHOTO");
            o.addProperty("content", p.content);
            JsonObject user = new JsonObject();
            user.addProperty("nick", Account.nick(p.uid));
            user.addProperty("avatar", Account.logo(p.uid));
            o.add("user", user);
            JsonObject att = new JsonObject();
            JsonArray img = new JsonArray();
            for (String url : p.pictures) {
                img.add(url);
            }
            att.add("img", img);
            o.addProperty("attachment_address", att.toString());
            o.addProperty("create_time", String.valueOf(p.time));
            JsonObject stats = new JsonObject();
            stats.addProperty("comments", commentCount(p.id));
            o.add("stats", stats);
            o.addProperty("is_my_post", 1);
            data.add(o);
        }
        JsonObject reply = StubServer.ok(data);
        reply.addProperty("page", page);
        reply.addProperty("total", Math.max(1, (mine.size() + FEED_PAGE - 1) / FEED_PAGE));
        return reply;
    }

    private static int attention(String from, String to) {
        boolean a = FOLLOWS.getOrDefault(from, new LinkedHashMap<>()).containsKey(to);
        boolean b = FOLLOWS.getOrDefault(to, new LinkedHashMap<>()).containsKey(from);
        return a && b ? 3 : a ? 1 : b ? 2 : 0;
    }

    private static JsonObject stat(String uid) {
        long praises = 0;
        for (Post p : POSTS.values()) {
            if (p.uid.equals(uid)) {
                praises += p.praises.size();
            }
        }
        long comments = 0;
        for (Comment c : COMMENTS.values()) {
            if (c.uid.equals(uid)) {
                comments++;
            }
        }
        long fans = 0;
        for (Map<String, Long> m : FOLLOWS.values()) {
            if (m.containsKey(uid)) {
                fans++;
            }
        }
        JsonObject stat = new JsonObject();
        stat.addProperty("win_praise_count", praises);
        stat.addProperty("comment_count", comments);
        stat.addProperty("fans_count", fans);
        stat.addProperty("attention_count", FOLLOWS.getOrDefault(uid, new LinkedHashMap<>()).size());
        return stat;
    }

    /** HomepageInfoBean: data {user_base_info: {user_key, nick_name, avatar}, self, attention_status, stat}. */
    private static synchronized JsonObject homepage(StubServer.Req req) {
        String me = req.uid();
        String uid = req.get("user_key").isEmpty() ? me : req.get("user_key");
        JsonObject base = new JsonObject();
        base.addProperty("user_key", uid);
        base.addProperty("nick_name", Account.nick(uid));
        base.addProperty("avatar", Account.logo(uid));
        JsonObject data = new JsonObject();
        data.add("user_base_info", base);
        data.addProperty("nick_name", Account.nick(uid));
        data.addProperty("self", uid.equals(me) ? 1 : 0);
        data.addProperty("attention_status", attention(me, uid));
        data.add("stat", stat(uid));
        return StubServer.ok(data);
    }

    /** HomeCommentsBean: data {list: [comments the user wrote, newest first], has_more, total_count, start_time}. */
    private static synchronized JsonObject myComments(StubServer.Req req) {
        String uid = req.get("user_key").isEmpty() ? req.uid() : req.get("user_key");
        long before = req.getLong("timestamp", 0);
        List<Comment> list = new ArrayList<>();
        for (Comment c : COMMENTS.values()) {
            if (c.uid.equals(uid) && (before <= 0 || c.time < before)) {
                list.add(c);
            }
        }
        list.sort((a, b) -> Long.compare(b.id, a.id));
        JsonArray out = new JsonArray();
        long last = 0;
        for (int i = 0; i < list.size() && i < FEED_PAGE; i++) {
            Comment c = list.get(i);
            Post p = POSTS.get(c.postId);
            JsonObject o = new JsonObject();
            o.addProperty("user_key", c.uid);
            o.addProperty("nick", Account.nick(c.uid));
            o.addProperty("avatar", Account.logo(c.uid));
            o.addProperty("comments_id", c.id);
            o.addProperty("create_time", c.time);
            o.addProperty("content", c.content);
            o.addProperty("post_id", c.postId);
            o.addProperty("post_summary", p == null ? "" : p.content);
            o.addProperty("cover_url", p == null ? "" : p.cover);
            o.addProperty("praise_count", c.praises.size());
            o.addProperty("self", c.uid.equals(req.uid()) ? 1 : 0);
            out.add(o);
            last = c.time;
        }
        JsonObject data = new JsonObject();
        data.add("list", out);
        data.addProperty("has_more", list.size() > FEED_PAGE);
        data.addProperty("total_count", list.size());
        data.addProperty("start_time", last);
        return StubServer.ok(data);
    }

    /** FollowStatusBean: data {attention_status_list: [{user_key, attention_status}]} of user_keys (comma list). */
    private static synchronized JsonObject follow(StubServer.Req req) {
        String me = req.uid();
        if (me.isEmpty()) {
            return StubServer.status(1004, "请先登录");
        }
        boolean add = "userV2".equals(req.group(1));
        JsonArray list = new JsonArray();
        for (String key : req.any("user_keys", "user_key").split(",")) {
            String uid = key.trim();
            if (uid.isEmpty() || uid.equals(me)) {
                continue;
            }
            Map<String, Long> mine = FOLLOWS.computeIfAbsent(me, k -> new LinkedHashMap<>());
            if (add) {
                mine.putIfAbsent(uid, System.currentTimeMillis());
            } else {
                mine.remove(uid);
            }
            JsonObject o = new JsonObject();
            o.addProperty("user_key", uid);
            o.addProperty("attention_status", attention(me, uid));
            list.add(o);
        }
        return StubServer.ok(Placeholders.object("attention_status_list", list));
    }

    /** AttentionResultBean: data {list: [{use_key, nick, avatar, attention_status, stat}], has_more, total_count, start_time}. */
    private static synchronized JsonObject followList(StubServer.Req req) {
        String me = req.uid();
        String uid = req.get("user_key").isEmpty() ? me : req.get("user_key");
        boolean fans = "fansV2".equals(req.group(1));
        List<Map.Entry<String, Long>> list = new ArrayList<>();
        if (fans) {
            for (Map.Entry<String, Map<String, Long>> e : FOLLOWS.entrySet()) {
                Long t = e.getValue().get(uid);
                if (t != null) {
                    list.add(new java.util.AbstractMap.SimpleEntry<>(e.getKey(), t));
                }
            }
        } else {
            list.addAll(FOLLOWS.getOrDefault(uid, new LinkedHashMap<>()).entrySet());
        }
        long before = req.getLong("timestamp", 0);
        list.removeIf(e -> before > 0 && e.getValue() >= before);
        list.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JsonArray out = new JsonArray();
        long last = 0;
        for (int i = 0; i < list.size() && i < FEED_PAGE; i++) {
            String other = list.get(i).getKey();
            JsonObject o = new JsonObject();
            o.addProperty("use_key", other);
            o.addProperty("nick", Account.nick(other));
            o.addProperty("avatar", Account.logo(other));
            o.addProperty("self", other.equals(me) ? 1 : 0);
            o.addProperty("attention_status", attention(me, other));
            o.add("stat", stat(other));
            out.add(o);
            last = list.get(i).getValue();
        }
        JsonObject data = new JsonObject();
        data.add("list", out);
        data.addProperty("has_more", list.size() > FEED_PAGE);
        data.addProperty("total_count", list.size());
        data.addProperty("start_time", last);
        return StubServer.ok(data);
    }

    // ---------------------------------------------------------------- collections

    private static Map<String, JsonObject> collects(String uid) {
        return COLLECTS.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    private static int collectCount(String type, String value) {
        int n = 0;
        for (Map<String, JsonObject> m : COLLECTS.values()) {
            if (m.containsKey(type + ":" + value)) {
                n++;
            }
        }
        return n;
    }

    private static synchronized JsonObject collect(String uid, String type, String value, boolean add) {
        if (value.isEmpty()) {
            return StubServer.status(1002, "缺少收藏对象");
        }
        String t = type.isEmpty() ? "post" : type;
        String key = t + ":" + value;
        if (add) {
            JsonObject c = new JsonObject();
            c.addProperty("type", t);
            c.addProperty("value", value);
            Post p = "post".equals(t) ? post(value) : null;
            c.addProperty("title", p == null ? "" : p.content);
            c.addProperty("time", System.currentTimeMillis());
            collects(uid).put(key, c);
        } else {
            collects(uid).remove(key);
        }
        return StubServer.ok();
    }

    /** data {list: [life items of the collected posts, newest first], hasMore}. */
    private static synchronized JsonObject collectList(String uid, StubServer.Req req) {
        List<JsonObject> mine = new ArrayList<>(collects(uid).values());
        java.util.Collections.reverse(mine);
        List<Post> posts = new ArrayList<>();
        for (JsonObject c : mine) {
            Post p = "post".equals(c.get("type").getAsString()) ? post(c.get("value").getAsString()) : null;
            if (p != null) {
                posts.add(p);
            }
        }
        int size = Math.max(1, req.getInt("size", FEED_PAGE));
        int page = Math.max(1, req.getInt("page", 1));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < posts.size() && i < page * size; i++) {
            JsonObject item = lifeItem(posts.get(i), uid);
            // The collection's id: the collections screen drops the row whose item id it names.
            item.addProperty("coll_id", posts.get(i).id);
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("hasMore", posts.size() > page * size ? 1 : 0);
        return data;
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
