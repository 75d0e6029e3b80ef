/*
 * Answers connectivity questions from the active NetworkInfo and fills in the parameters every API
 * request carries, then signs them through CalendarUtils. It also runs blocking HTTP calls over
 * HttpURLConnection. The doGet, doPost and doPostBody variants differ only in how they build the
 * URL, body and content type before all delegating to execute. execute returns the body as text,
 * or "" on failure. Callers that sign must call addCommonParams first, add their own fields, and
 * only then call signParams.
 */
package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.sync.SyncPrefs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Network state, the parameters every API request carries, their signature, and plain blocking
 * HTTP calls (run them off the main thread). A failed call returns "" (or -1 for a status).
 */
public class NetworkManager {
    private static final int TIMEOUT = 15000;
    private static NetworkManager instance;

    public static NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    // ---------------------------------------------------------------- state

    private static NetworkInfo activeNetwork(Context context) {
        // A null context yields no NetworkInfo, so isNetworkAvailable, isWifi and getNetworkType
        // all report offline.
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** "WIFI", "4G", "3G", "2G", "MOBILE" for another mobile kind, or "" when offline. */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Only mobile subtypes listed here are classed: HSPAP gives "3G" and LTE gives "4G". Any
        // other subtype, including newer ones such as NETWORK_TYPE_NR, falls through to "MOBILE".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                return "MOBILE";
        }
    }

    // ---------------------------------------------------------------- request parameters

    /**
     * Adds what every request carries, keeping values the caller set: app key, timestamp,
     * channel, app version, OS and locale, and for a signed-in user the uid and access token
     * (acctk) that the per-user calls (VIP centre, homepage, SMS settings, ...) name the user by.
     */
    public static void addCommonParams(Context context, Map<String, String> params) {
        if (params == null) {
            return;
        }
        // Values the caller already put are never overwritten; for example, a caller-supplied
        // app_ts is kept. A null value, such as an unset appKey, is skipped instead of stored.
        putIfAbsent(params, "app_key", ThemeColors.appKey);
        // The timestamp is in milliseconds since the epoch and is taken when the parameters are
        // filled, not when the request is sent.
        putIfAbsent(params, "app_ts", String.valueOf(System.currentTimeMillis()));
        putIfAbsent(params, "up", "android");
        putIfAbsent(params, "os_version", Build.VERSION.RELEASE);
        putIfAbsent(params, "locale", "zh_CN");
        if (context != null) {
            putIfAbsent(params, "channel", CalendarUtils.getChannel(context));
            // If the package lookup fails, local_svc_version is simply left out and the other
            // parameters still go.
            try {
                putIfAbsent(params, "local_svc_version", String.valueOf(context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionCode));
            } catch (Exception ignored) {
            }
            SyncPrefs account = SyncPrefs.getInstance(context);
            // uid and acctk are added only when a sync account is stored; acctk carries the stored
            // sync password value as is.
            if (!TextUtils.isEmpty(account.getSyncAccount())) {
                putIfAbsent(params, "uid", account.getSyncAccount());
                putIfAbsent(params, "acctk", account.getSyncPassword());
            }
        }
    }

    private static void putIfAbsent(Map<String, String> params, String key, String value) {
        if (!params.containsKey(key) && value != null) {
            params.put(key, value);
        }
    }

    /** Puts app_sign, computed over the other parameters (see CalendarUtils.getAppSign). */
    public static void signParams(Context context, Map<String, String> params) {
        // The signature covers only what is in the map at this moment, so every parameter must
        // already be in place; anything added afterwards is not signed.
        params.put("app_sign", CalendarUtils.getAppSign(params));
    }

    /** The value requests send in their "sign" header: the signed-in user's token, or "". */
    public static String getSign() {
        return CalendarUtils.getAuthToken();
    }

    /** " ECalendar/1.0 (Android 14; Pixel)", with the device part only when withDevice. */
    public static String buildUserAgent(Context context, boolean withChannel, boolean withDevice) {
        // The result starts with a space. For example, versionName "2.3" with withDevice true and
        // withChannel false gives " ECalendar/2.3 (Android 14; Pixel)". When both flags are set,
        // the channel part follows the device part.
        StringBuilder sb = new StringBuilder(" ECalendar/");
        try {
            sb.append(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            sb.append("0");
        }
        if (withDevice) {
            sb.append(" (Android ").append(Build.VERSION.RELEASE).append("; ").append(Build.MODEL).append(')');
        }
        if (withChannel) {
            sb.append(" channel/").append(CalendarUtils.getChannel(context));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- HTTP

    /** name=value pairs joined by &amp;, values URL-encoded. */
    static String encode(Map<String, String> params) {
        // Keys are written as they are and values are URL-encoded in map iteration order. For
        // example, a="x y" and b=null give "a=x+y&b=".
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                try {
                    sb.append(e.getKey()).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                } catch (Exception ignored) {
                }
            }
        }
        return sb.toString();
    }

    private static String withQuery(String url, String query) {
        // An empty query leaves the URL untouched, so a GET with null parameters goes to the URL
        // exactly as given.
        if (TextUtils.isEmpty(query)) {
            return url;
        }
        if (url.endsWith("?") || url.endsWith("&")) {
            return url + query;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    /**
     * A null body sends no output stream and no Content-Type. The "sign" header is set only when
     * sign is non-empty.
     */
    private String execute(String method, String url, String contentType, String body, String sign) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method);
            if (!TextUtils.isEmpty(sign)) {
                conn.setRequestProperty("sign", sign);
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // A status of 400 or above returns the server's error body as text instead of "". ""
            // means no stream came back or an exception was thrown (and logged).
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                return "";
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } catch (Exception e) {
            CalendarUtils.log("NetworkManager", method + " " + url + ": " + e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** GET url with the parameters in its query; the response body. */
    public String doGet(String url, Map<String, String> params) {
        return doGet(url, params, null);
    }

    /** As doGet, sending sign in the "sign" header. */
    public String doGet(String url, Map<String, String> params, String sign) {
        return execute("GET", withQuery(url, encode(params)), null, null, sign);
    }

    public String doGet(String url) {
        return doGet(url, null, null);
    }

    /**
     * Uses whatever the builder produces as the query and never sends a "sign" header.
     */
    public String doGet(String url, UrlParamBuilder params) {
        return execute("GET", withQuery(url, params.build()), null, null, null);
    }

    /** POST of the parameters as a form; the response body. */
    public String doPost(String url, Map<String, String> params) {
        // encode(null) is "", so a POST with no parameters still sends an empty form body.
        return execute("POST", url, "application/x-www-form-urlencoded", encode(params), null);
    }

    /** POST of a JSON body, the parameters in the query; the response body. */
    public String doPostBody(String url, Map<String, String> params, String body) {
        // A null body is replaced by "", so a POST body is always written, even when empty.
        return execute("POST", withQuery(url, encode(params)), "application/json; charset=utf-8",
                body == null ? "" : body, null);
    }

    /** The HTTP status of a GET of url, -1 when it fails. */
    public int requestUrl(String url) {
        // The body is never read. Any status, including 4xx and 5xx, is returned as is; -1 means
        // the URL was malformed, the connection failed, or a timeout hit.
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            return conn.getResponseCode();
        } catch (Exception e) {
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
