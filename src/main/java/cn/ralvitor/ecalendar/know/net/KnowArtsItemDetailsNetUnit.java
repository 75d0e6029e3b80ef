/*
 * Fetches the details of one knowledge article item and reports through an ExtendedListener that
 * must be set first. For non-cache loads, loadDetails first signals the start with
 * onSuccess(null). It then sends item_id, an optional topic_id and the common params. The reply is
 * mapped as follows: status 1000 with data goes to onFailure, and status 1000 without data goes to
 * onPause. Any other status, and any network error, goes to onResume when isCache is true and to
 * onCancel otherwise.
 */
package cn.ralvitor.ecalendar.know.net;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.gson.know.KnowArtsItemDetailsBean;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.net.NetResponse;
import cn.ralvitor.ecalendar.manager.NetworkManager;

import com.android.volley.VolleyError;

import java.util.HashMap;

public class KnowArtsItemDetailsNetUnit extends Callbacks {

    /**
     * Set through setListener before loading; loadDetails does nothing while this is null.
     */
    public ExtendedListener listener;

    public KnowArtsItemDetailsNetUnit() {
        label = "KnowArtsItemDetailsNetUnit";
    }

    public void setListener(ExtendedListener extendedListener) {
        this.listener = extendedListener;
    }
    public void loadDetails(Context context, long itemId, boolean isCache) {
        // Overload with no topic: -1 fails the topicId > 0 check, so no topic_id is sent.
        loadDetails(context, itemId, -1, isCache);
    }
    public void loadDetails(Context context, long itemId, long topicId, final boolean isCache) {
        if (listener == null) return;
        // A cache load skips the start notice, so only the result callbacks reach the listener.
        if (!isCache) {
            listener.onSuccess(null);
        }
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("item_id", itemId + "");
        if (topicId > 0) {
            paramMap.put("topic_id", topicId+"");
        }
        NetworkManager.addCommonParams(context, paramMap);
        // The request address is the base URL with the item id appended; for example, item 42
        // gives knowArtsItemDetailsUrl + "42".
        String flag = ApiUrls.knowArtsItemDetailsUrl + itemId;
        ApiRequest.getJson(label, context, flag, paramMap, KnowArtsItemDetailsBean.class, new ApiRequest.ObjectListener() {
            @Override
            public void onSuccess(NetResponse response) {
                handleSuccess((KnowArtsItemDetailsBean) response);
            }

            @Override
            public void onCacheHit(NetResponse response) {
                handleCacheHit((KnowArtsItemDetailsBean) response);
            }

            @Override
            public void onError(VolleyError error) {
                if (isCache) {
                    listener.onResume(error);
                } else {
                    listener.onCancel(error);
                }
            }

            public void handleSuccess(KnowArtsItemDetailsBean response) {
                // Runs the ObjectListener's own onSuccess before the status decides which listener
                // callback fires.
                super.onSuccess(response);
                if (response.status == 1000) {
                    if (response.data != null) {
                        listener.onFailure(response);
                    } else {
                        listener.onPause(response);
                    }
                } else {
                    if (isCache) {
                        listener.onResume(response);
                    } else {
                        listener.onCancel(response);
                    }
                }
            }

            public void handleCacheHit(KnowArtsItemDetailsBean response) {

            }
        });
    }
}
