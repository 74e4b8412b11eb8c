/*
 * Runs Runnables on one process-wide cached thread pool.
 */
package com.normelor.base.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One shared pool for background work. */
public class ThreadUtils {

    private static final ThreadUtils instance = new ThreadUtils();
    /**
     * Creates threads on demand and reuses idle ones, with no upper bound on their number.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadUtils getInstance() {
        return instance;
    }

    public void excute(Runnable runnable) {
        executor.execute(runnable);
    }
}
