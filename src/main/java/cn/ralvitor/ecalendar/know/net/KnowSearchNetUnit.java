/*
 * Runs a paged keyword search and routes the results to the FullListener field. Each request sends
 * the keyword, an optional keyword_id, the page, the page size and the common params. The
 * requested page is stamped into the reply before dispatch. With status 1000, a reply with data
 * goes to onFailure on page 1 and onRetry later, and a reply without data goes to onPause or
 * onResume. For any other status or a network error, cache loads go to onFinish, while other loads
 * use onCancel on page 1 and onProgress later.
 */
package cn.ralvitor.ecalendar.know.net;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.gson.know.KnowSearchResultBean;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.net.NetResponse;
import cn.ralvitor.ecalendar.manager.NetworkManager;

import com.android.volley.VolleyError;

import java.util.HashMap;

/**
 * 搜索
 */
public class KnowSearchNetUnit extends Callbacks{
    /**
     * Must be set through setListener before search; a null listener makes search return at once.
     */
    public FullListener listener;

    public KnowSearchNetUnit() {
        label = "KnowSearchNetUnit";
    }

    public void setListener(FullListener extendedListener){
        this.listener = extendedListener;
    }

    public void search(Context context, final String keyword,String keywordId, final int page, int mPageSize, final boolean isCache) {
        if (listener == null) return;
        if (!isCache) {
            // The start notice fires only for page 1 exactly, and only when the load is not from
            // cache.
            if(page==1) {
                listener.onSuccess(null);
            }
        }
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("keyword", keyword);
        // keyword_id is left out when it is null or empty; keyword is always sent.
        if(!TextUtils.isEmpty(keywordId)) {
            paramMap.put("keyword_id", keywordId);
        }
        paramMap.put("page", page+"");
        // mPageSize is sent as given; for example, page 3 with size 20 asks the server for the
        // third block of twenty results.
        paramMap.put("size", mPageSize + "");
        NetworkManager.addCommonParams(context, paramMap);
        String flag = ApiUrls.knowSearchUrl;
        ApiRequest.getJson(label, context, flag, paramMap, KnowSearchResultBean.class, new ApiRequest.ObjectListener() {
            @Override
            public void onSuccess(NetResponse response) {
                handleSuccess((KnowSearchResultBean) response);
            }

            @Override
            public void onCacheHit(NetResponse response) {
                handleCacheHit((KnowSearchResultBean) response);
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

            public void handleSuccess(KnowSearchResultBean response) {
                super.onSuccess(response);
                // The page is written into the reply so listeners can tell which page a result
                // belongs to when several requests overlap.
                response.nowPage = page;
                if (response.status == 1000) {
                    // Only a null data field counts as empty here; data that is present but empty
                    // still goes to onFailure or onRetry.
                    if (response.data != null ) {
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
                    // Cache loads report failures through onFinish whatever the page, so a cache
                    // miss can be told apart from a live failure.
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

            public void handleCacheHit(KnowSearchResultBean response) {

            }
        });
    }
}
