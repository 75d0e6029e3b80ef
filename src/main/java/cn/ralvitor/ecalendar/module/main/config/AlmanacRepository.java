/*
 * Loads the daily almanac list for one astro type, either from a cached JSON setting or from the
 * almanac API. Each result goes to ApplicationManager before the caller's callback. The class also
 * stores the calendar mode and the day's "yi" text in AppPreferences. It fetches the popup data
 * that MainModePresenter shows. The static methods need no instance; only loadPopInfo uses one.
 */
package cn.ralvitor.ecalendar.module.main.config;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.net.main.AlmanacListBean;
import cn.ralvitor.ecalendar.bean.net.mine.MinePopBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.play.R;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.HashMap;

public class AlmanacRepository {
    /**
     * toString() adds the class name and identity hash, so each repository instance tags its popup
     * requests with its own string.
     */
    private final String requestTag = "request_pop_info" + toString();


    public static int getCalendarMode() {
        // Defaults to mode 1 when nothing is stored.
        return AppPreferences.getInstance(ApplicationManager.appContext).getInt("calendar_mode", 1);
    }


    public static void setDayYi(String yiStr) {
        AppPreferences.getInstance(ApplicationManager.appContext).setString("day_yi", yiStr);
    }

    public static String getDayYi() {
        // Returns a fixed default string until setDayYi has stored one.
        return AppPreferences.getInstance(ApplicationManager.appContext).getString("day_yi", "嫁娶");
    }

    public static void setCalendarMode(int mode) {
        AppPreferences.getInstance(ApplicationManager.appContext).setInt("calendar_mode", mode);
    }

    /**
     * Resolves the astro index, then serves a cached list if its first entry falls in the current
     * year and month. Otherwise it requests a fresh list and caches it. Each success calls
     * ApplicationManager.onAlmanacLoaded with isChange before callback.onSuccess. An unresolvable
     * index, an empty response or a network error leads to callback.onFailure, and a null callback
     * is skipped.
     */
    public static void loadAlmanac(final String astroType,final AlmanacCallback callback, final boolean isChange) {
        final Gson gson = new Gson();
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added to get 1 to 12.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Year followed by two-digit month and day, for example year 2 and month 3 giving 8
        // characters when the year has four digits; the cache check below requires exactly 8.
        final String today = year + CalendarUtils.formatTwoDigits(month) + CalendarUtils.formatTwoDigits(day);
        final int astroIndex = resolveAstroIndex(astroType,month,day);
        if(astroIndex==-1){
            if(callback!=null){
                callback.onFailure();
            }
            return;
        }
        // the cached list is stored under 86400000 plus the astro index
        String json = AppSettings.getInstance(ApplicationManager.appContext).getRawSetting(86400000 + astroIndex);
        if (!StringUtils.isEmptyOrNull(json)) {
            AlmanacListBean bean = gson.fromJson(json, AlmanacListBean.class);
            if (bean != null && bean.data != null && !bean.data.isEmpty()) {
                String lastMonth = bean.data.get(0).date;
                // The first 6 characters are year and month, so a list cached on any earlier day
                // of the same month is reused, and one from a previous month forces a new request.
                if (!StringUtils.isEmptyOrNull(lastMonth) && lastMonth.length() == 8 && !StringUtils.isEmptyOrNull(today) && today.length() == 8 && StringUtils.isEqual(lastMonth.substring(0, 6), today.substring(0, 6))) {
                    ApplicationManager.getInstance().onAlmanacLoaded(bean, isChange);
                    if (callback != null) {
                        callback.onSuccess(bean);
                    }
                    return;
                }
            }
        }

        // The resolved index is used directly as a position in the astro_key resource array to
        // pick the request's type value.
        String[] astroKeyValues = ApplicationManager.appContext.getResources().getStringArray(R.array.astro_key);
        HashMap<String, String> map = new HashMap<>();
        map.put("type", astroKeyValues[astroIndex]);

        ApiRequest.getJson("get_almanac_list", ApplicationManager.appContext, ApiUrls.ALMANAC_LIST_URL, map, AlmanacListBean.class, new ApiRequest.ObjectListener<AlmanacListBean>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(AlmanacListBean result) {
                if (result != null && result.data != null && !result.data.isEmpty()) {
                    ApplicationManager.getInstance().onAlmanacLoaded(result, isChange);
                    // The cache is written only for a non-empty result, so a failed or empty
                    // response leaves the previous cached list in place.
                    AppSettings.getInstance(ApplicationManager.appContext).setRawSetting(astroIndex + 86400000, gson.toJson(result));
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                } else {
                    if(callback!=null){
                        callback.onFailure();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                if(callback!=null){
                    callback.onFailure();
                }
            }
        });


    }


    /**
     * Gets the astro index from the argument, or from the stored custom text when the argument is
     * empty. A numeric string is used as the index unchanged. A non-numeric or empty value falls
     * back to CalendarUtils.getAstroIndex(month, day). Any exception in this path is logged and
     * returns -1, which loadAlmanac treats as failure.
     */
    private static int resolveAstroIndex(String astroType, int month, int day) {
        int index;
        try {
            if(StringUtils.isEmptyOrNull(astroType)){
                astroType = AppSettings.getInstance(ApplicationManager.appContext).getThirdCustomText();
            }
            if (!StringUtils.isEmptyOrNull(astroType)) {
                try{
                    index = Integer.parseInt(astroType);
                }catch (Exception e){
                    index = CalendarUtils.getAstroIndex(month, day);
                }
            } else {
                index = CalendarUtils.getAstroIndex(month, day);
            }
        }catch (Exception e){
            Logger.error(e.getMessage());
            return -1;
        }

        return index;
    }


    public interface AlmanacCallback{
        void onSuccess(AlmanacListBean almanacListBean);
        void onFailure();
    }




    /**
     * Requests the popup with the common network parameters. The listener's methods are mapped in
     * a fixed way: onStart calls onSuccess(null), status 1000 passes result.data to onFailure, any
     * other status passes result.desc to onCancel, and a network error passes the VolleyError to
     * onCancel. A null listener means nothing is called, and a null result with a present listener
     * is also ignored.
     */
    public void loadPopInfo(final Callbacks.FullListener listener) {
        HashMap<String, String> map = new HashMap<>();
        NetworkManager.addCommonParams(ApplicationManager.appContext, map);
        ApiRequest.getJson(requestTag, ApplicationManager.appContext, ApiUrls.BASE_URL + "/popup", map, MinePopBean.class, new ApiRequest.ObjectListener<MinePopBean>() {

            @Override
            public void onStart() {
                if (listener != null){
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onSuccess(MinePopBean result) {
                if (listener != null && result != null){
                    if (result.status == 1000) {
                        listener.onFailure(result.data);
                    } else {
                        listener.onCancel(result.desc);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null){
                    listener.onCancel(error);
                }
            }
        });
    }
}
