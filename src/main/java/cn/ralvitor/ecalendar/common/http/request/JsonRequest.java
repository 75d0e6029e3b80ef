/*
 * Turns the answer's text, decoded by TextRequest.parseText, into an object of clazz with a Gson
 * instance shared with BodyRequest. getParams hands Volley the form fields, and the same
 * cache-marker tracking as TextRequest splits cached from network deliveries.
 */
package cn.ralvitor.ecalendar.common.http.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.util.Map;

/**
 * A request whose JSON answer is read into an object of the given class with Gson. POST and PUT
 * send the params as a form; cached answers go as in {@link TextRequest}.
 */
public class JsonRequest<T> extends Request<T> {

    public interface CacheListener<T> {
        void onCacheResponse(T response);
    }

    /**
     * Shared by every JsonRequest and by BodyRequest through parseJson; parsing runs on Volley's
     * network threads.
     */
    private static final Gson GSON = new Gson();

    private final Map<String, String> headers;
    private final Map<String, String> params;
    private final Class<T> clazz;
    private final Response.Listener<T> listener;
    private final CacheListener<T> cacheListener;
    private final TextRequest.CacheState cacheState = new TextRequest.CacheState();

    public JsonRequest(int method, Map<String, String> headers, String url, Class<T> clazz,
                       Response.Listener<T> listener, Response.ErrorListener errorListener,
                       CacheListener<T> cacheListener) {
        // With no params, getParams returns null and Volley sends no form body.
        this(method, headers, url, clazz, null, listener, errorListener, cacheListener);
    }

    public JsonRequest(int method, Map<String, String> headers, String url, Class<T> clazz,
                       Map<String, String> params, Response.Listener<T> listener,
                       Response.ErrorListener errorListener, CacheListener<T> cacheListener) {
        super(method, url, errorListener);
        this.headers = headers;
        this.params = params;
        this.clazz = clazz;
        this.listener = listener;
        this.cacheListener = cacheListener;
    }

    /** Whether server errors (5xx) are retried by the retry policy. */
    public Request<?> a(boolean retryServerErrors) {
        // Returns the request itself, as Volley's setter does, so calls can be chained.
        return setShouldRetryServerErrors(retryServerErrors);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    public void addMarker(String tag) {
        super.addMarker(tag);
        // Records Volley's cache markers for deliverResponse; see TextRequest.CacheState.
        cacheState.mark(tag);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        return parseJson(response, clazz);
    }

    /**
     * An empty body makes Gson return null, which becomes a ParseError holding the response. Bad
     * JSON or an unknown charset throws and becomes a ParseError holding the exception. A good
     * result carries the response's cache headers, so Volley can store it.
     */
    static <T> Response<T> parseJson(NetworkResponse response, Class<T> clazz) {
        try {
            T result = GSON.fromJson(TextRequest.parseText(response), clazz);
            if (result == null) {
                return Response.error(new ParseError(response));
            }
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // First delivery after a cache hit goes to the CacheListener, and returns early only if a
        // network refresh will follow.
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
