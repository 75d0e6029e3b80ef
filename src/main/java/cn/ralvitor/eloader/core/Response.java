/*
 * Holds either a result with its cache entry or an ImageLoadError, never built directly since the
 * constructor is private; success leaves error null and error leaves result and cacheEntry null.
 */
package cn.ralvitor.eloader.core;

/** The outcome of decoding a request's file: a result or an error. */
public class Response<T> {

    public interface SuccessListener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(ImageLoadError error);
    }

    public final T result;
    public final Object cacheEntry;
    public final ImageLoadError error;

    private Response(T result, Object cacheEntry, ImageLoadError error) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = error;
    }

    public static <T> Response<T> success(T result, Object cacheEntry) {
        return new Response<>(result, cacheEntry, null);
    }

    public static <T> Response<T> error(ImageLoadError error) {
        return new Response<>(null, null, error);
    }

    /**
     * Only the error is checked, so a success built with a null result still reports true here.
     */
    public boolean isSuccess() {
        return error == null;
    }
}
