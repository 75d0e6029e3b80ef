package cn.ralvitor.ecalendar.bean;

import android.content.Context;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The main page's tabs as the tab config (TAB_DATA) sets them.
 */
public class MainTabBean {
    public ArrayList<Tab> tabs = new ArrayList<>();

    /** A tab of the main page. */
    public static class Tab {
        public String key = "";
        public String name = "";
        public String icon = "";
        public String iconSelected = "";
        public String url = "";
    }

    /** Reads the tab list of the tab config's data object; a null object leaves it empty. */
    public void parse(Context context, JSONObject data) {
        tabs.clear();
        JSONArray array = data == null ? null : data.optJSONArray("tabs");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                Tab tab = new Tab();
                tab.key = o.optString("key");
                tab.name = o.optString("name");
                tab.icon = o.optString("icon");
                tab.iconSelected = o.optString("icon_selected");
                tab.url = o.optString("url");
                tabs.add(tab);
            }
        }
    }
}
