/*
 * Loads one page of articles for a topic and routes the result to a FullListener, using different
 * callbacks for the first and later pages. With status 1000 and a non-empty list, page 1 goes to
 * onFailure and later pages to onRetry. With an empty list, page 1 goes to onPause and later pages
 * to onResume. For any other status or a network error, cache loads go to onFinish, while
 * non-cache loads use onCancel for page 1 and onProgress for later pages.
 */
package cn.ralvitor.ecalendar.know.net;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.gson.know.KnowArtsListBean;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.net.NetResponse;
import cn.ralvitor.ecalendar.manager.NetworkManager;

import com.android.volley.VolleyError;

import java.util.HashMap;

/**
 * 专题详情文章列表
 */
public class KnowArtsListNetUnit  extends Callbacks{
    /**
     * Must be set through setListener before loadList; a null listener makes loadList return at
     * once.
     */
    public FullListener listener;

    public KnowArtsListNetUnit() {
        label = "KnowArtsListNetUnit";
    }

    public void setListener(FullListener extendedListener){
        this.listener = extendedListener;
    }


    public void loadList(Context context, final int page, long topicId, final boolean isCache) {
        if (listener == null) return;
        if (!isCache) {
            // The start notice fires for page 1 or lower, but later branches test page == 1
            // exactly. So page 0 gets the start notice yet is routed as a later page.
            if(page<=1) {
                listener.onSuccess(null);
            }
        }
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("page_index", page + "");
        NetworkManager.addCommonParams(context, paramMap);
        // Example: topic 7 gives knowTopicUrl + "7/arts", with the page number sent as page_index.
        String flag = ApiUrls.knowTopicUrl + topicId + "/arts";
        ApiRequest.getJson(label, context, flag, paramMap, KnowArtsListBean.class, new ApiRequest.ObjectListener() {
            @Override
            public void onSuccess(NetResponse response) {
                handleSuccess((KnowArtsListBean) response);
            }

            @Override
            public void onCacheHit(NetResponse response) {
                handleCacheHit((KnowArtsListBean) response);
            }

            @Override
            public void onError(VolleyError error) {
                if (isCache) {
                    listener.onFinish(error);
                } else {
                    if (page == 1) {
                        listener.onCancel(error);
                    } else {
                        listener.onProgress(error);
                    }
                }
            }

            public void handleSuccess(KnowArtsListBean response) {
                super.onSuccess(response);
                if (response.status == 1000) {
                    // A status-1000 body is expected to carry data.content. The list size alone
                    // chooses between the has-items and empty callbacks.
                    if (response.data.content.size()>0) {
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
                    if (isCache) {
                        listener.onFinish(response);
                    } else {
                        if (page == 1) {
                            listener.onCancel(response);
                        } else {
                            listener.onProgress(response);
                        }
                    }
                }
            }

            public void handleCacheHit(KnowArtsListBean response) {

            }
        });
    }
}
