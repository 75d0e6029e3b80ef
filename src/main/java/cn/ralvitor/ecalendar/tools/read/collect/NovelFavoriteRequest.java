/*
 * Sends DELETE requests for one novel id to NOVEL_FAVORITE_ADD_URL, formatted with the sync
 * account uid and the id, with the id also sent as the nid parameter. Each method reports the live
 * response or network error to its own listener type. deleteHistory also brackets the request with
 * onStart and onFinish.
 */
package cn.ralvitor.ecalendar.tools.read.collect;

import android.content.Context;

import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.net.AbstractLoader;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.net.NetResponse;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.sync.SyncPrefs;

import com.android.volley.VolleyError;

import java.util.HashMap;

/**
 * Uses the same listener contract as NovelCollectRequest: status 1000 reaches onFailure(null),
 * while other statuses and network errors reach onCancel(null).
 */
public class NovelFavoriteRequest extends Callbacks {

    /**
     * 请求参数:
     * nid 小说ID
     */
    public void addNovelFavorite(Context context, long nid, final ResultListener listener) {

        // A null listener skips the request entirely.
        if (listener == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        // nid is sent in the params and is also formatted into the URL after uid. The request goes
        // out with the DELETE method.
        params.put("nid", nid + "");
        NetworkManager.addCommonParams(context, params);

        String uid = SyncPrefs.getInstance(context).getSyncAccount();
        // For nid 42 the URL gets the uid and then "42". deleteHistory builds the identical URL.
        String url = String.format(ApiUrls.NOVEL_FAVORITE_ADD_URL, uid, nid + "");
        ApiRequest.requestWithMethod(label, context, com.android.volley.Request.Method.DELETE, url, params, false,
                NetResponse.class, new ApiRequest.ObjectListener<NetResponse>() {
                    @Override
                    public void onSuccess(NetResponse response) {
                        // The base handler runs before the listener is told the result.
                        super.onSuccess(response);
                        if (response.status == 1000) {
                            listener.onFailure(null);
                        } else {
                            listener.onCancel(null);
                        }
                    }

                    // Cached responses are ignored.
                    @Override
                    public void onCacheHit(NetResponse response) {

                    }

                    @Override
                    public void onError(VolleyError error) {
                        // Network errors and non-1000 statuses both end in onCancel(null), so the
                        // caller cannot tell them apart.
                        listener.onCancel(null);
                    }
                });
    }

    /** Deletes an entry of the reading history, the same request with a loader's listener. */
    public void deleteHistory(Context context, long id, final AbstractLoader.ResultListener listener) {
        // The listener must be non-null here: it is called before the request is even sent, with
        // no null check.
        HashMap<String, String> params = new HashMap<>();
        params.put("nid", id + "");
        NetworkManager.addCommonParams(context, params);
        String uid = SyncPrefs.getInstance(context).getSyncAccount();
        String url = String.format(ApiUrls.NOVEL_FAVORITE_ADD_URL, uid, id + "");
        // Each call gets onStart and, for a live outcome, exactly one of onSuccess or onFail,
        // followed by onFinish.
        listener.onStart(null);
        ApiRequest.requestWithMethod(label, context, com.android.volley.Request.Method.DELETE, url, params, false,
                NetResponse.class, new ApiRequest.ObjectListener<NetResponse>() {
                    @Override
                    public void onSuccess(NetResponse response) {
                        super.onSuccess(response);
                        if (response.status == 1000) {
                            listener.onSuccess(response);
                        } else {
                            // The failing NetResponse itself is passed, so the caller can read its
                            // status.
                            listener.onFail(response);
                        }
                        listener.onFinish();
                    }

                    // Cached responses call nothing, not even onFinish.
                    @Override
                    public void onCacheHit(NetResponse response) {
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // Here onFail gets the VolleyError rather than a NetResponse, so the
                        // argument's type shows which kind of failure occurred.
                        listener.onFail(error);
                        listener.onFinish();
                    }
                });
    }
}
