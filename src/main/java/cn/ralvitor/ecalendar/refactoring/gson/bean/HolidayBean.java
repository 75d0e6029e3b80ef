/*
 * Pairs an int date with an int status and converts the pair to and from a JSON string.
 * HolidayInfoBean builds its per-region holiday lists from these.
 */
package cn.ralvitor.ecalendar.refactoring.gson.bean;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

public class HolidayBean {

    public int date;
    public int status = 0;

    public String getDataStr() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("date", date);
            jsonObject.put("status", status);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return jsonObject.toString();
    }

    /**
     * Returns a new bean. If str does not parse as JSON, the JSONException is logged and date and
     * status stay 0; a parsed object that lacks either key also yields 0 for that key.
     */
    public static HolidayBean convert2DataBean(String str) {
        HolidayBean bean = new HolidayBean();
        try {
            JSONObject object = new JSONObject(str);
            bean.date = object.optInt("date");
            bean.status = object.optInt("status");
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return bean;
    }
}
