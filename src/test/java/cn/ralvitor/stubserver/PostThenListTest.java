/*
 * Each test starts the local server on a free port, points the app's API URLs at it through a
 * system property, and signs in with a phone code before the test body runs. Posts go through
 * LifeCommunityApi, while comments, praise and deletes go through ContentFormatter. The feed, post
 * detail and comment lists are then read with a plain GET helper and parsed with the app's own
 * beans. tearDown stops the server after each test.
 */
package cn.ralvitor.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.ecalendar.bean.PostDetailBean;
import cn.ralvitor.ecalendar.bean.net.CommentBean;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.sync.account.AccountApi;
import cn.ralvitor.ecalendar.tools.life.ContentFormatter;
import cn.ralvitor.ecalendar.tools.life.bean.LifeItemBean;
import cn.ralvitor.ecalendar.tools.notebook.LifeCommunityApi;

/**
 * The life feed against the server on this machine, through the app's own publish, feed, detail
 * and comment calls: a published post is listed in the feed, opens with its text, and takes
 * comments, praise and collection.
 */
@RunWith(RobolectricTestRunner.class)
public class PostThenListTest {

    /**
     * Each stub-server test class signs in with its own phone number.
     */
    private static final String PHONE = "13900139000";
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        int port;
        try {
            // Port 0 picks a free port, and the port that comes back is written into the server
            // URL below.
            port = StubServer.start(0);
        } catch (Exception e) {
            // The checked exception is wrapped because setUp declares no throws clause.
            throw new AssertionError(e);
        }
        // The system property is set before ApiUrls is reset and refreshed.
        System.setProperty(ApiUrls.SERVER_PROPERTY, "http://127.0.0.1:" + port);
        ApiUrls.resetBaseUrls();
        ApiUrls.refresh();
        Hashtable<String, String> params = new Hashtable<>();
        // The phone is sent Base64-encoded with no line breaks, and sms asks for a text code.
        params.put("usr", Base64.encodeToString(PHONE.getBytes(), Base64.NO_WRAP));
        params.put("type", "sms");
        NetworkManager.getInstance().doPost(ApiUrls.SEND_IDENTIFY_CODE_URL, params);
        // Login uses the code the server recorded for this phone; the status "1000" means success.
        assertEquals("1000", AccountApi.phoneLogin(PHONE, Account.codeSentTo(PHONE), context).status);
    }

    @After
    public void tearDown() {
        StubScreens.stopServer();
    }

    /**
     * Reads alternating key/value pairs into the query, so get(url, "page", "1") sends page=1; an
     * odd count throws on pairs[i + 1]. The reply must be a JSON object.
     */
    private JSONObject get(String url, String... pairs) throws Exception {
        Hashtable<String, String> params = new Hashtable<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        return new JSONObject(NetworkManager.getInstance().doGet(url, params));
    }

    /**
     * Publishes a text-only post with an empty image list, checks for status 1000 and returns the
     * post id from data.post_id.
     */
    private String publish(String text) throws Exception {
        String reply = LifeCommunityApi.getInstance().submitPhotoThread(context, "{\"img\":[]}", "", "0", "0",
                text, "", "", "", "", "", "", "", "", "");
        JSONObject json = new JSONObject(reply);
        assertEquals(1000, json.getInt("status"));
        return json.getJSONObject("data").getString("post_id");
    }

    @Test
    public void aPublishedPostIsListedOpensAndTakesComments() throws Exception {
        String postId = publish("今天天气好");

        JSONArray list = get(ApiUrls.LIFE_TIMELINE, "page", "1", "tab_id", "1").getJSONObject("data").getJSONArray("list");
        assertEquals(2, list.length()); // the videos card, then the post
        // Card type 121 marks the videos card, which comes ahead of the posts.
        assertEquals(121, list.getJSONObject(0).getInt("card_type"));
        LifeItemBean item = new LifeItemBean();
        item.parse(list.getJSONObject(1));
        // The published post comes back as card type 117, with its id and its text as the title.
        assertEquals(117, item.cardType);
        assertEquals(Long.parseLong(postId), item.postId);
        assertEquals("今天天气好", item.title);

        // Comment and praise must each answer 1000 before the detail counts are checked below.
        assertEquals(1000, new JSONObject(ContentFormatter.getInstance().publishComment(context, "同意", postId, "", ""))
                .getInt("status"));
        assertEquals(1000, new JSONObject(ContentFormatter.getInstance().setPraise(context, postId, true, 0L))
                .getInt("status"));

        PostDetailBean detail = new PostDetailBean();
        detail.parse(get(ApiUrls.POST_DETAIL_URL, "post_id", postId).toString());
        assertEquals("今天天气好", detail.content);
        assertEquals(1, detail.commentNum);
        assertEquals(1, detail.praiseNum);
        // hasPraised is 1 because the signed-in user gave the praise.
        assertEquals(1, detail.hasPraised);

        JSONObject comments = get(ApiUrls.COMMENT_LIST_URL, "post_id", postId, "page", "1", "order_type", "1");
        CommentBean comment = new CommentBean();
        comment.jsonToBean(comments.getJSONArray("data").getJSONObject(0));
        assertEquals("同意", comment.content);
        // is_my_commont is 1 because the comment came from the same signed-in account.
        assertEquals(1, comment.is_my_commont);
    }

    @Test
    public void theFeedIsNewestFirstAndADeletedPostIsGone() throws Exception {
        String first = publish("第一条");
        String second = publish("第二条");

        JSONArray list = get(ApiUrls.LIFE_TIMELINE, "page", "1").getJSONObject("data").getJSONArray("list");
        // Index 0 is the videos card, so the posts start at index 1 with the newer one first.
        assertEquals(second, list.getJSONObject(1).getString("post_id"));
        assertEquals(first, list.getJSONObject(2).getString("post_id"));

        assertEquals(1000, new JSONObject(ContentFormatter.getInstance().deletePost(context, first, false)).getInt("status"));
        // What remains is the videos card and the second post.
        assertEquals(2, get(ApiUrls.LIFE_TIMELINE, "page", "1").getJSONObject("data").getJSONArray("list").length());
        // Asking for a deleted post's detail answers status 4010.
        assertEquals(4010, get(ApiUrls.POST_DETAIL_URL, "post_id", first).getInt("status"));
    }

    @Test
    public void aReplyIsListedUnderTheCommentItAnswers() throws Exception {
        String postId = publish("求推荐");
        String commentId = new JSONObject(ContentFormatter.getInstance().publishComment(context, "看书", postId, "", ""))
                .getJSONObject("data").getString("id");
        // The fourth argument is the parent comment id, which makes this comment a reply to the
        // first.
        ContentFormatter.getInstance().publishComment(context, "哪本", postId, commentId, "");

        JSONArray roots = get(ApiUrls.COMMENT_LIST_URL, "post_id", postId, "page", "1").getJSONArray("data");
        // Only root comments appear at the top level, and the reply is nested in the root's
        // subList.
        assertEquals(1, roots.length());
        CommentBean root = new CommentBean();
        root.jsonToBean(roots.getJSONObject(0));
        assertEquals(1, root.subList.size());
        assertEquals("哪本", root.subList.get(0).content);

        // The detail of the root comment counts it once and carries the reply in its sub_list.
        JSONObject detail = get(ApiUrls.COMMENT_DETAIL_URL, "base_comment_id", commentId, "page", "1");
        assertEquals(1, detail.getInt("total"));
        assertTrue(detail.getJSONArray("data").getJSONObject(0).getJSONArray("sub_list").length() == 1);
    }
}
