/*
 * Keeps one string of times in a single-key JSON object, {"times": ...}. getDataStr writes it and
 * json2DataBean reads it back; splitting it is left to the code that uses it.
 */
package cn.ralvitor.ecalendar.refactoring.bean.data;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONObject;

/**
 * Data of a reminder at several times a day: the times, comma separated.
 */
public class DataMoreTimesBean extends DataBaseBean {
    public String times = "";

    @Override
    public String getDataStr() {
        JSONObject json = new JSONObject();
        try {
            json.put("times", times);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return json.toString();
    }

    @Override
    public void json2DataBean(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            // A missing key gives an empty string; text that is not JSON leaves the old times in
            // place.
            times = new JSONObject(data).optString("times");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
