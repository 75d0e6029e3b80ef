/*
 * Wraps five user-social server calls: homepage info, follow, unfollow, a follow or fans list, and
 * a user's comment list. Each builds its parameter map, adds the common parameters and relays the
 * reply to a listener. Every call has its own per-instance tag, and cancellation is split.
 * cancelAll covers homepage, follow and unfollow, while the list and comment requests have their
 * own cancel methods. All calls route the start to onSuccess(null), a status-1000 reply's data to
 * onFailure and network errors to onCancel. Only follow and unfollow report other statuses through
 * onMessage with the code; the rest pass desc to onCancel.
 */
package cn.ralvitor.ecalendar.module.mine.request;

import cn.ralvitor.ecalendar.bean.net.mine.AttentionResultBean;
import cn.ralvitor.ecalendar.bean.net.mine.FollowStatusBean;
import cn.ralvitor.ecalendar.bean.net.mine.HomeCommentsBean;
import cn.ralvitor.ecalendar.bean.net.mine.HomepageInfoBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.NetworkManager;

import com.android.volley.VolleyError;

import java.util.HashMap;

public class UserSocialRequest {
    /**
     * Each tag gets toString appended, so cancelling through one instance leaves other instances'
     * requests running.
     */
    private final String homepageInfoTag = "request_homepage_info" + toString();
    private final String followTag = "request_follow" + toString();
    private final String cancelFollowTag = "request_cancel_follow" + toString();
    private final String followListTag = "request_follow_list" + toString();
    private final String commentListTag = "request_comment_list" + toString();

    public void getHomepageInfo(String userKey, final Callbacks.ResultListener listener) {
        HashMap<String, String> map = new HashMap<>();
        // An empty or null key is simply not sent, so the request then carries only the common
        // parameters.
        if (!StringUtils.isEmptyOrNull(userKey))
            map.put("user_key", userKey);
        NetworkManager.addCommonParams(ApplicationManager.appContext, map);
        // The path is appended to BASE_URL here, not taken from a named constant in ApiUrls.
        ApiRequest.getJson(homepageInfoTag, ApplicationManager.appContext, ApiUrls.BASE_URL + "/userinfo/queryV3", map, HomepageInfoBean.class, new ApiRequest.ObjectListener<HomepageInfoBean>() {
            @Override
            public void onStart() {
                if (listener != null)
                    listener.onSuccess(null);
            }

            @Override
            public void onSuccess(HomepageInfoBean homepageInfoBean) {
                // If there is no listener or no parsed body, nothing is reported, not even onCancel.
                if (listener == null || homepageInfoBean == null)
                    return;
                // Status 1000 is the success code. Any other status hands desc to onCancel.
                if (homepageInfoBean.status == 1000)
                    listener.onFailure(homepageInfoBean.getData());
                else
                    listener.onCancel(homepageInfoBean.desc);
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (listener != null)
                    listener.onCancel(volleyError);
            }
        });
    }

    public void follow(String userKeys, final Callbacks.EmptyListener listener) {
        HashMap<String, String> map = new HashMap<>();
        // userKeys is passed through as one string under user_keys; this class neither splits nor
        // joins multiple keys.
        if (!StringUtils.isEmptyOrNull(userKeys))
            map.put("user_keys", userKeys);
        NetworkManager.addCommonParams(ApplicationManager.appContext, map);
        // Following is a POST, and the reply is parsed as FollowStatusBean, whose data goes to
        // onFailure on success.
        ApiRequest.postJson(followTag, ApplicationManager.appContext, ApiUrls.BASE_URL + "/attention/userV2", map, FollowStatusBean.class, new ApiRequest.ObjectListener<FollowStatusBean>() {
            @Override
            public void onStart() {
                if (listener != null)
                    listener.onSuccess(null);
            }

            @Override
            public void onSuccess(FollowStatusBean followStatusBean) {
                if (listener == null || followStatusBean == null)
                    return;
                // Server-side failures go to onMessage with the status code. Callers can tell
                // them apart from network errors, which arrive through onCancel.
                if (followStatusBean.status == 1000)
                    listener.onFailure(followStatusBean.data);
                else
                    listener.onMessage(followStatusBean.desc, followStatusBean.status);
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (listener != null)
                    listener.onCancel(volleyError);
            }
        });
    }

