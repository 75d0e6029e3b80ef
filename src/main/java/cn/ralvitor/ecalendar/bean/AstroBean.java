/*
 * Holds one horoscope reading as four integer scores plus text fields, and turns it into a flat
 * JSON string and back. toJson writes each field under a fixed key, and parseJson reads the same
 * keys. A string made by toJson therefore restores the same values when passed to parseJson.
 * getTypeName returns a constant tag, whatever the field values are.
 */
package cn.ralvitor.ecalendar.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class AstroBean {
    public int status = 0;
    public int overallScore = 0;// 综合
    public int loveScore = 0;// 爱情
    public int workScore = 0;// 工作
    public int wealthScore = 0;// 财富
    public String date = "";
    public String type = "";
    public String health = "";// 健康
    public String luckyColor = "";// 幸运颜色
    public String luckyNumber = "";// 幸运数字
    public String compatibility = "";// 星座配对
    public String fortuneText = "";// 运势描述
    public String loveFortune = "";// 爱情运势
    public String careerFortune = "";// 事业运势
    public String wealthFortune = "";// 财富运势
    public String luckyDirection = "";// 开运方位
    public String monthGood = "";// 本月优势
    public String monthBad = "";// 本月劣势
    public String luckyMonth = "";// 幸运月份
    public String websiteTitle = "";// 网站标题
    public String websiteUrl = "";// 网站链接

    /**
     * Builds a fresh object on each call. The key names here must stay identical to those read in
     * parseJson, or a renamed field is silently lost when stored text is reloaded.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {

            // The status key is spelled "statue" on both the write and the read side, so both must
            // change together for stored strings to keep round-tripping.
            json.put("statue", status);
            json.put("zonghe", overallScore);
            json.put("aiqing", loveScore);
            json.put("gongzuo", workScore);
            json.put("licai", wealthScore);
            json.put("date", date);
            json.put("type", type);
            json.put("jiangkang", health);
            json.put("xinyunyanse", luckyColor);
            json.put("xingyunshuzi", luckyNumber);
            json.put("supei", compatibility);
            json.put("yunshi", fortuneText);
            json.put("aiqingyun", loveFortune);
            json.put("shiyeyun", careerFortune);
            json.put("caiyun", wealthFortune);
            json.put("kaiyunfangwei", luckyDirection);
            json.put("benyueyoushi", monthGood);
            json.put("benyuelieshi", monthBad);
            json.put("xingyunyuefen", luckyMonth);
            json.put("websiteTitle", websiteTitle);
            json.put("websiteUrl", websiteUrl);
        } catch (JSONException e) {
            // If a put fails, the keys written before it are still serialized and returned.
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        return json.toString();
    }

    /**
     * Overwrites fields in place and returns this, so a call can chain directly after
     * construction. A null string leaves every field as it was.
     */
    public AstroBean parseJson(String jsonStr) {

        try {
            if (jsonStr != null) {
                JSONObject json = new JSONObject(jsonStr);
                // optInt falls back to 0 and optString to an empty string, so a key missing from
                // the input resets that field instead of keeping its earlier value.
                status = json.optInt("statue");
                overallScore = json.optInt("zonghe");
                loveScore = json.optInt("aiqing");
                workScore = json.optInt("gongzuo");
                wealthScore = json.optInt("licai");
                date = json.optString("date");
                type = json.optString("type");
                health = json.optString("jiangkang");
                luckyColor = json.optString("xinyunyanse");
                luckyNumber = json.optString("xingyunshuzi");
                compatibility = json.optString("supei");
                fortuneText = json.optString("yunshi");
                loveFortune = json.optString("aiqingyun");
                careerFortune = json.optString("shiyeyun");
                wealthFortune = json.optString("caiyun");
                luckyDirection = json.optString("kaiyunfangwei");
                monthGood = json.optString("benyueyoushi");
                monthBad = json.optString("benyuelieshi");
                luckyMonth = json.optString("xingyunyuefen");
                websiteTitle = json.optString("websiteTitle");
                websiteUrl = json.optString("websiteUrl");
            }
        } catch (JSONException e) {
            // Malformed text throws in the JSONObject constructor before any field is assigned, so
            // the bean keeps its previous values.
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        return this;
    }

    public String getTypeName() {
        return "astroBean_2";
    }
}
