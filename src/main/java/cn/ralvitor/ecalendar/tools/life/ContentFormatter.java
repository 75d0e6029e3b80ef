package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.manager.NetworkManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The text of posts and comments, and what a user does with them on the server.
 * <p>
 * Text: "#topic#" marks are coloured and web addresses become links that open in the app
 * (UrlClickableSpan); the result is a list of pieces for LifeUrlTextView.setText.
 * <p>
 * Actions: praise, report, comment and delete go to the community server (ApiUrls.LIZHI_BASE_URL)
 * and return its JSON reply ("status" 1000 is success), or "" when the request fails. They block,
 * so callers run them off the main thread.
 */
public class ContentFormatter {
    private static final Pattern TOPIC = Pattern.compile("#[^#\\n]{1,40}#");
    private static final Pattern URL = Pattern.compile("https?://[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]+");
    private static final int TOPIC_COLOR = Color.rgb(0x59, 0x6b, 0xa0);
    private static final int URL_COLOR = Color.rgb(0x58, 0x7c, 0xc1);

    private static ContentFormatter instance;

    public static synchronized ContentFormatter getInstance() {
        if (instance == null) {
            instance = new ContentFormatter();
        }
        return instance;
    }

    /**
     * Splits a text into its topics and the text between them, in order. Without topics it
     * returns an empty list.
     *
     * @param topics the topics that count, or null for any "#...#"
     * @param prefix put before each topic
     * @param suffix put after each topic
     * @param keepMarks keep the '#' marks of the topics
     */
    public static ArrayList<CharSequence> extractTopics(Context context, String text, List<String> topics,
                                                        String prefix, String suffix, boolean keepMarks) {
        ArrayList<CharSequence> list = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return list;
        }
        Matcher m = TOPIC.matcher(text);
        int last = 0;
        boolean found = false;
        while (m.find()) {
            String topic = m.group();
            String name = topic.substring(1, topic.length() - 1);
            if (topics != null && !topics.contains(name)) {
                continue;
            }
            found = true;
            if (m.start() > last) {
                list.add(text.substring(last, m.start()));
            }
            list.add(prefix + (keepMarks ? topic : name) + suffix);
            last = m.end();
        }
        if (!found) {
            return list;
        }
        if (last < text.length()) {
            list.add(text.substring(last));
        }
        return list;
    }

    /** A post's text with its topics coloured and its addresses as links. */
    public static ArrayList<CharSequence> formatContent(String content, List<String> topics, boolean linkUrls) {
        Context context = ApplicationManager.appContext;
        ArrayList<CharSequence> list = new ArrayList<>();
        if (TextUtils.isEmpty(content)) {
            return list;
        }
        SpannableString span = new SpannableString(content);
        Matcher m = TOPIC.matcher(content);
        while (m.find()) {
            String topic = m.group();
            if (topics == null || topics.isEmpty() || topics.contains(topic.substring(1, topic.length() - 1))) {
                span.setSpan(new ForegroundColorSpan(TOPIC_COLOR), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (linkUrls) {
            Matcher u = URL.matcher(content);
            while (u.find()) {
                span.setSpan(new UrlClickableSpan(context, u.group(), "", URL_COLOR, URL_COLOR), u.start(), u.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        list.add(span);
        return list;
    }

    public ArrayList<CharSequence> formatContent(Context context, String content, String jumpUrl) {
        return formatContent(context, content, jumpUrl, -1, -1);
    }

    /**
     * @param jumpUrl a link put after the text, or ""
     * @param colorTitle the topics' colour, -1 for the default
     * @param colorUrl the links' colour, -1 for the default
     */
    public ArrayList<CharSequence> formatContent(Context context, String content, String jumpUrl, int colorTitle, int colorUrl) {
        ArrayList<CharSequence> list = new ArrayList<>();
        if (content == null) {
            content = "";
        }
        int topicColor = colorTitle == -1 ? TOPIC_COLOR : colorTitle;
        int urlColor = colorUrl == -1 ? URL_COLOR : colorUrl;
        SpannableString span = new SpannableString(content);
        Matcher m = TOPIC.matcher(content);
        while (m.find()) {
            span.setSpan(new ForegroundColorSpan(topicColor), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        Matcher u = URL.matcher(content);
        while (u.find()) {
            span.setSpan(new UrlClickableSpan(context, u.group(), "", urlColor, urlColor), u.start(), u.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        list.add(span);
        if (!TextUtils.isEmpty(jumpUrl)) {
            list.add(" ");
            list.add(link(context, jumpUrl, jumpUrl, urlColor));
        }
        return list;
    }

    /** The text followed by a link labelled linkText. */
    public ArrayList<CharSequence> formatContentWithLink(Context context, String content, String url, String postId,
                                                         String linkText, int colorTitle, int colorUrl) {
        ArrayList<CharSequence> list = formatContent(context, content, "", colorTitle, colorUrl);
        if (!TextUtils.isEmpty(url)) {
            list.add(" ");
            list.add(link(context, url, linkText, colorUrl == -1 ? URL_COLOR : colorUrl));
        }
        return list;
    }

    private static CharSequence link(Context context, String url, String label, int color) {
        SpannableString span = new SpannableString(label);
        span.setSpan(new UrlClickableSpan(context, url, label, color, color), 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    // ---- actions on the server ----

    private String post(Context context, String path, Hashtable<String, String> params) {
        try {
            NetworkManager.addCommonParams(context, params);
            String result = NetworkManager.getInstance().doPost(ApiUrls.LIZHI_BASE_URL + path, params);
            return result == null ? "" : result;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Praises (add) or takes back the praise of a post (isPost) or a comment.
     *
     * @param adItemId the ad item the post came with, 0 for none
     */
    public String praise(Context context, String id, boolean add, long adItemId, boolean isPost) {
        Hashtable<String, String> params = new Hashtable<>();
        params.put(isPost ? "post_id" : "comment_id", id);
        params.put("action", add ? "add" : "cancel");
        if (adItemId > 0) {
            params.put("ad_item_id", String.valueOf(adItemId));
        }
        return post(context, isPost ? "/post/praise" : "/comment/praise", params);
    }

    public String praise(Context context, String commentId, boolean add) {
        return praise(context, commentId, add, 0L, false);
    }

    public String setPraise(Context context, String postId, boolean add, long itemId) {
        return praise(context, postId, add, itemId, true);
    }

    public String setPraise(Context context, String postId, boolean add, long adItemId, boolean isPost) {
        return praise(context, postId, add, adItemId, isPost);
    }

    public String praisePost(Context context, String postId, boolean add, long adItemId) {
        return praise(context, postId, add, adItemId, true);
    }

    public String praisePost(Context context, String postId, String userKey, boolean add, long adItemId, boolean isPost) {
        Hashtable<String, String> params = new Hashtable<>();
        params.put("post_id", postId);
        params.put("action", add ? "add" : "cancel");
        if (!TextUtils.isEmpty(userKey)) {
            params.put("user_key", userKey);
        }
        if (adItemId > 0) {
            params.put("ad_item_id", String.valueOf(adItemId));
        }
        return post(context, isPost ? "/post/praise" : "/comment/praise", params);
    }

    /** Reports a comment; reason 6 is "other". */
    public String report(Context context, String commentId, int reason) {
        Hashtable<String, String> params = new Hashtable<>();
        params.put("comment_id", commentId);
        params.put("reason", String.valueOf(reason));
        return post(context, "/report", params);
    }

    public String reportPost(Context context, String postId, int reason) {
        Hashtable<String, String> params = new Hashtable<>();
        params.put("post_id", postId);
        params.put("reason", String.valueOf(reason));
        return post(context, "/report", params);
    }

    public String deleteComment(Context context, String commentId) {
        Hashtable<String, String> params = new Hashtable<>();
        params.put("comment_id", commentId);
        return post(context, "/comment/delete", params);
    }

    /** Deletes the user's own post; isArticle for an article rather than a short post. */
    public String deletePost(Context context, String postId, boolean isArticle) {
        Hashtable<String, String> params = new Hashtable<>();
        params.put("post_id", postId);
        params.put("type", isArticle ? "article" : "post");
        return post(context, "/post/delete", params);
    }

    public String deleteThread(Context context, String threadId, boolean own) {
        return deletePost(context, threadId, false);
    }

    /** A comment on a post (toPostId), or a reply to a comment (commentTo). */
    public String publishComment(Context context, String content, String toPostId, String commentTo, String image) {
        return submitComment(context, content, toPostId, commentTo, image, "", "", "", "", "", "", 0L, "", -1, "");
    }

    public String submitComment(Context context, String content, String postId, String replyCommentId, String image,
                                String lat, String lon, String addressReal, String addressShow, String cityKey,
                                String baseCommentId, long adItemId, String shareLink, int headlineCategoryId,
                                String userKey) {
        Hashtable<String, String> params = new Hashtable<>();
        params.put("post_id", postId == null ? "" : postId);
        params.put("content", content == null ? "" : content);
        params.put("reply_comment_id", replyCommentId == null ? "" : replyCommentId);
        params.put("base_comment_id", baseCommentId == null ? "" : baseCommentId);
        params.put("image", image == null ? "" : image);
        params.put("lat", lat);
        params.put("lon", lon);
        params.put("address", addressReal);
        params.put("address_show", addressShow);
        params.put("city_key", cityKey);
        params.put("share_link", shareLink);
        params.put("user_key", userKey);
        if (adItemId > 0) {
            params.put("ad_item_id", String.valueOf(adItemId));
        }
        if (headlineCategoryId >= 0) {
            params.put("headline_category_id", String.valueOf(headlineCategoryId));
        }
        return post(context, "/comment/add", params);
    }
}