    /**
     * Mirrors follow against the unfollow endpoint with its own tag, so the two requests are
     * tracked separately even though cancelAll stops both.
     */
    public void unfollow(String userKeys, final Callbacks.EmptyListener listener) {
        HashMap<String, String> map = new HashMap<>();
        if (!StringUtils.isEmptyOrNull(userKeys))
            map.put("user_keys", userKeys);
        NetworkManager.addCommonParams(ApplicationManager.appContext, map);
        ApiRequest.postJson(cancelFollowTag, ApplicationManager.appContext, ApiUrls.BASE_URL + "/attention/unUserV2", map, FollowStatusBean.class, new ApiRequest.ObjectListener<FollowStatusBean>() {
            @Override
            public void onStart() {
                if (listener != null)
                    listener.onSuccess(null);
            }

            @Override
            public void onSuccess(FollowStatusBean followStatusBean) {
                if (listener == null || followStatusBean == null)
                    return;
                // As in follow, a non-1000 status reaches onMessage with the code, not onCancel.
                if (followStatusBean.status == 1000)
                    listener.onFailure(followStatusBean.data);
                else
                    listener.onMessage(followStatusBean.desc, followStatusBean.status);
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (listener != null)
                    listener.onCancel(volleyError);
            }
        });
    }

    /**
     * @param type 1:关注列表 其他:粉丝列表
     */
    public void getFollowList(String userKey, long timestamp, int type, final Callbacks.ResultListener listener) {
        HashMap<String, String> map = new HashMap<>();
        if (!StringUtils.isEmptyOrNull(userKey))
            map.put("user_key", userKey);
        // The timestamp is always sent, even 0, which goes out as "0"; only the user key is
        // optional.
        map.put("timestamp", String.valueOf(timestamp));
        NetworkManager.addCommonParams(ApplicationManager.appContext, map);
        String url;
        // Only the exact value 1 selects listV2; any other value, such as 0 or 2, falls through to
        // fansV2.
        if (type == 1) {
            url = ApiUrls.BASE_URL + "/attention/listV2";
        } else {
            url = ApiUrls.BASE_URL + "/attention/fansV2";
        }
        // Both list kinds share followListTag, so cancelFollowList stops whichever one is in
        // flight.
        ApiRequest.getJson(followListTag, ApplicationManager.appContext, url, map, AttentionResultBean.class, new ApiRequest.ObjectListener<AttentionResultBean>() {
            @Override
            public void onStart() {
                if (listener != null)
                    listener.onSuccess(null);
            }

            @Override
            public void onSuccess(AttentionResultBean followStatusBean) {
                if (listener == null || followStatusBean == null)
                    return;
                if (followStatusBean.status == 1000)
                    listener.onFailure(followStatusBean.data);
                else
                    listener.onCancel(followStatusBean.desc);
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (listener != null)
                    listener.onCancel(volleyError);
            }
        });
    }

    public void getCommentList(String userKey, long timestamp, final Callbacks.ResultListener listener) {
        HashMap<String, String> map = new HashMap<>();
        if (!StringUtils.isEmptyOrNull(userKey))
            map.put("user_key", userKey);
        map.put("timestamp", String.valueOf(timestamp));
        NetworkManager.addCommonParams(ApplicationManager.appContext, map);
        // The comment list has its own tag, cancelled only by cancelCommentList.
        ApiRequest.getJson(commentListTag, ApplicationManager.appContext, ApiUrls.BASE_URL + "/comments/myListV2", map, HomeCommentsBean.class, new ApiRequest.ObjectListener<HomeCommentsBean>() {
            @Override
            public void onStart() {
                if (listener != null)
                    listener.onSuccess(null);
            }

            @Override
            public void onSuccess(HomeCommentsBean homeCommentsBean) {
                if (listener == null || homeCommentsBean == null)
                    return;
                if (homeCommentsBean.status == 1000)
                    listener.onFailure(homeCommentsBean.data);
                else
                    listener.onCancel(homeCommentsBean.desc);
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (listener != null)
                    listener.onCancel(volleyError);
            }
        });
    }

    /**
     * Only these three tags are cancelled; a follow list or comment list request keeps running
     * unless its own cancel method is called.
     */
    public void cancelAll() {
        ApiRequest.cancelRequest(homepageInfoTag, ApplicationManager.appContext);
        ApiRequest.cancelRequest(followTag, ApplicationManager.appContext);
        ApiRequest.cancelRequest(cancelFollowTag, ApplicationManager.appContext);
    }

    public void cancelFollowList() {
        ApiRequest.cancelRequest(followListTag, ApplicationManager.appContext);
    }

    public void cancelCommentList() {
        ApiRequest.cancelRequest(commentListTag, ApplicationManager.appContext);
    }
}
