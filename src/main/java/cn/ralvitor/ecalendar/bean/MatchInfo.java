/*
 * Holds a pairing result read from one JSON object: a link, four exponent strings, three pair_doc
 * texts and three secret_way texts. Each sub-object is optional, and a missing one leaves its
 * fields unchanged, so exponent stays null until one is read.
 */
package cn.ralvitor.ecalendar.bean;

import org.json.JSONObject;

/**
 * 实体类, </br>
 * 匹配结果
 */
public class MatchInfo {


    public class Exponent {

        public String love = "";
        public String auo = "";
        public String wed = "";
        public String kinship = "";
    }

    public String pairMessage = "";
    public String pairLove = "";
    public String pairStar = "";
    public String fashion = "";
    public String dress = "";
    public String honey = "";
    public Exponent exponent;
    public String url = "";


    /**
     * A null obj throws on the first call and is caught, leaving every field unchanged. url is
     * reset to an empty string when its key is absent.
     */
    public void parseJson(JSONObject obj) {
        try {
            url = obj.optString("url");

            JSONObject jObj = obj.optJSONObject("exponent");
            if (jObj != null) {
                exponent = new Exponent();
                exponent.love = jObj.optString("love");
                exponent.auo = jObj.optString("auo");
                exponent.wed = jObj.optString("wed");
                exponent.kinship = jObj.optString("kinship");
            }

            jObj = obj.optJSONObject("pair_doc");
            if (jObj != null) {
                pairMessage = jObj.optString("message");
                pairLove = jObj.optString("love");
                pairStar = jObj.optString("star");
            }

            jObj = obj.optJSONObject("secret_way");
            if (jObj != null) {
                fashion = jObj.optString("fashion");
                dress = jObj.optString("dress");
                honey = jObj.optString("honey");
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }
}
