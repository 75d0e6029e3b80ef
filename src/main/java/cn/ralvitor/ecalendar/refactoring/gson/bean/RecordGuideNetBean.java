/*
 * Parses a nested JSON string into a tree of inner beans: DataBean holds a layout, a Top and a
 * PicContent, and PicContent holds a list of PreloadData. At each level, json2DataBean takes its
 * child's JSON as text with optString and passes it down, so every level parses its own object.
 * Each level catches its own parse failure, which leaves that level and its children at their
 * defaults while sibling levels still fill in.
 */
package cn.ralvitor.ecalendar.refactoring.gson.bean;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordGuideNetBean {

    /**
     * These are inner, not static, classes, so each instance needs an enclosing
     * RecordGuideNetBean; DataBean's field initializers create Top and PicContent through that
     * link.
     */
    public class Top {
        public String title = "";

        public void json2DataBean(String str) {
            if (TextUtils.isEmpty(str))
                return;
            try {
                JSONObject jsonObject = new JSONObject(str);
                title = jsonObject.optString("title");
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    public class PreloadData {
        public String content = "";
        public String title = "";
        public String end_time = "";
        public String cycle_week = "";
        public String start_time = "";
        public String cycle_type = "";
        public String place = "";
        public String pic_url = "";
        public String is_normal = "";
        public String advance = "";
        public String button_title = "";

        /**
         * Every field is read with optString, so numeric or boolean JSON values arrive as text (a
         * true is_normal becomes "true"), and missing keys give "".
         */
        public void json2DataBean(String str) {
            if (TextUtils.isEmpty(str))
                return;
            try {
                JSONObject jsonObject = new JSONObject(str);
                content = jsonObject.optString("content");
                title = jsonObject.optString("title");
                end_time = jsonObject.optString("end_time");
                cycle_week = jsonObject.optString("cycle_week");
                start_time = jsonObject.optString("start_time");
                cycle_type = jsonObject.optString("cycle_type");
                place = jsonObject.optString("place");
                pic_url = jsonObject.optString("pic_url");
                is_normal = jsonObject.optString("is_normal");
                advance = jsonObject.optString("advance");
                button_title = jsonObject.optString("button_title");
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    public class PicContent {
        public String title = "";
        public String sub_title = "";
        public int item_id = 0;
        public String pic_url = "";
        public String target = "";
        public String desc = "";
        public String type = "";
        public ArrayList<PreloadData> preload_data = new ArrayList<>();

        public void json2DataBean(String str) {
            if (TextUtils.isEmpty(str))
                return;
            try {
                JSONObject jsonObject = new JSONObject(str);
                title = jsonObject.optString("title");
                sub_title = jsonObject.optString("sub_title");
                item_id = jsonObject.optInt("item_id");
                pic_url = jsonObject.optString("pic_url");
                target = jsonObject.optString("target");
                desc = jsonObject.optString("desc");
                type = jsonObject.optString("type");
                // The list is cleared and refilled only when preload_data is an array. When the
                // key is missing, the previous entries stay, which for a fresh PicContent means an
                // empty list.
                JSONArray preloadDataArr = jsonObject.optJSONArray("preload_data");
                if(preloadDataArr != null){
                    int size = preloadDataArr.length();
                    preload_data.clear();
                    for(int i = 0 ;i<size;i++){
                        PreloadData preloadData = new PreloadData();
                        // Each element is passed as text and parsed again by PreloadData. An
                        // element that is not an object fails that parse and leaves a PreloadData
                        // whose fields are all "".
                        preloadData.json2DataBean(preloadDataArr.optString(i));
                        preload_data.add(preloadData);
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    public class DataBean {
        public String layout = "";
        public Top top = new Top();
        public PicContent pic_content = new PicContent();

        public void json2DataBean(String str) {
            if (TextUtils.isEmpty(str))
                return;
            try {
                JSONObject jsonObject = new JSONObject(str);
                layout = jsonObject.optString("layout");
                // A missing "top" gives "", which Top.json2DataBean treats as empty and returns
                // early, so top.title stays "".
                String topStr = jsonObject.optString("top");
                top.json2DataBean(topStr);
                String picStr = jsonObject.optString("pic_content");
                pic_content.json2DataBean(picStr);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }


    /**
     * Stays null until convert2DataBean is first called with non-empty text.
     */
    public DataBean guideDataBean;

    /**
     * Null or empty input returns early and keeps the previous guideDataBean, which may be null.
     * Any other input replaces it with a fresh DataBean, even when that text fails to parse.
     */
    public void convert2DataBean(String str) {
        if (TextUtils.isEmpty(str))
            return;
        guideDataBean = new DataBean();
        guideDataBean.json2DataBean(str);
    }
}
