package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.bean.LifeTimeMainBgBean;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of the picture circle: its pictures, banners and pinned items.
 */
public class LifeCycleDetailBean {
    /** true when the bean was read from the local cache */
    public boolean fromCache;
    public ArrayList<LifeTimeMainBgBean> timeMainBgBeanList = new ArrayList<>();
    public ArrayList<LifeTimeMainBgBean> banners = new ArrayList<>();
    public ArrayList<LifeTimeMainBgBean> topDatas = new ArrayList<>();
    /** 1 more pages */
    public int hasNext;
    public int nowPage;
    /** where the next page starts */
    public long timestamp;

    public LifeCycleDetailBean() {
    }

    public LifeCycleDetailBean(boolean fromCache) {
        this.fromCache = fromCache;
    }

    /**
     * Reads a circle reply {status, data:{post:{data:[..], has_next, page, timestamp}, banners:[..],
     * top:[..]}}; missing parts stay empty.
     */
    public void json2Bean(JSONObject json) {
        JSONObject data = json == null ? null : json.optJSONObject("data");
        if (data == null) {
            return;
        }
        JSONObject post = data.optJSONObject("post");
        if (post != null) {
            read(post.optJSONArray("data"), timeMainBgBeanList);
            hasNext = post.optInt("has_next");
            nowPage = post.optInt("page");
            timestamp = post.optLong("timestamp");
        }
        read(data.optJSONArray("banners"), banners);
        read(data.optJSONArray("top"), topDatas);
    }

    private static void read(JSONArray array, ArrayList<LifeTimeMainBgBean> into) {
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                LifeTimeMainBgBean item = new LifeTimeMainBgBean();
                item.parseBase(o);
                into.add(item);
            }
        }
    }
}
