/*
 * Loads pages of collected reading items for the current sync account, ten per request, into a
 * shared CollectListData and reports each outcome to a FullListener. setDataHolder and setListener
 * must both be called first; until then, refresh and loadMore send nothing. Both entry points go
 * through requestPage, which differs between them only in the URL it picks. The page number
 * decides whether the held list is replaced or appended, and which listener callbacks fire. Parsed
 * results go through notifyResult, which posts to the main thread, while network errors call the
 * listener directly.
 */
package cn.ralvitor.ecalendar.tools.read.collect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.tools.life.LifeItem;
import cn.ralvitor.ecalendar.tools.life.bean.LifeItemBean;
import cn.ralvitor.ecalendar.tools.read.data.CollectListData;

import com.android.volley.VolleyError;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectListLoader extends Callbacks {

    /**
     * Outcome codes handed to notifyResult, which maps each one to a different listener callback
     * depending on whether the page is the first.
     */
    private final int RESULT_SUCCESS = 0;
    private final int RESULT_FAILURE = 1;

    /**
     * Mode codes only choose between the refresh and load-more URLs; the page parameter is sent
     * the same way for both.
     */
    private final int MODE_REFRESH = 0;
    private final int MODE_LOAD_MORE = 1;

    private final int RESULT_EMPTY = 2;

    private CollectListData dataHolder;
    private FullListener listener;

    public void setDataHolder(CollectListData dataHolder) {
        this.dataHolder = dataHolder;
    }

    public void setListener(FullListener listener) {
        this.listener = listener;
    }

    public void refresh(Context context, int page) {
        requestPage(context, page, MODE_REFRESH);
    }

    public void loadMore(Context context, int page) {
        requestPage(context, page, MODE_LOAD_MORE);
    }

    private void requestPage(final Context context, final int page, final int mode) {

        if (listener == null || dataHolder == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("page", page + "");
        // The page size is fixed at 10, and page is sent as its decimal string, so 2 becomes "2".
        params.put("size", "10");
        NetworkManager.addCommonParams(context, params);

        String uid = SyncPrefs.getInstance(context).getSyncAccount();
        String url;
        if (mode == MODE_REFRESH) {
            url = String.format(ApiUrls.COLLECT_LIST_REFRESH_URL, uid);
        } else {
            url = String.format(ApiUrls.COLLECT_LIST_LOAD_MORE_URL, uid);
        }
        ApiRequest.requestText(label, context, url, params, new ApiRequest.TextListener() {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onCacheHit(String response) {
                // The response is handled here, since onSuccess is empty. An empty body returns
                // without notifying the listener at all.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject root = new JSONObject(response);
                        if (root.optInt("status") == 1000) {
                            ArrayList<LifeItem> parsedItems = new ArrayList<>();
                            JSONObject dataObj = root.optJSONObject("data");
                            if (dataObj != null) {
                                JSONArray list = dataObj.optJSONArray("list");
                                // hasMore is written from the reply even when the list is absent
                                // or every entry is skipped. optInt gives 0 when the key is
                                // missing.
                                dataHolder.hasMore = dataObj.optInt("hasMore");
                                if (list != null) {
                                    for (int i = 0; i < list.length(); i++) {
                                        LifeItemBean item = new LifeItemBean();
                                        item.parse(list.optJSONObject(i));

                                        LifeItem lifeItem = new LifeItem();
                                        lifeItem.data = item;
                                        // flag is set after parse, so every kept item has flag 0
                                        // whatever the parsed JSON held.
                                        item.flag = 0;

                                        // 只保留这两种类型，其余跳过
                                        switch (item.type) {
                                            case 101:
                                                lifeItem.type = 7;
                                                break;
                                            case 102:
                                                lifeItem.type = 8;
                                                break;
                                            default:
                                                continue;
                                        }

                                        // Both branches add the item, so the source value does not
                                        // affect which items are kept.
                                        if (item.source.equals("gdt")) {
                                            parsedItems.add(lifeItem);
                                        } else {
                                            parsedItems.add(lifeItem);
                                        }
                                    }
                                }
                            }

                            // Page 1 replaces the held items and later pages append to them. If
                            // nothing survived the type filter, the held list is left as it was,
                            // even on page 1, and RESULT_EMPTY is reported. For example, ten
                            // entries all of type 103 yield empty, while three of type 101 among
                            // ten yield success with three added.
                            if (parsedItems.size() > 0) {
                                if (page == 1) {
                                    dataHolder.items.clear();
                                    dataHolder.items.addAll(parsedItems);
                                } else {
                                    dataHolder.items.addAll(parsedItems);
                                }
                                notifyResult(page, RESULT_SUCCESS);
                            } else {
                                notifyResult(page, RESULT_EMPTY);
                            }

                        } else {
                            // A status other than 1000 and malformed JSON both report
                            // RESULT_FAILURE and leave the held items unchanged.
                            notifyResult(page, RESULT_FAILURE);
                        }
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                        notifyResult(page, RESULT_FAILURE);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Errors use the same callbacks as RESULT_FAILURE in notifyResult: onCancel for
                // page 1 and onProgress otherwise, followed by onStart. They are called directly
                // instead of being posted to the main looper.
                if (page == 1) {
                    listener.onCancel(null);
                } else {
                    listener.onProgress(null);
                }
                listener.onStart();
            }
        });
    }

    /**
     * For page 1, success calls onFailure, failure calls onCancel and empty calls onPause. For
     * later pages, success calls onRetry, failure calls onProgress and empty calls onResume. Any
     * code other than success or failure falls into the empty branch, and onStart follows in every
     * case.
     */
    private void notifyResult(final int page, final int result) {
        // A new Handler bound to the main looper is made per call, so the listener runs on the
        // main thread, after the held items have already been changed.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (page == 1) {
                    if (result == RESULT_SUCCESS) {
                        listener.onFailure(null);
                    } else if (result == RESULT_FAILURE) {
                        listener.onCancel(null);
                    } else {
                        listener.onPause(null);
                    }
                } else {
                    if (result == RESULT_SUCCESS) {
                        listener.onRetry(null);
                    } else if (result == RESULT_FAILURE) {
                        listener.onProgress(null);
                    } else {
                        listener.onResume(null);
                    }
                }
                listener.onStart();
            }
        });
    }

}
