/*
 * Holds the widest set of item data and converts all of it to one flat JSON object and back.
 * getDataStr writes every field, writing empty objects or arrays where place, refer or the people
 * list is null. json2DataBean replaces each field from its matching key. People and media go
 * through DataNoticeBean.readPeoples and DataNoteBean's media helpers, so these keys share their
 * format with notices, schedules and notes. The date fields are stored as longs exactly as they
 * are set, and nothing here converts their unit.
 */
package cn.ralvitor.ecalendar.refactoring.bean.data;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Data of a record (lineType 8) and the common data that notes, schedules and notices copy into
 * it: place, people, media, reminder offsets (seconds before), end and repeat-stop times.
 */
public class DataRecordBean extends DataBaseBean {
    public PlaceItem place = new PlaceItem();
    public ArrayList<PeopleItem> peoples = new ArrayList<>();
    public ArrayList<MediaItem> medias = new ArrayList<>();
    public ReferItem refer = new ReferItem();
    /**
     * Written and read as a JSON array of numbers; a null array is written as [].
     */
    public long[] advances = new long[0];
    public int is_allday = 0;
    /**
     * end_date, stop_date and last_happen_date read back as 0 when their key is missing or not a
     * number.
     */
    public long end_date = 0;
    public long stop_date = 0;
    /** when the item last happened, for repeating items */
    public long last_happen_date = 0;
    public String color = "";
    public String city = "";
    public String weather = "";
    public String templ = "";
    public String temph = "";
    public String note_bg = "";

    @Override
    public String getDataStr() {
        JSONObject json = new JSONObject();
        try {
            // A null place or refer becomes {} and a null people list becomes []; null medias and
            // advances are handled inside the helpers.
            json.put("place", place == null ? new JSONObject() : place.getDataJSONObject());
            JSONArray people = new JSONArray();
            if (peoples != null) {
                for (PeopleItem p : peoples) {
                    people.put(p.getDataJSONObject());
                }
            }
            json.put("peoples", people);
            json.put("medias", DataNoteBean.writeMedias(medias));
            json.put("refer", refer == null ? new JSONObject() : refer.getDataJSONObject());
            json.put("advances", writeLongs(advances));
            json.put("is_allday", is_allday);
            json.put("end_date", end_date);
            json.put("stop_date", stop_date);
            json.put("last_happen_date", last_happen_date);
            json.put("color", color);
            json.put("city", city);
            json.put("weather", weather);
            json.put("templ", templ);
            json.put("temph", temph);
            json.put("note_bg", note_bg);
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
            // Each object field gets a fresh instance before its key is checked, so a read never
            // keeps what an earlier read left there.
            place = new PlaceItem();
            JSONObject p = json.optJSONObject("place");
            if (p != null) {
                place.json2DataBean(p.toString());
            }
            // The shared readers return new lists that are never null.
            peoples = DataNoticeBean.readPeoples(json.optJSONArray("peoples"));
            medias = DataNoteBean.readMedias(json.optJSONArray("medias"));
            refer = new ReferItem();
            JSONObject r = json.optJSONObject("refer");
            if (r != null) {
                refer.json2DataBean(r.toString());
            }
            // A missing array gives a zero-length array, not null.
            advances = readLongs(json.optJSONArray("advances"));
            // Stored as an int under "is_allday", while DataTaskBean stores a boolean under
            // "isAllDayTask", so neither bean reads the other's all-day flag.
            is_allday = json.optInt("is_allday");
            end_date = json.optLong("end_date");
            stop_date = json.optLong("stop_date");
            last_happen_date = json.optLong("last_happen_date");
            // The strings default to empty through optString when their key is missing.
            color = json.optString("color");
            city = json.optString("city");
            weather = json.optString("weather");
            templ = json.optString("templ");
            temph = json.optString("temph");
            note_bg = json.optString("note_bg");
        } catch (Exception e) {
            // Text that is not a JSON object fails at parsing, and every field keeps its value.
            ThrowableExtension.printStackTrace(e);
        }
    }
}
