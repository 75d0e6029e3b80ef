/*
 * Sends GDT ad requests and fires impression pings through ApiRequest, each tagged per instance.
 */
package cn.ralvitor.ecalendar.tools.find;

import cn.ralvitor.ecalendar.bean.net.GdtAdResultBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.Callbacks;

import com.android.volley.VolleyError;

import java.util.HashMap;

/**
 * 广点通广告请求及曝光回报工具
 */
public class GdtAdReporter {
    /**
     * The class keeps Object's toString, which includes the identity hash code, so the tags
     * usually differ between instances.
     */
    private final String requestTag = "gdt_request_tag" + toString();

    private final String impressionTag = "gdt_impression_tag" + toString();

    /**
     * 请求广点通广告
     *
     * @param listener
     *            请求结果回调
     */
    public void requestAd(final Callbacks.ResultListener listener) {
        // Issues an unsigned JSON GET with a single pos_id parameter and parses the reply into a
        // GdtAdResultBean; every callback checks for a null listener before forwarding.
        HashMap<String, String> params = new HashMap<>(16);
        params.put("pos_id", "YOUR_GDT_POS_ID");
        ApiRequest.getJsonUnsigned(requestTag, ApplicationManager.appContext, "http://infotrack.gdt.qq.com/game_center", params, GdtAdResultBean.class,
                new ApiRequest.ObjectListener<GdtAdResultBean>() {
            @Override
            public void onSuccess(GdtAdResultBean bean) {
                if ("success".equals(bean.getMsg())) {
                    if (listener != null) {
                        listener.onFailure(bean);
                    }
                } else {
                    if (listener != null) {
                        listener.onCancel(bean.status);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    listener.onCancel(error);
                }
            }

            @Override
            public void onCacheHit(GdtAdResultBean bean) {
                // Cache hits are left to the base class handling.
                super.onCacheHit(bean);
            }
        });
    }

    /**
     * 广告曝光回报
     *
     * @param url
     *            广告曝光回报链接
     */
    public void trackImpression(String url) {
        // Requests the given URL as text with no parameters or listener, so the response is not
        // read here.
        ApiRequest.requestText(impressionTag, ApplicationManager.appContext, url, null, null);
    }
}
