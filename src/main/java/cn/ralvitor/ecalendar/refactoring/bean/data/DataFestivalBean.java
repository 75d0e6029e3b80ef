package cn.ralvitor.ecalendar.refactoring.bean.data;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONObject;

/**
 * Data of a festival, anniversary or countdown: the reminder offsets (seconds before) and whether
 * the lunar month is a leap month.
 */
public class DataFestivalBean extends DataBaseBean {
    public long[] advances = new long[0];
    public int isLeapMonth = 0;
    /** picture of the item, uploaded with sync */
    public String cover = "";

    @Override
    public String getDataStr() {
        JSONObject json = new JSONObject();
        try {
            json.put("advances", writeLongs(advances));
            json.put("isLeapMonth", isLeapMonth);
            json.put("cover", cover);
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
            JSONObject json = new JSONObject(data);
            advances = readLongs(json.optJSONArray("advances"));
            isLeapMonth = json.optInt("isLeapMonth");
            cover = json.optString("cover");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
