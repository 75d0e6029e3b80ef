/*
 * Stores an alarm's options as JSON in the row's data column and reads them back. getDataStr
 * writes each field under its own name and the rotation days as a "polls" array of each
 * PollAlarmBean's object; json2DataBean reads the same keys. The two methods must keep matching
 * key names, because a key the reader does not find comes back as 0 or an empty string.
 */
package cn.ralvitor.ecalendar.refactoring.bean.data;

import android.text.TextUtils;

import cn.ralvitor.ecalendar.tools.alarm.PollAlarmBean;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Data of an alarm: snooze interval (seconds), holiday skipping, and for a rotating alarm
 * (is_polling 1) its days.
 */
public class DataAlarmBean extends DataBaseBean {
    public int interval = 0;
    public int skip_holiday = 0;
    public int custom_skip_holidays = 0;
    public int is_polling = 0;
    /** picture of the alarm, uploaded with sync */
    public String cover = "";
    /**
     * Written out whatever is_polling is, and replaced as a whole on every successful read.
     */
    public ArrayList<PollAlarmBean> pollAlarmBeans = new ArrayList<>();

    @Override
    public String getDataStr() {
        JSONObject json = new JSONObject();
        try {
            json.put("interval", interval);
            json.put("skip_holiday", skip_holiday);
            json.put("custom_skip_holidays", custom_skip_holidays);
            json.put("is_polling", is_polling);
            json.put("cover", cover);
            JSONArray array = new JSONArray();
            // A null list throws here, and the catch returns text without "polls" but with the
            // keys already put.
            for (PollAlarmBean poll : pollAlarmBeans) {
                array.put(poll.toJsonObject());
            }
            json.put("polls", array);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return json.toString();
    }

    @Override
    public void json2DataBean(String data) {
        // Empty or null text returns at once and keeps every current value, the poll list
        // included.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            // optInt gives 0 for a missing key, so data without a field resets that field to 0
            // instead of keeping the current value.
            interval = json.optInt("interval");
            skip_holiday = json.optInt("skip_holiday");
            custom_skip_holidays = json.optInt("custom_skip_holidays");
            is_polling = json.optInt("is_polling");
            cover = json.optString("cover");
            // The list is replaced rather than appended to, so reading twice does not double the
            // polls.
            pollAlarmBeans = new ArrayList<>();
            JSONArray array = json.optJSONArray("polls");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    PollAlarmBean poll = new PollAlarmBean();
                    // Each entry is passed to PollAlarmBean's own reader as its string form; a
                    // non-object entry still adds one PollAlarmBean to the list.
                    poll.json2DataBean(array.optString(i));
                    pollAlarmBeans.add(poll);
                }
            }
        } catch (Exception e) {
            // Text that is not a JSON object fails at parsing before any field is set, so the bean
            // keeps all its values.
            ThrowableExtension.printStackTrace(e);
        }
    }
}
