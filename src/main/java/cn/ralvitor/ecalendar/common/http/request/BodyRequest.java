/*
 * Sends a caller-built string as a UTF-8 JSON body and reads the answer into clazz through
 * JsonRequest.parseJson. addMarker feeds Volley's markers to a TextRequest.CacheState, which
 * deliverResponse consults to route a cached answer to the CacheListener before the normal
 * listener.
 */
package cn.ralvitor.ecalendar.common.http.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.nio.charset.Charset;
import java.util.Map;

/** A request that sends a JSON body and reads the JSON answer as {@link JsonRequest} does. */
public class BodyRequest<T> extends Request<T> {

    public interface CacheListener<T> {
        void onCacheResponse(T response);
    }

    private final Map<String, String> headers;
    private final String body;
    private final Class<T> clazz;
    private final Response.Listener<T> listener;
    private final CacheListener<T> cacheListener;
    /**
     * One per request, since its flags record only this request's path through the cache.
     */
    private final TextRequest.CacheState cacheState = new TextRequest.CacheState();

    public BodyRequest(int method, Map<String, String> headers, String url, Class<T> clazz, String body,
                       Response.Listener<T> listener, Response.ErrorListener errorListener,
                       CacheListener<T> cacheListener) {
        super(method, url, errorListener);
        this.headers = headers;
        this.body = body;
        this.clazz = clazz;
        this.listener = listener;
        this.cacheListener = cacheListener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A given map replaces Volley's default headers entirely rather than adding to them.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // A null body sends no body at all.
        return body == null ? null : body.getBytes(Charset.forName("UTF-8"));
    }

    @Override
    public void addMarker(String tag) {
        super.addMarker(tag);
        // Volley calls this with "cache-hit" and related tags before delivering, so the state is
        // set by the time deliverResponse runs.
        cacheState.mark(tag);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        return JsonRequest.parseJson(response, clazz);
    }

    @Override
    protected void deliverResponse(T response) {
        // The first delivery after a cache hit goes to the CacheListener. When a refresh is
        // pending, the network answer arrives later, so this one stops here; otherwise the
        // listener gets the cached answer too.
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
}
