/*
 * Carries a media entry's text and numeric attributes and round-trips them through a flat JSON
 * object whose keys match the field names. The two methods are symmetric: every field written by
 * getDataJSONObject is read back by json2DataBean.
 */
package cn.ralvitor.ecalendar.refactoring.bean.data;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaItem {

    public String path = "";
    public String text = "";
    public String size = "";
    public String media_id = "";
    public int type = 0;
    public String action = "";
    public String name = "";
    public int length = 0;

    /**
     * Returns a fresh object on each call. A String field that has been set to null drops its key,
     * since JSONObject.put removes the mapping when the value is null.
     */
    public JSONObject getDataJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("path", path);
            jsonObject.put("text", text);
            jsonObject.put("size", size);
            jsonObject.put("media_id", media_id);
            jsonObject.put("type", type);
            jsonObject.put("action", action);
            jsonObject.put("name", name);
            jsonObject.put("length", length);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return jsonObject;
    }

    /**
     * Null, empty or unparseable input leaves the fields untouched. Otherwise missing string keys
     * become "" and missing int keys become 0, so a partial object resets the absent fields rather
     * than keeping their old values.
     */
    public void json2DataBean(String data) {
        if (TextUtils.isEmpty(data))
            return;
        try {
            JSONObject jsonObject = new JSONObject(data);
            path = jsonObject.optString("path");
            text = jsonObject.optString("text");
            size = jsonObject.optString("size");
            media_id = jsonObject.optString("media_id");
            type = jsonObject.optInt("type");
            action = jsonObject.optString("action");
            name = jsonObject.optString("name");
            // The explicit fallback of 0 is the same value optInt would return without it.
            length = jsonObject.optInt("length" , 0);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
