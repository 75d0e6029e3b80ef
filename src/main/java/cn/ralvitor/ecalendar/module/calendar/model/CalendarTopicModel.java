/*
 * Loads one page of the calendar topic list and maps the response onto Callbacks.EmptyListener in
 * the same way as the card config requests: onStart, then onSuccess for status 1000 or onMessage
 * otherwise, then reset, or onFailure and reset on a network error.
 */
package cn.ralvitor.ecalendar.module.calendar.model;

import cn.ralvitor.ecalendar.bean.net.calendar.CalendarTopicListBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.manager.NetworkManager;

import com.android.volley.VolleyError;

import java.util.HashMap;

public class CalendarTopicModel {
    /**
     * Uses the identity-based toString, so the tag is distinct per instance.
     */
    private final String requestTag = "request_calendar_topic" + toString();

    /**
     * 获取日历话题聚合列表
     */
    public void loadTopicList(long page_start_id, final Callbacks.EmptyListener listener){
        HashMap<String,String> params = new HashMap<>();
        // The page start id is sent under the key timestamp, unchanged.
        params.put("timestamp",String.valueOf(page_start_id));
        NetworkManager.addCommonParams(ApplicationManager.appContext,params);
        ApiRequest.getJson(requestTag,
                ApplicationManager.appContext,
                ApiUrls.BASE_URL+"/zhwnl/cal_module/topics",
                params,
                CalendarTopicListBean.class, new ApiRequest.ObjectListener<CalendarTopicListBean>() {
                    @Override
                    public void onStart() {
                        if (listener != null)
                            listener.onStart();
                    }

                    @Override
                    public void onSuccess(CalendarTopicListBean bean) {
                        // A null bean triggers no callback, including reset.
                        if (listener != null && bean != null) {
                            if (bean.status == 1000) {
                                listener.onSuccess(bean.data);
                            } else {
                                listener.onMessage(bean.desc,bean.status);
                            }
                            listener.reset();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (listener != null) {
                            listener.onFailure(error);
                            listener.reset();
                        }
                    }
                });
    }
}
