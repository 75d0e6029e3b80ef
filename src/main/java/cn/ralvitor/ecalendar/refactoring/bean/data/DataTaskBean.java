/*
 * Converts a schedule's data to one JSON object and back, in the same way as DataRecordBean, but
 * with an all-day boolean and an optional end-date object instead of long dates. getDataStr writes
 * nDate only when it is set, and json2DataBean builds it only when the key holds an object.
 * People, place, media and refer use the same helpers and item readers as the other beans.
 */
package cn.ralvitor.ecalendar.refactoring.bean.data;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Data of a schedule (lineType 3): people, place, media, source, reminder offsets, colour, all-day
 * flag and the end time (nDate).
 */
public class DataTaskBean extends DataBaseBean {
    public ArrayList<PeopleItem> peoples = new ArrayList<>();
    public PlaceItem place = new PlaceItem();
    public ArrayList<MediaItem> medias = new ArrayList<>();
    public ReferItem refer = new ReferItem();
    public long[] advances = new long[0];
    public String color = "";
    public boolean isAllDayTask = false;
    /**
     * The only field that starts as null. A read whose JSON has no "nDate" object keeps the
     * earlier value rather than clearing it.
     */
    public DateItem nDate;

    @Override
    public String getDataStr() {
        JSONObject json = new JSONObject();
        try {
            JSONArray people = new JSONArray();
            // Unlike DataRecordBean, nothing here checks peoples, place or refer for null. A null
            // one throws, and the catch returns only what was put before it; for example, a null
            // place loses "place" and every later key.
            for (PeopleItem p : peoples) {
                people.put(p.getDataJSONObject());
            }
            json.put("peoples", people);
            json.put("place", place.getDataJSONObject());
            json.put("medias", DataNoteBean.writeMedias(medias));
            json.put("refer", refer.getDataJSONObject());
            json.put("advances", writeLongs(advances));
            json.put("color", color);
            // Written as a JSON boolean, not as 0 or 1.
            json.put("isAllDayTask", isAllDayTask);
            if (nDate != null) {
                json.put("nDate", nDate.getDataJSONObject());
            }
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
            peoples = DataNoticeBean.readPeoples(json.optJSONArray("peoples"));
            place = new PlaceItem();
            JSONObject p = json.optJSONObject("place");
            if (p != null) {
                place.json2DataBean(p.toString());
            }
            medias = DataNoteBean.readMedias(json.optJSONArray("medias"));
            refer = new ReferItem();
            JSONObject r = json.optJSONObject("refer");
            if (r != null) {
                refer.json2DataBean(r.toString());
            }
            advances = readLongs(json.optJSONArray("advances"));
            color = json.optString("color");
            // The default is false when the key is missing.
            isAllDayTask = json.optBoolean("isAllDayTask", false);
            // Only a JSON object builds a DateItem; anything else leaves nDate untouched.
            JSONObject n = json.optJSONObject("nDate");
            if (n != null) {
                // A new DateItem on each read, so values from an earlier nDate do not carry into
                // the new one.
                nDate = new DateItem();
                nDate.json2DataBean(n.toString());
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
