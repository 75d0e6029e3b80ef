/*
 * Fetches today's info from the server and reports the outcome to a Callbacks.FullListener, which
 * may be null. loadTodayInfo adds the shared network parameters and starts the request under this
 * instance's tag, and cancel reuses that tag to stop it.
 */
package cn.ralvitor.ecalendar.module.main.config;

import cn.ralvitor.ecalendar.bean.net.TodayInfoResult;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.manager.NetworkManager;

import com.android.volley.VolleyError;

import java.util.HashMap;

/**
 * requestTag includes toString(), so cancel() drops only the requests this instance started.
 */
public class TodayInfoRepository {
    private final String requestTag = "get_today_info" + toString();


    /**
     * Same listener mapping as AlmanacRepository.loadPopInfo: onSuccess(null) on start, the
     * payload through onFailure on status 1000, and desc or the error through onCancel.
     */
    public void loadTodayInfo(final Callbacks.FullListener listener) {
        HashMap<String, String> map = new HashMap<>(16);
        // The shared parameters are added before the request is built, so they travel with it.
        NetworkManager.addCommonParams(ApplicationManager.appContext, map);
        ApiRequest.getJson(requestTag, ApplicationManager.appContext, ApiUrls.TODAY_INFO_URL, map, TodayInfoResult.class, new ApiRequest.ObjectListener<TodayInfoResult>() {

            @Override
            public void onStart() {
                if (listener != null){
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onSuccess(TodayInfoResult result) {
                // A null result reaches no listener method, so after the start signal the caller
                // hears nothing more.
                if (listener != null && result != null){
                    if (result.status == 1000) {
                        listener.onFailure(result.getData());
                    } else {
                        listener.onCancel(result.desc);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null){
                    // onCancel can therefore receive either a VolleyError here or the desc String
                    // from a non-1000 status, so listeners must check the type.
                    listener.onCancel(error);
                }
            }
        });
    }

    public void cancel(){
        // This must use the same tag that loadTodayInfo passed to getJson.
        ApiRequest.cancelRequest(requestTag, ApplicationManager.appContext);
    }
}
