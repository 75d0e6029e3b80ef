/*
 * Turns a wish-list response string into a WishPage, reading desc, status, version, total and page
 * from the top level and the wishes from the top-level "data" array through WishItem.parse. It
 * returns null for an empty string or a body that is not valid JSON; the status is stored but not
 * checked.
 */
package cn.ralvitor.ecalendar.tools.astro.wishing;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WishPage {
    public String desc;
    public int status,version,total;
    public int page;
    /**
     * Starts out empty, so a reply without a "data" array gives an empty list rather than null.
     */
    public ArrayList<WishItem> items = new ArrayList<>();

    public static WishPage parseWishPage(String result) {
        if(TextUtils.isEmpty(result)){
            return null;
        }
        WishPage page=null;
        try {
            JSONObject jsonObject=new JSONObject(result);
            page=new WishPage();
            page.desc=jsonObject.optString("desc");
            page.status=jsonObject.optInt("status");
            page.version=jsonObject.optInt("version");
            page.total=jsonObject.optInt("total");
            page.page=jsonObject.optInt("page");
            JSONArray jsonArray=jsonObject.optJSONArray("data");
            if(jsonArray!=null){
                for(int i=0;i<jsonArray.length();i++){
                    WishItem item=WishItem.parse(jsonArray.optJSONObject(i));
                    // Entries for which WishItem.parse returns null are skipped, so items can hold
                    // fewer entries than the array.
                    if(item!=null) {
                        page.items.add(item);
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return page;
    }
}
