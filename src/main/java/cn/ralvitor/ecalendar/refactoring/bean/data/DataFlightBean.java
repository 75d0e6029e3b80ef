/*
 * Turns a flight's number and its two places into nested JSON and back. getDataStr puts the number
 * under "fight" and writes each place as a {city, airport} object through place(FlightPlace).
 * json2DataBean rebuilds the places through place(JSONObject). The two private overloads are the
 * only code that knows the place keys, so they must change together.
 */
package cn.ralvitor.ecalendar.refactoring.bean.data;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONObject;

/**
 * Data of a flight: its number (fight) and the places it leaves from and flies to.
 */
public class DataFlightBean extends DataBaseBean {

    /**
     * Both fields start empty, so writing a place that was never filled gives empty strings rather
     * than nulls.
     */
    public static class FlightPlace {
        public String city = "";
        public String airport = "";
    }

    public String fight = "";
    public FlightPlace from = new FlightPlace();
    public FlightPlace dst = new FlightPlace();

    @Override
    public String getDataStr() {
        JSONObject json = new JSONObject();
        try {
            json.put("fight", fight);
            json.put("from", place(from));
            // A null from or dst throws inside place, and the catch returns the JSON without that
            // key.
            json.put("dst", place(dst));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return json.toString();
    }

    private static JSONObject place(FlightPlace p) throws Exception {
        JSONObject o = new JSONObject();
        o.put("city", p.city);
        o.put("airport", p.airport);
        return o;
    }

    private static FlightPlace place(JSONObject o) {
        FlightPlace p = new FlightPlace();
        // A missing or non-object key gives a place with empty city and airport instead of null,
        // so callers can read from.city without a check.
        if (o != null) {
            p.city = o.optString("city");
            p.airport = o.optString("airport");
        }
        return p;
    }

    @Override
    public void json2DataBean(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            // A missing number becomes an empty string through optString.
            fight = json.optString("fight");
            from = place(json.optJSONObject("from"));
            dst = place(json.optJSONObject("dst"));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
