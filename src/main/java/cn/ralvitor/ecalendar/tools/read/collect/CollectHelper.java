/*
 * Keeps the user's collected items in step with the server. collectItems joins the given ids into
 * one DELETE request and reports the response status to a ResultListener. fetchCollects makes a
 * GET that returns the body directly. When the server answers with status 1000, it empties the
 * local collect table and saves each returned entry. refreshCollects runs that fetch on a worker
 * thread, and syncLocalCollects is the clearing step the fetch uses.
 */
package cn.ralvitor.ecalendar.tools.read.collect;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.net.NetResponse;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.NetworkManager;

import com.android.volley.VolleyError;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectHelper {
    public static void collectItems(Context mContext, ArrayList<String> uuidList, Callbacks.ResultListener listener) {
        // A null or empty list returns before any request is made, and the listener is never
        // called, so a caller waiting on it gets no result.
        if (uuidList == null || uuidList.size() <= 0) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        NetworkManager.addCommonParams(mContext, params);
        // The first id is appended alone and each later one after a comma, so ["a", "b", "c"]
        // becomes "a,b,c" with no leading or trailing comma. The joined string is formatted into
        // COLLECT_ITEMS_URL rather than sent as a parameter.
        StringBuffer ids = new StringBuffer();
        ids.append(uuidList.get(0));
        if (uuidList.size() > 1) {
            for (int i = 1; i < uuidList.size(); i++) {
                ids.append(",").append(uuidList.get(i));
            }
        }
        ApiRequest.requestWithMethod("ItemCollectNetUtils",
                mContext, com.android.volley.Request.Method.DELETE,
                String.format(ApiUrls.COLLECT_ITEMS_URL, ids),
                params, false, NetResponse.class, new ApiRequest.ObjectListener<NetResponse>() {
            @Override
            public void onSuccess(NetResponse response) {
                super.onSuccess(response);
                if (listener != null) {
                    // Status 1000 is reported through onFailure(null) and every other status
                    // through onCancel(null). No response data is passed on to the listener.
                    if (response.status == 1000) {
                        listener.onFailure(null);
                    } else {
                        listener.onCancel(null);
                    }
                }
            }

            // Cached responses are ignored, so the listener only hears from a live response or an
            // error.
            @Override
            public void onCacheHit(NetResponse response) {

            }

            @Override
            public void onError(VolleyError error) {
                // A network error reaches the listener the same way as a non-1000 status, so the
                // listener cannot tell the two cases apart.
                if (listener != null) {
                    listener.onCancel(null);
                }
            }
        });
    }

    /**
     * Clears every locally stored collect. fetchCollects runs this once the server answered with
     * status 1000, so the table ends up holding only what the server returned.
     */
    public static void syncLocalCollects(Context mContext) {
        CalendarDatabase.getInstance(mContext).deleteAllCollects();
    }

    /**
     * 拉取收藏数据并逐条保存到本地数据库
     */
    public static void fetchCollects(Context mContext) {
        Hashtable<String, String> params = new Hashtable<>();
        NetworkManager.addCommonParams(mContext, params);
        // doGet hands back the response body as its return value, so this method waits for the
        // network and belongs on a background thread, as refreshCollects arranges.
        String result = NetworkManager.getInstance().doGet(ApiUrls.COLLECT_FETCH_URL, params);
        // An empty response or a status other than 1000 leaves the local table unchanged; status
        // 1000 with a missing or empty data array leaves it empty. Malformed JSON is logged and
        // swallowed.
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jso = new JSONObject(result);
                if (jso.optInt("status") == 1000) {
                    // The table is cleared before any entry is read, so a status 1000 reply
                    // replaces the local collects entirely rather than merging into them.
                    syncLocalCollects(mContext);
                    JSONArray data = jso.optJSONArray("data");
                    if (data != null && data.length() > 0) {
                        CalendarDatabase database = CalendarDatabase.getInstance(mContext);
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject entry = data.optJSONObject(i);
                            // optString yields an empty string for a missing key, so an entry
                            // without a title is still saved, with an empty title.
                            database.saveCollect(entry.optString("type"), entry.optString("value"), entry.optString("title"));
                        }
                    }
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    public static void refreshCollects(final Context mContext) {
        // A new cached pool is created on every call. The fetch runs on one worker and clears the
        // local table only when the server answered.
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                fetchCollects(mContext);
            }
        });
    }
}
