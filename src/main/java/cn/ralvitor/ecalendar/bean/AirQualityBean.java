package cn.ralvitor.ecalendar.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Air quality of a city or an hour: aqi, the main pollutant, the pollutant values and advice.
 */
public class AirQualityBean {
    public String aqi = "";
    public String quality = "";
    public String mainPollutant = "";
    public String pm25 = "";
    public String pm10 = "";
    public String o3 = "";
    public String so2 = "";
    public String no2 = "";
    public String co = "";
    public String suggest = "";
    public String time = "";

    /**
     * Reads the keys the weather server uses for air quality; a missing key leaves an empty
     * value, and text that is not a JSON object leaves the bean unchanged.
     */
    public void parseJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            aqi = o.optString("aqi", "");
            quality = o.optString("quality", "");
            mainPollutant = o.optString("mp", "");
            pm25 = o.optString("pm25", "");
            pm10 = o.optString("pm10", "");
            o3 = o.optString("o3", "");
            so2 = o.optString("so2", "");
            no2 = o.optString("no2", "");
            co = o.optString("co", "");
            suggest = o.optString("suggest", "");
            time = o.optString("time", "");
        } catch (JSONException | NullPointerException e) {
            // not an object: keep what was there
        }
    }
}
