/*
 * Requests life-circle posts and the main-background gallery through ApiRequest.requestText,
 * tagged with the cancel tag given to the constructor. Status 1000 counts as success. Post results
 * go to the listener methods according to page, content and isStay, as traced in loadCirclePosts.
 * onCacheHit responses are saved to CacheManager under "pic_cache" or "MainBgTimeGallery", and
 * getCachedDetail and getMainBgList read those rows back. loadCirclePosts and loadCircleDetail
 * both write "pic_cache", so whichever saves last decides what getCachedDetail returns.
 */
package cn.ralvitor.ecalendar.tools.life.request;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.LifeTimeMainBgBean;
import cn.ralvitor.ecalendar.bean.net.LifeCycleDetailBean;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.event.LocalSlot;
import cn.ralvitor.ecalendar.manager.CacheManager;
import cn.ralvitor.ecalendar.manager.NetworkManager;

import com.android.volley.VolleyError;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LifeCircleRequest extends Callbacks {
    /**
     * Must be set before loadCirclePosts is called, because that method sends nothing while this
     * is null.
     */
    private FullListener listener;

    public LifeCircleRequest(String cancelTag) {
        label = cancelTag;
    }

    public void setListener(FullListener callback) {
        this.listener = callback;
    }

    /**
     * lastTime is sent as circle_id, and uid is sent as timestamp only when it is positive.
     * Callers must follow this mapping rather than the listener method names. With status 1000 and
     * all three lists empty, page 1 calls onPause and other pages call onResume. With any data,
     * page 1 calls onFailure and other pages call onRetry. Any other status or an error calls
     * onFinish or onCancel on page 1, depending on isStay, and onProgress on other pages.
     */
    public void loadCirclePosts(final Context context, String lastTime, int page, long uid, final boolean isStay) {
        if (listener == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("publisher", "northwind");
        params.put("circle_id", lastTime);
        params.put("page", "" + page);
        if (uid > 0) {
            params.put("timestamp", "" + uid);
        }
        NetworkManager.addCommonParams(context, params);
        ApiRequest.requestText(label, context, ApiUrls.LIFE_CIRCLE, params, new ApiRequest.TextListener() {
            @Override
            public void onSuccess(String json) {
                // An empty body calls no listener method at all, and neither does a parse error
                // caught below.
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.optInt("status") == 1000) {
                        LifeCycleDetailBean detail = new LifeCycleDetailBean(false);
                        detail.json2Bean(jsonObject);

                        // Counts as empty only when the background list, banners and top data are
                        // all empty; a single item in any of them selects the branch below.
                        if (detail.timeMainBgBeanList.size() <= 0 && detail.banners.size() <= 0 && detail.topDatas.size() <= 0) {
                            if (page == 1) {
                                listener.onPause(detail);
                            } else {
                                listener.onResume(detail);
                            }
                        } else {
                            if (page == 1) {
                                listener.onFailure(detail);
                            } else {
                                listener.onRetry(detail);
                            }
                        }
                    } else {
                        if (page == 1) {
                            if (isStay) {
                                listener.onFinish(json);
                            } else {
                                listener.onCancel(json);
                            }
                        } else {
                            listener.onProgress(json);
                        }
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (page == 1) {
                    if (isStay) {
                        listener.onFinish(error);
                    } else {
                        listener.onCancel(error);
                    }
                } else {
                    listener.onProgress(error);
                }
            }

            // Only page 1 with status 1000 is cached, stamped with the current time, so
            // getCachedDetail sees first-page data only.
            @Override
            public void onCacheHit(String json) {

                if (TextUtils.isEmpty(json)) {
                    return;
                }
                if (page != 1) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.optInt("status") == 1000) {
                        CacheManager.getInstance(context).saveCache("pic_cache", json, System.currentTimeMillis());
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });
    }

    /**
     * Only the onCacheHit callback below acts on the response. It stores the gallery and posts a
     * sticky LocalSlot event, so a subscriber registered later still receives it and can call
     * getMainBgList.
     */
    public void loadMainBg(final Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("publisher", "northwind");
        NetworkManager.addCommonParams(context, params);
        ApiRequest.requestText(label, context, ApiUrls.MAIN_BG_GALLERY, params, new ApiRequest.TextListener() {
            @Override
            public void onSuccess(String json) {

            }

            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onCacheHit(String json) {
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.optInt("status") == 1000) {
                        CacheManager.getInstance(context).saveCache("MainBgTimeGallery", json, System.currentTimeMillis());
                        EventBus.getDefault().postSticky(new LocalSlot());
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });
    }

    /**
     * Reads column index 2 of the first cached row and walks data.post.data. The list is empty
     * when there is no row, the status is not 1000, or the post array is missing. A missing data
     * object throws inside the try, which is caught and leaves the list as parsed so far.
     */
    public ArrayList<LifeTimeMainBgBean> getMainBgList(Context mContext) {
        ArrayList<LifeTimeMainBgBean> data = new ArrayList<>();
        String result = "";
        Cursor cursor = CacheManager.getInstance(mContext).queryCache("MainBgTimeGallery");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getString(2);
            }
            cursor.close();
        }
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optInt("status") == 1000) {
                    JSONObject jsonObjectData = jsonObject.optJSONObject("data");
                    JSONObject jsonObjectPost = jsonObjectData.optJSONObject("post");
                    if (jsonObjectPost != null) {
                        JSONArray jsonArrayDataPost = jsonObjectPost.optJSONArray("data");
                        for (int i = 0; jsonArrayDataPost != null && i < jsonArrayDataPost.length(); i++) {
                            LifeTimeMainBgBean item = new LifeTimeMainBgBean();
                            item.parseBase(jsonArrayDataPost.getJSONObject(i));
                            data.add(item);
                        }
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return data;
    }

    /**
     * Always sends circle_id "27" to the circleV2 path under BASE_URL, and sends topicId as
     * timestamp only when it is positive. The listener may be null, in which case results are only
     * cached. A status-1000 success reaches onFailure with the parsed detail.
     */
    public void loadCircleDetail(final Context context, int page, long topicId, final EmptyListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("publisher", "northwind");
        params.put("circle_id", "27");
        params.put("page", "" + page);
        if (topicId > 0) {
            params.put("timestamp", "" + topicId);
        }
        NetworkManager.addCommonParams(context, params);
        String url = ApiUrls.BASE_URL + "/life/circleV2";
        ApiRequest.requestText(label, context, url, params, new ApiRequest.TextListener() {
            @Override
            public void onSuccess(String json) {
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // A success with a status other than 1000 calls neither onFailure nor onCancel.
                    if (jsonObject.optInt("status") == 1000) {
                        LifeCycleDetailBean detail = new LifeCycleDetailBean(false);
                        detail.json2Bean(jsonObject);
                        if (listener != null) {
                            listener.onFailure(detail);
                        }
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    // The message passed to onCancel may be null.
                    listener.onCancel(error.getMessage());
                }
            }

            @Override
            public void onCacheHit(String json) {

                if (TextUtils.isEmpty(json)) {
                    return;
                }
                // Only page 1 is cached. It uses the same "pic_cache" key as loadCirclePosts and
                // so overwrites that cache.
                if (page != 1) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.optInt("status") == 1000) {
                        CacheManager.getInstance(context).saveCache("pic_cache", json, System.currentTimeMillis());
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });
    }

    /**
     * Never returns null: with no cached row, bad JSON or a status other than 1000, the caller
     * gets a freshly built, unfilled bean.
     */
    public LifeCycleDetailBean getCachedDetail(Context mContext) {
        LifeCycleDetailBean detail = new LifeCycleDetailBean(false);
        String result = "";
        Cursor cursor = CacheManager.getInstance(mContext).queryCache("pic_cache");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getString(2);
            }
            cursor.close();
        }
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optInt("status") == 1000) {
                    detail.json2Bean(jsonObject);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return detail;
    }
}
