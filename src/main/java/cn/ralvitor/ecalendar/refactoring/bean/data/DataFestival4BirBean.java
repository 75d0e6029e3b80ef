/*
 * Adds a birthday's person to the festival JSON, using one flat JSON object for both levels.
 * getDataStr takes the parent's JSON text, parses it again and adds "role" and "peoples" objects
 * to it. json2DataBean lets the parent read its keys from the same text first, then reads these
 * two. Because both levels share the object, a key here must not reuse a parent key.
 */
package cn.ralvitor.ecalendar.refactoring.bean.data;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONObject;

/**
 * Data of a birthday: the festival data plus who it is (role).
 */
public class DataFestival4BirBean extends DataFestivalBean {
    public RoleItem role = new RoleItem();
    /** the person's contact */
    public PeopleItem peoples = new PeopleItem();

    @Override
    public String getDataStr() {
        try {
            JSONObject json = new JSONObject(super.getDataStr());
            // A null role or contact is written as an empty object, so the reader always finds an
            // object and builds a fresh item.
            json.put("role", role == null ? new JSONObject() : role.getDataJSONObject());
            json.put("peoples", peoples == null ? new JSONObject() : peoples.getDataJSONObject());
            return json.toString();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            // On failure only the parent's text is returned, which loses role and peoples but
            // keeps the festival data.
            return super.getDataStr();
        }
    }

    @Override
    public void json2DataBean(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // The parent handles broken text on its own. The parse below then fails as well, leaving
        // role and peoples as they were.
        super.json2DataBean(data);
        try {
            JSONObject json = new JSONObject(data);
            JSONObject r = json.optJSONObject("role");
            // Replaced even when the key is missing, so role data from an earlier read does not
            // survive this one.
            role = new RoleItem();
            if (r != null) {
                role.json2DataBean(r.toString());
            }
            JSONObject p = json.optJSONObject("peoples");
            peoples = new PeopleItem();
            if (p != null) {
                peoples.json2DataBean(p.toString());
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
