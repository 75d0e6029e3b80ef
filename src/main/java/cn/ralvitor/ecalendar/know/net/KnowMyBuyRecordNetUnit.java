/*
 * Loads one page of the signed-in account's purchase records and reports the result through
 * FullListener. A listener must be set first, or loadRecords does nothing. The account id comes
 * from SyncPrefs and is placed in the request path. The response handler picks one listener method
 * based on the status code, whether the content list is empty, the page number and the pull flag.
 */
package cn.ralvitor.ecalendar.know.net;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.gson.know.KnowMyBuyRecordBean;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.net.NetResponse;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.sync.SyncPrefs;

import com.android.volley.VolleyError;

import java.util.HashMap;

public class KnowMyBuyRecordNetUnit extends Callbacks {

    public FullListener listener;

    public KnowMyBuyRecordNetUnit() {
        label = "KnowMyBuyRecordNetUnit";
    }

    public void setListener(FullListener listener) {
        this.listener = listener;
    }

    public void loadRecords(Context context, int page, final boolean isPull) {
        if (listener == null) {
            return;
        }
        // onStart fires only when a non-pull load asks for page 1 or lower.
        if (!isPull && page <= 1) {
            listener.onStart();
        }
        String accId = SyncPrefs.getInstance(context).getSyncAccount();
        // Without an account, onNeedLogin is called and no request is sent; onStart may already
        // have fired just before.
        if (TextUtils.isEmpty(accId)) {
            listener.onNeedLogin();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("page_index", "" + page);
        NetworkManager.addCommonParams(context, params);
        String url = ApiUrls.KNOW_USER_RECORDS_URL + accId + "/records";
        ApiRequest.getJson(label, context, url, params, KnowMyBuyRecordBean.class, new ApiRequest.ObjectListener() {
            @Override
            public void onSuccess(NetResponse response) {
                super.onSuccess(response);
                KnowMyBuyRecordBean bean = (KnowMyBuyRecordBean) response;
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
                    // For any other status, a pull load always calls onFinish whatever the page;
                    // otherwise page 1 calls onCancel and later pages call onProgress.
                    if (isPull) {
                        listener.onFinish(bean);
                    } else if (page == 1) {
                        listener.onCancel(bean);
                    } else {
                        listener.onProgress(bean);
                    }
                }
            }

            // Cached responses are ignored, so only a network response or an error reaches the
            // listener.
            @Override
            public void onCacheHit(NetResponse response) {
            }

            @Override
            public void onError(VolleyError error) {
                // Errors follow the same routing as a non-1000 status, with the error object
                // passed in place of the bean.
                if (isPull) {
                    listener.onFinish(error);
                } else {
                    if (page == 1) {
                        listener.onCancel(error);
                    } else {
                        listener.onProgress(error);
                    }
                }
            }
        });
    }
}
