/*
 * Makes three calls to a community service: posting a photo thread, listing messages, and checking
 * for new ones. Each call builds its request the same way. It hashes a device id and
 * Base64-encodes a JSON auth token from the sync account's credentials. It then fills a Hashtable
 * of common parameters, signs it with NetworkManager.signParams, and sends it through
 * NetworkManager. submitPhotoThread returns the raw response, fetchMessages parses a message list
 * into MessageItem objects, and hasNewMessages reads one flag.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.MessageItem;
import cn.ralvitor.ecalendar.bean.net.mine.MedalBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.Base64Helper;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.sync.SyncPrefs;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state but the shared instance. Every method reads the preferences and builds its
 * parameters afresh on each call.
 */
public class LifeCommunityApi {
    private static LifeCommunityApi instance = null;

    /**
     * Lazily creates one shared instance on the first call.
     */
    public static LifeCommunityApi getInstance() {
        if (instance == null) {
            instance = new LifeCommunityApi();
        }
        return instance;
    }


    /**
     * Posts a photo thread and returns the raw response. Returns an empty string when building the
     * JSON token fails.
     */
    public String submitPhotoThread(Context context, String img_address,
                                           String cover, String coverW, String coverH, String content,
                                           String cur_lat, String cur_lon, String citykey, String mAddress,
                                           String disAddress, String topicId, String circleId, String circleTabKey, String share_json){
        // Stays empty when a JSONException stops the request before it is sent.
        String result = "";
        SyncPrefs prefs = SyncPrefs.getInstance(context.getApplicationContext());
        AppSettings settings = AppSettings.getInstance(context.getApplicationContext());
        // The device id is the MD5 of IMEI, MAC address and Android id joined in that order. All
        // three requests in this class build it the same way.
        String s_devid = settings.getImei() + settings.getMac() + settings.getAndroidId();
        // The MD5 is taken over the joined string's bytes in the platform's default charset.
        String enDevid = CalendarUtils.md5Hex(s_devid.getBytes());
        PackageManager pkManager = context.getPackageManager();
        // Stays null when the package lookup fails.
        PackageInfo packageInfo = null;
        try {
            packageInfo = pkManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // One timestamp string, taken before the request is built, is used as app_ts.
        String time = "" + System.currentTimeMillis();

        try {
            // auth_token is the Base64 of a JSON object holding the access token, the platform and
            // the device.
            JSONObject json = new JSONObject();
            json.put("acctk", prefs.getSyncPassword());
            json.put("up", "ANDROID");
            json.put("device", prefs.getDevice());
            String authToken = Base64Helper.encode(json.toString().getBytes());

            // Hashtable throws NullPointerException on a null value, so every value added
            // unconditionally must be non-null. The circle and share keys are only added when
            // non-empty.
            Hashtable<String, String> hs = new Hashtable<String, String>();
            hs.put("app_key", "YOUR_APP_KEY");
            // The three requests send different parameter sets: only the GET calls add
            // lastUpdateTime and clientInfo.
            hs.put("app_ts", "" + time);
            hs.put("devid", enDevid);
            hs.put("auth_token", authToken);
            hs.put("uid", prefs.getSyncAccount());
            hs.put("thread_type", "PHOTO");
            hs.put("type", "1");
            hs.put("content", content);
            hs.put("cover", cover);
            // Concatenating with "" turns a null width or height into the text "null" rather than
            // a null value, so these two puts cannot throw.
            hs.put("cover_width", coverW + "");
            hs.put("cover_height", coverH + "");
            hs.put("attachment_address", img_address);
            // Tags are always sent empty.
            hs.put("tags", "");
            hs.put("lat", cur_lat);
            hs.put("lon", cur_lon);
            hs.put("citykey", citykey);
            hs.put("address", mAddress);
            hs.put("display_address", disAddress);
            hs.put("locale", "zh_CN");
            // The app's versionCode is sent as local_svc_version.
            hs.put("local_svc_version", packageInfo.versionCode + "");
            hs.put("topic_id", topicId);
            if(!TextUtils.isEmpty(circleId)){
                hs.put("circle_id", circleId);
            }
            if(!TextUtils.isEmpty(circleTabKey)){
                hs.put("circle_city_key", circleTabKey);
            }
            if(!TextUtils.isEmpty(share_json)){
                hs.put("share_json", share_json);
            }
            // New parameters belong above this call so that signParams sees the complete table.
            NetworkManager.signParams(ApplicationManager.appContext, hs);
            // The response is logged and returned without parsing, so callers must read the status
            // themselves.
            result = NetworkManager.getInstance().doPost(ApiUrls.SUBMIT_PHOTO_THREAD, hs);
            MLog.d(result);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return result;
    }


    /**
     * Returns null when the response is empty, the status is not 1000, data or messages is
     * missing, or any JSONException occurs. That includes an exception part-way through the list.
     */
    public ArrayList<MessageItem> fetchMessages(Context context, String lastUpdateTime) {
        SyncPrefs prefs = SyncPrefs.getInstance(context.getApplicationContext());
        AppSettings settings = AppSettings.getInstance(context.getApplicationContext());
        String s_devid = settings.getImei() + settings.getMac() + settings.getAndroidId();
        String enDevid = CalendarUtils.md5Hex(s_devid.getBytes());
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }

        // Stays null on every early return and on any JSONException. It is set only after the
        // whole list parses.
        ArrayList<MessageItem> messageItems = null;
        try {
            JSONObject json = new JSONObject();
            json.put("acctk", prefs.getSyncPassword());
            json.put("up", "ANDROID");
            json.put("device", prefs.getDevice());
            String authToken = Base64Helper.encode(json.toString().getBytes());

            Hashtable<String, String> hs = new Hashtable<String, String>();
            hs.put("app_key", "YOUR_APP_KEY");
            // Unlike the post, the timestamp here is taken at the moment the parameter is added.
            hs.put("app_ts", "" + System.currentTimeMillis());
            hs.put("devid", enDevid);
            hs.put("auth_token", authToken);
            hs.put("uid", prefs.getSyncAccount());
            hs.put("locale", "zh_CN");
            hs.put("local_svc_version", packageInfo.versionCode + "");
            // lastUpdateTime must be non-null, since Hashtable rejects null values.
            hs.put("lastUpdateTime", lastUpdateTime);
            hs.put("clientInfo", CalendarUtils.getClientInfo(ApplicationManager.appContext));
            NetworkManager.signParams(ApplicationManager.appContext, hs);
            String response = NetworkManager.getInstance().doGet(ApiUrls.MESSAGE_LIST, hs);
            if (TextUtils.isEmpty(response))
                return messageItems;

            JSONObject obj = new JSONObject(response);
            // optInt gives 0 when status is absent or not a number, so such a response returns
            // null.
            int status = obj.optInt("status");
            if (status != 1000 || !obj.has("data"))
                return messageItems;
            // A data value that is not a JSON object also gives null.
            obj = obj.optJSONObject("data");
            if (obj == null)
                return messageItems;
            JSONArray messageArr = obj.optJSONArray("messages");
            if (messageArr == null)
                return messageItems;
            // 全部解析成功后才返回结果列表
            ArrayList<MessageItem> items = new ArrayList<>();
            for (int i = 0; i < messageArr.length(); i++) {
                // getJSONObject throws when an entry is not an object, and that ends the whole
                // fetch with null.
                JSONObject object = messageArr.getJSONObject(i);
                MessageItem messageItem = new MessageItem();
                // Missing fields take the opt defaults: 0, 0L, "" or false.
                messageItem.id = object.optInt("id");
                messageItem.messageTime = object.optLong("messageTime");
                messageItem.tagId = object.optInt("tagId");
                messageItem.type = object.optInt("type");
                messageItem.tag = object.optString("tag");
                String content = object.optString("content");
                // Items with empty content are dropped whatever their type. Type 8 content is read
                // with its own keys (userNick, title, desc, actionType, moduleUrl, module) and
                // added here, skipping the general parsing below.
                if (TextUtils.isEmpty(content) || messageItem.type == 8) {
                    if (!TextUtils.isEmpty(content) && messageItem.type == 8) {
                        // Type 8 content that is not a JSON object also throws and ends the fetch.
                        JSONObject jsonObject = new JSONObject(content);
                        messageItem.uid = jsonObject.optLong("uid");
                        messageItem.nick = jsonObject.optString("userNick");
                        messageItem.title = jsonObject.optString("title");
                        messageItem.desc = jsonObject.optString("desc");
                        messageItem.avatar = jsonObject.optString("avatar");
                        messageItem.actionType = jsonObject.optString("actionType");
                        messageItem.moduleUrl = jsonObject.optString("moduleUrl");
                        messageItem.module = jsonObject.optInt("module");
                        messageItem.postId = jsonObject.optLong("postId");
                        messageItem.userKey = jsonObject.optString("userKey");
                        messageItem.expertStatus = jsonObject.optInt("expert_status");
                        messageItem.vipStatus = jsonObject.optInt("vip_status");
                        messageItem.hasSmallVideo = jsonObject.optBoolean("hasSmallVideo");
                        messageItem.itemId = jsonObject.optLong("itemId");
                        items.add(messageItem);
                    }
                    continue;
                }
                // content must itself be a JSON object string. Otherwise the JSONException ends
                // the whole fetch with null.
                JSONObject jsonObject = new JSONObject(content);
                messageItem.uid = jsonObject.optLong("uid");
                messageItem.from = jsonObject.optString("from");
                messageItem.avatar = jsonObject.optString("avatar");
                messageItem.nick = jsonObject.optString("nick");
                messageItem.timeStamp = jsonObject.optLong("time_stamp");
                messageItem.postSummary = jsonObject.optString("postSummary");
                messageItem.coverWidth = jsonObject.optInt("coverWidth");
                messageItem.coverHeight = jsonObject.optInt("coverHeight");
                messageItem.coverUrl = jsonObject.optString("coverUrl");
                messageItem.postId = jsonObject.optLong("postId");
                messageItem.commentId = jsonObject.optLong("commentId");
                messageItem.toCommentId = jsonObject.optLong("toCommentId");
                messageItem.toCommentUid = jsonObject.optLong("toCommentUid");
                messageItem.toCommentNick = jsonObject.optString("toCommentNick");
                messageItem.toComment = jsonObject.optString("toComment");
                messageItem.comment = jsonObject.optString("comment");
                messageItem.toast = jsonObject.optString("toast");
                // The explicit fallback of 0 is the same as plain optInt.
                messageItem.baseCommentId = jsonObject.optInt("baseCommentId", 0);
                messageItem.userKey = jsonObject.optString("userKey");
                messageItem.expertStatus = jsonObject.optInt("expert_status");
                messageItem.vipStatus = jsonObject.optInt("vip_status");
                messageItem.radioId = jsonObject.optLong("radioId");//电台id
                messageItem.hasSmallVideo = jsonObject.optBoolean("hasSmallVideo");
                messageItem.itemId = jsonObject.optLong("itemId");

                JSONArray commentImgs = jsonObject.optJSONArray("commentImgs");
                // Image lists are filled only when MessageItem already holds a list. They are
                // cleared first so the server array replaces earlier entries, added as
                // JSONArray.get returns them.
                if (commentImgs != null && commentImgs.length() > 0 && messageItem.commentImgs != null) {
                    messageItem.commentImgs.clear();
                    for (int j = 0; j < commentImgs.length(); j++) {
                        // Elements are added as JSONArray.get returns them, so strings, numbers or
                        // nested objects can all reach the list.
                        messageItem.commentImgs.add(commentImgs.get(j));
                    }
                }

                JSONArray toCommentImgs = jsonObject.optJSONArray("toCommentImgs");
                if (toCommentImgs != null && toCommentImgs.length() > 0 && messageItem.toCommentImgs != null) {
                    messageItem.toCommentImgs.clear();
                    for (int j = 0; j < toCommentImgs.length(); j++) {
                        messageItem.toCommentImgs.add(toCommentImgs.get(j));
                    }
                }
                JSONArray list = jsonObject.optJSONArray("medal_list");
                // medalList is created only for a non-empty array, otherwise it keeps its default.
                // Entries that are not objects are skipped.
                if (list != null && list.length() > 0) {
                    // A fresh list replaces whatever medalList held before, even when no entry
                    // turns out to be an object.
                    messageItem.medalList = new ArrayList<>();
                    for (int j = 0; j < list.length(); j++) {
                        JSONObject medalObj = list.optJSONObject(j);
                        if (medalObj != null) {
                            MedalBean bean = new MedalBean();
                            bean.desc = medalObj.optString("desc");
                            bean.icon = medalObj.optString("icon");
                            bean.name = medalObj.optString("name");
                            bean.type = medalObj.optInt("type");
                            messageItem.medalList.add(bean);
                        }
                    }
                }

                // Only items that parse completely reach the list, keeping the server's order.
                items.add(messageItem);
            }
            messageItems = items;
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return messageItems;
    }


    /**
     * Returns false on an empty response, a status other than 1000, missing data or a JSON error.
     * Otherwise returns the server's hasNews flag.
     */
    public boolean hasNewMessages(Context context) {
        // false is the result of every failure path, as the method comment describes.
        boolean hasNews = false;
        SyncPrefs prefs = SyncPrefs.getInstance(context.getApplicationContext());
        AppSettings settings = AppSettings.getInstance(context.getApplicationContext());
        String s_devid = settings.getImei() + settings.getMac() + settings.getAndroidId();
        String enDevid = CalendarUtils.md5Hex(s_devid.getBytes());
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }

        try {
            JSONObject json = new JSONObject();
            json.put("acctk", prefs.getSyncPassword());
            json.put("up", "ANDROID");
            json.put("device", prefs.getDevice());
            String authToken = Base64Helper.encode(json.toString().getBytes());

            Hashtable<String, String> hs = new Hashtable<String, String>();
            hs.put("app_key", "YOUR_APP_KEY");
            hs.put("app_ts", "" + System.currentTimeMillis());
            hs.put("devid", enDevid);
            hs.put("auth_token", authToken);
            hs.put("uid", prefs.getSyncAccount());
            hs.put("locale", "zh_CN");
            hs.put("local_svc_version", packageInfo.versionCode + "");
            // Asks about messages since the stop time stored in AppPreferences. A null value here
            // would make Hashtable throw.
            hs.put("lastUpdateTime", AppPreferences.getInstance(context).getLastGetMsgStopTime());
            // clientInfo is built from the application context, not the passed one.
            hs.put("clientInfo", CalendarUtils.getClientInfo(ApplicationManager.appContext));
            NetworkManager.signParams(ApplicationManager.appContext, hs);
            String response = NetworkManager.getInstance().doGet(ApiUrls.HAS_NEW_MESSAGE, hs);
            if (TextUtils.isEmpty(response)) {
                return hasNews;
            }
            JSONObject obj = new JSONObject(response);
            // getInt throws if status is present but not numeric. That lands in the catch and the
            // method returns false.
            if (obj.has("status") && obj.getInt("status") == 1000) {
                obj = obj.optJSONObject("data");
                if (obj != null) {
                    // optBoolean gives false when hasNews is missing or not a boolean.
                    hasNews = obj.optBoolean("hasNews");
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return hasNews;
    }
}
