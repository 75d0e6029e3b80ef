/*
 * Reads two people's horoscope, sex, name and avatar from flat keys prefixed with a and b.
 */
package cn.ralvitor.ecalendar.bean;

import org.json.JSONObject;

public class CoupleProfile {

    public String horoscopeA = "";
    public String sexA = "1";
    public String nameA = "";
    public String avatarA = "";
    public String horoscopeB = "";
    public String sexB = "0";
    public String nameB = "";
    public String avatarB = "";

    /**
     * No fallback is passed, so a missing key yields an empty string and replaces the defaults "1"
     * and "0" of the sex fields. A null json is caught and changes nothing.
     */
    public void parseJson(JSONObject json) {
        try {
            horoscopeA = json.optString("aHoroscope");
            sexA = json.optString("aSex");
            nameA = json.optString("aName");
            avatarA = json.optString("aAvatar");
            horoscopeB = json.optString("bHoroscope");
            sexB = json.optString("bSex");
            nameB = json.optString("bName");
            avatarB = json.optString("bAvatar");
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }
}
