/*
 * Loads one page of a topic's sections and reports the result through FullListener. The topic id
 * is placed both in the URL path and in the topic_id parameter. Unlike the purchase records
 * loader, this one has no login check and no pull flag, so only the status code, an empty or
 * non-empty content list, and the page number choose the listener method.
 */
package cn.ralvitor.ecalendar.know.net;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.gson.know.KnowTopicSectionsBean;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.net.NetResponse;
import cn.ralvitor.ecalendar.manager.NetworkManager;

import com.android.volley.VolleyError;

import java.util.HashMap;

public class KnowTopicSectionsNetUnit extends Callbacks {

    public FullListener listener;

    public KnowTopicSectionsNetUnit() {
        label = "KnowTopicSectionsNetUnit";
    }

    public void setListener(FullListener listener) {
        this.listener = listener;
    }

    public void loadSections(Context context, final int page, long topicId) {
        if (listener == null) {
            return;
        }
        // onStart fires on every request for page 1 or lower, including repeated reloads of the
        // first page.
        if (page <= 1) {
            listener.onStart();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("page_index", "" + page);
        params.put("topic_id", "" + topicId);
        NetworkManager.addCommonParams(context, params);
        String url = ApiUrls.KNOW_TOPIC_SECTIONS_URL + topicId + "/sections";
        ApiRequest.getJson(label, context, url, params, KnowTopicSectionsBean.class, new ApiRequest.ObjectListener() {
            @Override
            public void onSuccess(NetResponse response) {
                super.onSuccess(response);
                KnowTopicSectionsBean bean = (KnowTopicSectionsBean) response;
                // With status 1000 and items, page 1 calls onFailure and later pages call onRetry.
                // With an empty list, page 1 calls onPause and later pages call onResume.
                if (bean.status == 1000) {
                    if (bean.data.content.size() > 0) {
                        if (page == 1) {
                            listener.onFailure(bean);
                        } else {
                            listener.onRetry(bean);
                        }
                    } else {
                        if (page == 1) {
                            listener.onPause(bean);
                        } else {
                            listener.onResume(bean);
                        }
                    }
                } else {
                    // Any other status calls onCancel on page 1 and onProgress on later pages,
                    // which matches the routing in onError below.
                    if (page == 1) {
                        listener.onCancel(bean);
                    } else {
                        listener.onProgress(bean);
                    }
                }
            }

            // Cached responses are ignored, so the listener hears only from the network response
            // or an error.
            @Override
            public void onCacheHit(NetResponse response) {
            }

            @Override
            public void onError(VolleyError error) {
                if (page == 1) {
                    listener.onCancel(error);
                } else {
                    listener.onProgress(error);
                }
            }
        });
    }
}
