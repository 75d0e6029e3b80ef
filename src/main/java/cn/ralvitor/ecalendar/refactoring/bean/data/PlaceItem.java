/*
 * Describes a place with coordinates, address, city key, name, icon, link and map picture path,
 * all held as strings. It converts them to and from a flat JSON object keyed by the field names,
 * and the two methods round-trip every field.
 */
package cn.ralvitor.ecalendar.refactoring.bean.data;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceItem {

    /**
     * The coordinates are strings, so when parsed a numeric JSON value is stored in its text form;
     * for example 116.4 becomes "116.4", with no range or format check.
     */
    public String x = "";
    public String y = "";
    public String address = "";
    public String cityKey = "";
    public String name = "";
    public String icon = "";
    public String url = "";
    public String mapPicPath = "";

    public JSONObject getDataJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("x", x);
            jsonObject.put("y", y);
            jsonObject.put("address", address);
            jsonObject.put("cityKey", cityKey);
            jsonObject.put("name", name);
            jsonObject.put("icon", icon);
            jsonObject.put("url", url);
            jsonObject.put("mapPicPath", mapPicPath);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return jsonObject;
    }

    /**
     * Null, empty or unparseable input leaves every field unchanged. After a successful parse,
     * each absent key resets its field to "", so a partial object does not keep earlier values.
     */
    public void json2DataBean(String data) {
        if (TextUtils.isEmpty(data))
            return;
        try {
            JSONObject jsonObject = new JSONObject(data);
            x = jsonObject.optString("x");
            y = jsonObject.optString("y");
            address = jsonObject.optString("address");
            cityKey = jsonObject.optString("cityKey");
            name = jsonObject.optString("name");
            icon = jsonObject.optString("icon");
            url = jsonObject.optString("url");
            mapPicPath = jsonObject.optString("mapPicPath");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
