/*
 * Reads a fortune text, a relation text and a list of users from JSON, and reports through its
 * return value whether parsing finished.
 */
package cn.ralvitor.ecalendar.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RelationFortune {

    public String fortuneDesc = "";
    public String relaDesc = "";
    public ArrayList<RelationUser> userInfo = new ArrayList<RelationFortune.RelationUser>();

    /**
     * Returns false for null input, or when a userInfo element is not an object, because
     * getJSONObject then throws. Users parsed before that element stay in the list, which was
     * cleared first.
     */
    public boolean parseJson(JSONObject relaObj) {
        if (relaObj == null) {
            return false;
        }
        try {
            fortuneDesc = relaObj.optString("fortuneDesc");
            relaDesc = relaObj.optString("relaDesc");
            JSONArray infoArray = relaObj.optJSONArray("userInfo");
            // A missing userInfo array leaves the previous list untouched.
            if (infoArray != null) {
                int length = infoArray.length();
                userInfo.clear();
                for (int i = 0; i < length ; i++) {
                    RelationUser user = new RelationUser();
                    user.parseJson(infoArray.getJSONObject(i));
                    userInfo.add(user);
                }
            }

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public class RelationUser {

        public String avatar = "";
        public String name = "";
        public String wish = "";
        public String userKey = "";
        public int sex = -1;

        public void parseJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return;
            }
            avatar = jsonObject.optString("avatar");
            // optInt yields 0 when the key is absent, so the default of -1 survives only if
            // parseJson is never reached.
            sex = jsonObject.optInt("sex");
            name = jsonObject.optString("name");
            wish = jsonObject.optString("wish");
            userKey = jsonObject.optString("userKey");
        }
    }

}
