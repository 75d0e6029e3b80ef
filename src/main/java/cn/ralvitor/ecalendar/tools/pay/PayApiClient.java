/*
 * Wraps the two payment endpoints: placing an order for an item and querying whether an order has
 * been paid, each turning the server reply into calls on a Callbacks.ResultListener. Both build a
 * parameter map, add the common network parameters and send the request through ApiRequest. A
 * status of 1000 passes the parsed bean to onFailure, and any other status goes to onCancel.
 * Callers place the order first and then query with the order id from its bean. Cache-hit replies
 * produce no listener call.
 */
package cn.ralvitor.ecalendar.tools.pay;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.net.PayOrderBean;
import cn.ralvitor.ecalendar.bean.net.PayResultBean;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.net.NetResponse;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.NetworkManager;

import com.android.volley.VolleyError;

import java.util.HashMap;

public class PayApiClient extends Callbacks {

    public Context context;

    public PayApiClient(Context context) {
        this.context = context;
    }

    /**
     * 申请支付
     *
     * @param itemId 项目id
     */
    public void requestPayOrder(long itemId, String payMethod, final ResultListener resultListener) {
        // Without a listener there is nobody to report to, so no request is sent at all.
        if (resultListener == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("item_id", itemId + "");
        // In pay mode 0 the method is always sent. In any other mode "wx" and "alipay" are left
        // out, so "ssyw" is sent but "wx" is not.
        if (CalendarUtils.getPayMode(context) == 0) {
            params.put("pay_method", payMethod);
        } else if (!TextUtils.equals(payMethod, "wx") && !TextUtils.equals(payMethod, "alipay")) {
            params.put("pay_method", payMethod);
        }
        NetworkManager.addCommonParams(context, params);
        ApiRequest.postJson(label, context, ApiUrls.PAY_ORDER_URL, params,PayOrderBean.class, new ApiRequest.ObjectListener() {
            @Override
            public void onSuccess(NetResponse result) {
                whenResultError((PayOrderBean) result);
            }

            @Override
            public void onCacheHit(NetResponse result) {
                // Cached replies are routed to an empty handler, so only network replies reach the
                // listener.
                whenSuccess((PayOrderBean) result);
            }

            @Override
            public void onError(VolleyError error) {
                // A network error reports the integer 0 as the cancel value, not a server
                // description.
                resultListener.onCancel(0);
            }

            private void whenSuccess(PayOrderBean bean) {
            }
            private void whenResultError(PayOrderBean bean) {
                // Status 1000 hands the whole order bean to onFailure, which callers treat as the
                // order result. Any other status passes only the server's desc to onCancel.
                if (bean.status == 1000) {
                    resultListener.onFailure(bean);
                } else {
                    resultListener.onCancel(bean.desc);
                }
            }
        });
    }

    /**
     * 查询是否支付成功
     */
    public void queryPayResult(long orderId, String payMethod, final ResultListener resultListener) {
        if (resultListener == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("pay_method", payMethod);
        NetworkManager.addCommonParams(context, params);
        // The order id is formatted into the result URL itself rather than sent as a parameter.
        ApiRequest.getJson(label, context, String.format(ApiUrls.PAY_RESULT_URL, orderId + ""), params, PayResultBean.class,  new ApiRequest.ObjectListener() {
            @Override
            public void onSuccess(NetResponse result) {
                whenResultError((PayResultBean) result);
            }

            @Override
            public void onCacheHit(NetResponse result) {
                whenSuccess((PayResultBean) result);
            }

            @Override
            public void onError(VolleyError error) {
                resultListener.onCancel(null);
                // onStart always follows onCancel here, as it does after every network reply, so
                // it marks the end of each query.
                resultListener.onStart();
            }

            private void whenSuccess(PayResultBean bean) {
            }
            private void whenResultError(PayResultBean bean) {
                if (bean.status == 1000) {
                    resultListener.onFailure(bean);
                } else {
                    resultListener.onCancel(null);
                }
                // Runs after either branch above, so the listener gets onStart once per network
                // reply.
                resultListener.onStart();
            }
        });
    }
}
