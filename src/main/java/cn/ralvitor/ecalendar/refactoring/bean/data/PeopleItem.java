/*
 * Stores a person's name, icon, phone, email and uid, and converts the four string fields to and
 * from JSON. uid lives only in memory: neither JSON method writes or reads it, and only clear
 * resets it.
 */
package cn.ralvitor.ecalendar.refactoring.bean.data;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

public class PeopleItem {

    public String name = "";
    public String icon = "";
    public String phone = "";
    public String email = "";
    public long uid = 0;

    public JSONObject getDataJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            jsonObject.put("icon", icon);
            jsonObject.put("phone", phone);
            jsonObject.put("email", email);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return jsonObject;
    }

    /**
     * Null, empty or unparseable input changes nothing. After a successful parse, each missing key
     * sets its field to "", while uid keeps whatever value it had.
     */
    public void json2DataBean(String data) {
        if (TextUtils.isEmpty(data))
            return;
        try {
            JSONObject jsonObject = new JSONObject(data);
            name = jsonObject.optString("name");
            icon = jsonObject.optString("icon");
            phone = jsonObject.optString("phone");
            email = jsonObject.optString("email");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Puts the instance back into the state of a freshly built PeopleItem, including uid.
     */
    public void clear(){
        name = "";
        icon = "";
        phone = "";
        email = "";
        uid = 0;
    }
}
