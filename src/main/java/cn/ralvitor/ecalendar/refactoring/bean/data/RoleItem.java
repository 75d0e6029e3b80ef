/*
 * Holds a relation code, phone, sign, relation description and sex, and converts them to and from
 * a flat JSON object keyed by the field names.
 */
package cn.ralvitor.ecalendar.refactoring.bean.data;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

public class RoleItem {

    public int relation = 0;
    public String phone = "";
    public String sign = "";
    public String relation_desc = "";
    /**
     * Starts at -1, and json2DataBean falls back to -1 as well, so an absent sex stays
     * distinguishable from an explicit 0.
     */
    public int sex = -1;

    public JSONObject getDataJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("relation", relation);
            jsonObject.put("phone", phone);
            jsonObject.put("sign", sign);
            jsonObject.put("relation_desc", relation_desc);
            jsonObject.put("sex", sex);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return jsonObject;
    }

    /**
     * Null, empty or unparseable input changes nothing. Otherwise a missing relation becomes 0,
     * missing strings become "", and a missing sex becomes -1; for example {"relation":2} gives
     * relation 2, empty strings and sex -1.
     */
    public void json2DataBean(String data) {
        if (TextUtils.isEmpty(data))
            return;
        try {
            JSONObject jsonObject = new JSONObject(data);
            relation = jsonObject.optInt("relation");
            phone = jsonObject.optString("phone");
            sign = jsonObject.optString("sign");
            relation_desc = jsonObject.optString("relation_desc");
            sex = jsonObject.optInt("sex" , -1);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
