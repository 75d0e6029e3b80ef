/*
 * Reads two optional people from the objects under keys a and b into first and second. Each stays
 * null unless its key holds an object. A missing field inside falls back to sex "0" or an empty
 * string.
 */
package cn.ralvitor.ecalendar.bean;

import org.json.JSONObject;

public class CoupleInfo {

    public class PersonInfo {

        public String sex = "0";
        public String name = "";
        public String horoscope = "";
        public String avatar = "";
    }

    public PersonInfo first;
    public PersonInfo second;

    /**
     * A null json throws on the first lookup. The exception is caught, and both people keep their
     * previous values.
     */
    public void parseJson(JSONObject json) {
        try {
            JSONObject obj = json.optJSONObject("a");
            if (obj != null) {
                first = new PersonInfo();
                first.sex = obj.optString("sex", "0");
                first.name = obj.optString("name", "");
                first.horoscope = obj.optString("horoscope", "");
                first.avatar = obj.optString("avatar", "");
            }

            obj = json.optJSONObject("b");
            if (obj != null) {
                second = new PersonInfo();
                second.sex = obj.optString("sex", "0");
                second.name = obj.optString("name", "");
                second.horoscope = obj.optString("horoscope", "");
                second.avatar = obj.optString("avatar", "");
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }
}
