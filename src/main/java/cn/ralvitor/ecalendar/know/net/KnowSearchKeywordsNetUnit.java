/*
 * Loads the search keywords and the search hint keywords. loadKeywords fetches the keyword list on
 * every call and reports through the listener field. loadHintKeywords keeps the hint words in
 * AppPreferences together with a yyyyMMdd day stamp. It goes to the network only when the stamp is
 * not today's and isReturnNow is false. Otherwise it wraps the stored words in a status-1000 bean
 * and hands it back synchronously through onFailure.
 */
package cn.ralvitor.ecalendar.know.net;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.gson.know.KnowSearchHintKeywordsBean;
import cn.ralvitor.ecalendar.bean.gson.know.KnowSearchKeywordsBean;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.net.NetResponse;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 搜索关键字
 */
public class KnowSearchKeywordsNetUnit extends Callbacks {
    /**
     * Used by loadKeywords only; loadHintKeywords reports through its own callback argument.
     */
    public ExtendedListener listener;

    public KnowSearchKeywordsNetUnit() {
        label = "KnowSearchNetUnit";
    }

    public void setListener(ExtendedListener extendedListener) {
        this.listener = extendedListener;
    }


    public void loadKeywords(Context context) {
        if (listener == null) return;
        listener.onSuccess(null);
        HashMap<String, String> paramMap = new HashMap<>();
        // No common params are added to this request, unlike the item, list and search requests.
        ApiRequest.requestWithMethod(label, context, 0, ApiUrls.knowSearchKeywordsUrl, paramMap, false, KnowSearchKeywordsBean.class, new ApiRequest.ObjectListener() {
            @Override
            public void onSuccess(NetResponse response) {
                handleSuccess((KnowSearchKeywordsBean) response);
            }

            @Override
            public void onCacheHit(NetResponse response) {
                handleCacheHit((KnowSearchKeywordsBean) response);
            }

            @Override
            public void onError(VolleyError error) {
                listener.onCancel(error);
            }

            // Status 1000 goes to onFailure; any other status, and any network error, goes to
            // onCancel.
            public void handleSuccess(KnowSearchKeywordsBean response) {
                super.onSuccess(response);
                if (response.status == 1000) {
                    listener.onFailure(response);
                } else {
                    listener.onCancel(response);
                }
            }

            public void handleCacheHit(KnowSearchKeywordsBean response) {

            }
        });
    }

    public void loadHintKeywords(Context context, boolean isReturnNow, ResultListener callback) {
        if(callback==null) {
            return;
        }
        AppPreferences preferences=AppPreferences.getInstance(context);
        // equals is called on the stored stamp, so getKnowSearchHintDate must not return null.
        String lastDate=preferences.getKnowSearchHintDate();
        // The stamp is eight digits (year, month, day) in the default locale, so it changes at
        // local midnight.
        String currDate=new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        // Example: a stamp from the previous day with isReturnNow false triggers a fetch.
        // isReturnNow true, or a stamp equal to today's, reads the stored words instead.
        if (!lastDate.equals(currDate) && !isReturnNow) {
            callback.onSuccess(null);
            HashMap<String, String> paramMap = new HashMap<>();
            ApiRequest.requestWithMethod(label, context, 0, ApiUrls.knowSearchHintKeywordsUrl, paramMap, false,
                    KnowSearchHintKeywordsBean.class, new ApiRequest.ObjectListener() {
                        @Override
                        public void onSuccess(NetResponse response) {
                            handleSuccess((KnowSearchHintKeywordsBean) response);
                        }

                        @Override
                        public void onCacheHit(NetResponse response) {
                            handleCacheHit((KnowSearchHintKeywordsBean) response);
                        }

                        @Override
                        public void onError(VolleyError error) {
                            callback.onCancel(error);
                        }

                        public void handleSuccess(KnowSearchHintKeywordsBean response) {
                            super.onSuccess(response);
                            if (response.status == 1000) {
                                // The callback hears the reply before anything is saved. The stamp
                                // and words are saved only when the list is non-empty, so an empty
                                // or missing list keeps the old stamp and the next call fetches
                                // again.
                                callback.onFailure(response);
                                if(response.data!=null&&response.data.size()>0) {
                                    preferences.setKnowSearchHintDate(currDate);
                                    preferences.setKnowSearchHintWords(response.data);
                                }
                            } else {
                                callback.onCancel(response);
                            }
                        }

                        public void handleCacheHit(KnowSearchHintKeywordsBean response) {

                        }
                    });
        } else {
            // The stored path sends no start notice and makes no request; the stored words are
            // wrapped in a status-1000 bean as if fresh.
            ArrayList<KnowSearchHintKeywordsBean.HintDataBean> upKeyWords = preferences.getKnowSearchHintWords();
            KnowSearchHintKeywordsBean bean = new KnowSearchHintKeywordsBean();
            bean.status = 1000;
            bean.data = upKeyWords;
            callback.onFailure(bean);
        }
    }
}
