/*
 * Loads and submits the calendar home-card configuration, and fetches the home-card list. The two
 * config methods go through ApiRequest and turn its callbacks into Callbacks.EmptyListener calls:
 * onStart first, then onSuccess when status is 1000 or onMessage for any other status, then reset;
 * a network error gives onFailure and then reset. loadCardList builds its query on an RxJava io
 * thread from preferences, settings and today's date, parses the JSON itself, caches the raw text
 * and reports on the main thread. The config string saved through saveModuleConfigs is read back
 * by getModuleConfigs and sent with each card-list request.
 */
package cn.ralvitor.ecalendar.module.calendar.model;

import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardBean;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardConfigBean;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardListBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.play.R;

import com.android.volley.VolleyError;

import rx.Observable;
import rx.Subscriber;

import cn.ralvitor.log.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarCardModel {
    /**
     * The class does not override toString, so Object.toString adds an identity hash and each
     * instance gets its own tags; cancelRequests therefore cancels only the requests of this
     * instance.
     */
    private final String requestTag = "request_calendar_setting" + toString();
    private final String submitTag = "submit_calendar_setting" + toString();

    /**
     * 获取日历首页卡片配置信息
     */
    public void loadCardConfig(final Callbacks.EmptyListener listener) {
        HashMap<String, String> map = new HashMap<>();
        NetworkManager.addCommonParams(ApplicationManager.appContext, map);
        // The listener is optional; when it is null the response is still fetched but nothing is
        // reported.
        ApiRequest.getJson(requestTag,
                ApplicationManager.appContext,
                ApiUrls.BASE_URL+"/zhwnl/cal_module/config",
                map, CalendarCardConfigBean.class, new ApiRequest.ObjectListener<CalendarCardConfigBean>() {
                    @Override
                    public void onStart() {
                        if (listener != null)
                            listener.onStart();
                    }

                    @Override
                    public void onSuccess(CalendarCardConfigBean bean) {
                        // A null bean produces no callback at all, not even reset, so a caller
                        // that shows a loading state on onStart keeps it shown.
                        if (listener != null && bean != null) {
                            if (bean.status == 1000) {
                                listener.onSuccess(bean.data);
                            } else {
                                listener.onMessage(bean.desc,bean.status);
                            }
                            // reset runs after both the success and the message branch, so the
                            // caller can clear its loading state in one place.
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

    /**
     * 提交日历卡片配置信息
     */
    public void submitCardConfig(String moduleConfigs, final Callbacks.EmptyListener listener){
        HashMap<String, String> map = new HashMap<>();
        NetworkManager.addCommonParams(ApplicationManager.appContext, map);
        // Sends moduleConfigs as the request body to the same config URL that loadCardConfig
        // reads, and handles the response exactly as loadCardConfig does.
        ApiRequest.requestWithBody(requestTag,
                ApplicationManager.appContext, 1,
                ApiUrls.BASE_URL+"/zhwnl/cal_module/config",
                map, moduleConfigs, false, CalendarCardConfigBean.class,
                new ApiRequest.ObjectListener<CalendarCardConfigBean>() {
                    @Override
                    public void onStart() {
                        if (listener != null)
                            listener.onStart();
                    }

                    @Override
                    public void onSuccess(CalendarCardConfigBean bean) {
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

    /**
     * 获取日历首页卡片列表
     */
    public void loadCardList(final Callbacks.EmptyListener listener) {
        // The body runs on an io thread (see subscribeOn below), so the blocking doGet and the
        // preference reads stay off the main thread.
        Observable.create(emitter -> {
                try {
                    Hashtable<String,String> requestParams = new Hashtable<>();
                    AppPreferences appPreferences = AppPreferences.getInstance(ApplicationManager.appContext);
                    String limitCity = appPreferences.getTrafficLimitCity();
                    // This is the JSON list of id and hide_status pairs that the presenter stores;
                    // an empty or missing value leaves module_configs out of the query.
                    String moduleConfigs = getModuleConfigs();
                    if(!StringUtils.isEmptyOrNull(limitCity)){
                        requestParams.put("limit_city_key",limitCity);
                    }
                    if(!StringUtils.isEmptyOrNull(moduleConfigs)){
                        requestParams.put("module_configs",moduleConfigs);
                    }
                    AppSettings mSettings = AppSettings.getInstance(ApplicationManager.appContext);
                    String as = mSettings.getThirdCustomText();
                    Date today = new Date();
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
                    String mTodayStr = df.format(today);
                    int[] lArr = CalendarUtils.toLunarDate(mTodayStr);
                    int constellationType;
                    // A custom setting that parses as an integer is used directly as the index
                    // into R.array.astro_key; text that is not a number, or no setting at all,
                    // falls back to CalendarUtils.getAstroIndex on the second and third entries of
                    // the array from CalendarUtils.toLunarDate.
                    if(!StringUtils.isEmptyOrNull(as)){
                        try{
                            constellationType = Integer.parseInt(as);
                        }catch (Exception e){
                            constellationType = CalendarUtils.getAstroIndex(lArr[1], lArr[2]);
                        }

                    }else {
                        constellationType = CalendarUtils.getAstroIndex(lArr[1],lArr[2]);
                    }
                    // An index outside the array throws here and, like any other exception in this
                    // block, goes to emitter.onError(e) instead of a result.
                    requestParams.put("star_sign_type", ApplicationManager.appContext.getResources().getStringArray(R.array.astro_key)[constellationType].toLowerCase());
                    // Today's date is sent in the same eight-digit year-month-day form that was
                    // passed to the lunar conversion.
                    requestParams.put("star_sign_day",mTodayStr);
                    requestParams.put("publisher","examplepublisher");
                    requestParams.put("platform","android");
                    requestParams.put("appid", "YOUR_APP_ID");
                    // Common parameters are added last, after all the card-specific keys.
                    NetworkManager.addCommonParams(ApplicationManager.appContext,requestParams);
                    // doGet blocks until the response arrives; any exception it throws goes to
                    // emitter.onError and from there to listener.onFailure.
                    String result = NetworkManager.getInstance().doGet(ApiUrls.BASE_URL + "/zhwnl/cal_module/datas", requestParams);
                    Logger.e("result="+result);
                    CalendarCardListBean bean = parseCardList(result);
                    // The raw text is cached even when parseCardList returned null, so an empty or
                    // unparseable response replaces the previous cache.
                    appPreferences.setCalendarCardCache(result);
                    emitter.onNext(bean);
                }catch (Exception e){
                    emitter.onError(e);
                }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {}

            @Override
            public void onNext(Object value) {
                // A null bean from parseCardList reaches handleResult and is ignored there, with
                // no reset.
                handleResult((CalendarCardListBean) value);
            }

            @Override
            public void onError(Throwable e) {
                if(listener!=null){
                    listener.onFailure(e);
                    listener.reset();
                }
            }

            // Applies the same status-1000 rule and the same callback order as the ApiRequest
            // listeners above.
            public void handleResult(CalendarCardListBean bean){
                if(listener!=null && bean!=null){
                    if(bean.status == 1000){
                        listener.onSuccess(bean.data);
                    }else {
                        listener.onMessage(bean.desc,bean.status);
                    }
                    listener.reset();
                }
            }

        });
    }

    /**
     * Returns null for an empty or null string and for text that is not valid JSON (the error is
     * logged). Otherwise a missing status reads as 0 and a missing desc as an empty string. For
     * example, {"status":1000,"desc":"ok","data":[{...},{...}]} gives status 1000 and two
     * CalendarCardBean entries.
     */
    public CalendarCardListBean parseCardList(String result){
        try{
            CalendarCardListBean bean = null;
            if(!StringUtils.isEmptyOrNull(result)){
                JSONObject object = new JSONObject(result);
                bean = new CalendarCardListBean();
                bean.desc = object.optString("desc");
                bean.status = object.optInt("status");
                // The list is created before the data array is read, so a response without data
                // gives an empty list rather than null.
                bean.data = new ArrayList<>();
                JSONArray array = object.optJSONArray("data");
                if(array!=null && array.length()>0){
                    for(int i=0;i<array.length();i++){
                        CalendarCardBean data = new CalendarCardBean();
                        data.parseData(array.optJSONObject(i));
                        bean.data.add(data);
                    }
                }
            }
            return bean;
        }catch (Exception e){
            Logger.logError(e.getMessage());
        }
        return null;
    }

    /**
     * Stores the card configuration string in preferences; loadCardList reads it back through
     * getModuleConfigs.
     */
    public void saveModuleConfigs(String config){
        AppPreferences appPreferences = AppPreferences.getInstance(ApplicationManager.appContext);
        appPreferences.setCalendarCardList(config);
    }

    public String getModuleConfigs(){
        AppPreferences appPreferences = AppPreferences.getInstance(ApplicationManager.appContext);
        return appPreferences.getCalendarCardList();
    }

    /**
     * Cancels by both of this instance's tags; other instances' requests keep running.
     */
    public void cancelRequests(){
        ApiRequest.cancelRequest(requestTag,ApplicationManager.appContext);
        ApiRequest.cancelRequest(submitTag,ApplicationManager.appContext);
    }
}
