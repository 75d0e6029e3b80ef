/*
 * Fetches the praise list for one post from the server and relays the outcome to a ResultListener,
 * and cancelAll aborts any such request this instance started. The listener methods are used in a
 * fixed mapping. The request start goes to onSuccess(null). A status-1000 reply delivers its data
 * to onFailure. Any other status delivers desc to onCancel, and a network error delivers the
 * VolleyError to onCancel.
 */
package cn.ralvitor.ecalendar.module.mine.request;

import cn.ralvitor.ecalendar.bean.net.PraiseListBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.manager.NetworkManager;

import com.android.volley.VolleyError;

import java.util.HashMap;

public class PraiseListRequest {
    /**
     * Appending toString ties the tag to this instance, so cancelAll here does not cancel requests
     * made through other instances.
     */
    private final String praiseTag = "request_praiseList_info" + toString();

    public void getPraiseList(long postId, long timestamp, final Callbacks.ResultListener listener) {
        HashMap<String, String> map = new HashMap<>();
        // Both numbers go out as decimal strings, e.g. postId 42 becomes "42".
        map.put("post_id", postId + "");
        map.put("timestamp", timestamp + "");
        NetworkManager.addCommonParams(ApplicationManager.appContext, map);
        ApiRequest.getJson(praiseTag, ApplicationManager.appContext, ApiUrls.PRAISE_LIST, map, PraiseListBean.class, new ApiRequest.ObjectListener<PraiseListBean>() {
            @Override
            public void onStart() {
                if (listener != null)
                    listener.onSuccess(null);
            }

            @Override
            public void onSuccess(PraiseListBean categoryBean) {
                if (listener == null || categoryBean == null)
                    return;
                // 1000 means success; any other status passes desc to onCancel.
                if (categoryBean.status == 1000) {
                    listener.onFailure(categoryBean.data);
                } else {
                    listener.onCancel(categoryBean.desc);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (listener != null)
                    listener.onCancel(volleyError);
            }
        });
    }

    public void cancelAll() {
        ApiRequest.cancelRequest(praiseTag, ApplicationManager.appContext);
    }
}
