package cn.ralvitor.ecalendar.tools.notice.festival;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A festival's description in sections. It is read from JSON (an array of {title, content,
 * image} objects, or an object holding such an array as "items"); plain text becomes one section.
 */
public class FestivalData {
    public ArrayList<FestivalItem> items = new ArrayList<>();

    public static FestivalData parse(String text) {
        FestivalData data = new FestivalData();
        if (TextUtils.isEmpty(text)) {
            return data;
        }
        String trimmed = text.trim();
        try {
            JSONArray array = null;
            if (trimmed.startsWith("[")) {
                array = new JSONArray(trimmed);
            } else if (trimmed.startsWith("{")) {
                array = new JSONObject(trimmed).optJSONArray("items");
            }
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.optJSONObject(i);
                    if (o != null) {
                        FestivalItem item = new FestivalItem();
                        item.title = o.optString("title");
                        item.content = o.optString("content");
                        item.image = o.optString("image");
                        data.items.add(item);
                    }
                }
                return data;
            }
        } catch (JSONException ignored) {
            // Not JSON after all: kept as plain text below.
        }
        FestivalItem item = new FestivalItem();
        item.content = trimmed;
        data.items.add(item);
        return data;
    }
}
