/*
 * Loads and saves the user's custom tag list through the CUSTOM_TAGS endpoint and reports each
 * outcome to listeners set by the caller. The matching listener must be set before loadTags or
 * saveTags is called; otherwise the call returns without sending anything. Each call first signals
 * onSuccess(null). It then calls onFailure with the response when status is 1000, and onCancel
 * with the response or the VolleyError otherwise.
 */
package cn.ralvitor.ecalendar.settings.tags;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.gson.TagResponseBean;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.net.NetResponse;
import cn.ralvitor.ecalendar.manager.NetworkManager;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

public class TagNetUnit extends Callbacks {

    public ExtendedListener loadCallback;
    public ExtendedListener saveCallback;

    public TagNetUnit() {
        // label prefixes the request tags, giving the GET and POST requests separate tags.
        label = "CusTagsNetUnit";
    }

    public void setLoadCallback(ExtendedListener callback) {
        loadCallback = callback;
    }

    public void setSaveCallback(ExtendedListener callback) {
        saveCallback = callback;
    }

    public void loadTags(Context context) {
        if (loadCallback == null) {
            return;
        }
        // Fired before the request is queued, so it always precedes the result callback.
        loadCallback.onSuccess(null);

        HashMap<String, String> map = new HashMap<>();
        NetworkManager.addCommonParams(context, map);
        ApiRequest.getJson(label + "_get", context, ApiUrls.CUSTOM_TAGS, map, TagResponseBean.class, new ApiRequest.ObjectListener() {
            @Override
            public void onSuccess(NetResponse response) {
                handleResponse((TagResponseBean) response);
            }

            @Override
            public void onCacheHit(NetResponse response) {
                // Cached responses go to an empty handler, so only network responses reach
                // loadCallback.
                handleCachedResponse((TagResponseBean) response);
            }

            @Override
            public void onError(VolleyError error) {
                loadCallback.onCancel(error);
            }

            public void handleResponse(TagResponseBean data) {
                super.onSuccess(data);
                if (data.status == 1000) {
                    loadCallback.onFailure(data);
                    return;
                }

                loadCallback.onCancel(data);
            }

            public void handleCachedResponse(TagResponseBean response) {

            }
        });
    }

    public void saveTags(Context context, List<Integer> tags) {
        if (saveCallback == null) {
            return;
        }
        saveCallback.onSuccess(null);

        // 1 = POST
        ApiRequest.requestWithBody(label + "_post", context, 1, ApiUrls.CUSTOM_TAGS, null, new Gson().toJson(tags), false, NetResponse.class, new ApiRequest.ObjectListener<NetResponse>() {

            @Override
            public void onError(VolleyError error) {
                saveCallback.onCancel(error);
            }

            @Override
            public void onSuccess(NetResponse data) {
                super.onSuccess(data);
                if (data.status == 1000) {
                    saveCallback.onFailure(data);
                    return;
                }

                saveCallback.onCancel(data);
            }

            @Override
            public void onCacheHit(NetResponse response) {

            }
        });
    }

}
