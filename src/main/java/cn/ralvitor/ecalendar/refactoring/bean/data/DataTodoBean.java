/*
 * Writes a to-do's steps, done flag and star into one JSON string and reads them back. getDataStr
 * writes the keys "list" (objects with "text" and "done"), "is_done" and "star", and json2DataBean
 * reads exactly those keys, so a renamed key on one side must be renamed on the other.
 */
package cn.ralvitor.ecalendar.refactoring.bean.data;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Data of a to-do: its steps, whether it is done and its star.
 */
public class DataTodoBean extends DataBaseBean {

    public static class DataSubToDoBean {
        public String text = "";
        /** 1 done */
        public int done = 0;
    }

    public ArrayList<DataSubToDoBean> list = new ArrayList<>();
    /** 1 done */
    public int isDone = 0;
    public int star = 0;

    @Override
    public String getDataStr() {
        JSONObject json = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            // Steps go into the array in list order, so reading the array back restores the same
            // order.
            for (DataSubToDoBean step : list) {
                JSONObject o = new JSONObject();
                o.put("text", step.text);
                o.put("done", step.done);
                array.put(o);
            }
            json.put("list", array);
            json.put("is_done", isDone);
            json.put("star", star);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // With no steps the array is still written, as an empty "list", rather than left out.
        return json.toString();
    }

    @Override
    public void json2DataBean(String data) {
        // Null or empty text leaves every field, including the current steps, unchanged.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            // The list is replaced only after the text has parsed as JSON, so malformed text keeps
            // the old steps, while a missing "list" key leaves no steps.
            list = new ArrayList<>();
            JSONArray array = json.optJSONArray("list");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.optJSONObject(i);
                    // Array entries that are not objects are skipped; missing keys read as "" and
                    // 0.
                    if (o != null) {
                        DataSubToDoBean step = new DataSubToDoBean();
                        step.text = o.optString("text");
                        step.done = o.optInt("done");
                        list.add(step);
                    }
                }
            }
            // Missing or non-numeric values read as 0.
            isDone = json.optInt("is_done");
            star = json.optInt("star");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
