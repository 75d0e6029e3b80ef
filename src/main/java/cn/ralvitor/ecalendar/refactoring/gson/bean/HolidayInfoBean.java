/*
 * Parses one JSON string into holiday and national-holiday lists for four regions, a forbidden
 * list and several string and numeric settings, and writes three album values to AppPreferences as
 * a side effect. convert2DataBean builds the bean in a single pass and hands each array element to
 * HolidayBean.convert2DataBean or NationalHolidayBean.string2Bean. Any missing section keeps the
 * defaults from the field initializers.
 */
package cn.ralvitor.ecalendar.refactoring.gson.bean;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 假期对象
 **/
public class HolidayInfoBean {

    /**
     * Keeps one list per region key (cn, hk, tw and ma), filled in the order of the matching
     * arrays in the "holidays" object. A region missing from the JSON keeps an empty list.
     */
    public static class HolidaysBean {
        public ArrayList<HolidayBean> cn = new ArrayList<>();
        public ArrayList<HolidayBean> hk = new ArrayList<>();
        public ArrayList<HolidayBean> tw = new ArrayList<>();
        public ArrayList<HolidayBean> ma = new ArrayList<>();
    }

    public HolidaysBean holidays = new HolidaysBean();

    /**
     * Uses the same four region keys as HolidaysBean, but holds NationalHolidayBean entries read
     * from the "national_holiday" object.
     */
    public static class NationalHolidaysBean {
        public ArrayList<NationalHolidayBean> cn = new ArrayList<>();
        public ArrayList<NationalHolidayBean> hk = new ArrayList<>();
        public ArrayList<NationalHolidayBean> tw = new ArrayList<>();
        public ArrayList<NationalHolidayBean> ma = new ArrayList<>();
    }

    public long update;
    public ArrayList<String> forbidden = new ArrayList<>();
    public String festivals = "";
    public String client_local_alert = "";
    public String nodisturb = "";
    public String dsp_setting = "";
    public boolean life_mall_guide = true;
    public NationalHolidaysBean nationalHolidaysBean = new NationalHolidaysBean();
    public String solar_terms = "";
    public long waken_int = 2 * 3600000;
    public String crosser = "";
    public long chargeint;

    /**
     * Of the JSON calls here, only the first JSONObject constructor can throw JSONException,
     * because opt* lookups return defaults instead. Unparseable input therefore yields a bean that
     * holds only field defaults. Exceptions other than JSONException are not caught and reach the
     * caller.
     */
    public static HolidayInfoBean convert2DataBean(String str) {
        HolidayInfoBean bean = new HolidayInfoBean();
        try {
            JSONObject object = new JSONObject(str);
            JSONObject holiday = object.optJSONObject("holidays");
            JSONArray cn;
            JSONArray cnJson;
            int cnJsonSize;
            if (holiday != null) {
                // optString(i) passes each element to HolidayBean.convert2DataBean as text, so an
                // object element is serialized and then parsed again. A missing or non-array "cn"
                // gives a size of 0 and skips the loop.
                cnJson = holiday.optJSONArray("cn");
                cnJsonSize = null == cnJson ? 0 : cnJson.length();
                for (int i = 0; i < cnJsonSize; i++) {
                    bean.holidays.cn.add(HolidayBean.convert2DataBean(cnJson.optString(i)));
                }

                // cnJson and cnJsonSize are reused for every region, so each size has to be
                // recomputed right after its array is fetched.
                cnJson = holiday.optJSONArray("hk");
                cnJsonSize = null == cnJson ? 0 : cnJson.length();
                for (int i = 0; i < cnJsonSize; i++) {
                    bean.holidays.hk.add(HolidayBean.convert2DataBean(cnJson.optString(i)));
                }

                cnJson = holiday.optJSONArray("tw");
                cnJsonSize = null == cnJson ? 0 : cnJson.length();
                for (int i = 0; i < cnJsonSize; i++) {
                    bean.holidays.tw.add(HolidayBean.convert2DataBean(cnJson.optString(i)));
                }

                cnJson = holiday.optJSONArray("ma");
                cnJsonSize = null == cnJson ? 0 : cnJson.length();
                for (int i = 0; i < cnJsonSize; i++) {
                    bean.holidays.ma.add(HolidayBean.convert2DataBean(cnJson.optString(i)));
                }
            }

            // optLong falls back to 0 when "update" is missing or not numeric.
            bean.update = object.optLong("update");

            // cn holds the "forbidden" array, and its elements are added as strings, so a number
            // element such as 3 is stored as "3".
            cn = object.optJSONArray("forbidden");
            int length = cn == null ? 0 : cn.length();
            for (int i = 0; i < length; i++) {
                bean.forbidden.add(cn.optString(i));
            }

            bean.festivals = object.optString("festivals");
            bean.client_local_alert = object.optString("client_local_alert");
            bean.nodisturb = object.optString("nodisturb");
            bean.dsp_setting = object.optString("dsp_setting");
            bean.life_mall_guide = object.optBoolean("life_mall_guide", true);

            // The JSON key is "national_holiday", even though the field is nationalHolidaysBean.
            // When this key is absent, all four lists stay empty.
            JSONObject natioanlJson = object.optJSONObject("national_holiday");
            if (null != natioanlJson) {
                cnJson = natioanlJson.optJSONArray("cn");

                cnJsonSize = null == cnJson ? 0 : cnJson.length();
                for (int i = 0; i < cnJsonSize; i++) {
                    bean.nationalHolidaysBean.cn.add(NationalHolidayBean.string2Bean(cnJson.optString(i)));
                }

                cnJson = natioanlJson.optJSONArray("hk");
                cnJsonSize = null == cnJson ? 0 : cnJson.length();
                for (int i = 0; i < cnJsonSize; i++) {
                    bean.nationalHolidaysBean.hk.add(NationalHolidayBean.string2Bean(cnJson.optString(i)));
                }

                cnJson = natioanlJson.optJSONArray("tw");
                cnJsonSize = null == cnJson ? 0 : cnJson.length();
                for (int i = 0; i < cnJsonSize; i++) {
                    bean.nationalHolidaysBean.tw.add(NationalHolidayBean.string2Bean(cnJson.optString(i)));
                }

                cnJson = natioanlJson.optJSONArray("ma");
                cnJsonSize = null == cnJson ? 0 : cnJson.length();
                for (int i = 0; i < cnJsonSize; i++) {
                    bean.nationalHolidaysBean.ma.add(NationalHolidayBean.string2Bean(cnJson.optString(i)));
                }
            }

            bean.crosser =object.optString("crosser" , "");
            bean.solar_terms = object.optString("solar_terms" , "");
            // waken_int is read as an int and widened to long. Its fallback repeats the field
            // default of 2 * 3600000 = 7,200,000, and chargeint falls back to 0.
            bean.waken_int = object.optInt("waken_int" , 2 * 3600000);
            bean.chargeint = object.optLong("chargeint");

            // The album values are not stored on the bean. They are written straight to
            // AppPreferences under guideNum, guideTips and ringUrl, so parsing persists them.
            // Without an "album" object, the stored values stay as they were.
            JSONObject album = object.optJSONObject("album");
            if (null != album) {
                int guideNum = album.optInt("guideNum");
                String guideTips = album.optString("guideTips");
                String ringUrl = album.optString("ring_url");
                AppPreferences.getInstance(ApplicationManager.appContext).setInt("guideNum", guideNum);
                AppPreferences.getInstance(ApplicationManager.appContext).setString("guideTips", guideTips);
                AppPreferences.getInstance(ApplicationManager.appContext).setString("ringUrl", ringUrl);
            }

        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return bean;
    }

}
