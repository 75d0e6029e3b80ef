/*
 * Decodes the answer body as text in the charset its headers name, UTF-8 by default. The nested
 * CacheState, fed by addMarker, records whether Volley served this request from cache and whether
 * a refresh follows. deliverResponse reads it to route the first delivery; JsonRequest and
 * BodyRequest reuse both CacheState and parseText.
 */
package cn.ralvitor.ecalendar.common.http.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A request whose answer is the body text. A cached answer goes to the CacheListener; when the
 * cache needs no refresh it also goes to the listener, so the caller always ends on onResponse or
 * onErrorResponse.
 */
public class TextRequest extends Request<String> {

    public interface CacheListener {
        void onCacheResponse(String response);
    }

    private final Map<String, String> headers;
    private final Map<String, String> params;
    private final Response.Listener<String> listener;
    private final CacheListener cacheListener;
    private final CacheState cacheState = new CacheState();

    public TextRequest(int method, Map<String, String> headers, String url, Map<String, String> params,
                       Response.Listener<String> listener, Response.ErrorListener errorListener,
                       CacheListener cacheListener) {
        super(method, url, errorListener);
        this.headers = headers;
        this.params = params;
        this.listener = listener;
        this.cacheListener = cacheListener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A given map replaces Volley's default headers entirely.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Null params mean Volley sends no form body.
        return params;
    }

    @Override
    public void addMarker(String tag) {
        super.addMarker(tag);
        cacheState.mark(tag);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // The parsed cache headers let Volley store the answer for later cache hits.
            return Response.success(parseText(response), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new com.android.volley.ParseError(e));
        }
    }

    /**
     * Package-visible for JsonRequest. A Content-Type of "text/plain; charset=GBK" decodes as GBK;
     * no charset given decodes as UTF-8.
     */
    static String parseText(NetworkResponse response) throws UnsupportedEncodingException {
        return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
    }

    @Override
    protected void deliverResponse(String response) {
        // A fresh cache hit (markers "cache-hit" only) gets one delivery, which goes to both
        // listeners. A soft-expired hit also marks "cache-hit-refresh-needed": the first delivery
        // reaches only the CacheListener, and the later network delivery finds the cache already
        // taken and goes to the listener.
        if (cacheState.takeCacheDelivery()) {
            if (cacheListener != null) {
                cacheListener.onCacheResponse(response);
            }
            if (cacheState.refreshing) {
                return;
            }
        }
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    /** Tells a delivery of a cached answer from one of the network's, by Volley's markers. */
    static class CacheState {
        boolean cacheHit;
        boolean refreshing;
        boolean cacheDelivered;

        /**
         * Any other tag is ignored.
         */
        void mark(String tag) {
            if ("cache-hit".equals(tag)) {
                cacheHit = true;
            } else if ("cache-hit-refresh-needed".equals(tag)) {
                refreshing = true;
            }
        }

        /**
         * True at most once, so a network delivery that follows a cached one is never taken for
         * cache.
         */
        boolean takeCacheDelivery() {
            if (cacheHit && !cacheDelivered) {
                cacheDelivered = true;
                return true;
            }
            return false;
        }
    }
}
