/*
 * Builds and sends the video network requests for lists, collected videos, comments, publishing
 * and playback paths, runs praise and report calls, and caches a video list in preferences. Each
 * HTTP method fills a parameter map, adds the shared common parameters, and hands it to ApiRequest
 * under a per-instance tag that the matching cancel method uses. In the ApiRequest callbacks, a
 * start signal becomes onSuccess(null) where one is offered, a status-1000 reply becomes
 * onFailure, and a non-1000 status or Volley error becomes onCancel. Praise and report run a
 * ContentFormatter call on an IO scheduler and deliver their result on the main thread.
 */
package cn.ralvitor.ecalendar.module.video.model;

import android.text.TextUtils;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.net.CommentBean;
import cn.ralvitor.ecalendar.bean.net.video.VideoBean;
import cn.ralvitor.ecalendar.bean.net.video.VideoCommentListBean;
import cn.ralvitor.ecalendar.bean.net.video.VideoCommentResultBean;
import cn.ralvitor.ecalendar.bean.net.video.VideoListBean;
import cn.ralvitor.ecalendar.bean.net.video.VideoPathBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.common.helper.RootChecker;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.AccountPrefs;
import cn.ralvitor.ecalendar.tools.life.ContentFormatter;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import rx.Observable;
import rx.Observer;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoRepository {

    /**
     * Appending toString(), which this class leaves in the default class-name-and-identity-hash
     * form, ties each tag to this instance, so its cancel methods target this instance's requests
     * rather than another repository's.
     */
    private final String videoListTag = "request_video_list" + toString();

    private final String videoCommentTag = "request_video_comment" + toString();

    private final String publishCommentTag = "request_publish_comment" + toString();

    private final String collectVideoTag = "request_collect_video" + toString();

    private final String videoPathTag = "request_video_path" + toString();

    private AppSettings preferences;

    private AccountPrefs syncManager;

    /**
     * Both lookups use ApplicationManager.appContext; preferences supplies the stored location
     * that the list and comment requests send as lat and lon.
     */
    public VideoRepository() {
        preferences = AppSettings.getInstance(ApplicationManager.appContext);
        syncManager = AccountPrefs.getInstance(ApplicationManager.appContext);
    }

    /**
     * The constructor already sets syncManager, so this lookup repeats only if that first
     * getInstance call gave null.
     */
    public AccountPrefs getSyncManager() {
        if (syncManager == null) {
            syncManager = AccountPrefs.getInstance(ApplicationManager.appContext);
        }
        return syncManager;
    }

    /**
     * location is always sent, item_id only when non-empty, and lat and lon only when stored
     * location details exist; device details follow, and the common parameters are added last,
     * after every request-specific key.
     */
    public void requestVideoList(final String location, String itemId, int page, int pageSize, final Callbacks.ResultListener listener) {
        HashMap<String, String> params = new HashMap<>();
        if (!StringUtils.isEmptyOrNull(itemId)) {
            params.put("item_id", itemId);
        }
        params.put("location", location);
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("platform", "android");
        JSONObject locationDetails = preferences.getLocationDetails();
        if (locationDetails != null) {
            params.put("lat", locationDetails.optString("lat"));
            params.put("lon", locationDetails.optString("lon"));
        }
        // Carrier, network type and SIM count are read afresh on every call, so each request
        // reflects the device state at the moment it is built.
        params.put("carrier", String.valueOf(CalendarUtils.getCarrier(ApplicationManager.appContext)));
        params.put("network", String.valueOf(CalendarUtils.getNetworkType(ApplicationManager.appContext)));
        params.put("sim_count", String.valueOf(CalendarUtils.getSimCount(ApplicationManager.appContext)));
        params.put("root", String.valueOf(RootChecker.isRooted() ? 1 : 0));
        params.put("dev_debug", String.valueOf(CalendarUtils.getDevDebugFlag()));
        NetworkManager.addCommonParams(ApplicationManager.appContext, params);
        // A headline tag looks like videoListTag followed by the current millisecond count, so two
        // headline requests started in different milliseconds get distinct tags and one does not
        // share the other's tag.
        String tag = videoListTag;
        if (StringUtils.isEqual(location, "headline")) {//头条请求使用唯一tag
            tag = videoListTag + System.currentTimeMillis();
        }
        String sign = NetworkManager.getSign();
        ApiRequest.requestWithMethod(tag, ApplicationManager.appContext, 1, ApiUrls.VIDEO_LIST_URL, params, false, VideoListBean.class, new ApiRequest.ObjectListener<VideoListBean>() {
            @Override
            public void onStart() {
                if (listener != null) {
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onSuccess(VideoListBean bean) {
                // A null bean gives no callback at all. Status 1000 is the only success, and any
                // other status passes desc to onCancel.
                if (listener != null && bean != null) {
                    if (bean.status == 1000) {
                        if (bean.getData() != null) {
                            // Filtering runs before onFailure, so the listener only sees the list
                            // after filterAdData has processed it for this location. Null data
                            // skips filtering and is passed on as null.
                            VideoListBean.filterAdData(bean.getData().getList(), location);
                        }
                        listener.onFailure(bean.getData());
                    } else {
                        listener.onCancel(bean.desc);
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                // A network error passes the VolleyError object itself to onCancel, while a
                // non-1000 status passes the desc string, so whatever handles onCancel must accept
                // both types.
                if (listener != null) {
                    listener.onCancel(volleyError);
                }
            }
        });

    }

    /**
     * Sends the same location and device parameters as requestVideoList but without location or
     * item_id, and passes the returned data on without the ad filtering the video list applies.
     */
    public void requestCollectedVideos(int page, int pageSize, final Callbacks.ResultListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("platform", "android");
        JSONObject locationDetails = preferences.getLocationDetails();
        if (locationDetails != null) {
            params.put("lat", locationDetails.optString("lat"));
            params.put("lon", locationDetails.optString("lon"));
        }
        params.put("carrier", String.valueOf(CalendarUtils.getCarrier(ApplicationManager.appContext)));
        params.put("network", String.valueOf(CalendarUtils.getNetworkType(ApplicationManager.appContext)));
        params.put("sim_count", String.valueOf(CalendarUtils.getSimCount(ApplicationManager.appContext)));
        params.put("root", String.valueOf(RootChecker.isRooted() ? 1 : 0));
        params.put("dev_debug", String.valueOf(CalendarUtils.getDevDebugFlag()));
        NetworkManager.addCommonParams(ApplicationManager.appContext, params);
        // Uses getJson rather than requestWithMethod; replies and errors still follow the
        // status-1000 rule used by the video list.
        ApiRequest.getJson(collectVideoTag, ApplicationManager.appContext, ApiUrls.COLLECT_VIDEO_LIST_URL, params, VideoListBean.class, new ApiRequest.ObjectListener<VideoListBean>() {
            @Override
            public void onStart() {
                if (listener != null) {
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onSuccess(VideoListBean bean) {
                if (listener != null && bean != null) {
                    if (bean.status == 1000) {
                        listener.onFailure(bean.getData());
                    } else {
                        listener.onCancel(bean.desc);
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (listener != null) {
                    listener.onCancel(volleyError);
                }
            }
        });
    }

    /**
     * post_id is put even when null or empty, unlike the checks in publishComment; order_type is
     * always 1, and page is the only paging value, with no page size sent.
     */
    public void requestVideoComments(String postId, int page, final Callbacks.ResultListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("post_id", postId);
        params.put("order_type", String.valueOf(1));
        params.put("platform", "android");
        JSONObject locationDetails = preferences.getLocationDetails();
        if (locationDetails != null) {
            params.put("lat", locationDetails.optString("lat"));
            params.put("lon", locationDetails.optString("lon"));
        }
        params.put("carrier", String.valueOf(CalendarUtils.getCarrier(ApplicationManager.appContext)));
        params.put("network", String.valueOf(CalendarUtils.getNetworkType(ApplicationManager.appContext)));
        params.put("sim_count", String.valueOf(CalendarUtils.getSimCount(ApplicationManager.appContext)));
        params.put("root", String.valueOf(RootChecker.isRooted() ? 1 : 0));
        params.put("dev_debug", String.valueOf(CalendarUtils.getDevDebugFlag()));
        NetworkManager.addCommonParams(ApplicationManager.appContext, params);
        // The reply is handled as raw text and parsed here, with each element of the data array
        // turned into a CommentBean through jsonToBean.
        ApiRequest.requestText(videoCommentTag, ApplicationManager.appContext, ApiUrls.VIDEO_COMMENT_LIST_URL, params, new ApiRequest.TextListener() {
            // Cached text is dropped here, so only a fresh reply can reach the listener.
            @Override
            public void onCacheHit(String result) {

            }

            @Override
            public void onSuccess(String result) {
                if (listener != null && result != null) {
                    try {
                        // A reply that is not valid JSON lands in the outer catch and is only
                        // printed; the listener gets no callback at all.
                        JSONObject mainObject = new JSONObject(result);
                        int status = mainObject.optInt("status");
                        if (status == 1000) {
                            VideoCommentListBean bean = new VideoCommentListBean();
                            try {
                                List<CommentBean> list = new ArrayList<>();
                                // If "data" is absent, optJSONArray returns null and data.length()
                                // throws. The inner catch takes it, so the listener gets neither
                                // onFailure nor onCancel.
                                JSONArray data = mainObject.optJSONArray("data");
                                // length is read once before the loop, and items are added in
                                // array order, so the listener's list keeps the order of the
                                // reply.
                                for (int i = 0, length = data.length(); i < length; i++) {
                                    JSONObject dataItem = data.getJSONObject(i);
                                    CommentBean commentBean = new CommentBean();
                                    commentBean.jsonToBean(dataItem);
                                    list.add(commentBean);
                                }
                                // total falls back to 0 through optInt when absent; it is set only
                                // after every item has parsed, so a single malformed item throws
                                // into the inner catch and the whole page is dropped.
                                bean.setTotal(mainObject.optInt("total"));
                                bean.setData(list);
                                listener.onFailure(bean);
                            } catch (Exception e) {
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                            }
                        } else {
                            listener.onCancel(mainObject.optString("desc"));
                        }
                    } catch (Exception e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (listener != null) {
                    listener.onCancel(volleyError);
                }
            }
        });
    }

    /**
     * Each of the four fields is left out of the map when null or empty, so the request carries
     * only the fields that hold text; only the common parameters are added, with no location or
     * device details.
     */
    public void publishComment(String content, String postId, String baseCommentId, String commentId, final Callbacks.ResultListener listener) {
        HashMap<String, String> params = new HashMap<>();
        if (!StringUtils.isEmptyOrNull(content)) {
            params.put("content", content);
        }
        if (!StringUtils.isEmptyOrNull(postId)) {
            params.put("post_id", postId);
        }
        if (!StringUtils.isEmptyOrNull(baseCommentId)) {
            params.put("base_comment_id", baseCommentId);
        }
        if (!StringUtils.isEmptyOrNull(commentId)) {
            params.put("comment_id", commentId);
        }
        NetworkManager.addCommonParams(ApplicationManager.appContext, params);
        ApiRequest.postJson(publishCommentTag, ApplicationManager.appContext, ApiUrls.PUBLISH_COMMENT_URL, params, VideoCommentResultBean.class, new ApiRequest.ObjectListener<VideoCommentResultBean>() {
            @Override
            public void onStart() {
                if (listener != null) {
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onSuccess(VideoCommentResultBean bean) {
                if (listener != null && bean != null) {
                    if (bean.status == 1000) {
                        // The whole result bean goes to onFailure rather than just its data,
                        // unlike the two list requests.
                        listener.onFailure(bean);
                    } else {
                        listener.onCancel(bean.desc);
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (listener != null) {
                    listener.onCancel(volleyError);
                }
            }
        });
    }

    /**
     * Status 1000 emits true and any other status emits false, and both values reach the listener
     * through onFailure, so callers read the outcome from the Boolean rather than from which
     * callback fired.
     */
    public void praiseVideo(String postId, final boolean add, final Callbacks.ResultListener listener) {
        Observable.<Boolean>create(emitter -> {
            String response = ContentFormatter.getInstance().praisePost(ApplicationManager.appContext, postId, add, 0L);
            // If the response fails to parse, the error is only logged, nothing is emitted, and
            // the listener hears nothing.
            try {
                JSONObject mainObject = new JSONObject(response);
                int status = mainObject.optInt("status", 0);
                if (status == 1000) {
                    emitter.onNext(true);
                } else {
                    emitter.onNext(false);
                }
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }).subscribeOn(Schedulers.io())//指定subscribe()发生在IO线程
                .observeOn(AndroidSchedulers.mainThread())//指定Subscriber的回调发生在主线程
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onNext(Boolean s) {
                        handlePraiseResult(s);
                    }

                    // This is not an Observer override; it is a helper on this anonymous
                    // observer.
                    public void handlePraiseResult(Boolean result) {
                        // Runs on the main thread because of the observeOn above, so the
                        // listener's onFailure is called there too.
                        Logger.debug("Request praise result is [" + result + "]");
                        if (listener != null) {
                            listener.onFailure(result);
                        }
                    }

                    // Left empty, so an error raised in the chain never reaches the listener.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    public void reportVideo(String postId, final Callbacks.ResultListener listener) {
        Observable.<String>create(emitter -> {
            // status starts at 0, so an empty response skips parsing and falls to the default
            // case, yielding jubao_failed.
            int status = 0;
            String response = ContentFormatter.getInstance().reportPost(ApplicationManager.appContext, String.valueOf(postId), 6);
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject mainObject = new JSONObject(response);
                    status = mainObject.optInt("status", 0);
                } catch (JSONException e) {
                    // A parse error goes to the observer's onError, which reports jubao_failed to
                    // the listener through onCancel.
                    emitter.onError(e);
                }
            }
            String result;
            // Every status, including failures, becomes a message delivered through onFailure. For
            // example, 1005 gives jubao_exist and an unknown status gives jubao_failed. Only an
            // observer error reaches onCancel.
            switch (status) {
                case 1000:
                    result = ApplicationManager.appContext.getString(R.string.jubao_success);
                    break;
                case 4010:
                    result = ApplicationManager.appContext.getString(R.string.jubao_thread_delete);
                    break;
                case 1005:
                    result = ApplicationManager.appContext.getString(R.string.jubao_exist);
                    break;
                default:
                    result = ApplicationManager.appContext.getString(R.string.jubao_failed);
                    break;
            }
            emitter.onNext(result);
        }).subscribeOn(Schedulers.io())//指定subscribe()发生在IO线程
                .observeOn(AndroidSchedulers.mainThread())//指定Subscriber的回调发生在主线程
                .subscribe(new Observer<String>() {
                    @Override
                    public void onNext(String s) {
                        handleReportResult(s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            listener.onCancel(ApplicationManager.appContext.getString(R.string.jubao_failed));
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    public void handleReportResult(String result) {
                        if (listener != null) {
                            listener.onFailure(result);
                        }
                    }
                });
    }

    /**
     * postId arrives as an int and is sent as its decimal text; only post_id and the common
     * parameters make up the request.
     */
    public void requestVideoPath(int postId, final Callbacks.ResultListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("post_id", String.valueOf(postId));
        NetworkManager.addCommonParams(ApplicationManager.appContext, params);
        ApiRequest.getJson(videoPathTag, ApplicationManager.appContext, ApiUrls.VIDEO_PATH_URL, params, VideoPathBean.class, new ApiRequest.ObjectListener<VideoPathBean>() {
            @Override
            public void onStart() {
                if (listener != null) {
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onSuccess(VideoPathBean bean) {
                if (listener != null && bean != null) {
                    if (bean.status == 1000) {
                        listener.onFailure(bean);
                    } else {
                        listener.onCancel(bean.desc);
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (listener != null) {
                    listener.onCancel(volleyError);
                }
            }
        });
    }

    /**
     * Passes the bare videoListTag, which differs from the millisecond-suffixed tag a headline
     * list request carries.
     */
    public void cancelVideoListRequest() {
        ApiRequest.cancelRequest(videoListTag, ApplicationManager.appContext);
    }

    public void cancelVideoCommentRequest() {
        ApiRequest.cancelRequest(videoCommentTag, ApplicationManager.appContext);
    }

    public void cancelPublishCommentRequest() {
        ApiRequest.cancelRequest(publishCommentTag, ApplicationManager.appContext);
    }

    public void cancelCollectVideoRequest() {
        ApiRequest.cancelRequest(collectVideoTag, ApplicationManager.appContext);
    }

    public void cancelVideoPathRequest() {
        ApiRequest.cancelRequest(videoPathTag, ApplicationManager.appContext);
    }

    /**
     * Serializes the list with Gson into a JSON string stored under video_list_cache, overwriting
     * the previous cache; a serialization failure is only logged, and setString is then not
     * reached.
     */
    public void cacheVideoList(List<VideoBean> list) {
        try {
            Gson gson = new Gson();
            String jsonStr = gson.toJson(list);
            AppPreferences.getInstance(ApplicationManager.appContext).setString("video_list_cache", jsonStr);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Reads the same video_list_cache key with an empty-string default; if parsing throws, the
     * empty list made first is returned and the error logged, otherwise Gson's result is returned
     * as is.
     */
    public List<VideoBean> getCachedVideoList() {
        List<VideoBean> list = new ArrayList<>();
        try {
            Gson gson = new Gson();
            String jsonStr = AppPreferences.getInstance(ApplicationManager.appContext).getString("video_list_cache", "");
            // The anonymous TypeToken subclass keeps the generic List<VideoBean> type, so Gson
            // builds VideoBean elements instead of generic maps.
            list = gson.fromJson(jsonStr, new TypeToken<List<VideoBean>>() {
            }.getType());
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return list;
    }

    /**
     * Defaults to true until clearFirstVideoPraise stores false; nothing here sets it back to
     * true, so the flag only ever moves one way.
     */
    public boolean isFirstVideoPraise() {
        return AppPreferences.getInstance(ApplicationManager.appContext).getBoolean("isFirstVideoPraise", true);
    }

    public void clearFirstVideoPraise() {
        AppPreferences.getInstance(ApplicationManager.appContext).setBoolean("isFirstVideoPraise", false);
    }
}
