package cn.ralvitor.eloader.core;

/**
 * An image request: the queue brings the url's file into the disk cache (or uses a local file
 * as it is), then {@link #decodeImage(String)} reads it on the queue's thread and
 * {@link #deliverResponse(BitmapResult)} hands the result over on the main thread.
 */
public abstract class Request<T> implements Comparable<Request<?>> {

    public enum CacheMode {
        /** Decided by the loader. */
        AUTO,
        /** Memory only: nothing is fetched. */
        MEMORY,
        /** Disk and memory. */
        LOCAL_MEMORY
    }

    public enum Priority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    private final String url;
    private final Response.ErrorListener errorListener;
    private RetryPolicy retryPolicy = new RetryPolicy(2500, 1, 1f);
    private volatile boolean canceled;
    private boolean thumbnail;
    int sequence;

    protected CacheMode cacheMode = CacheMode.AUTO;
    protected boolean cacheGif;
    protected boolean forceDecode;

    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.url = url;
        this.errorListener = errorListener;
    }

    public String getUrl() {
        return url;
    }

    /** The disk cache's key: the url. */
    public String getCacheKey() {
        return url;
    }

    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public Priority getPriority() {
        return Priority.NORMAL;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public void setThumbnail(boolean thumbnail) {
        this.thumbnail = thumbnail;
    }

    /** Nothing is delivered for a cancelled request. */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    protected abstract Response<BitmapResult> decodeImage(String filename);

    protected abstract void deliverResponse(BitmapResult response);

    public void deliverError(ImageLoadError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    /** Higher priority first, then first come first served. */
    @Override
    public int compareTo(Request<?> other) {
        int diff = other.getPriority().ordinal() - getPriority().ordinal();
        return diff != 0 ? diff : sequence - other.sequence;
    }
}
