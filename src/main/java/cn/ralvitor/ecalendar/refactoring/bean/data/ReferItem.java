/*
 * Holds seven reference-related string fields and serializes all of them to and from a flat JSON
 * object whose keys are the field names. getDataJSONObject and json2DataBean therefore round-trip
 * every field.
 */
package cn.ralvitor.ecalendar.refactoring.bean.data;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferItem {

    /**
     * The ids are kept as strings, so when parsed a numeric id in the JSON is stored as its
     * decimal text; for example 42 becomes "42" rather than being rejected.
     */
    public String ref_type = "";
    public String ref_user_id = "";
    public String ref_data_id = "";
    public String name = "";
    public String url = "";
    public String postid = "";
    public String picurl = "";

    public JSONObject getDataJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ref_type", ref_type);
            jsonObject.put("ref_user_id", ref_user_id);
            jsonObject.put("ref_data_id", ref_data_id);
            jsonObject.put("name", name);
            jsonObject.put("url", url);
            jsonObject.put("postid", postid);
            jsonObject.put("picurl", picurl);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return jsonObject;
    }

    /**
     * Null, empty or unparseable input leaves the fields untouched. Otherwise each missing key
     * sets its field to "", and each present value of any type is stored as text.
     */
    public void json2DataBean(String data) {
        if (TextUtils.isEmpty(data))
            return;
        try {
            JSONObject jsonObject = new JSONObject(data);
            ref_type = jsonObject.optString("ref_type");
            ref_user_id = jsonObject.optString("ref_user_id");
            ref_data_id = jsonObject.optString("ref_data_id");
            name = jsonObject.optString("name");
            url = jsonObject.optString("url");
            postid = jsonObject.optString("postid");
            picurl = jsonObject.optString("picurl");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
