/*
 * Stores a notice's people as a JSON array and its place as a nested object, and reads both back.
 * readPeoples turns a JSON array into PeopleItem objects. DataRecordBean and DataTaskBean call it
 * too, so its entry format is the people format for all three beans.
 */
package cn.ralvitor.ecalendar.refactoring.bean.data;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Data of a notice (meeting, appointment ...): the people and the place.
 */
public class DataNoticeBean extends DataBaseBean {
    public ArrayList<PeopleItem> peoples = new ArrayList<>();
    public PlaceItem place = new PlaceItem();

    @Override
    public String getDataStr() {
        JSONObject json = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            // A null people list throws here before anything is put, giving "{}". A null place
            // throws after "peoples" is written, so that text has no "place".
            for (PeopleItem p : peoples) {
                array.put(p.getDataJSONObject());
            }
            json.put("peoples", array);
            json.put("place", place.getDataJSONObject());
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
            // A new list on each read, empty when the key is missing.
            peoples = readPeoples(json.optJSONArray("peoples"));
            // A fresh PlaceItem is set before the key is looked up, so a missing "place" clears
            // the old place instead of keeping it.
            place = new PlaceItem();
            JSONObject p = json.optJSONObject("place");
            if (p != null) {
                place.json2DataBean(p.toString());
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Never returns null: a missing array gives an empty list. Each entry is handed to PeopleItem
     * as its string form.
     */
    static ArrayList<PeopleItem> readPeoples(JSONArray array) {
        ArrayList<PeopleItem> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                PeopleItem item = new PeopleItem();
                item.json2DataBean(array.optString(i));
                list.add(item);
            }
        }
        return list;
    }
}
