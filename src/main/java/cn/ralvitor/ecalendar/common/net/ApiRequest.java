package cn.ralvitor.ecalendar.common.net;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.http.request.BodyRequest;
import cn.ralvitor.ecalendar.common.http.request.JsonRequest;
import cn.ralvitor.ecalendar.common.http.request.RequestManager;
import cn.ralvitor.ecalendar.common.http.request.TextRequest;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.NetworkManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers that build and enqueue Volley requests. Every listener callback is null-checked,
 * so listener may be null.
 */
public class ApiRequest {
    /**
     * Filled on first use and then kept for the life of the process.
     */
    private static String userAgent="";

    /**
     * Sends a signed GET and hands back the raw response string; nothing is returned, so the
     * request can be cancelled only through its tag. url must be non-null, since url.contains is
     * called on it right away.
     */
    public static void requestText(String tag, final Context context,  String url, HashMap<String, String> params, final TextListener listener){
        // Queued requests outlive the caller, so only the application context is captured by the
        // callbacks.
        final Context appContext = context.getApplicationContext();
        // Adds "?" only when absent so the query string can be appended directly.
        if (!url.contains("?")) {
            url += "?";
        }

        // A non-null map belongs to the caller, so the app_sign added below stays in it after the
        // call returns.
        if (params == null)
            params = new HashMap<String, String>();
        // The signature is computed over the params before app_sign itself is added; a
        // caller-supplied app_sign is kept unchanged.
        if (!params.containsKey("app_sign"))
            params.put("app_sign", CalendarUtils.getAppSign(params));
        // buildQuery leaves a trailing "&", e.g. {a=1} becomes "a=1&".
        url += buildQuery(params);
        if (CalendarUtils.isDebug) MLog.d(url);
        // 调试模式下从assets读取本地json模拟接口返回
        if (url.startsWith("test://")&& CalendarUtils.isDebug) {
            Uri uri = Uri.parse(url);
            final String path = uri.getHost();
            // A Handler created this way binds to the calling thread's Looper, so the caller must
            // be on a Looper thread.
            final Handler handler = new Handler();
            String page = uri.getQueryParameter("page");
            // Page 0, page 1 or no page maps to the bare host name; any other page is appended to
            // it. So list with page=3 reads list3.json, and list with page=1 reads list.json.
            final String assetName = (!TextUtils.isEmpty(page) && !page.equals("0") && !page.equals("1")) ? path+page : path;
            // The asset read runs off the calling thread through ApplicationManager, and handler
            // carries each result back to the thread that called requestText.
            ApplicationManager.getInstance().runInBackground(new Runnable() {
                @Override
                public void run() {
                    // Simulated network delay before the local response is delivered.
                    SystemClock.sleep(300);
                    try {
                        final String result = readAssetJson(appContext, assetName);
                        // An empty asset file counts as a failure and reaches onError rather than
                        // onSuccess.
                        if (!TextUtils.isEmpty(result)) {
                            // onCacheHit runs on the background thread and before onSuccess, which
                            // is posted to the caller's thread.
                            if (listener!= null)
                            listener.onCacheHit(result);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onSuccess(result);
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onError(new VolleyError("失败"));
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Any exception, including a missing asset, is reported as the same
                        // generic VolleyError, so the real cause shows only in the printed stack
                        // trace.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null)
                                    listener.onError(new VolleyError("失败"));
                            }
                        });
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });
        } else {
            // Real requests carry the cached User-Agent; no Cache-Control header is added and
            // setShouldCache is not called, so the TextRequest's own caching default applies.
            HashMap<String, String> headers = new HashMap<>();
            headers.put("User-Agent", getUserAgent(appContext));
            // The three listeners map the response, error and cache callbacks onto the
            // TextListener, each one guarded by a null check.
            TextRequest request = new TextRequest(Request.Method.GET, headers, url, null, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    if (listener != null)
                        listener.onSuccess(s);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (listener != null)
                        listener.onError(volleyError);
                }
            }, new TextRequest.CacheListener() {
                @Override
                public void onCacheResponse(String s) {
                    if (listener != null)
                        listener.onCacheHit(s);
                }
            });
            if (!TextUtils.isEmpty(tag)) {
                request.setTag(tag);
            }
            request.setRetryPolicy(defaultRetryPolicy());
            // Unlike the JSON variants, the enqueued request is not returned to the caller.
            RequestManager.getInstance(appContext).getRequestQueue().add(request);
        }
    }

    /**
     * Signed GET with response caching on; the URL gets app_sign in addition to the caller's
     * params, in unspecified order.
     */
    public static <T extends NetResponse> Request<T> getJson(String tag, final Context context, String url, HashMap<String, String> params, Class<T> clazz, final ObjectListener<T> listener) {
        return requestJson(tag, context, url, params, true, true, clazz, listener);
    }

    /**
     * Same as getJson but with no app_sign added, so the URL carries only the caller's params.
     */
    public static <T extends NetResponse> Request<T> getJsonUnsigned(String tag, final Context context, String url, HashMap<String, String> params, Class<T> clazz, final ObjectListener<T> listener) {
        return requestJson(tag, context, url, params, false, true, clazz, listener);
    }

    public static <T extends NetResponse> Request<T> requestJson(String tag, final Context context, String url, HashMap<String, String> params, boolean shouldSign, boolean shouldCache, Class<T> clazz, final ObjectListener<T> listener) {
        final Context appContext = context.getApplicationContext();

        // onStart runs synchronously on the calling thread before any check, so it fires even when
        // the call then ends offline.
        if (listener != null)
            listener.onStart();
        // The offline error is posted to the main looper, so onError arrives after onStart has
        // returned and on the main thread.
        if (!NetworkManager.isNetworkAvailable(appContext)) {
            if (listener != null)
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new VolleyError("No NetWork"));
                    }
                });
            return null;
        }

        if (!url.contains("?")) {
            url += "?";
        }

        final Class<T> jClazz = clazz;
        final String fUrl = url;
        // As in requestText, a map supplied by the caller is written into when app_sign is added.
        final HashMap<String, String> fParams = params == null ? new HashMap<String, String>() : params;
        // With shouldSign false no app_sign is added at all.
        if (shouldSign && !fParams.containsKey("app_sign"))
            fParams.put("app_sign", CalendarUtils.getAppSign(fParams));

        url += buildQuery(fParams);
        if (CalendarUtils.isDebug) MLog.d(url);
        if (fUrl.startsWith("test://")&& CalendarUtils.isDebug) {
            Uri uri = Uri.parse(url);
            final String path = uri.getHost();
            final Handler handler = new Handler();
            String page = uri.getQueryParameter("page");
            // Same asset naming as requestText: page 0, page 1 or no page uses the host alone.
            final String assetName = (!TextUtils.isEmpty(page) && !page.equals("0") && !page.equals("1") ? path+page : path);
            ApplicationManager.getInstance().runInBackground(new Runnable() {
                @Override
                public void run() {
                    SystemClock.sleep(300);
                    try {
                        final String body = readAssetJson(appContext, assetName);
                        // Gson returns null for an empty body, which takes the onError branch;
                        // malformed JSON throws and lands in the catch block instead.
                        final T result = new Gson().fromJson(body, jClazz);
                        if (result != null) {
                            if (listener!= null)
                            listener.onCacheHit(result);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onSuccess(result);
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onError(new VolleyError("失败"));
                                }
                            });
                        }
                    } catch (Exception e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null)
                                    listener.onError(new VolleyError("失败"));
                            }
                        });
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });
        } else {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("User-Agent", getUserAgent(appContext));
            // A no-cache header is added only when caching is off; setShouldCache below is given
            // the same flag.
            if (!shouldCache) {
                headers.put("Cache-Control", "no-cache");
            }
            // This constructor is given no params map, so for GET the params travel only in the
            // URL query.
            JsonRequest<T> request = new JsonRequest<>(Request.Method.GET, headers, url, clazz, new Response.Listener<T>() {
                @Override
                public void onResponse(T jObject) {
                    if (listener != null)
                        listener.onSuccess(jObject);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Errors are printed here before being passed on; none of the other request
                    // paths print them.
                    ThrowableExtension.printStackTrace(volleyError);
                    if (listener != null)
                        listener.onError(volleyError);
                }
            }, new JsonRequest.CacheListener<T>() {
                @Override
                public void onCacheResponse(T jObject) {
                    if (listener != null)
                        listener.onCacheHit(jObject);
                }
            });
            if (!TextUtils.isEmpty(tag)) {
                request.setTag(tag);
            }
            request.setShouldCache(shouldCache);
            request.a(false);
            request.setRetryPolicy(defaultRetryPolicy());
            RequestManager.getInstance(appContext).getRequestQueue().add(request);

            return request;
        }

        return null;
    }

    public static <T extends NetResponse> Request<T> postJson(String tag, final Context context, String url, HashMap<String, String> params, Class<T> clazz, final ObjectListener<T> listener) {
        // Params travel to JsonRequest together with POST; passing false turns off response
        // caching.
        return requestPostLegacy(tag, context, url, params, false, clazz, listener);
    }

    /**
     * useBodySign is used only as the setShouldCache flag here.
     */
    @Deprecated
    public static <T extends NetResponse> Request<T> requestPostLegacy(String tag, final Context context, String url, HashMap<String, String> params, boolean useBodySign, Class<T> clazz, final ObjectListener<T> listener) {
        final Context appContext = context.getApplicationContext();

        if (listener != null)
            listener.onStart();
        if (!NetworkManager.isNetworkAvailable(appContext)) {
            if (listener != null)
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new VolleyError("No NetWork"));
                    }
                });
            return null;
        }

        final Class<T> clazzFin = clazz;
        // The caller's map also receives app_sign, and the same map is later sent as the POST
        // params.
        final HashMap<String, String> fParams = params == null ? new HashMap<String, String>() : params;
        if (!fParams.containsKey("app_sign"))
            fParams.put("app_sign", CalendarUtils.getAppSign(fParams));
        // In debug builds url may gain a "?" here, and that changed url is also used for the POST
        // below.
        if (CalendarUtils.isDebug) {
            if (!url.contains("?")) {
                url += "?";
            }
            // The URL with the query is built only for the log; the request itself is posted to
            // url without the query.
            MLog.d(url + buildQuery(fParams));
        }

        final String fUrl = url;
        // Unlike requestJson, url here never had the query appended, so the page parameter comes
        // only from the url the caller gave.
        if (fUrl.startsWith("test://") && CalendarUtils.isDebug) {
            Uri uri = Uri.parse(url);
            final String path = uri.getHost();
            final Handler handler = new Handler();
            String page = uri.getQueryParameter("page");
            final String assetName = (!TextUtils.isEmpty(page) && !page.equals("0") && !page.equals("1") ? path+page : path);
            ApplicationManager.getInstance().runInBackground(new Runnable() {
                @Override
                public void run() {
                    SystemClock.sleep(300);
                    try {
                        final String body = readAssetJson(appContext, assetName);
                        final T result = new Gson().fromJson(body, clazzFin);
                        if (result != null) {
                            if (listener!=null)
                            listener.onCacheHit(result);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onSuccess(result);
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onError(new VolleyError("失败"));
                                }
                            });
                        }
                    } catch (Exception e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null)
                                    listener.onError(new VolleyError("失败"));
                            }
                        });
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });
        } else {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("User-Agent", getUserAgent(appContext));
            // POST always sends no-cache, whatever value useBodySign passes to setShouldCache
            // below.
            headers.put("Cache-Control", "no-cache");
            // fParams, including app_sign, is handed to JsonRequest as the request params; the
            // query string is not added to url for the real request.
            JsonRequest<T> request = new JsonRequest<>(Request.Method.POST, headers, url, clazz, fParams, new Response.Listener<T>() {
                @Override
                public void onResponse(T jObject) {
                    if (listener != null)
                        listener.onSuccess(jObject);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (listener != null)
                        listener.onError(volleyError);
                }
            }, new JsonRequest.CacheListener<T>() {
                @Override
                public void onCacheResponse(T jObject) {
                    if (listener != null)
                        listener.onCacheHit(jObject);
                }
            });
            if (!TextUtils.isEmpty(tag)) {
                request.setTag(tag);
            }
            request.a(false);
            request.setShouldCache(useBodySign);
            request.setRetryPolicy(defaultRetryPolicy());

            RequestManager.getInstance(appContext).getRequestQueue().add(request);

            return request;
        }
        return null;
    }

    public static RetryPolicy defaultRetryPolicy() {
        // Overriding getCurrentTimeout keeps every attempt at 60000 ms; the retry count comes from
        // the DefaultRetryPolicy defaults.
        return new DefaultRetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return (int) TimeUnit.SECONDS.toMillis(60);
            }
        };
    }

    /**
     * GET and DELETE carry params in the URL; POST and PUT hand them only to JsonRequest. Common
     * params always go in the URL.
     */
    public static <T extends NetResponse> Request<T> requestWithMethod(String tag, final Context appContext, int method, String url, HashMap<String, String> params, boolean shouldCache, Class<T> clazz, final ObjectListener<T> listener) {
        // Only this application context is used below, both for the network check and for the
        // queue.
        final Context context = appContext.getApplicationContext();
        if (listener != null)
            listener.onStart();
        if (!NetworkManager.isNetworkAvailable(context)) {
            if (listener != null)
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new VolleyError("No NetWork"));
                    }
                });
            return null;
        }

        // A separate map, so addCommonParams never changes the caller's params here.
        HashMap<String, String> multimap = new HashMap<>();
        final HashMap<String, String> param = params == null ? new HashMap<String, String>() : params;
        // Only GET and DELETE copy the caller's params into the URL map; for POST and PUT the URL
        // carries the common params alone.
        if (method == Request.Method.GET || method == Request.Method.DELETE) {
            multimap.putAll(param);

        }
        NetworkManager.addCommonParams(context, multimap);

        String apiUrl;
        if (!StringUtils.isEmptyOrNull(url)) {
            // Appends "?" when absent, or "&" when the URL ends with neither "?" nor "&",
            // e.g. "x?a=1&b=2" becomes "x?a=1&b=2&".
            if (!url.contains("?")) {
                url += "?";
            } else if (!url.endsWith("?") && !url.endsWith("&")) {
                url += "&";
            }
        }
        // e.g. url x with multimap {a=1} gives x?a=1&, and an empty multimap leaves just x?.
        apiUrl = url + buildQuery(multimap);

        logRequest(method, apiUrl);

        final boolean apiShouldCache;
        int apiType;
        // Only GET may be cached; any other method besides POST, DELETE and PUT throws, after
        // onStart has already been called.
        switch (method) {
            case Request.Method.GET:
                apiType = Request.Method.GET;
                apiShouldCache = shouldCache;
                break;
            case Request.Method.POST:
                apiType = Request.Method.POST;
                apiShouldCache = false;
                break;
            case Request.Method.DELETE:
                apiType = Request.Method.DELETE;
                apiShouldCache = false;
                break;
            case Request.Method.PUT:
                apiType = Request.Method.PUT;
                apiShouldCache = false;
                break;
            default:
                throw new RuntimeException("Http Method Error! ");
        }

        HashMap<String, String> headers = new HashMap<>();
        headers.put("User-Agent", getUserAgent(context));
        // The no-cache header and setShouldCache always agree, since both come from
        // apiShouldCache.
        if (!apiShouldCache)
            headers.put("Cache-Control", "no-cache");
        // param is passed to JsonRequest for every method, so for GET and DELETE the caller's
        // params appear both in the URL and in the request params.
        JsonRequest<T> request = new JsonRequest<>(apiType, headers, apiUrl, clazz, param, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                if (listener != null)
                    listener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (listener != null)
                    listener.onError(volleyError);
            }
        }, new JsonRequest.CacheListener<T>() {
            @Override
            public void onCacheResponse(T response) {
                if (listener != null)
                    listener.onCacheHit(response);
            }
        });
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }
        request.a(true);
        request.setShouldCache(apiShouldCache);
        request.setRetryPolicy(defaultRetryPolicy());
        RequestManager.getInstance(context).getRequestQueue().add(request);
        return request;
    }

    /**
     * The body string is sent as given; params go only into the URL.
     */
    public static <T extends NetResponse> Request<T> requestWithBody(String tag, final Context appContext, int method, String url, HashMap<String, String> params, String body, boolean shouldCache, Class<T> clazz, final ObjectListener<T> listener) {
        final Context context = appContext.getApplicationContext();
        if (listener != null)
            listener.onStart();
        if (!NetworkManager.isNetworkAvailable(context)) {
            if (listener != null)
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new VolleyError("No NetWork"));
                    }
                });
            return null;
        }

        // Unlike requestWithMethod, this is the caller's own map, so addCommonParams adds entries
        // to it.
        HashMap<String, String> multimap = params == null ? new HashMap<String, String>() : params;
        NetworkManager.addCommonParams(context, multimap);

        String apiUrl;
        if (!StringUtils.isEmptyOrNull(url)) {
            if (!url.contains("?")) {
                url += "?";
            } else if (!url.endsWith("?") && !url.endsWith("&")) {
                url += "&";
            }
        }
        // Every param goes into the URL whatever the method, because the body slot of the request
        // holds the given string instead.
        apiUrl = url + buildQuery(multimap);

        logRequest(method, apiUrl);

        final boolean apiShouldCache;
        int apiType;

        // Method handling matches requestWithMethod, including the exception for unsupported
        // methods after onStart has run.
        switch (method) {
            case Request.Method.GET:
                apiType = Request.Method.GET;
                apiShouldCache = shouldCache;
                break;
            case Request.Method.POST:
                apiType = Request.Method.POST;
                apiShouldCache = false;
                break;
            case Request.Method.DELETE:
                apiType = Request.Method.DELETE;
                apiShouldCache = false;
                break;
            case Request.Method.PUT:
                apiType = Request.Method.PUT;
                apiShouldCache = false;
                break;
            default:
                throw new RuntimeException("Http Method Error! ");
        }

        HashMap<String, String> headers = new HashMap<>();
        headers.put("User-Agent", getUserAgent(context));
        if (!apiShouldCache)
            headers.put("Cache-Control", "no-cache");
        // body is handed on without signing or encoding, and a null body is passed on as it is.
        BodyRequest<T> request = new BodyRequest<>(apiType, headers, apiUrl, clazz, body, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                if (listener != null)
                    listener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (listener != null)
                    listener.onError(volleyError);
            }
        }, new BodyRequest.CacheListener<T>() {
            @Override
            public void onCacheResponse(T response) {
                if (listener != null)
                    listener.onCacheHit(response);
            }
        });
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }
        request.setShouldCache(apiShouldCache);
        request.setRetryPolicy(defaultRetryPolicy());
        RequestManager.getInstance(context).getRequestQueue().add(request);
        return request;
    }

    /**
     * Methods other than the four below are not logged.
     */
    private static void logRequest(int method, String apiUrl) {
        switch (method) {
            case Request.Method.GET:
                MLog.i("API GET request_url：" + apiUrl);
                break;
            case Request.Method.POST:
                MLog.i("API POST request_url：" + apiUrl);
                break;
            case Request.Method.PUT:
                MLog.i("API PUT request_url：" + apiUrl);
                break;
            case Request.Method.DELETE:
                MLog.i("API DEL request_url：" + apiUrl);
                break;
            default:
                break;
        }
    }

    /**
     * 根据tag来取消请求
     */
    public static void cancelRequest(String tag, Context context) {
        // An empty or null tag is ignored, so requests enqueued without a tag cannot be cancelled
        // here.
        if (!TextUtils.isEmpty(tag))
            RequestManager.getInstance(context.getApplicationContext()).getRequestQueue().cancelAll(tag);
    }

    /**
     * Keys are appended as given; only values are UTF-8 URL-encoded, so every value must be
     * non-null. Order follows HashMap iteration and is unspecified.
     */
    private static String buildQuery(HashMap<String, String> params) {
        // Empty params give an empty string, so the URL then ends with the bare separator added by
        // the caller.
        Iterator<String> keyIterator = params.keySet().iterator();
        StringBuffer strBuffer = new StringBuffer();
        try {
            while (keyIterator.hasNext()){
                String key = keyIterator.next();
                // e.g. {q=a b} yields q=a+b& because URLEncoder turns a space into +.
                strBuffer.append(key).append("=").append(URLEncoder.encode(params.get(key), "UTF-8")).append("&");
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this catch does not run in
            // practice.
            ThrowableExtension.printStackTrace(e);
        }
        return strBuffer.toString();
    }

    private static String readAssetJson(Context context, String fileName) throws IOException {
        AssetManager assetManager = context.getAssets();
        // ".json" is appended to the name; a missing asset throws IOException, which the caller
        // turns into onError.
        InputStream is = assetManager.open(fileName + ".json");
        return MLog.convertStreamToString(is);
    }

    private static <T extends NetResponse> boolean isLoginExpired(T response) {
        // True only for a non-null response whose status field equals 1004.
        return response != null && response.status == 1004;
    }

    private static String getUserAgent(Context context) {
        // The check is on emptiness, so if both parts come out empty the agent is rebuilt on every
        // call.
        if (TextUtils.isEmpty(userAgent)) {
            String useAgent="";
            try {
                // The context argument is used only for this preference read; the built part below
                // uses ApplicationManager.appContext.
                useAgent = AppPreferences.getInstance(context).getUserAgent();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            // The stored agent prefix is joined with the built agent; if the preference read
            // throws, the prefix is "".
            userAgent = useAgent + NetworkManager.buildUserAgent(ApplicationManager.appContext, false, true);
        }
        return userAgent;
    }

    /**
     * Call order is onStart, then an optional onCacheHit, then onSuccess or onError.
     */
    public static abstract class ObjectListener<T extends NetResponse> {
        /**
         * onstart发生在onCacheHit之前, 在把下一步的操作交给handler之前
         */
        public void onStart() {
        }

        /**
         * onCacheHit 非始终调用
         */
        public void onCacheHit(T result) {
        }

        /**
         * onSucceess 每次成功都会有所调用
         */
        public void onSuccess(T result) {
            // Runs the status check on each successful result, unless a subclass overrides
            // onSuccess without calling super.
            isLoginExpired(result);
        }

        /**
         * onError  出错的时回调
         */
        public void onError(VolleyError error) {
        }

    }

    /**
     * Has no onStart, and requestText makes no network check, so offline failures arrive only
     * through onError.
     */
    public static abstract class TextListener {
        public abstract void onCacheHit(String result);
        public abstract void onSuccess(String result);
        /**
         * Offline failures, mock asset failures and Volley errors all arrive here as a
         * VolleyError.
         */
        public abstract void onError(VolleyError error);
    }
}
