/*
 * Turns a praise-record response string into a PraiseRecordPage. The top level gives desc, status
 * and version; a nested "data" object gives the last read time, last time, page size and a
 * "records" array whose entries are parsed by PraiseRecord.parseRecord. The status is stored but
 * not checked, so any valid JSON object yields a page.
 */
package cn.ralvitor.ecalendar.tools.astro.wishing;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PraiseRecordPage {
    public String desc;
    public int status,version,pageSize;
    public long lastReadTime,lastTime;
    /**
     * Starts out empty, so callers get an empty list, never null, when the response has no
     * records.
     */
    public ArrayList<PraiseRecord> records=new ArrayList<>();

    public static PraiseRecordPage parsePraiseRecords(String result){
        if(TextUtils.isEmpty(result)){
            return null;
        }
        // Stays null when the JSONObject constructor throws, so a body that is not valid JSON also
        // returns null.
        PraiseRecordPage page=null;
        try {
            JSONObject jsonObject=new JSONObject(result);
            page=new PraiseRecordPage();
            page.desc=jsonObject.optString("desc");
            page.status=jsonObject.optInt("status");
            page.version=jsonObject.optInt("version");

            JSONObject jsonData=jsonObject.optJSONObject("data");
            // Without a "data" object, lastReadTime, lastTime and pageSize stay 0 and records
            // stays empty.
            if(jsonData!=null){
                page.lastReadTime=jsonData.optLong("last_read_time");
                page.lastTime=jsonData.optLong("last_time");
                page.pageSize=jsonData.optInt("page_size");

                JSONArray jsonArray=jsonData.optJSONArray("records");
                if(jsonArray!=null){
                    for(int i=0;i<jsonArray.length();i++){
                        // optJSONObject gives null for entries that are not objects, and
                        // parseRecord then returns null, so those entries are skipped.
                        PraiseRecord news=PraiseRecord.parseRecord(jsonArray.optJSONObject(i));
                        if(news!=null){
                            page.records.add(news);
                        }
                    }
                }
            }
        } catch (Exception e) {
           ThrowableExtension.printStackTrace(e);
        }
        return page;
    }
}
