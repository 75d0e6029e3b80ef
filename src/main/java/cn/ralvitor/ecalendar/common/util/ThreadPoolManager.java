/*
 * Holds one process-wide executor, built when the class loads and reached through getInstance;
 * tasks go in through execute or straight to the executor.
 */
package cn.ralvitor.ecalendar.common.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** The shared pool for downloads and other background work. */
public class ThreadPoolManager {

    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    private final ThreadPoolExecutor executor;

    private ThreadPoolManager() {
        // One core gives 2 threads and eight cores give 8. The unbounded queue means the pool
        // never grows past this count.
        int threads = Math.max(2, Runtime.getRuntime().availableProcessors());
        executor = new ThreadPoolExecutor(threads, threads, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Core threads may also time out after 60 idle seconds, so an idle pool can shrink to no
        // threads.
        executor.allowCoreThreadTimeOut(true);
    }

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public ThreadPoolExecutor getExecutor() {
        return executor;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
