/*
 * Wraps the wishing feature's server calls and a few UI helpers. Most request methods build a
 * Hashtable with the account token ("acctk") and "up", add NetworkManager's common parameters,
 * make a blocking GET or POST, then parse the reply and report the result through a
 * ResultCallback. praise, loadWishInBackground and waterWishAsync run these calls on another
 * thread and pass the outcome to a TaskListener or LoadListener; the latter two also post a
 * WishEvent on the default EventBus. loadRecommend and loadBanner can first deliver a cached copy,
 * then the network result. shareWish opens a share dialog, and getFlowerImages chooses the
 * drawables that draw a wish's plant.
 */
package cn.ralvitor.ecalendar.tools.astro.wishing;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CacheManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.remind.ResultCallback;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class WishApi {
    private Context context;
    /**
     * Fetched in the constructor and fetched again by each request method that uses it if it is
     * null.
     */
    private SyncPrefs account;

    /**
     * Used by waterWishAsync, where onStart signals success and onError carries the server
     * message.
     */
    public interface LoadListener {
        void onStart();

        void onError(String msg);
    }

    /**
     * Used by praise and loadWishInBackground; onStart is called on the worker thread before the
     * request.
     */
    public interface TaskListener {
        void onStart();

        void onSuccess();

        void onFailure();
    }

    public WishApi(Context context) {
        this.context = context;
        account = SyncPrefs.getInstance(context);
    }

    /**
     * When isCache is false, a cached copy is delivered first, so the listener can get onSuccess
     * twice: once from the cache and once from the network, or the cached copy followed by onFail.
     * The timestamp is sent only when it is positive.
     */
    public void loadRecommend(final ResultCallback listener, boolean isCache, int page, long timestamp) {
        if (!isCache) {
            Cursor cacheCursor = CacheManager.getInstance(context).queryCache("wish_recm_cache");
            if (cacheCursor != null) {
                if (cacheCursor.moveToFirst()) {
                    // Column index 2 of the cache row holds the stored JSON text.
                    String json = cacheCursor.getString(2);
                    if (listener != null && !TextUtils.isEmpty(json)) {
                        WishRecommend recommend = WishRecommend.parse(json);
                        if (recommend != null) {
                            listener.onSuccess(recommend);
                        }
                    }
                }
                // The cursor is closed whether or not it had a row.
                cacheCursor.close();
            }
        }

        if (account == null) {
            account = SyncPrefs.getInstance(context);
        }
        Hashtable<String, String> ht = new Hashtable<>();
        ht.put("acctk", account.getSyncPassword());
        ht.put("up", "ANDROID");
        ht.put("page", page + "");
        if (timestamp > 0) {
            ht.put("timestamp", String.valueOf(timestamp));
        }
        NetworkManager.addCommonParams(context, ht);
        String url = ApiUrls.WISH_RECOMMEND_URL;

        // Blocks until the response string is returned, so this method should not run on a thread
        // that must stay responsive.
        String result = NetworkManager.getInstance().doGet(url, ht);

        CalendarUtils.log("result-->" + result);
        if (listener != null) {
            WishRecommend recommend = WishRecommend.parse(result);
            // Only status 1000 counts as success; every other case, including an unparseable
            // reply, gives onFail with an empty message.
            if (recommend != null && recommend.status == 1000) {
                // Only the first page is cached, so the cached copy always holds the start of the
                // list.
                if (page == 1) {
                    CacheManager.getInstance(context).saveCache("wish_recm_cache", result, System.currentTimeMillis());
                }
                listener.onSuccess(recommend);
            } else {
                listener.onFail("");
            }
        }
    }

    /**
     * Follows the same cache-then-network order as loadRecommend. The cached JSON is parsed with
     * the flag true and the network reply with false, and every successful reply replaces the
     * cache.
     */
    public void loadBanner(final ResultCallback listener, boolean isCache) {
        if (!isCache) {
            Cursor cacheCursor = CacheManager.getInstance(context).queryCache("wish_banner_cache");
            if (cacheCursor != null) {
                if (cacheCursor.moveToFirst()) {
                    String json = cacheCursor.getString(2);
                    if (listener != null && !TextUtils.isEmpty(json)) {
                        WishData data = WishData.parse(json, true);
                        if (data != null) {
                            listener.onSuccess(data);
                        }
                    }
                }
                cacheCursor.close();
            }
        }

        if (account == null) {
            account = SyncPrefs.getInstance(context);
        }
        Hashtable<String, String> ht = new Hashtable<>();
        ht.put("acctk", account.getSyncPassword());
        ht.put("up", "ANDROID");
        NetworkManager.addCommonParams(context, ht);
        String url = ApiUrls.WISH_BANNER_URL;
        String result = NetworkManager.getInstance().doGet(url, ht);
        if (listener != null) {
            WishData data = WishData.parse(result, false);
            if (data != null && data.status == 1000) {
                CacheManager.getInstance(context).saveCache("wish_banner_cache", result, System.currentTimeMillis());
                listener.onSuccess(data);
            } else {
                listener.onFail("");
            }
        }
    }

    /**
     * With an empty or null userKey the general wish list is requested; otherwise the userKey is
     * sent and the per-user list URL is used.
     */
    public void loadWishPage(final ResultCallback listener, int page, String userKey) {
        if (account == null) {
            account = SyncPrefs.getInstance(context);
        }
        Hashtable<String, String> ht = new Hashtable<>();
        ht.put("acctk", account.getSyncPassword());
        ht.put("up", "ANDROID");
        ht.put("page", page + "");
        if (!TextUtils.isEmpty(userKey)) {
            ht.put("userKey", userKey);
        }
        NetworkManager.addCommonParams(context, ht);
        String url;
        if (TextUtils.isEmpty(userKey)) {
            url = ApiUrls.WISH_LIST_URL;
        } else {
            url = ApiUrls.USER_WISH_LIST_URL;
        }
        String result = NetworkManager.getInstance().doGet(url, ht);
        if (listener != null) {
            WishPage wishPage = WishPage.parseWishPage(result);
            // The status is not checked here: any reply that WishPage.parseWishPage can turn into
            // a page counts as success.
            if (wishPage != null) {
                listener.onSuccess(wishPage);
            } else {
                listener.onFail("");
            }
        }
    }

    /**
     * Sent as a POST with the wish text in "desc". Status 1000 passes the WishItem parsed from
     * "data" to onSuccess, status 1202 passes the server's desc to onFail, and any other reply
     * gives onFail with an empty message.
     */
    public void postWish(final ResultCallback listener, String desc) {
        if (account == null) {
            account = SyncPrefs.getInstance(context);
        }
        Hashtable<String, String> ht = new Hashtable<>();
        ht.put("acctk", account.getSyncPassword());
        ht.put("up", "ANDROID");
        ht.put("desc", desc);
        NetworkManager.addCommonParams(context, ht);
        String url = ApiUrls.WISH_POST_URL;
        String result = NetworkManager.getInstance().doPost(url, ht);
        if (listener != null) {
            try {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject json = new JSONObject(result);
                    if (json.optInt("status") == 1000) {
                        listener.onSuccess(WishItem.parse(json.optJSONObject("data")));
                    } else if (json.optInt("status") == 1202) {
                        listener.onFail(json.optString("desc"));
                    } else {
                        listener.onFail("");
                    }
                } else {
                    listener.onFail("");
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Praises a wish: runs confirmWish for its id on a new thread and reports through the task
     * listener.
     */
    public void praise(final TaskListener listener, final long id) {
        // The whole sequence, listener.onStart included, runs on the new thread, so listener
        // callbacks never arrive on the caller's thread.
        new Thread() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart();
                }
                confirmWish(new ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        if (listener != null) {
                            listener.onFailure();
                        }
                    }
                }, id);
            }
        }.start();
    }

    /**
     * POSTs the wish id. On status 1000, onSuccess receives that status as an Integer rather than
     * a parsed object.
     */
    public void confirmWish(final ResultCallback listener, long id) {
        if (account == null) {
            account = SyncPrefs.getInstance(context);
        }
        Hashtable<String, String> ht = new Hashtable<>();
        ht.put("acctk", account.getSyncPassword());
        ht.put("up", "ANDROID");
        ht.put("id", id + "");
        NetworkManager.addCommonParams(context, ht);
        String url = ApiUrls.WISH_CONFIRM_URL;
        String result = NetworkManager.getInstance().doPost(url, ht);
        if (listener != null) {
            try {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject json = new JSONObject(result);
                    if (json.optInt("status") == 1000) {
                        listener.onSuccess(json.optInt("status"));
                    } else {
                        listener.onFail("");
                    }
                } else {
                    listener.onFail("");
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Success needs both status 1000 and a "data" object whose "success" flag is true; the
     * WishItem is then parsed from that same data object.
     */
    public void deleteWish(final ResultCallback listener, long id) {
        if (account == null) {
            account = SyncPrefs.getInstance(context);
        }
        Hashtable<String, String> ht = new Hashtable<>();
        ht.put("acctk", account.getSyncPassword());
        ht.put("up", "ANDROID");
        ht.put("id", id + "");
        NetworkManager.addCommonParams(context, ht);
        String url = ApiUrls.WISH_DELETE_URL;
        String result = NetworkManager.getInstance().doPost(url, ht);
        CalendarUtils.log("result-->" + result);
        if (listener != null) {
            try {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject json = new JSONObject(result);
                    if (json.optInt("status") == 1000) {
                        JSONObject jsonData = json.optJSONObject("data");
                        if (jsonData != null && jsonData.optBoolean("success", false)) {
                            listener.onSuccess(WishItem.parse(jsonData));
                        } else listener.onFail("");
                    } else {
                        listener.onFail("");
                    }
                } else {
                    listener.onFail("");
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Runs deleteWish on a new thread. On success it calls listener.onSuccess first and then posts
     * a WishEvent of type TYPE_DELETE carrying the returned item, so other subscribers can drop
     * the wish.
     */
    public void loadWishInBackground(final TaskListener listener, final long id) {
        new Thread() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart();
                }
                deleteWish(new ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        // deleteWish always hands over a WishItem on success, so this cast matches
                        // what it sends.
                        WishItem item = (WishItem) obj;
                        if (item != null) {
                            EventBus.getDefault().post(new WishEvent(WishEvent.TYPE_DELETE, item));
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        if (listener != null) {
                            listener.onFailure();
                        }
                    }
                }, id);
            }
        }.start();
    }

    /**
     * Only a parsed detail with status 1000 counts as success.
     */
    public void loadWishDetail(final ResultCallback listener, long id) {
        if (account == null) {
            account = SyncPrefs.getInstance(context);
        }
        Hashtable<String, String> ht = new Hashtable<>();
        ht.put("acctk", account.getSyncPassword());
        ht.put("up", "ANDROID");
        ht.put("id", id + "");
        NetworkManager.addCommonParams(context, ht);
        String url = ApiUrls.WISH_DETAIL_URL;
        String result = NetworkManager.getInstance().doGet(url, ht);
        if (listener != null) {
            WishDetail detail = WishDetail.parse(result);
            if (detail != null && detail.status == 1000) {
                listener.onSuccess(detail);
            } else {
                listener.onFail("");
            }
        }
    }

    /**
     * lastTime is sent as given, so the server can page on it. As in loadWishPage, the status is
     * not checked, so any parseable reply counts as success.
     */
    public void loadPraiseRecords(final ResultCallback listener, long lastTime, long id) {
        if (account == null) {
            account = SyncPrefs.getInstance(context);
        }
        Hashtable<String, String> ht = new Hashtable<>();
        ht.put("acctk", account.getSyncPassword());
        ht.put("up", "ANDROID");
        ht.put("id", id + "");
        ht.put("lastTime", lastTime + "");
        NetworkManager.addCommonParams(context, ht);
        String url = ApiUrls.WISH_PRAISE_RECORD_URL;
        String result = NetworkManager.getInstance().doGet(url, ht);
        if (listener != null) {
            PraiseRecordPage records = PraiseRecordPage.parsePraiseRecords(result);
            if (records != null) {
                listener.onSuccess(records);
            } else {
                listener.onFail("");
            }
        }
    }

    /**
     * Packs today's date into an int as year*10000 + month*100 + day; the fifth day of the third
     * month of year Y gives Y*10000 + 305.
     */
    public int todayDate() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Does nothing for a null wish. Only type 1 attaches stats info to the dialog before showing
     * it.
     */
    public void shareWish(Activity activity, WishItem wishItem, int type) {
        if (wishItem != null) {
            ShareDialog dialog = new ShareDialog(activity);
            dialog.setShareContentWithType(activity.getResources().getString(R.string.wish_share_title), wishItem.content,
                    R.drawable.wish_share_icon, wishItem.shareUrl);
            dialog.setShareExtra(activity.getResources().getString(R.string.wish_share_title));
            if (type == 1) {
                dialog.setStatsInfo("share", -701L, 5);
            }
            dialog.show();
        }
    }

    /**
     * Returns four drawable ids: 0 is the background, chosen by color (1, 2, or anything else); 1
     * is the plant stage; 2 and 3 are the soil and pot. Level 8 or above picks the second soil and
     * pot set before state is checked. State 2 and state 0 pick their own variants, and any other
     * state falls to the _1 drawables. For example, level 6, state 0 and color 2 give
     * background_2, budding_r_2, terra_2 and flowerpot_2.
     */
    public int[] getFlowerImages(WishItem wish) {
        int[] flowers = new int[4];
        if (wish.color == 1) {
            flowers[0] = R.drawable.wish_flower_background_1;
        } else if (wish.color == 2) {
            flowers[0] = R.drawable.wish_flower_background_2;
        } else {
            flowers[0] = R.drawable.wish_flower_background_3;
        }
        if (wish.level >= 8) {
            flowers[2] = R.drawable.wish_terra_2;
            flowers[3] = R.drawable.wish_flowerpot_2;
        } else if (wish.state == 2) {
            flowers[2] = R.drawable.wish_terra_3;
            flowers[3] = R.drawable.wish_flowerpot_3;
        } else if (wish.state == 0) {
            flowers[2] = R.drawable.wish_terra_2;
            flowers[3] = R.drawable.wish_flowerpot_2;
        } else {
            flowers[2] = R.drawable.wish_terra_1;
            flowers[3] = R.drawable.wish_flowerpot_1;
        }

        // At level 1 or below, a growth of 0 or less puts -1 in slot 1 instead of a drawable id,
        // so callers must handle -1 as having no plant image.
        if (wish.level <= 1) {
            if (wish.growth <= 0) {
                flowers[1] = -1;
            } else {
                flowers[1] = R.drawable.wish_level_seed;
            }
        } else if (wish.level == 2) {
            if (wish.state == 2) {
                flowers[1] = R.drawable.wish_level_germination_3;
            } else if (wish.state == 0) {
                flowers[1] = R.drawable.wish_level_germination_2;
            } else {
                flowers[1] = R.drawable.wish_level_germination_1;
            }
        } else if (wish.level == 3) {
            if (wish.state == 2) {
                flowers[1] = R.drawable.wish_level_one_leaf_3;
            } else if (wish.state == 0) {
                flowers[1] = R.drawable.wish_level_one_leaf_2;
            } else {
                flowers[1] = R.drawable.wish_level_one_leaf_1;
            }
        } else if (wish.level == 4) {
            if (wish.state == 2) {
                flowers[1] = R.drawable.wish_level_two_leaf_3;
            } else if (wish.state == 0) {
                flowers[1] = R.drawable.wish_level_two_leaf_2;
            } else {
                flowers[1] = R.drawable.wish_level_two_leaf_1;
            }
        } else if (wish.level == 5) {
            if (wish.state == 2) {
                flowers[1] = R.drawable.wish_level_bud_3;
            } else if (wish.state == 0) {
                flowers[1] = R.drawable.wish_level_bud_2;
            } else {
                flowers[1] = R.drawable.wish_level_bud_1;
            }
        } else if (wish.level == 6) {
            // From level 6 on, the plant drawable also depends on color: 1, 2, and everything else
            // map to the p, r and y variants.
            if (wish.state == 2) {
                if (wish.color == 1) {
                    flowers[1] = R.drawable.wish_level_budding_p_3;
                } else if (wish.color == 2) {
                    flowers[1] = R.drawable.wish_level_budding_r_3;
                } else {
                    flowers[1] = R.drawable.wish_level_budding_y_3;
                }
            } else if (wish.state == 0) {
                if (wish.color == 1) {
                    flowers[1] = R.drawable.wish_level_budding_p_2;
                } else if (wish.color == 2) {
                    flowers[1] = R.drawable.wish_level_budding_r_2;
                } else {
                    flowers[1] = R.drawable.wish_level_budding_y_2;
                }
            } else {
                if (wish.color == 1) {
                    flowers[1] = R.drawable.wish_level_budding_p_1;
                } else if (wish.color == 2) {
                    flowers[1] = R.drawable.wish_level_budding_r_1;
                } else {
                    flowers[1] = R.drawable.wish_level_budding_y_1;
                }
            }
        } else if (wish.level == 7) {
            if (wish.state == 2) {
                if (wish.color == 1) {
                    flowers[1] = R.drawable.wish_level_bloom_p_3;
                } else if (wish.color == 2) {
                    flowers[1] = R.drawable.wish_level_bloom_r_3;
                } else {
                    flowers[1] = R.drawable.wish_level_bloom_y_3;
                }
            } else if (wish.state == 0) {
                if (wish.color == 1) {
                    flowers[1] = R.drawable.wish_level_bloom_p_2;
                } else if (wish.color == 2) {
                    flowers[1] = R.drawable.wish_level_bloom_r_2;
                } else {
                    flowers[1] = R.drawable.wish_level_bloom_y_2;
                }
            } else {
                if (wish.color == 1) {
                    flowers[1] = R.drawable.wish_level_bloom_p_1;
                } else if (wish.color == 2) {
                    flowers[1] = R.drawable.wish_level_bloom_r_1;
                } else {
                    flowers[1] = R.drawable.wish_level_bloom_y_1;
                }
            }
        } else {
            if (wish.color == 1) {
                flowers[1] = R.drawable.wish_level_flower_p;
            } else if (wish.color == 2) {
                flowers[1] = R.drawable.wish_level_flower_r;
            } else {
                flowers[1] = R.drawable.wish_level_flower_y;
            }
        }
        return flowers;
    }

    /*--------------------------------------------------功能方法--------------------------------------------------*/
    public void waterWishAsync(final LoadListener listener, final WishItem wish) {
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                waterWish(new ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        if (listener != null) {
                            listener.onStart();
                        }

                        WishItem wishItem = (WishItem) obj;
                        if (wishItem != null) {
                            wishItem.watered = 1;
                            EventBus.getDefault().post(new WishEvent(WishEvent.TYPE_WATER, wishItem));
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        if (listener != null) {
                            listener.onError(msg);
                        }
                    }
                }, wish);
            }
        });
    }

    /**
     * 给心愿浇水
     *
     * @param listener 监听器
     * @param wish     浇水的心愿
     */
    public void waterWish(final ResultCallback listener, final WishItem wish) {
        // Sends only the wish id and the common parameters, without the acctk and up entries that
        // the other requests add.
        Hashtable<String, String> ht = new Hashtable<>();
        ht.put("id", wish.id + "");
        NetworkManager.addCommonParams(context, ht);
        String url = ApiUrls.WISH_WATER_URL;
        String result = NetworkManager.getInstance().doGet(url, ht);
        CalendarUtils.log("result-->" + result);
        if (listener != null) {
            try {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject json = new JSONObject(result);
                    if (json.optInt("status") == 1000) {
                        // Marks the caller's own WishItem as watered, and onSuccess receives that
                        // same instance.
                        wish.watered = 1;
                        listener.onSuccess(wish);
                    } else {
                        String desc = json.optString("desc");
                        // The server's desc is passed on when it is present; otherwise onFail gets
                        // an empty string.
                        if (StringUtils.isEmptyOrNull(desc)) {
                            listener.onFail("");
                        } else {
                            listener.onFail(desc);
                        }
                    }
                } else {
                    listener.onFail("");
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
}
