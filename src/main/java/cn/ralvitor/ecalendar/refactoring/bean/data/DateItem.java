/*
 * Holds a year, month, date, hour and minute as plain ints and converts them to and from a flat
 * JSON object keyed by the field names. getDataJSONObject builds a new object on each call, and
 * json2DataBean overwrites the fields in place from a JSON string.
 */
package cn.ralvitor.ecalendar.refactoring.bean.data;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

public class DateItem {

    public int year = 0;
    public int month = 0;
    public int date = 0;
    public int hour = 0;
    public int minute = 0;

    public JSONObject getDataJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("year", year);
            jsonObject.put("month", month);
            jsonObject.put("date", date);
            jsonObject.put("hour", hour);
            jsonObject.put("minute", minute);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return jsonObject;
    }

    /**
     * Null or empty input, or text that fails to parse, leaves every field as it was, because the
     * JSONObject constructor throws before any assignment. Once parsing succeeds, each key that is
     * missing or not numeric sets its field to 0.
     */
    public void json2DataBean(String data) {
        if (TextUtils.isEmpty(data))
            return;
        try {
            JSONObject jsonObject = new JSONObject(data);
            year = jsonObject.optInt("year");
            month = jsonObject.optInt("month");
            date = jsonObject.optInt("date");
            hour = jsonObject.optInt("hour");
            minute = jsonObject.optInt("minute");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
