package cn.ralvitor.ecalendar.refactoring.bean.data;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONObject;

/**
 * Data of a birthday: the festival data plus who it is (role).
 */
public class DataFestival4BirBean extends DataFestivalBean {
    public RoleItem role = new RoleItem();

    @Override
    public String getDataStr() {
        try {
            JSONObject json = new JSONObject(super.getDataStr());
            json.put("role", role == null ? new JSONObject() : role.getDataJSONObject());
            return json.toString();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return super.getDataStr();
        }
    }

    @Override
    public void json2DataBean(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        super.json2DataBean(data);
        try {
            JSONObject r = new JSONObject(data).optJSONObject("role");
            role = new RoleItem();
            if (r != null) {
                role.json2DataBean(r.toString());
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
