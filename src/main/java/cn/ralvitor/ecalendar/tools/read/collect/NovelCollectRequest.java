/*
 * Sends three account-scoped requests about one novel's collect state: adding it, removing it and
 * querying it. The sync account id is formatted into each URL, and the novel id is sent as a
 * parameter when adding and as part of the URL otherwise. Each method sends nothing when the
 * listener is null. Status 1000 is reported through onFailure, carrying the parsed bean only for
 * the query. Any other status, or a network error, becomes onCancel(null), and cached responses
 * are ignored throughout.
 */
package cn.ralvitor.ecalendar.tools.read.collect;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.net.NovelCollectStatusBean;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.net.NetResponse;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.sync.SyncPrefs;

import com.android.volley.VolleyError;

import java.util.HashMap;

/**
 * 描述:小说收藏相关接口
 */
public class NovelCollectRequest extends Callbacks {

    /**
     * 描述:添加小说收藏
     * <p>
     * 请求参数:
     * nid 小说ID
     */
    public void addNovelCollect(Context context, long nid, final ResultListener listener) {

        // Results reach the caller only through the listener, so without one no request is sent.
        if (listener == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        // The novel id goes in the request parameters as its decimal string, so 12345 becomes
        // "12345", while the URL carries only the account id.
        params.put("nid", nid + "");
        NetworkManager.addCommonParams(context, params);

        String uid = SyncPrefs.getInstance(context).getSyncAccount();
        String url = String.format(ApiUrls.NOVEL_COLLECT_ADD_URL, uid);
        ApiRequest.postJson(label, context, url, params, NetResponse.class,
                new ApiRequest.ObjectListener<NetResponse>() {
                    @Override
                    public void onSuccess(NetResponse response) {
                        super.onSuccess(response);
                        // Status 1000 calls onFailure(null) and every other status calls
                        // onCancel(null), so the caller learns only which of the two happened.
                        if (response.status == 1000) {
                            listener.onFailure(null);
                        } else {
                            listener.onCancel(null);
                        }
                    }

                    @Override
                    public void onCacheHit(NetResponse response) {

                    }

                    @Override
                    public void onError(VolleyError error) {
                        listener.onCancel(null);
                    }
                });
    }

    /**
     * 描述:取消小说收藏
     */
    public void removeNovelCollect(Context context, long nid, final ResultListener listener) {

        if (listener == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        NetworkManager.addCommonParams(context, params);

        String uid = SyncPrefs.getInstance(context).getSyncAccount();
        // Unlike adding, the novel id here is the second format argument of the URL, after the
        // account id, and the parameters hold only the common ones.
        String url = String.format(ApiUrls.NOVEL_COLLECT_REMOVE_URL, uid, nid + "");
        ApiRequest.requestWithMethod(label, context, com.android.volley.Request.Method.DELETE, url, params, false,
                NetResponse.class, new ApiRequest.ObjectListener<NetResponse>() {
                    @Override
                    public void onSuccess(NetResponse response) {
                        super.onSuccess(response);
                        if (response.status == 1000) {
                            listener.onFailure(null);
                        } else {
                            listener.onCancel(null);
                        }
                    }

                    @Override
                    public void onCacheHit(NetResponse response) {

                    }

                    @Override
                    public void onError(VolleyError error) {
                        listener.onCancel(null);
                    }
                });
    }

    /**
     * 描述:查询小说收藏状态
     */
    public void queryNovelCollectStatus(Context context, long nid, final ResultListener listener) {

        if (listener == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        NetworkManager.addCommonParams(context, params);

        String uid = SyncPrefs.getInstance(context).getSyncAccount();
        // The status query builds its URL the same way as removal, but it uses a GET whose reply
        // is parsed into NovelCollectStatusBean.
        String url = String.format(ApiUrls.NOVEL_COLLECT_STATUS_URL, uid, nid + "");
        ApiRequest.getJson(label, context, url, params, NovelCollectStatusBean.class,
                new ApiRequest.ObjectListener<NovelCollectStatusBean>() {
                    @Override
                    public void onSuccess(NovelCollectStatusBean response) {
                        super.onSuccess(response);
                        if (response.status == 1000) {
                            // Only here is the response itself handed to the listener, so the
                            // caller reads the collect state from the bean. On any other status,
                            // the listener receives null.
                            listener.onFailure(response);
                        } else {
                            listener.onCancel(null);
                        }
                    }

                    @Override
                    public void onCacheHit(NovelCollectStatusBean response) {

                    }

                    @Override
                    public void onError(VolleyError error) {
                        listener.onCancel(null);
                    }
                });
    }
}
