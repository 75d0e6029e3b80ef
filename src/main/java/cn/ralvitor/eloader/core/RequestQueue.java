/*
 * Loads images for Request objects on a fixed pool of worker threads and delivers each outcome on
 * the main thread. add stamps each request with a sequence number and queues a Task; the pool's
 * priority queue orders waiting tasks through Request.compareTo. A task gets the request's file
 * from fetch, which tries a local path, then the CacheIndex disk cache, then a download into that
 * cache under the request's retry policy. The path then goes to the request's decodeImage. The
 * result or error is posted to the main looper, where cancellation is checked again before
 * delivery.
 */
package cn.ralvitor.eloader.core;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs image requests on a few threads: a request's file comes from the disk cache, from a local
 * path ("/..." or "file://..."), or is downloaded into the cache; then it is decoded and the
 * result goes to the main thread.
 */
public class RequestQueue {

    private final CacheIndex cacheIndex;
    private final ThreadPoolExecutor executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * An increasing stamp that keeps first-come order among requests of equal priority.
     */
    private final AtomicInteger sequence = new AtomicInteger();

    public RequestQueue(File cacheDir) {
        this(cacheDir, 3);
    }

    public RequestQueue(File cacheDir, int threads) {
        // The cache folder is created here so downloads can write into it.
        cacheDir.mkdirs();
        cacheIndex = new CacheIndex(cacheDir);
        // Core and maximum sizes are equal, so the pool never grows past the thread count. Tasks
        // that find every thread busy wait in the priority queue and are taken in priority order;
        // a task that finds a free thread runs at once without being ordered.
        executor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>());
        // Idle threads stop after 30 seconds, so an unused queue holds no threads.
        executor.allowCoreThreadTimeOut(true);
    }

    public CacheIndex getCacheIndex() {
        return cacheIndex;
    }

    public boolean isCached(String url) {
        // A local path counts as cached whether or not the file exists.
        return localPath(url) != null || cacheIndex.getFilename(url) != null;
    }

    public <T> Request<T> add(final Request<T> request) {
        // Set before queueing, because the queue's ordering reads it as soon as the task goes in.
        request.sequence = sequence.incrementAndGet();
        executor.execute(new Task(request));
        return request;
    }

    private class Task implements Runnable, Comparable<Task> {
        final Request<?> request;

        Task(Request<?> request) {
            this.request = request;
        }

        @Override
        public int compareTo(Task other) {
            // PriorityBlockingQueue needs comparable elements, so each task compares by its
            // request.
            return request.compareTo(other.request);
        }

        @Override
        public void run() {
            // A request cancelled while waiting costs no download.
            if (request.isCanceled()) {
                return;
            }
            Response<BitmapResult> response;
            try {
                String filename = fetch(request);
                response = request.decodeImage(filename);
                if (response == null) {
                    // A decoder that returns nothing is reported as a ParseError.
                    response = Response.error(new ParseError());
                }
            } catch (ImageLoadError e) {
                response = Response.error(e);
            }
            final Response<BitmapResult> result = response;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread, because the request may have been
                    // cancelled while it was loading.
                    if (request.isCanceled()) {
                        return;
                    }
                    if (result.isSuccess()) {
                        request.deliverResponse(result.result);
                    } else {
                        request.deliverError(result.error);
                    }
                }
            });
        }
    }

    static String localPath(String url) {
        if (url == null) {
            return null;
        }
        if (url.startsWith("file://")) {
            return url.substring("file://".length());
        }
        return url.startsWith("/") ? url : null;
    }

    /** The path of the request's file, downloaded into the cache when needed. */
    String fetch(Request<?> request) throws ImageLoadError {
        String url = request.getUrl();
        String local = localPath(url);
        if (local != null) {
            if (!new File(local).isFile()) {
                throw new ImageLoadError("no file " + local);
            }
            return local;
        }
        String cached = cacheIndex.getFilename(request.getCacheKey());
        if (cached != null) {
            return cached;
        }
        // A memory-only request fails here instead of going to the network.
        if (request.getCacheMode() == Request.CacheMode.MEMORY) {
            throw new ImageLoadError("not in memory: " + url);
        }
        RetryPolicy policy = request.getRetryPolicy();
        // The loop ends only with a stored file or with an exception thrown by the retry policy.
        while (true) {
            try {
                return download(url, cacheIndex.getFile(request.getCacheKey()), policy.getCurrentTimeout());
            } catch (IOException e) {
                policy.retry(new ImageLoadError(e));
            }
        }
    }

    private static String download(String url, File target, int timeoutMs) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setInstanceFollowRedirects(true);
        try {
            int code = connection.getResponseCode();
            // Any status outside 2xx fails the attempt, and the attempt is handed to the retry
            // policy.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            File dir = target.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            // The download is written under a temporary name holding the thread id. A partial file
            // therefore never carries the cache name that CacheIndex accepts, and two threads
            // fetching the same url do not write to the same file.
            File part = new File(target.getPath() + "." + Thread.currentThread().getId() + ".part");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            // The rename puts the finished file under its cache name.
            if (!part.renameTo(target)) {
                throw new IOException("cannot store " + target);
            }
            return target.getAbsolutePath();
        } finally {
            connection.disconnect();
        }
    }
}
