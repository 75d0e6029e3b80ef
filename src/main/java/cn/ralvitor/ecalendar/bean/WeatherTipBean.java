package cn.ralvitor.ecalendar.bean;

import org.json.JSONObject;

/**
 * One day of the traffic restriction (限号) list: its date (yyyyMMdd) and the restricted numbers.
 */
public class WeatherTipBean {
    public String date = "";
    public String numbers = "";

    /**
     * An entry is either a JSON object {"date":..,"numbers":..} or the plain numbers text.
     */
    public void parse(String text) {
        if (text == null) {
            return;
        }
        String s = text.trim();
        if (s.startsWith("{")) {
            try {
                JSONObject o = new JSONObject(s);
                date = o.optString("date", "");
                numbers = o.optString("numbers", "");
                return;
            } catch (Exception e) {
                // fall through to plain text
            }
        }
        numbers = s;
    }
}
