/*
 * Network calls for an item's comments and purchase state: submitting a comment, paging through
 * comments, checking whether the item is purchased, and purchasing it. The comment calls use the
 * success, empty and error callback scheme shared by the other units. The two purchase calls pass
 * only the reply status to a StatusCallback. submitComment reports to the listener field, while
 * loadComments takes its listener as an argument. Each request formats a URL template from ApiUrls
 * with the item id and adds the common params.
 */
package cn.ralvitor.ecalendar.know.net;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.gson.know.KnowCommentBean;
import cn.ralvitor.ecalendar.bean.gson.know.KnowCommentResultBean;
import cn.ralvitor.ecalendar.bean.gson.know.KnowMyBuyRecordBean;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.net.NetResponse;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.sync.SyncPrefs;

import com.android.volley.VolleyError;

import java.util.HashMap;

/**
 * 收费文章相关
 */
public class KnowCommentNetUnit extends Callbacks {
    /**
     * Used only by submitComment; loadComments reports to its own argument instead.
     */
    public ExtendedListener listener;

    public KnowCommentNetUnit() {
        label = "KnowCommentUnit";
    }

    public void setListener(ExtendedListener extendedListener) {
        this.listener = extendedListener;
    }

    public void submitComment(Context context, long itemId,KnowCommentBean commentBean) {
        if(listener==null) return;
        // The start notice goes out before the sign-in check. A caller without an account
        // therefore sees onSuccess(null) followed by onStart, and no request is made.
        listener.onSuccess(null);
        // The stored sync account is used as the user id; a null or empty value means nobody is
        // signed in, so nothing is sent.
        String uid= SyncPrefs.getInstance(context).getSyncAccount();
        if(TextUtils.isEmpty(uid)){
            listener.onStart();
            return;
        }
        // Writes the uid into the caller's bean as a side effect, before its fields are copied
        // into the params.
        commentBean.uid=uid;
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("content", commentBean.content);
        paramMap.put("score",commentBean.score+"");
        paramMap.put("uid", commentBean.uid);
        NetworkManager.addCommonParams(context, paramMap);
        // knowItemCommentsUrl is a format template. The item id fills its placeholder, and the
        // same template serves both posting and loading comments.
        String url = String.format(ApiUrls.knowItemCommentsUrl, itemId);
        // The reply is parsed as KnowMyBuyRecordBean and only its status is read. Status 1000 goes
        // to onFailure; any other status, and any network error, goes to onCancel.
        ApiRequest.requestWithMethod("KnowCommentUnit", context, 1, url, paramMap, false, KnowMyBuyRecordBean.class, new ApiRequest.ObjectListener() {
            @Override
            public void onSuccess(NetResponse response) {
                handleSuccess((KnowMyBuyRecordBean) response);
            }

            @Override
            public void onCacheHit(NetResponse response) {
                handleCacheHit((KnowMyBuyRecordBean) response);
            }

            @Override
            public void onError(VolleyError error) {
                listener.onCancel(error);
            }

            public void handleSuccess(KnowMyBuyRecordBean response) {
                super.onSuccess(response);
                if (response.status == 1000) {
                    listener.onFailure(response);
                } else {
                    listener.onCancel(response);
                }
            }

            public void handleCacheHit(KnowMyBuyRecordBean response) {

            }
        });
    }

    /**
     * The listener parameter shadows the field, so every callback here goes to the argument. Page
     * 1 or lower first gets onSuccess(null).
     */
    public void loadComments(Context context, final int page, long itemId, final FullListener listener) {
        if (listener == null) return;
        if (page <= 1) {
            listener.onSuccess(null);
        }
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("page_index", page + "");
        NetworkManager.addCommonParams(context, paramMap);
        String url = String.format(ApiUrls.knowItemCommentsUrl, itemId);
        ApiRequest.getJson(label, context, url, paramMap, KnowCommentResultBean.class, new ApiRequest.ObjectListener() {
            @Override
            public void onSuccess(NetResponse response) {
                handleSuccess((KnowCommentResultBean) response);
            }

            @Override
            public void onCacheHit(NetResponse response) {
                handleCacheHit((KnowCommentResultBean) response);
            }

            @Override
            public void onError(VolleyError error) {
                // There is no cache mode here, so errors never use onFinish. Page 1 goes to
                // onCancel and other pages to onProgress.
                if (page == 1) {
                    listener.onCancel(error);
                } else {
                    listener.onProgress(error);
                }
            }

            public void handleSuccess(KnowCommentResultBean response) {
                super.onSuccess(response);
                if (response.status == 1000) {
                    // Example: page 2 with five comments calls onRetry, and page 2 with none calls
                    // onResume.
                    if (response.data.content.size() > 0) {
                        if (page == 1) {
                            listener.onFailure(response);
                        } else {
                            listener.onRetry(response);
                        }
                    } else {
                        if (page == 1) {
                            listener.onPause(response);
                        } else {
                            listener.onResume(response);
                        }
                    }
                } else {
                    if (page == 1) {
                        listener.onCancel(response);
                    } else {
                        listener.onProgress(response);
                    }
                }
            }

            public void handleCacheHit(KnowCommentResultBean response) {

            }
        });
    }

    /**
     * Parses the reply as the base NetResponse, since only the status is used. The status goes
     * unchanged to the callback, which may be null.
     */
    public void checkPurchased(Context context, long itemId,final StatusCallback callback){
        HashMap<String, String> paramMap = new HashMap<>();
        NetworkManager.addCommonParams(context, paramMap);
        String url = String.format(ApiUrls.knowCheckPurchasedUrl, itemId);
        ApiRequest.getJson(label, context, url, paramMap, NetResponse.class, new ApiRequest.ObjectListener<NetResponse>() {
            @Override
            public void onSuccess(NetResponse response) {
                super.onSuccess(response);
                if(callback!=null){
                    callback.onStatus(response.status);
                }
            }

            @Override
            public void onCacheHit(NetResponse response) {

            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    public void purchaseItem(Context context, long itemId,final StatusCallback callback){
        HashMap<String, String> paramMap = new HashMap<>();
        NetworkManager.addCommonParams(context, paramMap);
        String url = String.format(ApiUrls.knowPurchaseItemUrl, itemId);
        // Same pattern as checkPurchased, sent through requestWithMethod with method code 3, and
        // the reply status goes to the callback.
        ApiRequest.requestWithMethod(label, context, 3,
                url, paramMap, false, NetResponse.class, new ApiRequest.ObjectListener<NetResponse>() {
            @Override
            public void onSuccess(NetResponse response) {
                super.onSuccess(response);
                if(callback!=null){
                    callback.onStatus(response.status);
                }
            }

            @Override
            public void onCacheHit(NetResponse response) {

            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * Receives the raw status code from a check or purchase reply; the caller interprets the
     * value.
     */
    public interface StatusCallback{
        void onStatus(int status);
    }
}
