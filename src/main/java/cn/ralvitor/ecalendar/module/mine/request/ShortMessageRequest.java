/*
 * Sends, fetches and marks as read a user's short message on the server, each through its own
 * method that adds the common network parameters and reports back to an EmptyListener. Every
 * method maps callbacks the same way. The start calls onSuccess(null), status 1000 calls
 * onFailure, another status passes desc to onCancel, and a network error passes the VolleyError to
 * onCancel. None of the requests uses a per-instance tag, and the class has no method to cancel
 * them.
 */
package cn.ralvitor.ecalendar.module.mine.request;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.net.mine.ShortMessageBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.net.NetResponse;
import cn.ralvitor.ecalendar.manager.NetworkManager;

import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

public class ShortMessageRequest {
    /**
     * The six arguments go into a JSON request body, not the parameter map, which carries only the
     * common parameters.
     */
    public void sendShortMessage(String cityKey, String cityName, String phone, String relation, String sendTime, String userName, final Callbacks.EmptyListener listener) {
        HashMap<String, String> map = new HashMap<>();
        NetworkManager.addCommonParams(ApplicationManager.appContext, map);
        JSONObject jsonObject = new JSONObject();
        try {
            // With Android's JSONObject, putting a null value removes the key, so a null argument
            // is left out of the body instead of being sent as null.
            jsonObject.put("city_key", cityKey);
            jsonObject.put("city_name", cityName);
            jsonObject.put("phone", phone);
            jsonObject.put("relation", relation);
            jsonObject.put("send_time", sendTime);
            jsonObject.put("user_name", userName);
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
        // The JSON text is sent as the body, and the reply is parsed as a plain NetResponse since
        // only status and desc are read.
        ApiRequest.requestWithBody("", ApplicationManager.appContext, 1, ApiUrls.SEND_SHORT_MESSAGE, map, jsonObject.toString(), false, NetResponse.class, new ApiRequest.ObjectListener<NetResponse>() {
            @Override
            public void onStart() {
                if (listener != null)
                    listener.onSuccess(null);
            }

            @Override
            public void onSuccess(NetResponse shortMessageBean) {
                if (listener == null || shortMessageBean == null)
                    return;
                // Sending returns no payload, so success reports null to onFailure.
                if (shortMessageBean.status == 1000)
                    listener.onFailure(null);
                else
                    listener.onCancel(shortMessageBean.desc);
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (listener != null)
                    listener.onCancel(volleyError);
            }
        });
    }

    public void getShortMessage(final Callbacks.EmptyListener listener) {
        HashMap<String, String> map = new HashMap<>();
        NetworkManager.addCommonParams(ApplicationManager.appContext, map);
        // The query carries only the common parameters; the reply is parsed as ShortMessageBean so
        // its data can be handed on.
        ApiRequest.getJson("", ApplicationManager.appContext, ApiUrls.GET_SHORT_MESSAGE, map, ShortMessageBean.class, new ApiRequest.ObjectListener<ShortMessageBean>() {
            @Override
            public void onStart() {
                if (listener != null)
                    listener.onSuccess(null);
            }

            @Override
            public void onSuccess(ShortMessageBean shortMessageBean) {
                if (listener == null || shortMessageBean == null)
                    return;
                // Same 1000 rule as sendShortMessage; success reports the data.
                if (shortMessageBean.status == 1000)
                    listener.onFailure(shortMessageBean.data);
                else
                    listener.onCancel(shortMessageBean.desc);
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (listener != null)
                    listener.onCancel(volleyError);
            }
        });
    }

    public void confirmShortMessage(final Callbacks.EmptyListener listener) {
        HashMap<String, String> map = new HashMap<>();
        NetworkManager.addCommonParams(ApplicationManager.appContext, map);
        // Posts nothing but the common parameters; as in sendShortMessage, a status-1000 reply
        // reports null.
        ApiRequest.postJson("", ApplicationManager.appContext, ApiUrls.SHORT_MESSAGE_READ, map, NetResponse.class, new ApiRequest.ObjectListener<NetResponse>() {
            @Override
            public void onStart() {
                if (listener != null)
                    listener.onSuccess(null);
            }

            @Override
            public void onSuccess(NetResponse shortMessageBean) {
                if (listener == null || shortMessageBean == null)
                    return;
                if (shortMessageBean.status == 1000)
                    listener.onFailure(null);
                else
                    listener.onCancel(shortMessageBean.desc);
            }

            @Override
            public void onError(VolleyError volleyError) {
                listener.onCancel(volleyError);
            }
        });
    }
}
