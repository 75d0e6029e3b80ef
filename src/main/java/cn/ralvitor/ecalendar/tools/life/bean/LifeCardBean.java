/*
 * Reads one card from a JSON object: id, type, title and an item list built by handing each
 * element of "items" to LifeItemBean.parse, in array order.
 */
package cn.ralvitor.ecalendar.tools.life.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A card of the home and feed pages: its id, its type and the items it shows.
 */
public class LifeCardBean {
    public int id;
    public int cardType;
    public String title = "";
    public boolean fromNetwork;
    public ArrayList<LifeItemBean> items = new ArrayList<>();

    public void parse(JSONObject json, boolean fromNetwork) {
        // Set before the null check, so a null card still records where it came from while keeping
        // its other fields.
        this.fromNetwork = fromNetwork;
        if (json == null) {
            return;
        }
        id = json.optInt("id");
        cardType = json.optInt("type");
        title = json.optString("title");
        // A new list replaces the old one, so parsing again never appends to earlier items.
        items = new ArrayList<>();
        JSONArray list = json.optJSONArray("items");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                LifeItemBean item = new LifeItemBean();
                item.parse(list.optJSONObject(i));
                items.add(item);
            }
        }
    }
}
