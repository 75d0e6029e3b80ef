/*
 * Sends requests to the feedback service: submitFeedback posts one feedback entry on the calling
 * thread, and loadPage and loadTags each fetch on a new thread, then post results to the main
 * thread through one shared Handler. submitFeedback and loadPage build the same authenticated
 * parameter table. It holds an MD5 device id from IMEI, MAC and IMSI, a Base64 JSON auth token
 * from the sync preferences, a millisecond timestamp, the uid, a locale and the app version code,
 * followed by NetworkManager's common parameters. A fetched page is parsed by parsePosts, which
 * also stores the response's page and total in instance fields that loadPage's success callback
 * then reads. loadTags sends only the common parameters.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.Base64Helper;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.tools.life.ContentFormatter;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityApi {
    /**
     * Created when the class loads; getInstance builds a new one only if this field is null.
     */
    private static CommunityApi instance = new CommunityApi();
    /**
     * Bound to the main looper, so every listener callback posted from a worker thread runs on the
     * UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Page and total from the most recently parsed response, shared by all calls; parsePosts
     * writes them and loadPage's success callback reads them, defaulting to 1 when the response
     * omits them.
     */
    private int page = 0;
    private int total = 0;

    public static CommunityApi getInstance() {
        if (instance == null)
            instance = new CommunityApi();
        return instance;
    }


    /**
     * Blocks the calling thread for the POST and returns the raw response body unparsed, or the
     * empty string if building the auth JSON throws a JSONException.
     */
    public String submitFeedback(Context context, String content, String imageUrl, String imageWidth, String imageHeight, String attachmentAddress, String logUrl, int feedbackType, String userContact) {
        String result = "";

        SyncPrefs syncPrefs = SyncPrefs.getInstance(context.getApplicationContext());
        AppSettings appSettings = AppSettings.getInstance(context.getApplicationContext());
        // The device id is the MD5 hex of IMEI, MAC and IMSI joined in that order, so reordering
        // them would change the id the server receives.
        String deviceId = CalendarUtils.md5Hex((appSettings.getImei() + appSettings.getMac() + appSettings.getImsi()).getBytes());

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // The package info is needed only for versionCode, sent below as local_svc_version.
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            JSONObject authJson = new JSONObject();
            authJson.put("acctk", syncPrefs.getSyncPassword());
            authJson.put("up", "ANDROID");
            authJson.put("device", syncPrefs.getChannel());
            // The auth token is the JSON text of the sync password, platform and channel, encoded
            // to Base64 from the platform's default charset bytes.
            String authToken = Base64Helper.encode(authJson.toString().getBytes());

            Hashtable<String, String> hashtable = new Hashtable<>();
            hashtable.put("app_key", "YOUR_APP_KEY");
            // Current time in milliseconds since the epoch, sent as decimal text.
            hashtable.put("app_ts", System.currentTimeMillis() + "");
            hashtable.put("devid", deviceId);
            hashtable.put("auth_token", authToken);
            hashtable.put("uid", syncPrefs.getSyncAccount());
            hashtable.put("content", content);
            hashtable.put("cover", imageUrl);
            hashtable.put("cover_width", imageWidth + "");
            hashtable.put("cover_height", imageHeight + "");
            hashtable.put("attachment_address", attachmentAddress);
            hashtable.put("locale", "zh_CN");
            hashtable.put("local_svc_version", packageInfo.versionCode + "");
            // log_url and, further down, contact are added only when non-empty, so the server sees
            // them absent rather than blank.
            if (!TextUtils.isEmpty(logUrl)) {
                hashtable.put("log_url", logUrl);
            }
            hashtable.put("client_info", CalendarUtils.getClientInfo(ApplicationManager.appContext));
            if (!TextUtils.isEmpty(userContact))
                hashtable.put("contact", userContact);
            hashtable.put("feedback_type", String.valueOf(feedbackType));
            NetworkManager.addCommonParams(ApplicationManager.appContext, hashtable);
            result = NetworkManager.getInstance().doPost(ApiUrls.FEEDBACK_SUBMIT_URL, hashtable);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Callback for loadPage; both methods run on the main thread and receive the requestId the
     * caller passed in, letting callers tell overlapping requests apart.
     */
    public interface PostListener {
        void onLoaded(int requestId, ArrayList<Post> posts, int page, int total);

        /**
         * error is the server status when it is not 1000, or -1 when the request or any parsing
         * step throws.
         */
        void onFailed(int requestId, int error);
    }

    /**
     * Starts a new thread for each call; any exception, including a failed package lookup or a
     * response that is not JSON, is caught and reported as onFailed with -1.
     */
    public void loadPage(final int requestId, final Context context, final int page, final PostListener listener, final boolean redirect) {
        new Thread() {
            public void run() {
                try {
                    SyncPrefs syncPrefs = SyncPrefs.getInstance(context.getApplicationContext());
                    AppSettings appSettings = AppSettings.getInstance(context.getApplicationContext());
                    String deviceId = CalendarUtils.md5Hex((appSettings.getImei() + appSettings.getMac() + appSettings.getImsi()).getBytes());
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

                    JSONObject authJson = new JSONObject();
                    authJson.put("acctk", syncPrefs.getSyncPassword());
                    authJson.put("up", "ANDROID");
                    authJson.put("device", syncPrefs.getChannel());
                    final String authToken = Base64Helper.encode(authJson.toString().getBytes());

                    Hashtable<String, String> hashtable = new Hashtable<>();
                    hashtable.put("app_key", "YOUR_APP_KEY");
                    hashtable.put("app_ts", System.currentTimeMillis() + "");
                    hashtable.put("devid", deviceId);
                    hashtable.put("auth_token", authToken);
                    hashtable.put("uid", syncPrefs.getSyncAccount());
                    // The requested page is sent as given, but the page handed to the listener is
                    // the one the response reports, read from the shared field.
                    hashtable.put("page", page + "");
                    hashtable.put("locale", "zh_CN");
                    hashtable.put("local_svc_version", packageInfo.versionCode + "");
                    NetworkManager.addCommonParams(ApplicationManager.appContext, hashtable);
                    String retStr = NetworkManager.getInstance().doGet(ApiUrls.FEEDBACK_LIST_URL, hashtable);
                    // The response is parsed here only to read status; parsePosts parses the same
                    // text again.
                    JSONObject data = new JSONObject(retStr);
                    final int status = data.optInt("status", 0);
                    // Status 1000 counts as success; any other value, including 0 when the field
                    // is missing, is passed to onFailed as the error.
                    if (status == 1000) {
                        // parsePosts must finish before the callback is posted, because it sets
                        // the page and total fields the callback reads.
                        final ArrayList<Post> posts = parsePosts(retStr);
                        handler.post(new Runnable() {
                            public void run() {
                                listener.onLoaded(requestId, posts, CommunityApi.this.page, CommunityApi.this.total);
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            public void run() {
                                listener.onFailed(requestId, status);
                            }
                        });
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        public void run() {
                            listener.onFailed(requestId, -1);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Never returns null: an exception stops parsing and returns the posts added so far, possibly
     * none. Only entries of type RTEXT or PHOTO are kept, with RTEXT taking its text from summary
     * and PHOTO from content.
     */
    private ArrayList<Post> parsePosts(String result) {
        ArrayList<Post> posts = new ArrayList<>();
        try {
            JSONObject data = new JSONObject(result);
            // Written before the status check, so a non-success response still overwrites the
            // shared page and total.
            page = data.optInt("page", 1);
            total = data.optInt("total", 1);
            if (data.optInt("status") == 1000) {
                JSONArray array = data.optJSONArray("data");
                if (array != null) {
                    int len = array != null ? array.length() : 0;
                    for (int i = 0; i < len; i++) {
                        JSONObject obj = array.getJSONObject(i);

                        Post post = new Post();

                        final String type = obj.optString("type", "");
                        post = new Post();
                        post.id = obj.optInt("id", 0);
                        post.type = type;

                        if (post.type.equals("RTEXT")) {
                            post.content = obj.optString("summary", "");
                        } else if (post.type.equals("PHOTO")) {
                            post.content = obj.optString("content", "");
                        } else {
                            // Entries of any other type are dropped and never reach the result.
                            continue;
                        }
                        // Without a user object the nick, avatar and last-user fields keep their
                        // empty defaults.
                        JSONObject json_user = obj.optJSONObject("user");
                        if (null != json_user) {
                            post.nick = json_user.optString("nick", "");
                            post.avatar = json_user.optString("avatar", "");
                            post.lastUserNick = json_user.optString("last_user_nick", "");
                            post.lastUserAvatar = json_user.optString("last_user_avatar", "");
                            post.lastUserTag = json_user.optString("last_user_tag", "");
                        }

                        JSONObject coverJson = obj.optJSONObject("cover");
                        if (coverJson != null) {
                            post.coverUrl = coverJson.optString("url", "");
                        }
                        final String attachmentAddress = obj.optString("attachment_address", "");
                        // attachment_address carries nested JSON text whose img array lists image
                        // URLs; if that text is not valid JSON, the exception ends parsing for all
                        // remaining entries.
                        if (!TextUtils.isEmpty(attachmentAddress)) {
                            JSONObject attachmentJson = new JSONObject(attachmentAddress);
                            JSONArray pics = attachmentJson.optJSONArray("img");
                            int picsLen = pics != null ? pics.length() : 0;
                            for (int j = 0; j < picsLen; j++) {
                                post.images.add(pics.getString(j));
                            }
                        }
                        post.shareLink = obj.optString("share_link", "");
                        post.jumpUrl = obj.optString("go_out", "");
                        post.createTime = obj.optString("create_time", "");

                        // Runs after content and jumpUrl are both set, since the formatter takes
                        // them as input.
                        post.parsedContent = ContentFormatter.getInstance().formatContent(ApplicationManager.appContext, post.content, post.jumpUrl);

                        // The comment count stays 0 when the stats object is absent.
                        JSONObject status = obj.optJSONObject("stats");
                        if (null != status) {
                            post.comments = status.optInt("comments", 0);
                        }
                        post.isMine = obj.optInt("is_my_post", 0);
                        post.adFlag = obj.optInt("gdt_display", 0);
                        post.callbackData = obj.optString("callbackData", "");


                        // With no attachment images, the cover URL becomes the only image.
                        // Example: no img array and a cover url of x gives images = [x], while one
                        // img entry y gives [y] and the cover is not added.
                        if (post.images.size() == 0 && !TextUtils.isEmpty(post.coverUrl)) {
                            post.images.add(post.coverUrl);
                        }

                        // The raw entry is kept for code in this package or in subclasses.
                        post.json = obj;
                        posts.add(post);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return posts;
    }

    /**
     * Callback for loadTags, run on the main thread; onEmpty covers both a non-1000 status and a
     * successful response with no tags, and an exception triggers neither method.
     */
    public interface TagListener {
        void onLoaded(ArrayList<Tag> tags);

        void onEmpty();
    }

    /**
     * A non-static inner class, so each Tag holds its enclosing CommunityApi. If the text passed
     * to parse is malformed, the defaults -1 and the empty name remain; valid JSON without these
     * keys gives 0 and the empty string.
     */
    public class Tag {

        public int id = -1;
        public String name = "";
        /**
         * parse never sets this flag, so each Tag starts with it false.
         */
        public boolean selected = false;

        public void parse(String obj) {
            try {
                JSONObject object = new JSONObject(obj);
                id = object.optInt("id");
                name = object.optString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches tags on a new thread using only the common parameters; each element of data.list is
     * turned back into text and parsed into a Tag.
     */
    public void loadTags(final TagListener listener) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Hashtable<String, String> hashtable = new Hashtable<>();
                    NetworkManager.addCommonParams(ApplicationManager.appContext, hashtable);
                    String retStr = NetworkManager.getInstance().doGet(ApiUrls.FEEDBACK_TAGS_URL, hashtable);
                    JSONObject obj = new JSONObject(retStr);
                    if (obj.optInt("status", 0) == 1000) {
                        // data is read as a string and parsed again, which accepts both an
                        // embedded object and a JSON string value.
                        JSONObject dataObj = new JSONObject(obj.optString("data"));
                        JSONArray tagArray = dataObj.optJSONArray("list");
                        final ArrayList<Tag> tags = new ArrayList<>();
                        for (int i = 0; i < tagArray.length(); i++) {
                            Tag t = new Tag();
                            t.parse(tagArray.get(i).toString());
                            tags.add(t);
                        }
                        if (tags.size() > 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onLoaded(tags);
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onEmpty();
                                }
                            });
                        }
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onEmpty();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Data holder filled by parsePosts; every field starts non-null except parsedContent and json,
     * which are set only while parsing.
     */
    public static class Post {

        public int id = 0;
        public String avatar = "";
        public String nick = "";
        public String lastUserNick = "";
        public String lastUserAvatar = "";
        public String lastUserTag = "";
        public String coverUrl = "";
        public String content = "";
        public ArrayList<CharSequence> parsedContent = null;
        public String shareLink = "";
        public String jumpUrl = "";
        public String createTime = "";
        public int comments = 0;
        /**
         * Raw is_my_post and gdt_display integers from the response, 0 when absent.
         */
        public int isMine = 0;
        public int adFlag = 0;
        /**
         * The PHOTO default is replaced by the entry's type during parsing.
         */
        public String type = "PHOTO";

        public ArrayList<String> images = new ArrayList<String>();
        public String callbackData = "";

        protected JSONObject json;
    }
}
