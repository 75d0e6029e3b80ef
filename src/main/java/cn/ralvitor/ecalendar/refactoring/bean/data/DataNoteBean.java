/*
 * Writes a note's weather, background and media list as one JSON object and reads it back. The two
 * static helpers, readMedias and writeMedias, convert a media list to and from a JSON array of
 * each MediaItem's object. DataRecordBean and DataTaskBean call these helpers too, so changing
 * their format also changes those beans' stored data.
 */
package cn.ralvitor.ecalendar.refactoring.bean.data;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Data of a note (lineType 1): the weather when written, the background and the media.
 */
public class DataNoteBean extends DataBaseBean {
    public String city = "";
    public String weather = "";
    public String templ = "";
    public String temph = "";
    public String note_bg = "";
    public ArrayList<MediaItem> medias = new ArrayList<>();

    @Override
    public String getDataStr() {
        JSONObject json = new JSONObject();
        try {
            json.put("city", city);
            json.put("weather", weather);
            json.put("templ", templ);
            json.put("temph", temph);
            json.put("note_bg", note_bg);
            // A null media list is written as an empty array by writeMedias.
            json.put("medias", writeMedias(medias));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return json.toString();
    }

    @Override
    public void json2DataBean(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            city = json.optString("city");
            weather = json.optString("weather");
            templ = json.optString("templ");
            temph = json.optString("temph");
            note_bg = json.optString("note_bg");
            // The list is replaced on every successful read; a missing "medias" key gives an empty
            // list, never null.
            medias = readMedias(json.optJSONArray("medias"));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Builds a new list on each call, and a null array gives an empty list. Each array entry
     * reaches MediaItem as its string form, and every entry adds one item, so the list length
     * equals the array length.
     */
    static ArrayList<MediaItem> readMedias(JSONArray array) {
        ArrayList<MediaItem> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                MediaItem item = new MediaItem();
                item.json2DataBean(array.optString(i));
                list.add(item);
            }
        }
        return list;
    }

    /**
     * A null list and an empty list both give []. Entries are written in list order, so reading
     * them back keeps that order.
     */
    static JSONArray writeMedias(ArrayList<MediaItem> medias) {
        JSONArray array = new JSONArray();
        if (medias != null) {
            for (MediaItem m : medias) {
                array.put(m.getDataJSONObject());
            }
        }
        return array;
    }
}
