package cn.ralvitor.eloader.core;

/** Timeout and retries of a download: each retry multiplies the timeout by (1 + backoff). */
public class RetryPolicy {
    private int currentTimeoutMs;
    private final int maxRetries;
    private final float backoffMultiplier;
    private int retryCount;

    public RetryPolicy(int initialTimeoutMs, int maxRetries, float backoffMultiplier) {
        this.currentTimeoutMs = initialTimeoutMs;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    public int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    /** Prepares the next attempt, or throws the error when no retry is left. */
    public void retry(ImageLoadError error) throws ImageLoadError {
        retryCount++;
        currentTimeoutMs += (int) (currentTimeoutMs * backoffMultiplier);
        if (retryCount > maxRetries) {
            throw error;
        }
    }
}
